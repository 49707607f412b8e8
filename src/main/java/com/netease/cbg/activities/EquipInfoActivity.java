/*
 * Shows the detail page for one listed item. onCreate reads the item's product, server id and
 * order serial from the launching Intent, resolves the matching ProductFactory, builds the views,
 * then sends a "get_equip_detail" request. On success, DetailInfoFetcherHandler stores the
 * returned "equip" object in equipDetail. bindEquipInfo then fills the header, highlights, price,
 * a detail helper chosen by storage type, a two-column selling table and either the buyer or the
 * seller action helper. Most methods first check the static thunder field; when
 * ThunderUtil.canDrop agrees, they hand the call to ThunderUtil and return without running their
 * own body.
 */
package com.netease.cbg.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.cbg.R;
import com.netease.cbg.common.CbgIntent;
import com.netease.cbg.common.CbgURSdkHelper;
import com.netease.cbg.common.LatestBrowseManager;
import com.netease.cbg.common.LoginInformation;
import com.netease.cbg.common.ProductFactory;
import com.netease.cbg.common.TrackerHelper;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.models.Equip;
import com.netease.cbg.network.CbgAsyncHttpResponseHandler;
import com.netease.cbg.statis.ScanAction;
import com.netease.cbg.util.BroadcastUtil;
import com.netease.cbg.util.CbgAppUtil;
import com.netease.cbg.util.CbgFormatUtil;
import com.netease.cbg.util.CbgViewUtil;
import com.netease.cbg.viewholder.BaseEquipDetailHelper;
import com.netease.cbg.viewholder.BaseEquipInfoViewHelper;
import com.netease.cbg.viewholder.EquipInfoBuyerViewHelper;
import com.netease.cbg.viewholder.EquipInfoSellerViewHelper;
import com.netease.cbg.viewholder.ListItemEquipDetailHelper;
import com.netease.cbg.viewholder.NormalEquipDetailHelper;
import com.netease.cbg.viewholder.TabEquipDetailHelper;
import com.netease.cbg.widget.RoundedImageView;
import com.netease.cbg.widget.ScrollCompatTabLayout;
import com.netease.cbg.widget.ScrollViewCompat;
import com.netease.cbgbase.net.ImageHelper;
import com.netease.cbgbase.utils.JsonUtil;
import com.netease.cbgbase.utils.ResourceUtil;
import com.netease.cbgbase.utils.ToastUtils;
import com.netease.cbgbase.widget.AdaptTableLayout;
import com.netease.cbgbase.widget.FlowLayout;
import com.netease.cbgbase.widget.PriceTextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing EquipDetailActionCallback lets the buyer and seller helpers call back into
 * refreshEquipDetailInfo, checkLogin and updateCollectNum. The scroll listener forwards each
 * vertical offset to the current detail helper.
 */
public class EquipInfoActivity extends NewActivityBase implements BaseEquipInfoViewHelper.EquipDetailActionCallback, ScrollViewCompat.CompatOnScrollChangeListener {
    /**
     * Extra key under which showEquip stores the Equip parcelable; loadEquipParams reads it only
     * when the serializable "equip_info" extra is absent.
     */
    public final static String KEY_EQUIP_INFO = "key_equip_info";
    /**
     * Optional ScanAction extra; onCreate falls back to ScanAction.KEY_SCAN_DEFAULT when it is
     * missing, so traceEquipView can rely on it being non-null.
     */
    public final static String KEY_SCAN_ACTION = "key_scan_action";
    /**
     * Extra holding a tag string; traceEquipView adds it to the trace map as "tag" only when it is
     * non-empty.
     */
    public final static String KEY_SCAN_ACTION_TAG = "key_scan_action_tag";
    /**
     * Boolean extra, default false, pushed to whichever action helper is shown via
     * setDisableShare.
     */
    public static final String PARAM_DISABLE_SHARE = "param_disable_share";
    /**
     * Null until the first successful response and replaced on each refresh; the handler injects
     * "serverid" and "product" into it before any binding reads it.
     */
    private JSONObject equipDetail;
    private ViewGroup contentLayout;
    private AdaptTableLayout sellingInfoTable;
    private ViewGroup detailContainer;
    private EquipInfoSellerViewHelper sellerViewHelper;
    private EquipInfoBuyerViewHelper buyerViewHelper;
    private String product;
    private int serverId;
    private String gameOrderSn;
    private boolean disableShare = false;
    private ScanAction scanAction;
    private String scanActionTag;
    /**
     * Stays -1 until a response arrives, then holds the response's "storage_type" (0 when absent);
     * bindDetailHelper treats 4 and 2 specially.
     */
    private int storageType = -1;
    private TextView statusView = null;
    private FlowLayout highlightLayout;
    /**
     * Created on the first bind from the stub that matches the chosen info type and reused by
     * every later refresh.
     */
    private BaseEquipDetailHelper detailHelper;
    private ViewStub normalDetailStub;
    private ViewStub descListStub;
    private ViewStub descTabStub;
    private ScrollViewCompat scrollView;

