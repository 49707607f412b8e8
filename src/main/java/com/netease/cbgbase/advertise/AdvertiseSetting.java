/*
 * Stores per-advert display history in a preference store named "advertise_setting", with one JSON
 * string per advert under "advertise_" plus its id. Each record holds a show count per day, a
 * clicked flag per day and a permanent has_clicked flag, and Advertise.checkAdvertiseShowTime
 * reads all three. mHistoryAdvertise remembers each record key that has been touched, so
 * deleteRecordNotInList can drop records for adverts that are no longer listed.
 */
package com.netease.cbgbase.advertise;

import android.text.TextUtils;

import com.netease.cbgbase.setting.AbsSettingPrefs;
import com.netease.cbgbase.setting.SettingStringSet;
import com.netease.cbgbase.utils.CollectionUtil;
import com.netease.cbgbase.utils.Singleton;
import com.netease.cbgbase.utils.TimeUtil;

import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvertiseSetting extends AbsSettingPrefs {

    /**
     * Builds the single instance lazily; getInstance returns it.
     */
    private static Singleton<AdvertiseSetting> singleton = new Singleton<AdvertiseSetting>() {
        @Override
        protected AdvertiseSetting init() {
            return createInstance();
        }

        protected AdvertiseSetting createInstance() {
            return new AdvertiseSetting();
        }
    };


    /**
     * A key is added to this set each time getAdvertiseSetting runs.
     */
    public SettingStringSet mHistoryAdvertise = new SettingStringSet("history_advertise", this, null);

    protected AdvertiseSetting() {
        super("advertise_setting");
    }


    public static AdvertiseSetting getInstance() {
        return singleton.get();
    }


    public void deleteRecordNotInList(List<Advertise> advises) {
        // A null list clears the whole store instead of pruning it.
        if (advises == null) {
            clear();
        } else {
            List<String> key = CollectionUtil.transfer(advises, new CollectionUtil.ItemTransfer<Advertise, String>() {

                @Override
                public String transfer(Advertise item) {
                    return key(item);
                }

                public String key(Advertise key) {
                    return buildKey(key);
                }
            });
            Set<String> historyAdvertise = mHistoryAdvertise.value();
            if (historyAdvertise != null) {
                for (String modelKey : historyAdvertise) {
                    // Keys are compared in the "advertise_<id>" form, so a record survives only if
                    // some current advert has the same id.
                    if (!key.contains(modelKey)) {
                        // 不在Advertise里面，需要移除这个记录
                        putString(modelKey, null);
                        mHistoryAdvertise.remove(modelKey);
                    }
                }
            }
        }
    }

    private String buildKey(Advertise adv) {
        // For example, id 42 gives "advertise_42", and adverts that share an id share one record.
        return String.format("advertise_%s", adv.id);
    }

    /**
     * Read-only callers also go through here, so even a read registers the key and writes an empty
     * record when none exists.
     */
    public JSONObject getAdvertiseSetting(Advertise adv) {
        mHistoryAdvertise.add(buildKey(adv));
        String key = buildKey(adv);
        String historyString = getString(key);
        if (TextUtils.isEmpty(historyString)) {
            JSONObject jsonObject = new JSONObject();
            putString(key, jsonObject.toString());
            return jsonObject;
        } else {
            try {
                return new JSONObject(historyString);
            } catch (JSONException e) {
                //如果保存的记录异常，则直接清除异常的记录
                e.printStackTrace();
                JSONObject jsonObject = new JSONObject();
                putString(key, jsonObject.toString());
                return jsonObject;
            }
        }
    }

    /**
     * Day keys use the current day in yyyy-MM-dd form, so counts and flags start fresh when the
     * date changes, while entries for earlier days stay in the record.
     */
    private String todayDateKey() {
        return "date_" + TimeUtil.formatTime(System.currentTimeMillis(), "yyyy-MM-dd");
    }

    private String todayClickedKey() {
        return "date_clicked_" + TimeUtil.formatTime(System.currentTimeMillis(), "yyyy-MM-dd");
    }

    public int getAdvertiseTodayShowTimes(Advertise adv) {
        JSONObject json = getAdvertiseSetting(adv);
        // A missing day key yields 0, and Math.max keeps a stored negative value from being
        // returned.
        return Math.max(0, json.optInt(todayDateKey()));
    }

    /**
     * Overwrites today's count with the given value, so callers must pass the already incremented
     * total.
     */
    public void setAdvertiseTodayShowTimes(Advertise adv, int times) {

        try {
            JSONObject json = getAdvertiseSetting(adv);
            String key = buildKey(adv);
            json = json.put(todayDateKey(), times);
            putString(key, json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setAdvertiseClickedTimes(Advertise adv) {
        try {
            String key = buildKey(adv);
            JSONObject json = getAdvertiseSetting(adv);
            // Sets both today's flag and the permanent flag, which feed the
            // is_today_hide_after_click and is_hide_after_click checks respectively.
            json = json.put(todayClickedKey(), true).put("has_clicked", true);
            putString(key, json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public boolean hasAdvertiseTodayClicked(Advertise adv) {
        JSONObject json = getAdvertiseSetting(adv);
        return json.optBoolean(todayClickedKey());
    }

    public boolean hasAdvertiseClickedOnce(Advertise adv) {
        JSONObject json = getAdvertiseSetting(adv);
        return json.optBoolean("has_clicked");
    }


}
