/*
 * Area selection screen built on ServerListBase. getData parses the configured server list JSON
 * into one ItemNode per area that still has servers after optional filtering by the server ids in
 * the white_list intent extra. initView marks the list as an area list, sets the title and the
 * search hint. onCreate may open the first area right away and shows or hides a configured tip. On
 * back in select type 2 the chosen servers are returned as JSON. Each method first offers the call
 * to ThunderUtil under its own index (59 to 66).
 */
package com.netease.cbg.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.netease.cbg.common.GsonFactory;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.models.ServerArea;
import com.netease.cbgbase.utils.JsonUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AreaSelectActivity extends ServerListBase {
    public static Thunder thunder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{Bundle.class};
            if (ThunderUtil.canDrop(new Object[]{savedInstanceState}, argTypes, this, thunder, false, 59)) {
                ThunderUtil.dropVoid(new Object[]{savedInstanceState}, argTypes, this, thunder, false, 59);
                return;
            }
        }
        super.onCreate(savedInstanceState);

        // When config sets isNoArea, the first area is opened without waiting for a tap; nothing
        // happens if the list is null or empty.
        if (isAreaList && mProductFactory.Config.isNoArea) {
            if (mData != null && mData.size() > 0) {
                onAreaNodeClick(mData.get(0));
            }
        }

        // The tip view is shown only when a non-empty tip string is configured.
        if (mProductFactory.Config.mString_ServerListTip.isEmpty()) {
            mTvServerTips.setVisibility(View.GONE);
        } else {
            mTvServerTips.setVisibility(View.VISIBLE);
            mTvServerTips.setText(mProductFactory.Config.mString_ServerListTip.value());
        }
    }

    @Override
    protected ArrayList<ItemNode> getData() throws ServerListDataError {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 60)) {
            return (ArrayList) ThunderUtil.drop(new Object[0], null, this, thunder, false, 60);
        }
        // IO and JSON parse failures are printed and converted to ServerListDataError, so callers
        // deal with that one checked error.
        try {
            return loadServerList();
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            throw new ServerListDataError();
        }
    }

    private ArrayList<ItemNode> loadServerList() throws ServerListDataError, IOException, JSONException {

        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 61)) {
            return (ArrayList) ThunderUtil.drop(new Object[0], null, this, thunder, false, 61);
        }
        String servers_str = mProductFactory.Config.getServerListData();
        // Missing or empty configured data fails at once, before any parsing.
        if (servers_str == null || "".equals(servers_str)) {
            throw new ServerListDataError();
        }
        ArrayList<ItemNode> data = new ArrayList();

        // The whitelist filter runs on the raw JSON first; areas are then visited in the
        // JSONObject's key order.
        JSONObject jsonAreas = filterByWhiteList(new JSONObject(servers_str));
        Iterator keys = jsonAreas.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            ServerArea serverArea = JsonUtil.parse(jsonAreas.getJSONObject(key).toString(), ServerArea.class);
            fixArePlatform(serverArea);
            // Areas whose parsed server list is null or empty produce no ItemNode.
            if (serverArea.servers != null && serverArea.servers.size() > 0) {
                data.add(new ItemNode(serverArea));
            }
        }
        return data;
    }

    private JSONObject filterByWhiteList(JSONObject jsonAreas) throws JSONException {
        if (thunder != null) {
            Class[] argTypes = new Class[]{JSONObject.class};
            if (ThunderUtil.canDrop(new Object[]{jsonAreas}, argTypes, this, thunder, false, 62)) {
                return (JSONObject) ThunderUtil.drop(new Object[]{jsonAreas}, argTypes, this, thunder, false, 62);
            }
        }

        // With no whitelist, or one that is not a valid JSON array, every area passes through
        // unchanged.
        JSONArray jsonArray = getWhiteList();
        if (jsonArray == null) {
            return jsonAreas;
        }
        JSONObject newAreas = new JSONObject();
        Iterator keys = jsonAreas.keys();
        while (keys.hasNext()) {
            JSONArray list = new JSONArray();
            String key = (String) keys.next();
            JSONObject jSONObject = jsonAreas.getJSONObject(key);
            JSONArray servers = jSONObject.getJSONArray("servers");
            for (int i = 0; i < servers.length(); i++) {
                // Every server entry must carry an integer serverid; a missing one throws
                // JSONException, which getData turns into ServerListDataError.
                int serverId = servers.getJSONObject(i).getInt("serverid");
                if (containsServerId(serverId, jsonArray)) {
                    list.put(servers.get(i));
                }
            }
            // An area keeps only its whitelisted servers and is dropped if none match. With
            // whitelist [1,3] and servers 1, 2 and 3, servers 1 and 3 stay. The area object is
            // modified in place before being copied into the new map.
            if (list.length() > 0) {
                jSONObject.put("servers", list);
                newAreas.put(key, jSONObject);
            }
        }
        return newAreas;
    }

    private boolean containsServerId(int serverId, JSONArray jsonArray) throws JSONException {
        if (thunder != null) {
            Class[] argTypes = new Class[]{Integer.TYPE, JSONArray.class};
            if (ThunderUtil.canDrop(new Object[]{new Integer(serverId), jsonArray}, argTypes, this, thunder, false, 63)) {
                return ((Boolean) ThunderUtil.drop(new Object[]{new Integer(serverId), jsonArray}, argTypes, this, thunder, false, 63)).booleanValue();
            }
        }
        // Linear scan of the whitelist; getInt throws if an entry cannot be read as a number.
        for (int i = 0; i < jsonArray.length(); i++) {
            if (serverId == jsonArray.getInt(i)) {
                return true;
            }
        }
        return false;
    }

    private JSONArray getWhiteList() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 64)) {
            return (JSONArray) ThunderUtil.drop(new Object[0], null, this, thunder, false, 64);
        }
        // The whitelist arrives as JSON array text in the white_list extra; null or empty means no
        // filtering.
        String whiteStr = getIntent().getStringExtra("white_list");
        if (whiteStr != null && !"".equals(whiteStr)) {
            JSONArray whiteJson = null;
            try {
                whiteJson = new JSONArray(whiteStr);
            } catch (JSONException e) {
                return null;
            }
            return whiteJson;
        }
        return null;
    }

    @Override
    protected void initView() {
        if (thunder == null || !ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 65)) {
            // Unless the call is taken over, marks the list as an area list and sets the title and
            // search hint.
            isAreaList = true;
            setTitle("选择区");
            mSearchTv.setHint("搜索区名、服务器名");
            return;
        }
        ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 65);
    }

    @Override
    public void onBackPressed() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 66)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 66);
            return;
        }
        // Only in select type 2 are the adapter's selected servers sent back as JSON under
        // selected_servers with RESULT_OK. setResult comes before super.onBackPressed so the
        // result is set before the screen closes.
        if (mServerSelectType == 2) {
            Intent intent = new Intent();
            intent.putExtra("selected_servers", GsonFactory.getGson().toJson(mAdapter.getSelectServerList()));
            setResult(RESULT_OK, intent);
        }
        super.onBackPressed();
    }
}
