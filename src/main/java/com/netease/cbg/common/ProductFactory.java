/*
 * Builds and caches one object per product identifier. Each object holds that product's config,
 * HTTP client, saved server session, per-kind filter conditions and settings, plus filter,
 * condition and server-list helpers that are created on first use. getProduct creates an instance
 * on the first request and keeps it in a static map. When the product config is invalid,
 * construction throws ConfigException; getProduct then returns null and caches nothing. getCurrent
 * looks up the identifier saved in SettingData. Static methods also keep a most-recent-first list
 * of at most three logged-in games, stored as JSON through SettingData. Every non-trivial method
 * first lets ThunderUtil supply its result.
 */
package com.netease.cbg.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.SparseArray;

import com.netease.cbg.CbgApp;
import com.netease.cbg.condition.ConditionFactory;
import com.netease.cbg.config.AutoConfig;
import com.netease.cbg.config.ConditionDataConfig;
import com.netease.cbg.config.FilterConfig;
import com.netease.cbg.config.ProductConfig;
import com.netease.cbg.config.ServerListData;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.models.Server;
import com.netease.cbg.network.ConfigAsyncHttp;
import com.netease.cbg.setting.DefaultSetting;
import com.netease.cbg.setting.ProductSetting;
import com.netease.cbgbase.setting.SettingString;
import com.netease.cbgbase.staticfiles.StaticFileManager;
import com.netease.cbgbase.utils.FileUtil;
import com.netease.cbgbase.utils.Singleton;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductFactory {
    public static Thunder thunder;
    /**
     * Keyed by identifier. It holds only instances that were built successfully, and entries are
     * never removed.
     */
    private static HashMap<String, ProductFactory> productCache = new HashMap<String, ProductFactory>();

    public static ProductFactory getProduct(String key) {
        if (thunder != null) {
            Class[] cs = {String.class};
            if (ThunderUtil.canDrop(new Object[]{key}, cs, null, thunder, true, 1090)) {
                return (ProductFactory) ThunderUtil.drop(new Object[]{key}, cs, null, thunder, true, 1090);
            }
        }
        ProductFactory ans = null;
        // A null or empty key returns null without touching the cache.
        if (TextUtils.isEmpty(key)) {
            return ans;
        }
        if (productCache.get(key) == null) {
            try {
                ans = new ProductFactory(key);
            } catch (ConfigException e) {
                // Nothing is stored on failure, so the next call for this key tries to build
                // again.
                return ans;
            }
            productCache.put(key, ans);
        }
        // Returns the cached entry, so repeated calls with the same key get the same instance.
        return productCache.get(key);
    }

    public static ProductFactory getCurrent() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, null, thunder, true, 1091)) {
            return (ProductFactory) ThunderUtil.drop(new Object[0], null, null, thunder, true, 1091);
        }
        return getProduct(SettingData.getCurrentIdentifier());
    }

    public ProductConfig Config;
    public ConfigAsyncHttp Http;
    public ProductSession Session;

    public SparseArray<JSONArray> EquipFilterConfig;
    public ProductSetting mProductSetting;
    public SettingString mHistorySearchWords;
    private String identifier;
    private Context context;

    public ProductAdvertiseLoader mProductAdvertiseLoader;

    public ProductFactory(String identifier) throws ConfigException {
        this.identifier = identifier;
        this.context = CbgApp.getContext();
        // The config is loaded first because the rest depends on it. If it fails, the exception
        // leaves before any other field is set.
        this.Config = loadProductConfig();
        this.mProductSetting = new ProductSetting(identifier);
        // loadProductConfig either returns a config or throws, so this check fails only when an
        // intercepted call returned null. In that case only mProductSetting is set.
        if (this.Config != null) {
            // The key starts with the identifier, so for example "yys" gives
            // "yyskey_history_search_words". It is stored in the default setting store with an
            // empty default.
            mHistorySearchWords = new SettingString(identifier + "key_history_search_words",
                    DefaultSetting.getInstance(), "");
            this.Http = new ConfigAsyncHttp(this.Config);
            this.Session = new ProductSession(this.identifier);

            try {
                this.EquipFilterConfig = this.loadEquipFilterConfig();
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                // An unreadable or malformed query_conditions.json leaves an empty map instead of
                // failing construction.
                this.EquipFilterConfig = new SparseArray<JSONArray>();
            }
            // The advertise loader is created only when the config flag for the new main home is
            // true; otherwise mProductAdvertiseLoader stays null.
            if(Config.mBoolean_IsNewMainHome.isTrue()) {
                String appName = Config.mString_Advertise_AdAppName.value();
                mProductAdvertiseLoader = new ProductAdvertiseLoader(context,appName,
                        AdvertiseUtil.getAdvertiseUrl(appName));
            }
        }
    }

    public String getIdentifier() {
        return this.identifier;
    }

    public ProductSetting getProductSetting() {
        return mProductSetting;
    }

    public boolean isGameYys() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1092)) {
            return ((Boolean) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1092)).booleanValue();
        }
        // True only for an exact match with "yys".
        return "yys".equals(identifier);
    }

    /**
     * A name comes back only when the identifier is a key in AutoConfig's game map.
     */
    public String getGameName() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1093)) {
            return (String) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1093);
        }
        //获得商品名
        return AutoConfig.get().mGameMap.get(identifier).name;
    }

    /**
     * A non-static inner class with a private constructor, so only ProductFactory code creates it.
     * It marks a product config that cannot be used.
     */
    public class ConfigException extends Exception {
        private static final long serialVersionUID = 1L;

        private ConfigException() {
        }
    }

    private ProductConfig loadProductConfig() throws ConfigException {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1094)) {
            return (ProductConfig) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1094);
        }
        ProductConfig config;
        try {
            config = new ProductConfig(this.identifier);

            if (!config.isValid()) {
                // Releases the invalid config before throwing.
                config.release();
                throw new ConfigException();
            }
        } catch (Exception e) {
            // Any exception, including the ConfigException thrown just above, becomes a new
            // ConfigException, so callers see one type of failure.
            throw new ConfigException();
        }
        return config;
    }

    public String readConfigFile(String fileName) throws IOException {
        if (thunder != null) {
            Class[] cs = {String.class};
            if (ThunderUtil.canDrop(new Object[]{fileName}, cs, this, thunder, false, 1095)) {
                return (String) ThunderUtil.drop(new Object[]{fileName}, cs, this, thunder, false, 1095);
            }
        }
        // For example, identifier "yys" and "query_conditions.json" give
        // "yys/config/query_conditions.json", which is resolved through StaticFileManager.
        String filePath = String.format("%s/config/%s", this.identifier, fileName);

        return FileUtil.readFileString(StaticFileManager.getInstance().getStaticFile(filePath));
    }

    private SparseArray<JSONArray> loadEquipFilterConfig()
            throws IOException, JSONException {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1096)) {
            return (SparseArray) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1096);
        }
        SparseArray<JSONArray> ans;
        ans = new SparseArray<JSONArray>();

        String configText = this.readConfigFile("query_conditions.json");
        JSONArray jsonArray = new JSONArray(configText);
        // Each entry maps every id in its "kindids" to the same conditions array. For example,
        // {"kindids":[1,2],"conditions":[...]} stores that one array under keys 1 and 2, and a
        // later entry with the same kind id overwrites the earlier one.
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            JSONArray kindIds = jsonObject.getJSONArray("kindids");
            JSONArray conditions = jsonObject.getJSONArray("conditions");
            for (int j = 0; j < kindIds.length(); j++) {
                ans.put(kindIds.getInt(j), conditions);
            }
        }
        return ans;
    }

    /**
     * Holds the area and server selected for one product. Its state is loaded from that product's
     * own SharedPreferences file and written back only by save.
     */
    public class ProductSession {
        public static Thunder thunder;
        SharedPreferences preferences;
        private String productId;

        private int areaId;
        private int serverId;
        private String areaName;
        private String serverName;

        public int getAreaId() {
            return this.areaId;
        }

        public int getServerId() {
            return this.serverId;
        }

        public String getAreaName() {
            return this.areaName;
        }

        public String getServerName() {
            return this.serverName;
        }

        /**
         * Returns an empty list when serverId is 0 or less, which covers the -1 default when
         * nothing has been saved. Otherwise it returns a single Server built from the four fields.
         */
        public ArrayList<Server> getServerItems() {
            if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1086)) {
                return (ArrayList) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1086);
            }
            ArrayList<Server> ans = new ArrayList<Server>();
            if (this.getServerId() > 0) {
                Server serverItem = new Server();
                serverItem.areaid = this.getAreaId();
                serverItem.area_name = this.getAreaName();
                serverItem.serverid = this.getServerId();
                serverItem.server_name = this.getServerName();
                ans.add(serverItem);
            }
            return ans;
        }

        public String getServerItemsJson() {
            if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1087)) {
                return (String) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1087);
            }
            // Produces a JSON array with zero or one element.
            return GsonFactory.getGson().toJson(getServerItems());
        }

        /**
         * The setters change only the in-memory values and return this for chaining. save must be
         * called to persist them.
         */
        public ProductSession setAreaId(int areaId) {
            this.areaId = areaId;
            return this;
        }

        public ProductSession setServerId(int serverId) {
            this.serverId = serverId;
            return this;
        }

        public ProductSession setAreaName(String areaName) {
            this.areaName = areaName;
            return this;
        }

        public ProductSession setServerName(String serverName) {
            this.serverName = serverName;
            return this;
        }

        public void save() {
            if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1088)) {
                ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1088);
                return;
            }
            // commit writes all four values together and synchronously.
            this.preferences.edit()
                    .putInt("area_id", areaId)
                    .putString("area_name", areaName)
                    .putInt("server_id", serverId)
                    .putString("server_name", serverName)
                    .commit();
        }

        private String buildPrefsName(String productId) {
            if (thunder != null) {
                Class[] cs = {String.class};
                if (ThunderUtil.canDrop(new Object[]{productId}, cs, this, thunder, false, 1089)) {
                    return (String) ThunderUtil.drop(new Object[]{productId}, cs, this, thunder, false, 1089);
                }
            }
            // For example, "session_for_product_yys".
            return "session_for_product_" + productId;
        }

        public ProductSession(String productId) {
            this.productId = productId;
            this.preferences = CbgApp.getContext().getSharedPreferences(
                    this.buildPrefsName(productId),
                    Context.MODE_PRIVATE);
            // When nothing has been saved, the ids default to -1 and the names to null.
            this.areaId = this.preferences.getInt("area_id", -1);
            this.serverId = this.preferences.getInt("server_id", -1);
            this.areaName = this.preferences.getString("area_name", null);
            this.serverName = this.preferences.getString("server_name", null);
        }
    }

    /** record recent login game's identifier & login time,max record items is 3*/
    private static List<RecentLoginGameItem> recentLoginGames = null;

    public static class RecentLoginGameItem{
        public String identifier;
        public long recentLoadtime;
    }

    public static List<RecentLoginGameItem> getRecentLoginGames(){
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, null, thunder, true, 1097)) {
            return (List) ThunderUtil.drop(new Object[0], null, null, thunder, true, 1097);
        }
        // The list is loaded from SettingData on first access.
        if(recentLoginGames == null){
            initRecentLoginGames();
        }
        return recentLoginGames;
    }

    public static void initRecentLoginGames() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, null, thunder, true, 1098)) {
            ThunderUtil.dropVoid(new Object[0], null, null, thunder, true, 1098);
            return;
        }
        // The list is replaced before parsing. A null setting leaves it empty, and a JSON error
        // stops at the bad entry while keeping the items parsed before it.
        recentLoginGames = new ArrayList<RecentLoginGameItem>();
        String str = SettingData.getRecentLoginGames();
        if(str == null)return;
        try {
            JSONArray array = new JSONArray(str);
            for(int i=0;i < array.length();i++) {
                JSONObject object = array.getJSONObject(i);
                RecentLoginGameItem item = new RecentLoginGameItem();
                item.identifier = object.getString("identifier");
                item.recentLoadtime = object.getLong("recent_load_time");
                recentLoginGames.add(item);
            }
        } catch (JSONException e) {
            return;
        }
    }

    public static void setRecentLoginGame(String identifier,Long recentLoadTme){
        if (thunder != null) {
            Class[] cs = {String.class, Long.class};
            if (ThunderUtil.canDrop(new Object[]{identifier, recentLoadTme}, cs, null, thunder, true, 1099)) {
                ThunderUtil.dropVoid(new Object[]{identifier, recentLoadTme}, cs, null, thunder, true, 1099);
                return;
            }
        }

        // Makes sure the saved list is loaded before it is changed, so the stored entries are not
        // lost.
        if(recentLoginGames == null)initRecentLoginGames();

        RecentLoginGameItem item = new RecentLoginGameItem();
        item.identifier = identifier;
        item.recentLoadtime = recentLoadTme;


        for (int i=0;i < recentLoginGames.size();i++) {
            RecentLoginGameItem recentLoginGameItem = recentLoginGames.get(i);

            // Removes the earlier entry for this identifier before the new item goes to the front.
            if(recentLoginGameItem.identifier.equals(identifier)) {
                recentLoginGames.remove(i);
            }
        }
        recentLoginGames.add(0,item);
        // For example, [b,c,d] with a new game a becomes [a,b,c,d] and is cut to [a,b,c]. The
        // result is a subList view of the old list.
        if(recentLoginGames.size() > 3){
            recentLoginGames = recentLoginGames.subList(0,3);
        }

        JSONArray array = new JSONArray();
        for(int j=0;j < recentLoginGames.size();j++){
            RecentLoginGameItem recentLoginGameItem = recentLoginGames.get(j);
            JSONObject object = new JSONObject();
            try {
                object.put("identifier",recentLoginGameItem.identifier);
                object.put("recent_load_time",recentLoginGameItem.recentLoadtime);
                array.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The whole list is written as one JSON string, replacing the stored value.
        SettingData.setRecenLoginGames(array.toString()).save();
    }

    /**
     * Each instance has its own helper, created on first get. FilterConfig, ConditionDataConfig
     * and ServerListData are built with this product's identifier.
     */
    private Singleton<FilterConfig> filterConfigSingleton = new Singleton<FilterConfig>() {
        public static Thunder thunder;

        @Override
        protected FilterConfig init() {
            if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1082)) {
                return (FilterConfig) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1082);
            }
            return new FilterConfig(identifier);
        }
    };

    private Singleton<ConditionFactory> conditionFactorySingleton = new Singleton<ConditionFactory>() {
        public static Thunder thunder;

        @Override
        protected ConditionFactory init() {
            if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1083)) {
                return (ConditionFactory) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1083);
            }
            // Unlike the other helpers, ConditionFactory is built without the identifier.
            return new ConditionFactory();
        }
    };

    private Singleton<ConditionDataConfig> conditionDataConfigSingleton = new Singleton<ConditionDataConfig>() {
        public static Thunder thunder;

        @Override
        protected ConditionDataConfig init() {
            if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1084)) {
                return (ConditionDataConfig) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1084);
            }
            return new ConditionDataConfig(identifier);
        }
    };

    private Singleton<ServerListData> serverListDataSingleton = new Singleton<ServerListData>() {
        public static Thunder thunder;

        @Override
        protected ServerListData init() {
            if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1085)) {
                return (ServerListData) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1085);
            }
            return new ServerListData(identifier);
        }
    };

    /**
     * The getters below return the per-instance helpers, which are created on first call.
     */
    public ConditionFactory getConditionFactory() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1100)) {
            return (ConditionFactory) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1100);
        }
        return conditionFactorySingleton.get();
    }

    public FilterConfig getFilterConfig() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1101)) {
            return (FilterConfig) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1101);
        }
        return filterConfigSingleton.get();
    }

    public ConditionDataConfig getConditionDataConfig() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1102)) {
            return (ConditionDataConfig) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1102);
        }
        return conditionDataConfigSingleton.get();
    }

    public ServerListData getServerListDataConfig() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1103)) {
            return (ServerListData) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1103);
        }
        return serverListDataSingleton.get();
    }
}
