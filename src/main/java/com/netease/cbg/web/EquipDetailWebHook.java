/*
 * Handles calls that a web page sends by method name and opens native screens for equipment
 * descriptions or a single page. loadMethod parses the JSON payload and passes it to handleAction.
 * handleAction matches one of three action names, packs the fields into a Bundle and calls the
 * matching go method. Each go method starts an activity from the stored Activity, with the Bundle
 * plus the stored product string as extras. When the static thunder field is set and
 * ThunderUtil.canDrop accepts a call, ThunderUtil handles it in place of the body.
 */
package com.netease.cbg.web;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.netease.cbg.activities.EquipDescItemActivity;
import com.netease.cbg.activities.SinglePageActivity;
import com.netease.cbg.fragments.EquipDescScrollView;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbgbase.web.hook.SimpleWebHook;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EquipDetailWebHook extends SimpleWebHook {
    /**
     * Added as the product extra to every Intent this hook starts.
     */
    private String product;
    private Activity activity;

    public EquipDetailWebHook(Activity activity, String product) {
        this.activity = activity;
        this.product = product;
    }

    @Override
    public boolean loadMethod(String methodName, String jsonData) {
        if (thunder != null && ThunderUtil.canDrop(new Object[]{methodName, jsonData}, new Class[]{String.class, String.class}, this,
                thunder, false, 2152)) {
            return (Boolean) ThunderUtil.drop(new Object[]{methodName, jsonData}, new
                    Class[]{String.class, String.class}, this, thunder, false, 2152);
        }

        // Starts at true. A payload that is not valid JSON, or a required field missing in
        // handleAction, prints the exception and still reports the method as handled. An unknown
        // action name returns false from handleAction.
        boolean result = true;
        try {
            result = handleAction(methodName, new JSONObject(jsonData));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    public void goEquipDescScrollView(Bundle bundle) {
        if (thunder != null && ThunderUtil.canDrop(new Object[]{bundle}, new Class[]{Bundle.class}, this, thunder, false, 2153)) {
            ThunderUtil.dropVoid(new Object[]{bundle}, new Class[]{Bundle.class}, this, thunder, false, 2153);
            return;
        }

        Intent intent = new Intent(activity, EquipDescScrollView.class);
        intent.putExtras(bundle);
        // putExtra runs after putExtras, so the stored product overrides any product key the
        // Bundle already holds. The two other go methods follow the same order.
        intent.putExtra("product", product);
        activity.startActivity(intent);
    }

    public void goEquipDescItemView(Bundle bundle) {
        if (thunder != null && ThunderUtil.canDrop(new Object[]{bundle}, new Class[]{Bundle.class}, this, thunder, false, 2154)) {
            ThunderUtil.dropVoid(new Object[]{bundle}, new Class[]{Bundle.class}, this, thunder, false, 2154);
            return;
        }

        Intent intent = new Intent(activity, EquipDescItemActivity.class);
        intent.putExtras(bundle);
        intent.putExtra("product", product);
        activity.startActivity(intent);
    }

    public void goSinglePageView(Bundle bundle) {
        if (thunder != null && ThunderUtil.canDrop(new Object[]{bundle}, new Class[]{Bundle.class}, this, thunder, false, 2155)) {
            ThunderUtil.dropVoid(new Object[]{bundle}, new Class[]{Bundle.class}, this, thunder, false, 2155);
            return;
        }

        Intent intent = new Intent(activity, SinglePageActivity.class);
        intent.putExtras(bundle);
        intent.putExtra("product", product);
        activity.startActivity(intent);
    }

    private boolean handleAction(String actionName, JSONObject dataObj) throws JSONException {
        if (thunder != null && ThunderUtil.canDrop(new Object[]{actionName, dataObj}, new Class[]{String.class, JSONObject.class}, this,
                thunder, false, 2156)) {
            return (Boolean) ThunderUtil.drop(new Object[]{actionName, dataObj}, new Class[]{String.class,
                    JSONObject.class}, this, thunder, false, 2156);
        }

        boolean result = false;
        // show_equips_desc turns the descs array into one map per entry, keyed by its position,
        // and opens the scrolling view.
        if (actionName.equals("show_equips_desc")) {
            result = true;
            List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
            // getJSONArray and the getString calls throw when descs, title, file or desc is
            // missing. That aborts the whole action and leaves the exception to loadMethod's
            // catch.
            JSONArray dataArr = dataObj.getJSONArray("descs");
            for (int i = 0; i < dataArr.length(); i++) {
                JSONObject obj = dataArr.getJSONObject(i);
                Map<String, String> map = new HashMap<String, String>();
                map.put("index", String.valueOf(i));
                map.put("title", obj.getString("title"));
                map.put("file", obj.getString("file"));
                map.put("desc", obj.getString("desc"));
                // create_time is optional. A missing value is stored as an empty string, so every
                // map has the same five keys.
                String createTime = "";
                try {
                    createTime = obj.getString("create_time");
                } catch (JSONException e) {
                    //ignore
                }
                map.put("create_time", createTime);
                // The list is declared with HashMap elements so that the ArrayList of HashMaps can
                // go into the Bundle as Serializable.
                list.add((HashMap<String, String>) map);
            }
            // index is required and passes unchanged into currentIdx. It is not checked against
            // the array length.
            int currentIdx = dataObj.getInt("index");
            Bundle extras = new Bundle();
            extras.putInt("currentIdx", currentIdx);
            extras.putSerializable("data_list", (Serializable) list);
            goEquipDescScrollView(extras);
        } else if (actionName.equals("show_equip_desc")) {
            result = true;
            Bundle bundle = new Bundle();
            Map<String, String> dataMap = new HashMap<String, String>();
            dataMap.put("file", dataObj.getString("file"));
            dataMap.put("desc", dataObj.getString("desc"));
            dataMap.put("title", dataObj.optString("title"));
            String createTime = "";
            try {
                createTime = dataObj.getString("create_time");
            } catch (Exception ignored) {
            }
            dataMap.put("create_time", createTime);
            bundle.putSerializable("data", (Serializable) dataMap);
            bundle.putInt("currentIdx", -1);
            goEquipDescItemView(bundle);
        } else if (actionName.equals("show_single_page")) {
            result = true;
            Bundle bundle = new Bundle();
            Map<String, String> dataMap = new HashMap<String, String>();
            dataMap.put("file", dataObj.getString("file"));
            dataMap.put("param", dataObj.getString("param"));
            dataMap.put("title", dataObj.optString("title"));
            bundle.putSerializable("data", (Serializable) dataMap);
            goSinglePageView(bundle);
        }
        return result;
    }
    public static Thunder thunder;

}
