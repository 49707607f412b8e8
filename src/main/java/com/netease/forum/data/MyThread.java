/*
 * Thread list response in which posts and tids stay as raw Gson JsonObject trees.
 */
package com.netease.forum.data;

import com.google.gson.JsonObject;

import java.util.ArrayList;

public class MyThread extends BaseItem {
	public ArrayList<MyThreadItem> datas;
	public int perpage;
	public JsonObject posts;
	public JsonObject tids;
}
