/*
 * Builds one product's settings object on two paths under that product's config folder,
 * config.json and config_env.json, which are handed to the superclass. The constructor enables
 * loading and calls init(), which passes on to the superclass. loadConfig() then copies values out
 * of mData into public fields, so the getters that use resRoot, cgiRootUrl, gameDesc or mData only
 * give useful results after a load. Other files in the same folder are read through
 * readProductConfigFile. Each method other than the constructor and getGameDesc first asks
 * ThunderUtil whether it can handle the call, and if so returns ThunderUtil's result instead of
 * running its own body.
 */
package com.netease.cbg.config;

import com.netease.cbg.common.ProductFactory;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.models.CoinHelperConfig;
import com.netease.cbg.network.ConfigAsyncHttp;
import com.netease.cbgbase.common.LogHelper;
import com.netease.cbgbase.staticfiles.configs.ConfigArray;
import com.netease.cbgbase.staticfiles.configs.ConfigBoolean;
import com.netease.cbgbase.staticfiles.configs.ConfigString;
import com.netease.cbgbase.utils.JsonUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as a root URL source for ConfigAsyncHttp through getHttpUrl and getHttpsUrl, which both
 * compute the same value.
 */
public class ProductConfig extends BaseEnvStaticConfig implements ConfigAsyncHttp.IRootUrl {
    /**
     * Shared by every instance; while it is null every method runs its own body, and once it is
     * set each guarded method may have its result supplied by ThunderUtil instead.
     */
    public static Thunder thunder;

    public boolean mIsGuessYouLike;
    /**
     * Null until a load finds a non-empty check_buy_info_storage_types array; a later load without
     * one keeps the earlier list.
     */
    public ArrayList<Integer> mListStorage;
    public String mIdentifier;
    public String mOnSaleTipTitle;
    public String mOnSaleTipMsg;
    public String cgiRootUrl;
    public String resRoot;
    /**
     * Built in loadConfig from game_desc pairs; null before any load, and empty text when the key
     * is missing or cannot be parsed.
     */
    private String gameDesc;
    public boolean isMustSelectServer;
    public boolean canTakeBack; // 是否能够撤销寄售
    public boolean isNoArea;
    public boolean isShowQRCodeScan;
    public boolean showLastWebPrice;
    public boolean canAcceptBargain;
    public boolean showFirstOnSalePrice;
    public boolean canAppointedRole;
    /**
     * Boxed, but loadConfig assigns it unconditionally from optBoolean, so after a completed load
     * it is not null.
     */
    public Boolean complexAppointedRole;
    public String appointedRoleLabel;
    public boolean tabMeShowAppointMe;
    public String onSalePondageHint;
    public String onSalePondageLabel;
    /**
     * Both limits come from optDouble, which yields NaN when the key is missing or not numeric,
     * and every comparison against NaN is false.
     */
    public double salePriceMin;
    public double salePriceMax;
    public int hasFairShowBuy;
    public String licenseUrl;
    public String onSaleRuleAppointedRole;
    public String onSaleRuleOther;
    public String onSaleRulePrice;
    /**
     * optInt gives 0 when max_onsale_days is absent.
     */
    public int maxOnsaleDays;
    public String bookChoosePageTip;
    public String bookForSaleTip;
    public String bookHelpUrl;
    public String consignHelpUrl;
    public String registerRoleSuccessTip;
    public String bookInstructionTip;
    public String registerRoleFooterTip;
    public boolean securityEnable;
    public List<String> roleInfoClassify;
    public List<String> petInfoClassify;
    public String overallSearchPage;
    public boolean nativeOverallSearch;
    //是否展示关键字搜索
    public boolean showKeywordSearch;
    public String forumShortName;
    public boolean showForum;
    public boolean canShareToForum;
    /**
     * Stays false while the superclass constructor runs, because subclass fields are assigned only
     * after that constructor returns; this makes the init() call from there do nothing.
     */
    private boolean baseInitAllowed;
    public String forumIdentifier;
    public CoinHelperConfig mCoinHelperConfig;

