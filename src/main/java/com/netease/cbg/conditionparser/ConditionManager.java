/*
 * Holds the overall search configuration for the current product: on construction it registers for
 * static file updates, then loads a key-to-string map from overall_search_config.json and the
 * search kinds from overall_search.json through the product's ProductFactory. getInstance hands
 * out one shared manager and replaces it when the current product's identifier no longer matches
 * the one it was built for. A static file update also releases it, so the next getInstance reads
 * the files again. When thunder is set and ThunderUtil.canDrop agrees, a guarded method returns
 * what ThunderUtil.drop yields instead.
 */
package com.netease.cbg.conditionparser;

import android.content.Context;

import com.netease.cbg.CbgApp;
import com.netease.cbg.common.ProductFactory;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.models.OverAllSearchKind;
import com.netease.cbgbase.staticfiles.StaticFileManager;
import com.netease.cbgbase.utils.Singleton;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ConditionManager implements StaticFileManager.OnStaticUpdateListener {
    public static Thunder thunder;
    private Context context;

    private List<OverAllSearchKind> overAllSearchKinds;
    private Map<String, String> configValues = new HashMap<>();
    /**
     * The product captured at construction; getInstance compares its identifier with
     * ProductFactory.getCurrent() to detect a product switch.
     */
    private ProductFactory productFactory;

    public static Singleton<ConditionManager> singleton = new Singleton<ConditionManager>() {

        @Override
        protected ConditionManager init() {
            if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1238)) {
                return (ConditionManager) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1238);
            }
            return new ConditionManager(CbgApp.getContext());
        }
    };

    /**
     * Synchronized so that the compare, release and second get happen as one step across threads.
     */
    public static synchronized ConditionManager getInstance() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, null, thunder, true, 1240)) {
            return (ConditionManager) ThunderUtil.drop(new Object[0], null, null, thunder, true, 1240);
        }
        ConditionManager manager = singleton.get();
        // For example, a manager built for product A that is requested after the current product
        // became B is released, and get is called again so that init, which reads the current
        // context, can supply one for B.
        if (!manager.productFactory.getIdentifier().equals(ProductFactory.getCurrent().getIdentifier())) {
            manager.release();
            manager = singleton.get();
        }
        return manager;
    }

    public void release() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1241)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1241);
            return;
        }
        // The singleton is cleared at once, but the listener removal runs on a separate thread and
        // may not have happened when release returns.
        singleton.release();
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1239)) {
                    ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1239);
                    return;
                }
                StaticFileManager.getInstance().removeStaticUpdateListener(ConditionManager.this);
            }
        }).start();
    }

    private ConditionManager(Context context) {
        productFactory = ProductFactory.getCurrent();
        this.context = context;
        StaticFileManager.getInstance().addStaticUpdateListener(this);
        // Config values load before search kinds; a failure in either only prints the stack trace,
        // leaving configValues empty or overAllSearchKinds null.
        loadConfigValues();
        loadOverAllSearchKinds();
    }

    private void loadOverAllSearchKinds() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1242)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1242);
            return;
        }
        try {
            String overAllSearchTxt = productFactory.readConfigFile("overall_search.json");
            JSONObject root = new JSONObject(overAllSearchTxt);
            overAllSearchKinds = OverAllSearchKind.parseList(root.getString("overall_search_kinds"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadConfigValues() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1243)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1243);
            return;
        }
        try {
            String configTxt = productFactory.readConfigFile("overall_search_config.json");
            JSONObject root = new JSONObject(configTxt);
            Iterator<String> keys = root.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // optString stores every value as a string, so {"k":1} maps k to "1".
                configValues.put(key, root.optString(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<OverAllSearchKind> getOverAllSearchKinds() {
        return overAllSearchKinds;
    }

    // 配置值映射
    public String parseConfigValue(String key) {
        if (thunder != null) {
            Class[] paramTypes = {String.class};
            if (ThunderUtil.canDrop(new Object[]{key}, paramTypes, this, thunder, false, 1244)) {
                return (String) ThunderUtil.drop(new Object[]{key}, paramTypes, this, thunder, false, 1244);
            }
        }
        // Null for any key absent from the config file.
        return configValues.get(key);
    }

    @Override
    public void onStaticFileUpdate() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1245)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1245);
            return;
        }
        // Releasing here means the next getInstance rebuilds the manager from the refreshed files.
        release();
    }

}
