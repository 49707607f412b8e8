/*
 * Copies chosen keys of JSON objects into string maps, one map per object or per array element,
 * and reads a pager object's fixed integer keys.
 */
package com.netease.cbg.models;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CbgModelBase {
	/**
	 * Every key must be present, or getString throws JSONException and no map is returned.
	 */
	public static Map<String, String> json2Map(JSONObject json, String[] keys)
			throws JSONException {
		Map<String, String> tmpMap = new HashMap<>();
		for (int i = 0; i < keys.length; i++) {
			tmpMap.put(keys[i], json.getString(keys[i]));
		}

		return tmpMap;
	}

	/**
	 * Each array element must be an object holding every key; all maps share the same key set.
	 */
	public List<Map<String, String>> parseListDict(JSONArray data, String[] keys)
			throws JSONException {
		List<Map<String, String>> retData = new ArrayList<>();

		int nCount = data.length();
		for(int i=0; i<nCount; i++){
			Map<String, String> tmpData = new HashMap<>();
			JSONObject tmpObj = data.getJSONObject(i);
			for(int j=0; j<keys.length; j++){
				tmpData.put(keys[j], tmpObj.getString(keys[j]));
			}
			retData.add(tmpData);
		}
		return retData;
	}

	/**
	 * The whole string is parsed as one object; each pagerKeys entry is required and read through
	 * getInt.
	 */
	public static Map<String, Integer> parsePager(String data)
			throws JSONException {
		JSONObject obj = new JSONObject(data);
		Map<String, Integer> tmpMap = new HashMap<>();
		for (int i = 0; i < pagerKeys.length; i++) {
			tmpMap.put(pagerKeys[i], obj.getInt(pagerKeys[i]));
		}

		return tmpMap;
	}

	/**
	 * Public and not final, so any caller can change the keys parsePager reads.
	 */
	public static String[] pagerKeys = { "cur_page", "next_page", "pre_page",
			"total_pages", "total_num" };
}
