/*
 * Builds an image advertisement from one JSON object. The icon string is read directly, and the
 * same whole object is also passed to Advertise.parseAdvertise. The static thunder hook may
 * short-circuit parsing.
 */
package com.netease.cbg.models;

import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PictureAdvertise {

    public String icon;//图片地址

    public Advertise advertise;

    public static PictureAdvertise parsePictureAdvertise(JSONObject jsonObject) throws JSONException {
        if (thunder != null) {
            Class[] cs = {JSONObject.class};
            if (ThunderUtil.canDrop(new Object[]{jsonObject}, cs, null, thunder, true, 1837)) {
                return (PictureAdvertise) ThunderUtil.drop(new Object[]{jsonObject}, cs, null, thunder, true, 1837);
            }
        }
        PictureAdvertise advertise = new PictureAdvertise();
        // getString throws JSONException when "icon" is absent, so no advertisement is returned in
        // that case.
        advertise.icon = jsonObject.getString("icon");
        advertise.advertise = Advertise.parseAdvertise(jsonObject);
        return advertise;
    }

    public static Thunder thunder;
}
