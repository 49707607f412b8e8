/*
 * Lists the child servers of the area whose JSON arrives in the "area_item" extra. Text that
 * cannot be parsed is reported as ServerListDataError.
 */
package com.netease.cbg;

import com.netease.cbg.common.ServerListBase;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerSelectActivity extends ServerListBase {

	@Override
	protected ArrayList<ItemNode> getData() throws ServerListDataError {
		try {
			JSONObject json = new JSONObject(getIntent().getStringExtra("area_item"));
			return getAreaChildNodes(json);
		} catch (JSONException e) {
			throw new ServerListDataError();
		}
	}

	@Override
	protected void initView() {
		setTitle("选择服务器");
		mSearchTv.setHint("搜索服务器名");
	}

}
