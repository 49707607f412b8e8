/*
 * Holds the schedule for a startup advertisement, parsed from one JSON object: how often to show
 * it and the time window, plus the advert itself.
 */
package com.netease.cbg.models;

import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class StartupAdvertise {
    public static final String IMG_PATH_IN_UPDATABLE_DIR = "startup_images/startup.png";
    public int showInterval;
    public long fromTime;
    public long toTime;
    public Advertise advertise;

    /**
     * Reads show_interval, from_time and to_time with the strict getters, so a missing or mistyped
     * key throws JSONException. The Advertise part is parsed from the same object, not from a
     * nested one.
     */
    public static StartupAdvertise parseStartupAdvertise(JSONObject object)
            throws JSONException {
        if (thunder != null) {
            Class[] paramTypes = {JSONObject.class};
            if (ThunderUtil.canDrop(new Object[] {object}, paramTypes, null, thunder, true, 1848)) {
                return (StartupAdvertise) ThunderUtil.drop(new Object[] {object}, paramTypes, null, thunder, true, 1848);
            }
        }
        StartupAdvertise advertise = new StartupAdvertise();
        advertise.showInterval = object.getInt("show_interval");
        advertise.fromTime = object.getLong("from_time");
        advertise.toTime = object.getLong("to_time");
        advertise.advertise = Advertise.parseAdvertise(object);
        return advertise;
    }

    public static Thunder thunder;
}
