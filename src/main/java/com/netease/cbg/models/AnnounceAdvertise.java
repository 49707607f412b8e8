/*
 * Pairs a required display text with an Advertise parsed from the same JSON object. The same
 * Thunder hook as Advertise, with id 1771, can replace the whole parse.
 */
package com.netease.cbg.models;

import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AnnounceAdvertise {
    public String displayText;
    public Advertise advertise;
    public static Thunder thunder;
    public static AnnounceAdvertise parseAnnounceAdvertise(JSONObject json) throws JSONException {
        if (thunder != null) {
            Class[] argClass = {JSONObject.class};
            if (ThunderUtil.canDrop(new Object[]{json}, argClass, null, thunder, true, 1771)) {
                return (AnnounceAdvertise) ThunderUtil.drop(new Object[]{json}, argClass, null, thunder,
                        true, 1771);
            }
        }
        AnnounceAdvertise announceAdvertise = new AnnounceAdvertise();
        announceAdvertise.displayText = json.getString("display_text");
        // Reads from the same object, so the ad keys, including the required "type", sit beside
        // "display_text" rather than nested under it.
        announceAdvertise.advertise = Advertise.parseAdvertise(json);
        return announceAdvertise;
    }
}