    /**
     * Layout kinds chosen in bindDetailHelper: a plain detail view, a menu list or tabs.
     */
    public static final int INFO_TYPE_DETAIL = 1;
    public static final int INFO_TYPE_MENU = 2;
    public static final int INFO_TYPE_TAB = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Patch guard: if canDrop accepts this call, dropVoid runs in its place and the normal
        // creation below is skipped entirely.
        if (thunder != null) {
            Class[] cs = {Bundle.class};
            if (ThunderUtil.canDrop(new Object[]{savedInstanceState}, cs, this, thunder, false, 182)) {
                ThunderUtil.dropVoid(new Object[]{savedInstanceState}, cs, this, thunder, false, 182);
                return;
            }
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equip_info);
        setupToolbar();
        setTitle("商品详情");

        // Intent extras are read before loadEquipParams so that scanAction is never null, even
        // when the parameters later prove invalid.
        disableShare = getIntent().getBooleanExtra(PARAM_DISABLE_SHARE, false);
        scanAction = getIntent().getParcelableExtra(KEY_SCAN_ACTION);
        scanActionTag = getIntent().getStringExtra(KEY_SCAN_ACTION_TAG);
        if (scanAction == null) {
            scanAction = ScanAction.KEY_SCAN_DEFAULT;
        }
        // With missing or invalid item parameters a toast is shown and neither the views nor the
        // network request are set up.
        if (!loadEquipParams()) {
            ToastUtils.show(this, "基础参数错误");
            return;
        }
        // Switches to the factory for the item's own product when it differs from the current one;
        // an empty current identifier skips the switch.
        if (!TextUtils.isEmpty(mProductFactory.getIdentifier()) && !TextUtils.equals(product, mProductFactory.getIdentifier())) {
            mProductFactory = ProductFactory.getProduct(product);
        }
        // The factory is needed by initViews, the request and all binding, so a null factory stops
        // setup here.
        if (mProductFactory == null) {
            ToastUtils.show(getContext(), "获取产品配置错误");
            return;
        }

