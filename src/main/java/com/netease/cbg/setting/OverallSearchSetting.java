/*
 * Saves and restores the values of overall-search conditions in the store
 * "overall_search_setting". saveConditionValues writes each keyed condition's value and extra
 * values under keys built from the category, the kind's act and the condition identifier.
 * loadConditionValues reads them back into the same Condition objects, so both must be called with
 * a matching category and kind for values to round-trip. Every method checks the thunder hook
 * first, and when the hook takes a call, the body is skipped.
 */
package com.netease.cbg.setting;

import android.text.TextUtils;

import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.models.Condition;
import com.netease.cbg.models.OverAllSearchKind;
import com.netease.cbgbase.setting.AbsSettingPrefs;
import com.netease.cbgbase.utils.Singleton;

import java.util.List;

import org.json.JSONObject;

public class OverallSearchSetting extends AbsSettingPrefs {
    public static Thunder thunder;

    private static Singleton<OverallSearchSetting> singleton = new Singleton<OverallSearchSetting>() {
        public static Thunder thunder;

        @Override
        protected OverallSearchSetting init() {
            if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1942)) {
                return (OverallSearchSetting) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1942);
            }
            return new OverallSearchSetting("overall_search_setting");
        }
    };

    /**
     * Named get rather than getInstance; it returns the shared instance built by singleton.
     */
    public static OverallSearchSetting get() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, null, thunder, true, 1943)) {
            return (OverallSearchSetting) ThunderUtil.drop(new Object[0], null, null, thunder, true, 1943);
        }
        return singleton.get();
    }

    protected OverallSearchSetting(String name) {
        super(name);
    }

    /**
     * A null condition list stores nothing. Conditions with an empty or null keyword are skipped,
     * so nothing is written for them.
     */
    public void saveConditionValues(String category, OverAllSearchKind kind) {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[]{category, kind}, new Class[]{String.class, OverAllSearchKind.class}, this, thunder, false, 1944)) {
                ThunderUtil.dropVoid(new Object[]{category, kind}, new Class[]{String.class, OverAllSearchKind.class}, this, thunder, false, 1944);
                return;
            }
        }
        List<Condition> conList = kind.getConditions();
        if (conList != null) {
            for (int i = 0; i < conList.size(); i++) {
                Condition condition = conList.get(i);
                if (!TextUtils.isEmpty(condition.getKeyword())) {
                    String valueKey = buildValueKey(category, kind, condition);
                    putString(valueKey, condition.getValue());

                    String extraValueKey = buildExtraValueKey(category, kind, condition);
                    // Extra values are stored as JSON text, which loadConditionValues parses back
                    // with new JSONObject.
                    putString(extraValueKey, condition.getExtraValues().toString());
                }
            }
        }
    }

    /**
     * A missing value key leaves each condition's current value in place, because that value is
     * the fallback passed to getString.
     */
    public void loadConditionValues(String category, OverAllSearchKind kind) {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[]{category, kind}, new Class[]{String.class, OverAllSearchKind.class}, this, thunder, false, 1945)) {
                ThunderUtil.dropVoid(new Object[]{category, kind}, new Class[]{String.class, OverAllSearchKind.class}, this, thunder, false, 1945);
                return;
            }
        }
        List<Condition> conList = kind.getConditions();
        if (conList != null) {
            for (int i = 0; i < conList.size(); i++) {
                Condition condition = conList.get(i);
                if (!TextUtils.isEmpty(condition.getKeyword())) {
                    String valueKey = buildValueKey(category, kind, condition);
                    String value = getString(valueKey, condition.getValue());
                    condition.setValue(value);

                    try {
                        String extraValueKey = buildExtraValueKey(category, kind, condition);
                        // A missing extra-values key yields "{}" and so an empty JSONObject.
                        // Stored text that fails to parse is only printed, so the condition keeps
                        // its old extra values even though its value was already updated above.
                        String extraValuesStr = getString(extraValueKey, "{}");
                        condition.setExtraValues(new JSONObject(extraValuesStr));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private String buildValueKey(String category, OverAllSearchKind kind, Condition con) {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[]{category, kind, con}, new Class[]{String.class, OverAllSearchKind.class, Condition.class}, this, thunder, false, 1946)) {
                return (String) ThunderUtil.drop(new Object[]{category, kind, con}, new Class[]{String.class, OverAllSearchKind.class, Condition.class}, this, thunder, false, 1946);
            }
        }
        // For category "fz", act "search" and identifier "price", this gives the key
        // "fz_search_price_values".
        return String.format("%s_%s_%s_values", category, kind.act, con.getIdentifier());
    }

    private String buildExtraValueKey(String category, OverAllSearchKind kind, Condition con) {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[]{category, kind, con}, new Class[]{String.class, OverAllSearchKind.class, Condition.class}, this, thunder, false, 1947)) {
                return (String) ThunderUtil.drop(new Object[]{category, kind, con}, new Class[]{String.class, OverAllSearchKind.class, Condition.class}, this, thunder, false, 1947);
            }
        }
        // Uses the same pattern with an "_extra_values" suffix, for example
        // "fz_search_price_extra_values".
        return String.format("%s_%s_%s_extra_values", category, kind.act, con.getIdentifier());
    }
}
