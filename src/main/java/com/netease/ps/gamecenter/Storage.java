/*
 * Keeps the set of visited app ids in SharedPreferences as one JSON object string under
 * visited_apps, with each id mapped to an empty object. setAppVisited reads the whole map, adds
 * the id and writes everything back with a blocking commit. VisitedAppInfo carries no data and
 * only marks that an id is present.
 */
package com.netease.ps.gamecenter;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.ps.widget.Logging;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class Storage {
    Context context;

    public static final class VisitedAppInfo {

    }

    public Storage(Context context) {
        this.context = context;
    }

    public boolean isAppVisited(String appId) {
        SharedPreferences prefs = getPrefs();
        // When nothing has been saved yet, the default cannot be parsed as a JSON object, so the
        // catch logs it and false is returned.
        String visitedApps = prefs.getString("visited_apps", "");
        boolean ret = false;
        try {
            JSONObject obj = new JSONObject(visitedApps);
            ret = obj.has(appId);
        } catch (JSONException e) {
            Logging.logStackTrace(e);
        }
        return ret;
    }

    public HashMap<String, VisitedAppInfo> getVisitedApps() {
        SharedPreferences prefs = getPrefs();
        String visitedApps = prefs.getString("visited_apps", "");
        HashMap<String, VisitedAppInfo> apps;
        try {
            JSONObject obj = new JSONObject(visitedApps);
            Iterator<String> keys = obj.keys();
            apps = new HashMap<String, VisitedAppInfo>();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = obj.get(key);
                // Only keys whose value is a JSON object count as visited; values of other types
                // are skipped.
                if (value instanceof JSONObject) {
                    apps.put(key, new VisitedAppInfo());
                }
            }
        } catch (JSONException e) {
            // A parse failure, including the nothing-saved case, gives an empty map rather than
            // null.
            Logging.logStackTrace(e);
            apps = new HashMap<String, VisitedAppInfo>();
        }
        return apps;
    }

    public void setVisitedApps(HashMap<String, VisitedAppInfo> apps) {
        JSONObject obj = new JSONObject();
        Set<String> keys = apps.keySet();
        // Every key is written with an empty object, the form getVisitedApps accepts when reading
        // back.
        for (String key: keys) {
            try {
                obj.put(key, new JSONObject());
            } catch (JSONException e) {
                Logging.logStackTrace(e);
            }
        }
        SharedPreferences.Editor prefs = getPrefs().edit();
        prefs.putString("visited_apps", obj.toString());
        prefs.commit();
    }

    public void setAppVisited(String appId) {
        HashMap<String, VisitedAppInfo> visitedApps = getVisitedApps();
        // Adding an id that is already stored leaves the saved set unchanged.
        visitedApps.put(appId, new VisitedAppInfo());
        setVisitedApps(visitedApps);
    }

    private SharedPreferences getPrefs() {
        return context.getSharedPreferences(Const.PACKAGE_NAME, Context.MODE_PRIVATE);
    }
}
