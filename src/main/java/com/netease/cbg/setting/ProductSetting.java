/*
 * Holds per-product preferences in a store named product_setting_<productName>, so each product
 * gets its own store; product "xy" maps to "product_setting_xy". Besides the fixed fields, it
 * saves and reads filter history as JSON text under a key built from a sequence string.
 */
package com.netease.cbg.setting;

import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbgbase.setting.AbsSettingPrefs;
import com.netease.cbgbase.setting.SettingBoolean;
import com.netease.cbgbase.setting.SettingString;

import org.json.JSONObject;

public class ProductSetting extends AbsSettingPrefs {
    public static  Thunder thunder;
    public final SettingString mString_TestServerUrl = new SettingString("key_test_server_url_v2", this);
    public final SettingBoolean mString_ShowSaleProcess = new SettingBoolean("key_show_sale_process", this, Boolean.valueOf(true));
    public final SettingString mString_AgentIdList = new SettingString("key_agent_id_list", this);

    public ProductSetting(String productName) {
        super(String.format("product_setting_%s", new Object[]{productName}));
    }

    /**
     * A null filter is saved as "{}". A new SettingString is made on each call for the key
     * key_filter_history_<sequence>, so sequence "3" writes to key_filter_history_3.
     */
    public void setFilterHistory(String sequence, JSONObject filter) {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[]{sequence, filter}, new Class[]{String.class, JSONObject.class}, this, thunder, false, 1948)) {
                ThunderUtil.dropVoid(new Object[]{sequence, filter}, new Class[]{String.class, JSONObject.class}, this, thunder, false, 1948);
                return;
            }
        }
        if (filter == null) {
            filter = new JSONObject();
        }
        SettingString historyFilterString = new SettingString("key_filter_history_" + sequence, this, "{}");
        historyFilterString.setValue(filter.toString());
    }

    public String getFilterHistory(String sequence) {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[]{sequence}, new Class[]{String.class}, this, thunder, false, 1949)) {
                return (String) ThunderUtil.drop(new Object[]{sequence}, new Class[]{String.class}, this, thunder, false, 1949);
            }
        }
        // Reads the same key that setFilterHistory writes, with "{}" passed as the default when
        // nothing has been stored.
        return new SettingString("key_filter_history_" + sequence, this, "{}").value();
    }
}