    /**
     * Keys are the string forms of the int passed to getAddOrderAlert; the map is only replaced
     * when a load contains add_order_alert.
     */
    public Map<String, String> add_order_alert; // 寄售补充信息弹窗

    /**
     * Like all subclass fields, these wrappers are created only after the superclass constructor
     * returns, so they are still null during any init() called from it, which the baseInitAllowed
     * guard keeps from loading.
     */
    public final ConfigBoolean mBoolean_IsNewMainHome = new ConfigBoolean("is_new_mainhome", this);
    public final ConfigString mString_Advertise_AdAppName = new ConfigString("ad_app_name", this);
    public final ConfigString mString_ThemeBgIcon = new ConfigString("theme_bg_icon", this);
    public final ConfigBoolean mBoolean_IsEquipFilterV2 = new ConfigBoolean("is_equip_filter_v2", this);
    public final ConfigBoolean mBoolean_IsEquipDetailRoleV2 = new ConfigBoolean("is_equip_detail_role_v2", this);
    public final ConfigBoolean mBoolean_ShowHelpCenter = new ConfigBoolean("show_help_center", this);
    public final ConfigBoolean mBoolean_SupportRegister = new ConfigBoolean("support_register", this);
    public final ConfigBoolean mBoolean_ShowSprite = new ConfigBoolean("show_sprite", this, true);
    public final ConfigBoolean mBoolean_IsOnlineKeywords = new ConfigBoolean("online_keywords", this, false);
    public final ConfigString mString_HelperCenterUrl = new ConfigString("help_center_url", this);
    public final ConfigArray<String> mArray_SearchHotWords = new ConfigArray<>("hot_search_words", this, ConfigArray.STRING_FETCH);
    public final ConfigString mString_CoverPath = new ConfigString("cover_icon", this);
    public final ConfigString mString_TitleDecorateLeftIcon = new ConfigString("title_decorate_left_icon", this);
    public final ConfigString mString_TitleDecorateRightIcon = new ConfigString("title_decorate_right_icon", this);
    public final ConfigBoolean mBoolean_HideEquipIcon = new ConfigBoolean("hide_equip_icon", this, false);
    public final ConfigArray<Integer> mArray_NoReceiverStorageTypes = new ConfigArray<>("order_no_receiver_storage_types", this, ConfigArray.INT_FETCH);
    public final ConfigArray<Integer> mArray_EquipAutoTakeAwayStorageTypes = new ConfigArray<>("equip_auto_take_away_storage_types", this, ConfigArray.INT_FETCH);
    public final ConfigString mString_GameNickName = new ConfigString("game_nickname", this);
    public final ConfigBoolean mBoolean_HideOrderTipsAndLicense = new ConfigBoolean("hide_order_tips_and_license", this, false);
    public final ConfigString mString_LoginTips = new ConfigString("login_tip", this);
    public final ConfigBoolean mBoolean_IsParparing = new ConfigBoolean("is_preparing", this);
    public final ConfigString mString_PrepareTip = new ConfigString("prepare_tip", this);
    public final ConfigBoolean mBoolean_HideEquipArea = new ConfigBoolean("hide_equip_area", this);
    public final ConfigBoolean mBoolean_ShowEquipIconBorder = new ConfigBoolean("show_equip_icon_border", this);
    public final ConfigBoolean mBoolean_SupportDeleteOrder = new ConfigBoolean("support_delete_order", this);
    public final ConfigBoolean mBoolean_ShowFilterSearch = new ConfigBoolean("show_fliter_search", this);
    public final ConfigString mString_ServerListTip = new ConfigString("server_list_tip", this);
    public boolean showCollect;

