/*
 * Turns a message list response into a map with "total_pages", "status" and "msg_list". Each
 * message becomes a string map of all its own keys plus a derived "from_info". That value is built
 * from the game name found in AutoConfig's game map.
 */
package com.netease.cbg.models;

import com.netease.cbg.config.AutoConfig;
import com.netease.cbg.config.GameInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CbgModelMessage {
	public static class QueryMsgList extends CbgModelBase {
		/**
		 * "total_pages", "status" and "messages" are required. A message key named "from_info" is
		 * overwritten by the derived value.
		 */
		public Map<String, Object> parseMsgList(JSONObject data)
				throws JSONException {
			Map<String, Object> msgList = new HashMap<String, Object>();
			msgList.put("total_pages", data.getInt("total_pages"));
			msgList.put("status", data.getInt("status"));

			JSONArray tmpJsonArray = data.getJSONArray("messages");
			List<Map<String, String>> tmpList = new ArrayList<Map<String, String>>();
			for (int i = 0; i < tmpJsonArray.length(); i++) {
				Map<String, String> tmpMap = new HashMap<String, String>();

				JSONObject jsonObject = tmpJsonArray.getJSONObject(i);

				Iterator<String> it = jsonObject.keys();
				while (it.hasNext()) {
					/* 获得key */
					String key = it.next();
					String value = jsonObject.getString(key);
					tmpMap.put(key, value);
				}
				tmpMap.put("from_info", getFromInfo(tmpMap));
				tmpList.add(tmpMap);
			}
			msgList.put("msg_list", tmpList);
			return msgList;
		}

		/**
		 * Builds "<game name>-<server>-<nickname>" and leaves out parts equal to "". For example,
		 * name "A", server "S1" and nickname "" give "A-S1". Needs AutoConfig to have loaded the
		 * game list, keyed by the message's "product".
		 */
		private String getFromInfo(Map<String, String> aMsgMap) {
			Map<String, GameInfo> gameMap = AutoConfig.get().mGameMap;
			String fromInfo = "";
			GameInfo gameInfo = gameMap.get(aMsgMap.get("product"));
			// An unknown product gives an empty name, so server "S1" with nickname "N" gives
			// "-S1-N".
			fromInfo = gameInfo == null ? "" : gameInfo.name;
			if (!"".equals(aMsgMap.get("server_name"))) {
				fromInfo += "-" + aMsgMap.get("server_name");
			}
			if (!"".equals(aMsgMap.get("from_user_nickname"))) {
				fromInfo += "-" + aMsgMap.get("from_user_nickname");
			}

			return fromInfo;
		}
	}

	private static String[] messageKeys = { "status", "from_roleid", "msgid",
			"send_time", "subject", "from_user", "message" };

}
