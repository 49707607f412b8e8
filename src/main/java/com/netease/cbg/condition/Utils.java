/*
 * Static helpers: detach a view from its parent, and copy a map into a JSONObject.
 */
package com.netease.cbg.condition;

import android.view.View;
import android.view.ViewGroup;

import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    // 从父视图中移除
    public static View removeFromParent(View view) {
        // The parent is cast to ViewGroup. The same view is returned so it can be re-added
        // elsewhere.
        if (view.getParent() != null){
            ViewGroup parent = (ViewGroup) view.getParent();
            parent.removeView(view);
        }
        return view;
    }

    public static JSONObject mapToJson(Map<String, Object> dataMap) {
        // A null map yields an empty object. A value that put rejects is printed and skipped, and
        // the other entries are kept.
        JSONObject params = new JSONObject();
        if (dataMap != null) {
            Set<String> keys = dataMap.keySet();
            for (String key : keys) {
                try {
                    params.put(key, dataMap.get(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return params;
    }

}