    public ProductConfig(String productIdentifier) {
        // Both paths share the product folder: identifier xy gives xy/config/config.json and
        // xy/config/config_env.json, and readProductConfigFile builds its paths the same way.
        super(String.format("%s/config/%s", productIdentifier, "config.json"),
                String.format("%s/config/%s", productIdentifier, "config_env.json"));
        LogHelper.d("suntest", "new productConfig" + productIdentifier);
        mIdentifier = productIdentifier;
        // Set before calling init() so that this explicit call, unlike the one made from the
        // superclass constructor, reaches super.init().
        baseInitAllowed = true;
        init();
    }

    @Override
    public void init() {
        // When ThunderUtil takes over, super.init() is skipped entirely.
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1402)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1402);
            return;
        }
        // The super constructor also calls init(); only load once this instance is set up.
        if (baseInitAllowed) {
            super.init();
        }
    }

    public String getKindIconUrl(String game_ordersn) {
        if (thunder != null) {
            Class[] clsArr = new Class[]{String.class};
            if (ThunderUtil.canDrop(new Object[]{game_ordersn}, clsArr, this, thunder, false, 1403)) {
                return (String) ThunderUtil.drop(new Object[]{game_ordersn}, clsArr, this, thunder, false, 1403);
            }
        }
        // Built by plain concatenation: resRoot R and code 12 give
        // R/images/kind_icon/kind_icon_12.png; before loadConfig has set resRoot, the prefix is
        // the text null.
        return resRoot + "/images/kind_icon/kind_icon_" + game_ordersn + ".png";
    }

    public String getEquipTypeIconUrl(String game_ordersn) {
        if (thunder != null) {
            Class[] clsArr = new Class[]{String.class};
            if (ThunderUtil.canDrop(new Object[]{game_ordersn}, clsArr, this, thunder, false, 1404)) {
                return (String) ThunderUtil.drop(new Object[]{game_ordersn}, clsArr, this, thunder, false, 1404);
            }
        }
        // Uses the same folder as the kind icons with the prefix equip_type_: R and 12 give
        // R/images/kind_icon/equip_type_12.png.
        return resRoot + "/images/kind_icon/equip_type_" + game_ordersn + ".png";
    }

    public String getKindData() throws IOException {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1405)) {
            return (String) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1405);
        }
        // Reads app_kind_data.json from this product's config folder; I/O failures reach the
        // caller as IOException.
        return readProductConfigFile("app_kind_data.json");
    }

    public String readProductConfigFile(String filename) throws IOException {
        if (thunder != null) {
            Class[] clsArr = new Class[]{String.class};
            if (ThunderUtil.canDrop(new Object[]{filename}, clsArr, this, thunder, false, 1406)) {
                return (String) ThunderUtil.drop(new Object[]{filename}, clsArr, this, thunder, false, 1406);
            }
        }
        // filename is relative to the product's config folder, so app_server_list.json for product
        // xy becomes xy/config/app_server_list.json.
        return super.readConfigFile(String.format("%s/config/%s", mIdentifier, filename));
    }

    public String getServerListData() throws IOException {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1407)) {
            return (String) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1407);
        }
        return readProductConfigFile("app_server_list.json");
    }

    // 寄售补充信息弹窗
    public String getAddOrderAlert(int key) {
        if (thunder != null) {
            Class[] clsArr = new Class[]{int.class};
            if (ThunderUtil.canDrop(new Object[]{new Integer(key)}, clsArr, this, thunder, false, 1408)) {
                return (String) ThunderUtil.drop(new Object[]{new Integer(key)}, clsArr, this, thunder, false, 1408);
            }
        }
        // Null when no load has seen add_order_alert.
        if (add_order_alert == null) return null;
        // JSON object keys are strings, so the int is converted first: key 3 looks up "3", and a
        // missing key also gives null.
        String keyStr = String.valueOf(key);
        return add_order_alert.get(keyStr);
    }

    @Override
    public String getHttpUrl() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1409)) {
            return (String) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1409);
        }
        // Uses the test server only when the current product setting has a non-empty test URL and
        // the global test flag is true, giving that URL plus /cbg-center/; otherwise it returns
        // the loaded cgiRootUrl, which is empty when cgi_root_url_android was absent.
        return (ProductFactory.getCurrent().mProductSetting.mString_TestServerUrl.isEmpty() || !GlobalConfig.getInstance().mBoolean_isTestServer.isTrue()) ? cgiRootUrl : ProductFactory.getCurrent().mProductSetting.mString_TestServerUrl.value() + "/cbg-center/";
    }

    @Override
    public String getHttpsUrl() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1410)) {
            return (String) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1410);
        }
        // Mirrors getHttpUrl exactly, so HTTP and HTTPS requests resolve to the same root.
        return (ProductFactory.getCurrent().mProductSetting.mString_TestServerUrl.isEmpty() || !GlobalConfig.getInstance().mBoolean_isTestServer.isTrue()) ? cgiRootUrl: ProductFactory.getCurrent().mProductSetting.mString_TestServerUrl.value() + "/cbg-center/";
    }

    @Override
    public void loadConfig() throws IOException, JSONException {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1411)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1411);
            return;
        }
        // Every read below comes from mData, so the superclass load runs first.
        super.loadConfig();
        // opt* reads fall back to the given default, or to false, 0 or an empty string, when a key
        // is missing. A missing license_url, res_root, role_info_classify or pet_info_classify
        // makes its get* call throw JSONException, which ends the load and leaves every later
        // field as it was.
        mIsGuessYouLike = mData.optBoolean("is_guess_you_like");
        maxOnsaleDays = mData.optInt("max_onsale_days");
        canAppointedRole = mData.optBoolean("can_appointed_role", true);
        showCollect = mData.optBoolean("show_collect", true);
        tabMeShowAppointMe = mData.optBoolean("tab_me_show_appoint_me", true);
        complexAppointedRole = mData.optBoolean("complex_appointed_role", false);
        appointedRoleLabel = mData.optString("appointed_role_label", "\u6307\u5b9a\u4e70\u5bb6ID");
        hasFairShowBuy = mData.optInt("has_fair_show_buy");
        licenseUrl = mData.getString("license_url");
        onSaleRulePrice = mData.optString("onsale_rule_price");
        onSaleRuleAppointedRole = mData.optString("onsale_rule_appointed_role");
        onSaleRuleOther = mData.optString("onsale_rule_other");
        cgiRootUrl = mData.optString("cgi_root_url_android");
        resRoot = mData.getString("res_root");
        isMustSelectServer = mData.optBoolean("is_must_select_server", true);
        canTakeBack = mData.optBoolean("can_take_back", false);
        isNoArea = mData.optBoolean("is_no_area", false);
        showLastWebPrice = mData.optBoolean("show_last_web_price", true);
        canAcceptBargain = mData.optBoolean("can_accept_bargain", true);
        showFirstOnSalePrice = mData.optBoolean("show_first_onsale_price", false);
        salePriceMin = mData.optDouble("onsale_price_min");
        salePriceMax = mData.optDouble("onsale_price_max");
        bookChoosePageTip = mData.optString("book_choose_page_tip");
        onSalePondageHint = mData.optString("onsale_poundage_placeholder");
        onSalePondageLabel = mData.optString("onsale_poundage_label");

        bookForSaleTip = mData.optString("book_for_sale_tip");
        bookHelpUrl = mData.optString("book_help");
        consignHelpUrl = mData.optString("consign_help");
        registerRoleSuccessTip = mData.optString("register_role_success_tip");
        bookInstructionTip = mData.optString("book_instruction_tip");
        registerRoleFooterTip = mData.optString("register_role_footer_tip");
        securityEnable = mData.optBoolean("security_enable", false);
        // Rebuilt from scratch on each load, so entries never accumulate across reloads; elements
        // are kept in array order.
        roleInfoClassify = new ArrayList<>();
        JSONArray array = mData.getJSONArray("role_info_classify");
        for (int i = 0; i < array.length(); ++i) {
            roleInfoClassify.add(array.getString(i));
        }
        petInfoClassify = new ArrayList<>();
        JSONArray petArray = mData.getJSONArray("pet_info_classify");
        for (int i = 0; i < petArray.length(); ++i) {
            petInfoClassify.add(petArray.getString(i));
        }
        // Reset on each load and then set only for a present, non-empty string, so an empty value
        // reads the same as a missing key.
        overallSearchPage = null;
        if (mData.has("overall_search_page") && mData.getString("overall_search_page") != null && !mData.getString("overall_search_page").equals("")) {
            overallSearchPage = mData.getString("overall_search_page");
        }

        nativeOverallSearch = mData.optBoolean("native_overall_search", false);
        showKeywordSearch = mData.optBoolean("show_keyword_search", false);
        isShowQRCodeScan = mData.optBoolean("show_qrcode_scan", false);
        showForum = mData.optBoolean("show_forum", false); // 论坛开关作为是否显示论坛入口的标示符
        canShareToForum = mData.optBoolean("can_share_to_forum");
        // Passing null as the default means these three stay null, not empty, when their key is
        // absent.
        forumShortName = mData.optString("forum_short_name", null);
        mOnSaleTipTitle = mData.optString("onsale_tip_title", null);
        mOnSaleTipMsg = mData.optString("onsale_tip_msg", null);
        // The map is rebuilt from the JSON object's keys; without this key the previous map is
        // kept.
        if (mData.has("add_order_alert")) {
            JSONObject alertJson = mData.getJSONObject("add_order_alert");
            add_order_alert = new HashMap<>();
            Iterator<String> iterator = alertJson.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = alertJson.getString(key);
                add_order_alert.put(key, value);
            }
        }
        // 论坛标识
        forumIdentifier = mData.optString("forum_identifier", null);
        if (mData.has("check_buy_info_storage_types")) {
            JSONArray strorage_list = mData.optJSONArray("check_buy_info_storage_types");
            // An empty or non-array value leaves mListStorage untouched; optInt stores 0 for an
            // element that is not a number.
            if (strorage_list != null && strorage_list.length() > 0) {
                mListStorage = new ArrayList<>();
                for (int i = 0; i < strorage_list.length(); i++) {
                    mListStorage.add(strorage_list.optInt(i));
                }
            }
        }
        try {
            JSONArray jsonArray = mData.optJSONArray("game_desc");
            // Cleared before parsing, so a malformed pair caught below leaves it empty rather than
            // holding the previous load's text.
            gameDesc = "";
            StringBuilder b = new StringBuilder();
            if (jsonArray != null) {
                // Each element is a [label, value] array: [["a","b"],["c","d"]] becomes a:b, a
                // newline, then c:d, with no trailing newline.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONArray temp = jsonArray.getJSONArray(i);
                    b.append(temp.getString(0));
                    b.append(":");
                    b.append(temp.getString(1));
                    if (i != jsonArray.length() - 1) {
                        b.append("\n");
                    }
                }
            }
            gameDesc = b.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 金币助手基础配置
        if (mData.has("coins_helper")) {
            JSONObject coinHelperJson = mData.getJSONObject("coins_helper");
            // The object is turned back into text and parsed by JsonUtil into CoinHelperConfig;
            // without coins_helper the earlier value stays.
            mCoinHelperConfig = JsonUtil.parse(coinHelperJson.toString(), CoinHelperConfig.class);
        }
    }

    public String getGameDesc() {
        return gameDesc;
    }

    /**
     * 调用它前，请务必确保loadConfig已经执行过
     */
    public List<JSONObject> getTopics() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1412)) {
            return (List) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1412);
        }
        // Returns a new list on each call; a missing topic_config gives an empty list, and
        // elements that are not JSON objects are skipped after their error is printed. The objects
        // are the ones held in mData, not copies, so changing them changes the loaded data.
        final ArrayList<JSONObject> topics = new ArrayList<>();
        JSONArray topicList = mData.optJSONArray("topic_config");
        if (topicList != null) {
            for (int i = 0; i < topicList.length(); ++i) {
                try {
                    topics.add(topicList.getJSONObject(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return topics;
    }
}