        // Views must exist before the request is sent, because the response handler binds straight
        // into them.
        initViews();
        requestEquipDetail();
    }

    /**
     * Returns true only when the Intent carries an Equip with a non-empty product, a serverid
     * above 0 and a non-empty game_ordersn. The fields are assigned only in that case, so a
     * rejected Equip leaves them at their defaults.
     */
    private boolean loadEquipParams() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 183)) {
            return (boolean) ThunderUtil.drop(new Object[0], null, this, thunder, false, 183);
        }
        // The serializable "equip_info" extra takes precedence over the KEY_EQUIP_INFO parcelable.
        Equip equip = (Equip) getIntent().getSerializableExtra("equip_info");
        if (equip == null) {
            equip = getIntent().getParcelableExtra(KEY_EQUIP_INFO);
        }
        if (equip == null) {
            return false;
        }
        String product = equip.product;
        int serverId = equip.serverid;
        String gameOrderSn = equip.game_ordersn;
        if (TextUtils.isEmpty(product) || serverId <= 0 || TextUtils.isEmpty(gameOrderSn)) {
            return false;
        }
        this.product = product;
        this.serverId = serverId;
        this.gameOrderSn = gameOrderSn;
        return true;
    }

    private void initViews() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 184)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 184);
            return;
        }
        sellingInfoTable = findViewById(R.id.table_selling_info);
        sellingInfoTable.setLayoutMode(-3);
        detailContainer = findViewById(R.id.layout_detail_con);
        contentLayout = findViewById(R.id.layout_content);
        // INVISIBLE keeps the layout space while hiding content until bindEquipInfo shows it after
        // data arrives.
        contentLayout.setVisibility(View.INVISIBLE);
        //详情页
        normalDetailStub = findViewById(R.id.stub_normal_equip_detail);
        descListStub = findViewById(R.id.stub_desc_list_item);
        descTabStub = findViewById(R.id.stub_desc_tab);
        scrollView = findViewById(R.id.scroll_view);
        // Scroll offsets are passed on to detailHelper in onScrollChange.
        scrollView.setCompatOnScrollChangeListener(this);

        highlightLayout = findViewById(R.id.layout_highlight);
    }

    /**
     * Reuses the existing child TextViews instead of rebuilding them. With 3 highlights and 5
     * children, children 0–2 get text and are shown and 3–4 are hidden. With 5 highlights and 2
     * children, children 0–1 are reused and three new views are appended.
     */
    private void updateHighlights() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 185)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 185);
            return;
        }
        JSONArray highlights = equipDetail.optJSONArray("highlights");
        // A missing or empty "highlights" array hides the whole row.
        if (highlights == null || highlights.length() == 0) {
            highlightLayout.setVisibility(View.GONE);
            return;
        }
        highlightLayout.setVisibility(View.VISIBLE);
        final int size = highlights.length();
        final int childCount = highlightLayout.getChildCount();
        final int totalCount = Math.max(childCount, size);
        for (int i = 0; i < totalCount; i++) {
            TextView txt;
            if (i >= size) {
                // Surplus children are hidden rather than removed so a later refresh with more
                // highlights can reuse them.
                highlightLayout.getChildAt(i).setVisibility(View.GONE);
                continue;
            }
            if (i >= childCount) {
                txt = createHighlightView();
                highlightLayout.addView(txt);
            } else {
                txt = ((TextView) highlightLayout.getChildAt(i));
                txt.setVisibility(View.VISIBLE);
            }
            // An element that getString rejects is only logged, and its view keeps whatever text
            // it had before.
            try {
                txt.setText(highlights.getString(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds one highlight chip; text size and padding come from dimension resources in pixels, so
     * no further unit conversion happens.
     */
    public TextView createHighlightView() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 186)) {
            return (TextView) ThunderUtil.drop(new Object[0], null, this, thunder, false, 186);
        }
        TextView txt = new TextView(getContext());
        txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimensionPixelSize(R.dimen.text_size_M));
        txt.setTextColor(ResourceUtil.getColor(R.color.textColor));
        txt.setBackgroundResource(R.drawable.bg_hightlight);
        int padding = ResourceUtil.getDimensionPixelSize(R.dimen.padding_S);
        txt.setPadding(padding, padding, padding, padding);
        return txt;
    }

    /**
     * Parses equipDetail back into an Equip and records it as recently browsed. Any exception here
     * is only logged, so a failure does not abort the rest of bindEquipInfo.
     */
    private void addBrowseRecord() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 187)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 187);
            return;
        }
        try {
            LatestBrowseManager.getInstance().addEquipInfo(this, Equip.parse(equipDetail));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * First load: a GET to query.py with the item's server id (as a string) and order serial. The
     * handler shows its default loading text and binds on success.
     */
    private void requestEquipDetail() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 188)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 188);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("act", "get_equip_detail");
        params.put("serverid", serverId + "");
        params.put("game_ordersn", gameOrderSn);
        mProductFactory.Http.get("query.py", params, new DetailInfoFetcherHandler(this));
    }

    /**
     * Same request as requestEquipDetail, but the handler's dialog text is replaced via setDialog
     * and the keyboard is hidden. It runs after successful pay, order or on-sale results and
     * whenever a view helper asks for a refresh.
     */
    @Override
    public void refreshEquipDetailInfo() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 189)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 189);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("act", "get_equip_detail");
        params.put("serverid", serverId + "");
        params.put("game_ordersn", gameOrderSn);
        CbgAsyncHttpResponseHandler resHandler = new DetailInfoFetcherHandler(this);
        resHandler.setDialog("正在刷新物品信息...", false);
        mProductFactory.Http.get("query.py", params, resHandler);
        hideKeyBoard();
    }

    @Override
    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        if (thunder != null) {
            Class[] cs = {View.class, int.class, int.class, int.class, int.class};
            if (ThunderUtil.canDrop(new Object[]{v, scrollX, scrollY, oldScrollX, oldScrollY}, cs, this, thunder, false, 190)) {
                ThunderUtil.dropVoid(new Object[]{v, scrollX, scrollY, oldScrollX, oldScrollY}, cs, this, thunder, false, 190);
                return;
            }
        }
        // Only scrollY is forwarded; the helper uses it to track position, for example keeping
        // tabs in sync.
        detailHelper.onLocationChanged(scrollY);
    }

    /**
     * A non-static inner class, so it writes the enclosing activity's equipDetail and storageType
     * directly. It has its own static thunder field for its guards.
     */
    public class DetailInfoFetcherHandler extends CbgAsyncHttpResponseHandler {
        public static Thunder thunder;

        public DetailInfoFetcherHandler(Activity activity) {
            // The loading message is handed to the base handler; refreshEquipDetailInfo overrides
            // it through setDialog.
            super(activity, "正在加载，请稍后...");
        }

        @Override
        public void onFinish() {
            if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 180)) {
                ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 180);
                return;
            }
            super.onFinish();
        }

        @Override
        public void onSuccess(JSONObject result) {
            if (thunder != null) {
                Class[] cs = {JSONObject.class};
                if (ThunderUtil.canDrop(new Object[]{result}, cs, this, thunder, false, 181)) {
                    ThunderUtil.dropVoid(new Object[]{result}, cs, this, thunder, false, 181);
                    return;
                }
            }
            try {
                // getJSONObject throws when "equip" is missing or not an object. In that case a
                // toast is shown, nothing is bound and the previous equipDetail stays in place.
                equipDetail = result.getJSONObject("equip");
                // serverid and product are added so that Equip.parse, the trace map and the view
                // helpers see them even though the response's "equip" object is used as-is.
                equipDetail.put("serverid", serverId);
                equipDetail.put("product", product);
            } catch (JSONException e) {
                ToastUtils.show(EquipInfoActivity.this, "数据格式有误");
                return;
            }
            // Must be set before bindEquipInfo, since bindDetailHelper branches on it. A missing
            // key gives 0, which leads to the plain detail layout.
            storageType = equipDetail.optInt("storage_type");
            // Any exception thrown while binding is logged and reported with a toast; views bound
            // before the failure stay as they are.
            try {
                bindEquipInfo(equipDetail);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.show(getContext(), "解析错误");
            }
        }
    }

    /**
     * Fills the header first, then highlights, price, collect count and status. It then binds the
     * detail helper, the selling table and the action helpers. Only after that are the containers
     * shown, the browse record added, the view traced and the main layout revealed.
     */
    private void bindEquipInfo(JSONObject equipDetail) {
        if (thunder != null) {
            Class[] cs = {JSONObject.class};
            if (ThunderUtil.canDrop(new Object[]{equipDetail}, cs, this, thunder, false, 191)) {
                ThunderUtil.dropVoid(new Object[]{equipDetail}, cs, this, thunder, false, 191);
                return;
            }
        }
        contentLayout.setVisibility(View.VISIBLE);
        final RoundedImageView imgIcon = findViewById(R.id.equip_info_img);
        // When the product config asks to hide the icon, no image is loaded.
        if (mProductFactory.Config.mBoolean_HideEquipIcon.isTrue()) {
            imgIcon.setVisibility(View.GONE);
        } else {
            String img = equipDetail.optString("icon");
            ImageHelper.getInstance().display(imgIcon, img, false);
            imgIcon.setVisibility(View.VISIBLE);
            CbgViewUtil.fixEquipIcon(imgIcon);
        }
        TextView equipDesc = findViewById(R.id.equip_desc);
        TextView equipSubDesc = findViewById(R.id.equip_sub_desc);
        // For isGameYys products the level text becomes the bold main title and the subtitle row
        // is hidden. Other products show the formatted name in normal weight with the level text
        // below it.
        if (mProductFactory.isGameYys()) {
            equipDesc.setText(equipDetail.optString("level_desc"));
            findViewById(R.id.layout_equip_sub_desc).setVisibility(View.GONE);
            equipDesc.setTypeface(null, Typeface.BOLD);
        } else {
            equipDesc.setText(equipDetail.optString("format_equip_name"));
            equipSubDesc.setText(equipDetail.optString("level_desc"));
            equipDesc.setTypeface(null, Typeface.NORMAL);
        }
        TextView sumup = findViewById(R.id.desc_sumup);
        sumup.setText(equipDetail.optString("desc_sumup_short"));
        // The summary line collapses when "desc_sumup_short" is empty or missing.
        sumup.setVisibility(TextUtils.isEmpty(sumup.getText()) ? View.GONE : View.VISIBLE);
        TextView serverInfo = findViewById(R.id.txt_server_info);
        serverInfo.setText(getServerInfo());
        ImageView platformImg = findViewById(R.id.iv_platform);
        // -1 is passed when "platform_type" is missing.
        CbgAppUtil.setPlatformIcon(platformImg, equipDetail.optInt("platform_type", -1));

        // optInt returns 0 for a missing key, so the mark also appears when "pass_fair_show" is
        // absent; this method only ever turns it visible.
        if (equipDetail.optInt("pass_fair_show") == 0) {
            findViewById(R.id.mark_gongshi).setVisibility(View.VISIBLE);
        }
        updateHighlights();
        final PriceTextView txtPrice = findViewById(R.id.price_text_view);
        // The integer "price" is passed unchanged to setPriceFen; a missing price shows as 0.
        txtPrice.setPriceFen(equipDetail.optInt("price"));
        updateCollectNum();
        updateStatus();

        // bindDetailHelper depends on storageType, which onSuccess set just before this method was
        // called.
        bindDetailHelper(equipDetail);
        bindSellingInfo(equipDetail);
        updateViewHelpers();
        detailContainer.setVisibility(View.VISIBLE);
        sellingInfoTable.setVisibility(View.VISIBLE);
        addBrowseRecord();
        traceEquipView();
        findViewById(R.id.layout_main).setVisibility(View.VISIBLE);
    }

    /**
     * Builds the view-trace tags from equipDetail. optString yields "" for missing fields, so
     * every key is always present. The "price" tag takes the display text from "price_desc", not
     * the numeric price.
     */
    private void traceEquipView() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 192)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 192);
            return;
        }
        HashMap<String, String> tagMap = new HashMap<>();
        tagMap.put("view_loc", scanAction.getViewLoc());
        tagMap.put("game_ordersn", equipDetail.optString("game_ordersn"));
        tagMap.put("status", equipDetail.optString("status"));
        tagMap.put("price", equipDetail.optString("price_desc"));
        tagMap.put("kindid", equipDetail.optString("kindid"));
        tagMap.put("equip_name", equipDetail.optString("equip_name"));
        tagMap.put("equip_level", equipDetail.optString("equip_level"));
        tagMap.put("highlight", equipDetail.optString("highlight"));
        tagMap.put("owner_roleid", equipDetail.optString("owner_roleid"));
        tagMap.put("serverid", equipDetail.optString("serverid"));
        if (!TextUtils.isEmpty(scanActionTag)) {
            tagMap.put("tag", scanActionTag);
        }
        TrackerHelper.get().trace(scanAction, tagMap);
    }

    /**
     * Formats the area and server names from the response; missing names are passed as empty
     * strings.
     */
    private String getServerInfo() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 193)) {
            return (String) ThunderUtil.drop(new Object[0], null, this, thunder, false, 193);
        }
        return CbgFormatUtil.formatDetailServerInfo(equipDetail.optString("area_name"), equipDetail.optString("server_name"));
    }

    /**
     * Also keeps the status TextView in statusView.
     */
    private void updateStatus() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 194)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 194);
            return;
        }
        statusView = findViewById(R.id.status);
        statusView.setText(equipDetail.optString("status_desc"));
    }

    /**
     * Boolean.valueOf is true only for the text "true", case ignored. A JSON true becomes "true"
     * through optString, while a missing key gives "" and so false, which selects the buyer view.
     */
    protected boolean checkIsMyEquip() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 195)) {
            return (boolean) ThunderUtil.drop(new Object[0], null, this, thunder, false, 195);
        }
        return Boolean.valueOf(equipDetail.optString("is_my_equip"));
    }

    /**
     * Both helpers are created lazily once and reused across refreshes; exactly one of them is
     * shown on each bind. All settings are pushed on every call so a refresh carries fresh data
     * into the visible helper.
     */
    private void updateViewHelpers() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 196)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 196);
            return;
        }
        if (buyerViewHelper == null) {
            buyerViewHelper = new EquipInfoBuyerViewHelper(this, findViewById(R.id.layout_buyer));
        }
        if (sellerViewHelper == null) {
            sellerViewHelper = new EquipInfoSellerViewHelper(this, findViewById(R.id.layout_seller));
        }
        BaseEquipInfoViewHelper viewHelper;
        if (checkIsMyEquip()) {
            buyerViewHelper.hide();
            sellerViewHelper.show();
            viewHelper = sellerViewHelper;
        } else {
            sellerViewHelper.hide();
            buyerViewHelper.show();
            viewHelper = buyerViewHelper;
        }
        viewHelper.setProductFactory(mProductFactory);
        // Registers this activity so the helper can request refreshes, logins and collect-count
        // updates.
        viewHelper.setDetailActionCallback(this);
        viewHelper.setDisableShare(disableShare);
        viewHelper.setGameOrdersn(gameOrderSn);
        viewHelper.setServerid(serverId);
        viewHelper.setScanAction(scanAction);
        viewHelper.setData(equipDetail);
    }

    /**
     * Choosing the layout: storageType 4 with the role-v2 flag gives tabs over roleInfoClassify.
     * storageType 4 without it gives a menu only when roleInfoClassify is non-empty. storageType 2
     * gives a menu only when petInfoClassify is non-empty. Anything else gives the plain detail
     * view. For example, storageType 2 with an empty pet list falls back to INFO_TYPE_DETAIL.
     */
    private void bindDetailHelper(JSONObject equipDetail) {
        if (thunder != null) {
            Class[] cs = {JSONObject.class};
            if (ThunderUtil.canDrop(new Object[]{equipDetail}, cs, this, thunder, false, 197)) {
                ThunderUtil.dropVoid(new Object[]{equipDetail}, cs, this, thunder, false, 197);
                return;
            }
        }
        int infoType = INFO_TYPE_DETAIL;
        List<String> menList = null;
        if (storageType == 4) {
            if (mProductFactory.Config.mBoolean_IsEquipDetailRoleV2.isTrue()) {
                infoType = INFO_TYPE_TAB;
                menList = mProductFactory.Config.roleInfoClassify;
            } else {
                if (mProductFactory.Config.roleInfoClassify.size() > 0) {
                    infoType = INFO_TYPE_MENU;
                    menList = mProductFactory.Config.roleInfoClassify;
                }
            }
        } else if (storageType == 2) {
            if (mProductFactory.Config.petInfoClassify.size() > 0) {
                infoType = INFO_TYPE_MENU;
                menList = mProductFactory.Config.petInfoClassify;
            }
        }
        // A helper is built only while detailHelper is null, so the first bind fixes which stub is
        // inflated for the life of the activity.
        switch (infoType) {
            case INFO_TYPE_DETAIL:
                if (detailHelper == null) {
                    detailHelper = new NormalEquipDetailHelper(normalDetailStub.inflate(),
                            mProductFactory.getIdentifier());
                }
                break;
            case INFO_TYPE_MENU:
                if (detailHelper == null) {
                    detailHelper = new ListItemEquipDetailHelper(descListStub.inflate(), mProductFactory.getIdentifier());
                }
                ((ListItemEquipDetailHelper) detailHelper).setMenList(menList);
                break;
            case INFO_TYPE_TAB:
                if (detailHelper == null) {
                    detailHelper = new TabEquipDetailHelper(descTabStub.inflate(), mProductFactory.getIdentifier());
                }
                ((TabEquipDetailHelper) detailHelper).setMenList(menList);
                // The pinned tab layout outside the scroll view is synced on every bind so it
                // mirrors the helper's tabs.
                ScrollCompatTabLayout pinTabLayout = findViewById(R.id.tab_layout_sync);
                ((TabEquipDetailHelper) detailHelper).syncTabLayout(pinTabLayout);
                break;
        }
        if (detailHelper != null) {
            detailHelper.setEquipDetail(equipDetail);
        }
    }

    /**
     * "selling_info" is a JSON string of string pairs, parsed with Gson into String[][]. A null
     * result, for example from an empty string, becomes an empty array. Input
     * [["a","b"],["c","d"]] yields two cells, "a：b" and "c：d".
     */
    private void bindSellingInfo(JSONObject equipDetail) {
        if (thunder != null) {
            Class[] cs = {JSONObject.class};
            if (ThunderUtil.canDrop(new Object[]{equipDetail}, cs, this, thunder, false, 198)) {
                ThunderUtil.dropVoid(new Object[]{equipDetail}, cs, this, thunder, false, 198);
                return;
            }
        }
        // Old cells are cleared before a new adapter is set so a refresh does not stack rows.
        sellingInfoTable.removeAllViews();
        // Captured as a final local so the anonymous adapter can return it from getSpacing.
        final int dividerSize = ResourceUtil.getDimensionPixelSize(R.dimen.padding_M);
        String json = this.equipDetail.optString("selling_info");
        String[][] parsedInfo = JsonUtil.getGson().fromJson(json, String[][].class);
        final String[][] sellingInfo = parsedInfo != null ? parsedInfo : new String[0][];
        sellingInfoTable.setAdapter(new AdaptTableLayout.TableAdapter() {
            public static Thunder thunder;

            @Override
            public View getView(int position, ViewGroup parent) {
                if (thunder != null) {
                    Class[] cs = {int.class, ViewGroup.class};
                    if (ThunderUtil.canDrop(new Object[]{position, parent}, cs, this, thunder, false, 179)) {
                        return (View) ThunderUtil.drop(new Object[]{position, parent}, cs, this, thunder, false, 179);
                    }
                }
                // Each entry uses only its first two elements, joined by a full-width colon.
                TextView textView = new TextView(EquipInfoActivity.this.getContext());
                String[] data = sellingInfo[position];
                textView.setText(String.format("%s：%s", data[0], data[1]));
                textView.setTextColor(ResourceUtil.getColor(R.color.textColor3));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimensionPixelSize(R.dimen.text_size_M));
                textView.setMaxLines(1);
                textView.setEllipsize(TextUtils.TruncateAt.END);
                // Even positions align left and odd ones right, matching the two columns from
                // getColumn; a row with cells 0 and 1 therefore hugs both edges.
                textView.setGravity(position % 2 == 0 ? Gravity.LEFT : Gravity.RIGHT);
                textView.setMaxLines(2);
                return textView;
            }

            @Override
            public int getCount() {
                // One cell per parsed pair; an empty array yields an empty table.
                return sellingInfo.length;
            }

            @Override
            public int getColumn() {
                // Fixed two columns, so n entries fill (n+1)/2 rows.
                return 2;
            }

            @Override
            public int getSpacing() {
                return dividerSize;
            }
        });
    }

    /**
     * Helpers are null when no response was ever bound, hence the null checks before releasing
     * them.
     */
    @Override
    protected void onDestroy() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 199)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 199);
            return;
        }
        super.onDestroy();
        if (sellerViewHelper != null)
            sellerViewHelper.release();
        if (buyerViewHelper != null)
            buyerViewHelper.release();
    }

    /**
     * Wraps LoginInformation.checkIsLogin.
     */
    private boolean isLoggedIn() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 200)) {
            return (boolean) ThunderUtil.drop(new Object[0], null, this, thunder, false, 200);
        }
        return LoginInformation.checkIsLogin();
    }

    /**
     * Returns true at once when a user is logged in. Otherwise it starts login for the current
     * product with the given listener and returns false, so the calling helper must wait for the
     * listener.
     */
    @Override
    public boolean checkLogin(CbgURSdkHelper.OnUrsLoginListener listener) {
        if (thunder != null) {
            Class[] cs = {CbgURSdkHelper.OnUrsLoginListener.class};
            if (ThunderUtil.canDrop(new Object[]{listener}, cs, this, thunder, false, 201)) {
                return (boolean) ThunderUtil.drop(new Object[]{listener}, cs, this, thunder, false, 201);
            }
        }
        if (isLoggedIn()) {
            return true;
        } else {
            login(listener, mProductFactory.getIdentifier());
            return false;
        }
    }

    /**
     * Each of the three handled request codes reacts only to RESULT_OK: it refetches the detail
     * with the refresh dialog and then broadcasts a change. Other codes and results are ignored
     * apart from the base class handling.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (thunder != null) {
            Class[] cs = {int.class, int.class, Intent.class};
            if (ThunderUtil.canDrop(new Object[]{requestCode, resultCode, data}, cs, this, thunder, false, 202)) {
                ThunderUtil.dropVoid(new Object[]{requestCode, resultCode, data}, cs, this, thunder, false, 202);
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_PAY:
                if (resultCode == RESULT_OK) {
                    refreshEquipDetailInfo();
                    // Same "order_invalid" action as the add-order case, but sent through
                    // BroadcastUtil rather than LocalBroadcastManager.
                    BroadcastUtil.sendBroadcast(this, new Intent("com.netease.cbg.order_invalid"));
                }
                break;
            case REQUEST_CODE_ADD_ORDER:
                if (resultCode == RESULT_OK) {
                    refreshEquipDetailInfo();
                    Intent intent = new Intent("com.netease.cbg.order_invalid");
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                }
                break;
            case REQUEST_CODE_PUT_ONSALE:
                if (resultCode == RESULT_OK) {
                    refreshEquipDetailInfo();
                    // Signals that one of the user's items changed status after being put on sale.
                    Intent intent = new Intent(CbgIntent.ACTION_MY_EQUIP_STATUS_CHANGED);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shortest overload: no extra parameters, so the activity falls back to the default scan
     * action.
     */
    public static void showEquip(Activity activity, Equip equip) {
        if (thunder != null) {
            Class[] cs = {Activity.class, Equip.class};
            if (ThunderUtil.canDrop(new Object[]{activity, equip}, cs, null, thunder, true, 203)) {
                ThunderUtil.dropVoid(new Object[]{activity, equip}, cs, null, thunder, true, 203);
                return;
            }
        }
        showEquip(activity, equip, new Bundle());
    }

    /**
     * Adds the scan action to the extra bundle only when non-null; otherwise onCreate's default
     * applies.
     */
    public static void showEquip(Activity activity, Equip equip, ScanAction scanAction) {
        if (thunder != null) {
            Class[] cs = {Activity.class, Equip.class, ScanAction.class};
            if (ThunderUtil.canDrop(new Object[]{activity, equip, scanAction}, cs, null, thunder, true, 204)) {
                ThunderUtil.dropVoid(new Object[]{activity, equip, scanAction}, cs, null, thunder, true, 204);
                return;
            }
        }
        Bundle params = new Bundle();
        if (scanAction != null) {
            params.putParcelable(KEY_SCAN_ACTION, scanAction);
        }
        showEquip(activity, equip, params);
    }

    /**
     * Main entry point; every overload ends here.
     */
    public static void showEquip(Activity activity, Equip equip, Bundle params) {
        if (thunder != null) {
            Class[] cs = {Activity.class, Equip.class, Bundle.class};
            if (ThunderUtil.canDrop(new Object[]{activity, equip, params}, cs, null, thunder, true, 205)) {
                ThunderUtil.dropVoid(new Object[]{activity, equip, params}, cs, null, thunder, true, 205);
                return;
            }
        }
        Intent intent = new Intent(activity, EquipInfoActivity.class);
        Bundle bundle = new Bundle();
        // Mutates the caller's Equip by filling in the current product identifier when product is
        // empty, so loadEquipParams will not reject it for that reason.
        if (TextUtils.isEmpty(equip.product)) {
            equip.product = ProductFactory.getCurrent().getIdentifier();
        }
        bundle.putParcelable(KEY_EQUIP_INFO, equip);
        bundle.putInt("storage_type", equip.storage_type);
        bundle.putString(KEY_SCAN_ACTION_TAG, equip.tag);
        bundle.putString("product", ProductFactory.getCurrent().getIdentifier());
        // params is merged last, so any key it holds overrides the defaults above; a
        // KEY_SCAN_ACTION_TAG in params replaces equip.tag.
        if (params != null) {
            bundle.putAll(params);
        }
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * Also a callback for the action helpers after collecting; a missing "collect_num" is
     * formatted as 0.
     */
    @Override
    public void updateCollectNum() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 206)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 206);
            return;
        }
        TextView collectInfo = findViewById(R.id.txt_collect_info);
        int collectNum = equipDetail.optInt("collect_num");
        collectInfo.setText(CbgFormatUtil.formatCollect(collectNum));
    }

    /**
     * Shared by all the activity's guards, including the static showEquip overloads, which pass
     * null as the instance.
     */
    public static Thunder thunder;
}
