/*
 * Confirm-order screen: it reads an item's JSON from the launching intent and shows it. It has the
 * buyer pick a receiving role, unless the storage type needs none, and previews the price with the
 * server. It then places the order, and can cancel it or start payment. onCreate runs a fixed
 * chain: readIntentArgs fills equipInfo, serverId, equipId and storageType; the view setup and
 * item rendering follow; initServer builds the Server that updateRoleArea needs for the default
 * role, and setting a role triggers requestPreview. Placing an order goes onClick, submitOrder
 * (confirmation dialogs, each re-entering submitOrder with one flag cleared), doAddOrder,
 * bindOrder (swaps the add-order area for the pay and countdown area), then checkPoundageThenPay
 * and payOrder. Each method of the activity and of its listeners first offers the call to
 * ThunderUtil when the static thunder field is set, and skips its own body when canDrop accepts.
 */
package com.netease.cbg.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.cbg.R;
import com.netease.cbg.common.GsonFactory;
import com.netease.cbg.common.LoginInformation;
import com.netease.cbg.common.ProductFactory;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.models.Equip;
import com.netease.cbg.models.NoProguard;
import com.netease.cbg.models.Server;
import com.netease.cbg.network.CbgAsyncHttpResponseHandler;
import com.netease.cbg.util.CbgAppUtil;
import com.netease.cbg.util.CurrencyUtil;
import com.netease.cbg.util.PayUtil;
import com.netease.cbg.viewholder.BaseEquipViewHolder;
import com.netease.cbg.viewholder.EquipViewHolder;
import com.netease.cbg.widget.RoundedImageView;
import com.netease.cbgbase.net.ImageHelper;
import com.netease.cbgbase.utils.DialogUtil;
import com.netease.cbgbase.utils.DimenUtil;
import com.netease.cbgbase.utils.ToastUtils;
import com.netease.cbgbase.widget.CountDownTextView;
import com.netease.cbgbase.widget.PriceTextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is also the click listener for the role areas, the add-order, pay and licence
 * buttons; onClick tells them apart by view id.
 */
public class AddOrderActivity extends NewActivityBase implements View.OnClickListener {
    /**
     * Read with getStringExtra and passed to ProductFactory.getProduct, so it selects the product
     * whose Config and Http are used everywhere below.
     */
    public static final String KEY_PRODUCT = "key_product";
    /**
     * Read from the extras bundle and sent as view_loc with both preview_order and add_order.
     */
    public static final String KEY_VIEW_LOC = "key_view_loc";
    /**
     * Sent unchanged as game_ordersn in the check_buy_info request.
     */
    public static final String KEY_GAME_ORDERSN = "key_game_ordersn";
    /**
     * Static hook checked at the top of every activity method; while it is null each method runs
     * its own body.
     */
    public static Thunder thunder;
    /**
     * Parsed from the "detail_equip_info" extra; it stays null only when parsing fails, and then
     * onCreate returns before any view is bound, so the other methods assume it is non-null.
     */
    private JSONObject equipInfo;
    /**
     * The "equip" object of the latest preview_order response; its price_total and price are
     * amounts in fen.
     */
    private JSONObject equipResult;
    /**
     * Built by initServer only for a positive serverId; while it is null the role area cannot be
     * opened and no default role is looked up.
     */
    private Server server;
    private ViewGroup layoutChoseRole;
    private ViewGroup layoutRoleInfo;
    private LinearLayout layoutUrsInfo;
    private TextView tvBuyerUrs;
    private Button btnAddOrder;
    private View layoutAddOrder;
    private CountDownTextView countTimeLeft;
    private ViewGroup layoutOrderActionArea;
    private Button btnPay;
    private TextView txtTotalMoney;
    private TextView txtBuyerPoundage;
    private TextView txtFairShowPoundage;
    private TextView tvCannotBuyTip;
    private Button btnShowLicense;
    /**
     * Null until a cached default or a chosen role arrives; unless the storage type needs no
     * receiver, both the preview and add_order refuse to send while it is null.
     */
    private ChoseRoleActivity.RoleItem selectedRole = null;
    /**
     * Set by bindOrder once add_order succeeds; a non-null value locks role selection and is what
     * payOrder, cancelOrder and checkPoundageThenPay read the order ids and fee tip from.
     */
    private OrderItem orderItem = null;
    private JSONObject orderDetail;
    /**
     * Controls the cancel menu item; every change in bindOrder is followed by
     * invalidateOptionsMenu so onCreateOptionsMenu reads the new value.
     */
    private boolean canCancel = false;
    private ViewGroup layoutEquipInfo;
    private BaseEquipViewHolder equipHolder;
    private TextView tvOrderTips;
    private String viewLoc;
    private TextView tvPoundage;
    private String equipId;
    private int serverId;
    private String productName;
    private String gameOrderSn;
    /**
     * The item's storage_type, 0 when absent; it picks no-receiver mode, the add-order alert, the
     * role buy check and some tips.
     */
    private int storageType;
    private PriceTextView priceTextViewAll;
    private TextView tvPriceEmpty;
    private TextView tvTipForDahuaFree;
    private TextView tvAddOrderTip;

    /**
     * Lifecycle entry that runs the setup chain; the order of its calls matters because later
     * steps read fields set by earlier ones.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // When thunder is set and canDrop accepts call index 17, dropVoid handles the call and the
        // whole body, super.onCreate included, is skipped; the other methods repeat this with
        // their own index, and value-returning ones return ThunderUtil.drop's result cast to their
        // type.
        if (thunder != null) {
            Class[] cs = {Bundle.class};
            if (ThunderUtil.canDrop(new Object[]{savedInstanceState}, cs, this, thunder, false, 17)) {
                ThunderUtil.dropVoid(new Object[]{savedInstanceState}, cs, this, thunder, false, 17);
                return;
            }
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_order);
        setupToolbar();
        setTitle("确认订单");
        // Must run first: it fills productName, equipInfo, serverId, equipId, viewLoc and
        // storageType, which every later step reads.
        readIntentArgs();
        // A failed JSON parse leaves equipInfo null; stopping here leaves the layout unbound, and
        // onDestroy copes because countTimeLeft is then still null.
        if (equipInfo == null) {
            return;
        }
        // Has to be set before findViews, which reads mProductFactory.Config to hide or show the
        // tips and licence area.
        mProductFactory = ProductFactory.getProduct(productName);
        findViews();
        initEvents();
        bindEquipInfo();
        showPoundageNotice();
        // initServer must precede updateRoleArea, because the default-role lookup and the
        // incomplete-data check both depend on server.
        initServer();
        updateRoleArea();
        // In no-receiver mode this is the only preview request; when a default role was set,
        // setSelectedRole has already sent one as well.
        requestPreview();
    }

    /**
     * Shows the total in fen, or the empty placeholder when it is zero or less. The difference
     * between total and price is shown as an information fee, e.g. price_total 10500 and price
     * 10000 show fen2yuan(500), while equal values hide the fee line.
     */
    private void updatePrice(int priceTotal, int price) {
        if (thunder != null) {
            Class[] cs = {int.class, int.class};
            if (ThunderUtil.canDrop(new Object[]{new Integer(priceTotal), new Integer(price)}, cs, this, thunder, false, 18)) {
                ThunderUtil.dropVoid(new Object[]{new Integer(priceTotal), new Integer(price)}, cs, this, thunder, false, 18);
                return;
            }
        }
        // The value is written even when it is zero, so the hidden view never keeps an earlier
        // total.
        priceTextViewAll.setPriceFen(priceTotal);
        if (priceTotal > 0) {
            priceTextViewAll.setVisibility(View.VISIBLE);
            tvPriceEmpty.setVisibility(View.GONE);
        } else {
            tvPriceEmpty.setVisibility(View.VISIBLE);
            priceTextViewAll.setVisibility(View.GONE);
        }
        // Only a positive difference counts as a fee; a total at or below the price hides the
        // line.
        if (priceTotal > price) {
            tvPoundage.setText(String.format("(包含信息费:%s元)", CurrencyUtil.fen2yuan(priceTotal - price)));
            tvPoundage.setVisibility(View.VISIBLE);
        } else {
            tvPoundage.setVisibility(View.GONE);
        }
    }

    /**
     * Asks user_trade.py for a preview_order quote for the current item and role, and enables the
     * add-order button when the response carries an equip object.
     */
    private void requestPreview() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 19)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 19);
            return;
        }
        // Without a required role no request is sent; the button is disabled and the price reset
        // to the placeholder instead.
        if (!isNoReceiverStorageType() && selectedRole == null) {
            btnAddOrder.setEnabled(false);
            updatePrice(0, 0);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("act", "preview_order");
        params.put("serverid", "" + serverId);
        params.put("equipid", equipId);
        params.put("device_type", "3");
        params.put("view_loc", viewLoc);
        // Buyer fields are sent only with a role; selectedRole.serverInfo must be non-null here
        // because its serverid is read.
        if (selectedRole != null) {
            params.put("buyer_serverid", "" + selectedRole.serverInfo.serverid);
            params.put("roleid", selectedRole.roleid);
        }
        // The handler shows the "处理中..." progress text while the request runs.
        mProductFactory.Http.get("user_trade.py",
                params,
                new CbgAsyncHttpResponseHandler(this, "处理中...") {
                    public static Thunder thunder;

                    @Override
                    public void onSuccess(JSONObject object) {
                        if (thunder != null) {
                            Class[] cs = {JSONObject.class};
                            if (ThunderUtil.canDrop(new Object[]{object}, cs, this, thunder, false, 4)) {
                                ThunderUtil.dropVoid(new Object[]{object}, cs, this, thunder, false, 4);
                                return;
                            }
                        }
                        // optJSONObject yields null when "equip" is missing, which
                        // showPreviewPrice treats as no result.
                        equipResult = object.optJSONObject("equip");
                        showPreviewPrice();
                    }

                    @Override
                    public void onInvalidResult(JSONObject object) {
                        if (thunder != null) {
                            Class[] cs = {JSONObject.class};
                            if (ThunderUtil.canDrop(new Object[]{object}, cs, this, thunder, false, 5)) {
                                ThunderUtil.dropVoid(new Object[]{object}, cs, this, thunder, false, 5);
                                return;
                            }
                        }
                        // On an invalid result only a toast is shown, using the server's msg or a
                        // default text; the button and price keep their previous state.
                        ToastUtils.show(getContext(), object.optString("msg", "下单失败"));
                    }
                });
    }

    /**
     * Applies the stored preview result: enables ordering and shows price_total and price, each 0
     * when missing from the object.
     */
    private void showPreviewPrice() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 20)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 20);
            return;
        }
        // A response without "equip" changes nothing on screen.
        if (equipResult == null) {
            return;
        }
        btnAddOrder.setEnabled(true);
        updatePrice(equipResult.optInt("price_total"), equipResult.optInt("price"));
    }

    /**
     * Pulls the product, the game order number, the item JSON and the view location out of the
     * launching intent.
     */
    private void readIntentArgs() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 21)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 21);
            return;
        }
        Bundle args = getIntent().getExtras();
        productName = getIntent().getStringExtra(KEY_PRODUCT);
        gameOrderSn = getIntent().getStringExtra(KEY_GAME_ORDERSN);

        // On a JSON parse error a "参数错误" toast is shown and equipInfo stays null, which makes
        // onCreate stop.
        try {
            equipInfo = new JSONObject(getIntent().getStringExtra("detail_equip_info"));
            // optInt gives 0 when serverid is missing, and initServer then builds no Server.
            serverId = equipInfo.optInt("serverid");
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show(getContext(), "参数错误");
            return;
        }
        equipId = equipInfo.optString("equipid");
        // Read from the extras bundle rather than with getStringExtra; a missing value is sent as
        // view_loc null in the requests.
        viewLoc = args.getString(KEY_VIEW_LOC);
        storageType = equipInfo.optInt("storage_type");
    }

    /**
     * The item's allow_multi_order flag, false when absent; confirmCancelOrder uses it to choose
     * the milder cancel question.
     */
    private boolean isMultiOrderAllowed() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 22)) {
            return ((Boolean) ThunderUtil.drop(new Object[0], null, this, thunder, false, 22)).booleanValue();
        }
        return equipInfo.optBoolean("allow_multi_order");
    }

    /**
     * True when the product config lists this item's storage type; then no receiving role is
     * needed, and the buyer account is shown instead.
     */
    private boolean isNoReceiverStorageType() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 23)) {
            return ((Boolean) ThunderUtil.drop(new Object[0], null, this, thunder, false, 23)).booleanValue();
        }
        return mProductFactory.Config.mArray_NoReceiverStorageTypes.contains(storageType);
    }

    /**
     * Builds the Server from the item's area and server fields; it is used for the default-role
     * lookup, the role chooser extras and the role cache check.
     */
    private void initServer() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 24)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 24);
            return;
        }
        // A missing or non-positive serverid leaves server null, and the role actions then show
        // the incomplete-data toast.
        if (serverId > 0) {
            server = new Server();
            server.serverid = serverId;
            server.areaid = equipInfo.optInt("areaid");
            server.area_name = equipInfo.optString("area_name");
            server.server_name = equipInfo.optString("server_name");
        }
    }

    /**
     * Chooses between showing the logged-in account (no-receiver storage) and the receiving-role
     * area filled with the cached default role.
     */
    private void updateRoleArea() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 25)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 25);
            return;
        }
        // In this mode both role layouts are hidden, so the role chooser cannot be opened from the
        // screen.
        if (isNoReceiverStorageType()) {
            layoutUrsInfo.setVisibility(View.VISIBLE);
            layoutChoseRole.setVisibility(View.GONE);
            layoutRoleInfo.setVisibility(View.GONE);
            tvBuyerUrs.setText(LoginInformation.getLoginUrs());
        } else {
            layoutUrsInfo.setVisibility(View.GONE);
            if (server == null) {
                ToastUtils.show(this, "数据不完整，无法设置收货角色");
            } else {
                // setSelectedRole handles a null role by showing the choose-role prompt instead of
                // role details.
                setSelectedRole(LoginInformation.getInstance().getDefaultChoseRole(mProductFactory.getIdentifier(), server.serverid));
            }
        }
    }

    /**
     * Looks up every view, inserts the item card and leaves the screen unable to order until a
     * preview succeeds.
     */
    private void findViews() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 26)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 26);
            return;
        }
        layoutChoseRole = (ViewGroup) findViewById(R.id.layout_chose_role);
        layoutRoleInfo = (ViewGroup) findViewById(R.id.layout_role_info);
        layoutUrsInfo = (LinearLayout) findViewById(R.id.layout_urs_info);
        tvBuyerUrs = (TextView) findViewById(R.id.tv_buyer_urs);
        btnAddOrder = (Button) findViewById(R.id.btn_add_order);
        layoutAddOrder = findViewById(R.id.layout_add_order);
        countTimeLeft = (CountDownTextView) findViewById(R.id.count_time_left);
        layoutOrderActionArea = (ViewGroup) findViewById(R.id.layout_order_action_area);
        btnPay = (Button) findViewById(R.id.btn_pay);
        txtTotalMoney = (TextView) findViewById(R.id.txt_total_money);
        txtBuyerPoundage = (TextView) findViewById(R.id.txt_buyer_poundage);
        txtFairShowPoundage = (TextView) findViewById(R.id.txt_fair_show_poundage);
        tvCannotBuyTip = (TextView) findViewById(R.id.tv_cannot_buy_tip);
        btnShowLicense = (Button) findViewById(R.id.btn_show_license);

        layoutEquipInfo = (ViewGroup) findViewById(R.id.layout_equip_info);
        // The holder is created for the container and its view added with full width, so
        // bindEquipInfo can fill it later.
        equipHolder = EquipViewHolder.createEquipHolder(layoutEquipInfo);
        layoutEquipInfo.addView(equipHolder.mView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tvOrderTips = (TextView) findViewById(R.id.tv_order_tips);
        btnShowLicense.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        priceTextViewAll = (PriceTextView) findViewById(R.id.price_text_view_all);
        tvPriceEmpty = (TextView) findViewById(R.id.tv_price_empty);
        tvTipForDahuaFree = (TextView) findViewById(R.id.tv_tip_for_dahua_free);
        tvAddOrderTip = (TextView) findViewById(R.id.tv_add_order_tip);
        // The product config can hide the whole order tips and licence block.
        findViewById(R.id.layout_order_tips_and_licence).setVisibility(mProductFactory.Config.mBoolean_HideOrderTipsAndLicense.isTrue() ? View.GONE : View.VISIBLE);
        // The button starts disabled; only showPreviewPrice enables it, after a preview response
        // with an equip object.
        btnAddOrder.setEnabled(false);
        tvPoundage = (TextView) findViewById(R.id.tv_poundage);
        updatePrice(0, 0);
    }

    /**
     * Connects both role layouts and the three buttons to onClick; it must run after findViews,
     * which fills the fields used here.
     */
    public void initEvents() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 27)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 27);
            return;
        }
        // The chooser layout and the role info layout share one handler, so tapping either opens
        // the role chooser.
        layoutChoseRole.setOnClickListener(this);
        findViewById(R.id.layout_role_info).setOnClickListener(this);
        btnAddOrder.setOnClickListener(this);
        btnPay.setOnClickListener(this);
        btnShowLicense.setOnClickListener(this);
    }

    /**
     * Renders the item card and the platform and product-specific tips from equipInfo and
     * storageType.
     */
    private void bindEquipInfo() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 28)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 28);
            return;
        }
        // The card takes an Equip built from the raw JSON by Equip.fakeEquip.
        equipHolder.setData(Equip.fakeEquip(equipInfo));
        int platform_type = equipInfo.optInt("platform_type");
        // Only platform types 1 (iOS) and 2 (Android) get a tip; any other value hides it.
        if (platform_type == 2 || platform_type == 1) {
            tvOrderTips.setText(getPlatformTipText(platform_type));
            tvOrderTips.setVisibility(View.VISIBLE);
        } else {
            tvOrderTips.setVisibility(View.GONE);
        }
        // The extra tip is shown only for the "dh2" product with storage type 1.
        if (mProductFactory.getIdentifier().equals("dh2") && storageType == 1) {
            tvTipForDahuaFree.setVisibility(View.VISIBLE);
        } else {
            tvTipForDahuaFree.setVisibility(View.GONE);
        }
        // For "tx2" with any storage type other than 3 the tip text is replaced; otherwise the
        // layout's own text stays.
        if (mProductFactory.getIdentifier().equals("tx2") && storageType != 3) {
            tvAddOrderTip.setText(getString(R.string.tx_add_order_tip));
        }
    }

    /**
     * Builds the platform-only tip with the configured game nickname: 2 means Android-only, 1
     * means iOS-only.
     */
    private String getPlatformTipText(int platform_type) {
        if (thunder != null) {
            Class[] cs = {int.class};
            if (ThunderUtil.canDrop(new Object[]{new Integer(platform_type)}, cs, this, thunder, false, 29)) {
                return (String) ThunderUtil.drop(new Object[]{new Integer(platform_type)}, cs, this, thunder, false, 29);
            }
        }
        if (platform_type == 2) {
            return String.format("此商品为安卓专用，不支持iOS设备使用，请%s留意", mProductFactory.Config.mString_GameNickName.value());
        } else if (platform_type == 1) {
            return String.format("此商品为iOS专用，不支持安卓设备使用，请%s留意", mProductFactory.Config.mString_GameNickName.value());
        }
        // Other types give an empty text; bindEquipInfo only calls this for 1 or 2.
        return "";
    }

    /**
     * Text for the verify dialog: the platform name is inserted twice into tip_add_order_platform.
     */
    private String getPlatformNotice() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 30)) {
            return (String) ThunderUtil.drop(new Object[0], null, this, thunder, false, 30);
        }
        int platform_type = equipInfo.optInt("platform_type");
        String platformText = "";
        if (platform_type == 2) {
            platformText = "安卓";
        } else if (platform_type == 1) {
            platformText = "iOS";
        }
        String msg = "平台专用";
        // For platform types other than 1 and 2 the generic "平台专用" text is kept; the pay button
        // can reach this with any type.
        if (!TextUtils.isEmpty(platformText)) {
            msg = getString(R.string.tip_add_order_platform, platformText, platformText);
        }
        return msg;
    }

    /**
     * Confirmation text used by submitOrder when security verification is off; the game nickname
     * fills both placeholders.
     */
    private String getPlatformConfirmMsg(int platform) {
        if (thunder != null) {
            Class[] cs = {int.class};
            if (ThunderUtil.canDrop(new Object[]{new Integer(platform)}, cs, this, thunder, false, 31)) {
                return (String) ThunderUtil.drop(new Object[]{new Integer(platform)}, cs, this, thunder, false, 31);
            }
        }
        String gameNickName = mProductFactory.Config.mString_GameNickName.value();
        if (platform == 2) {
            return String.format("此商品是安卓专用，如果%s是iOS设备则使用不了哦，请%s确认～", gameNickName, gameNickName);
        } else if (platform == 1) {
            return String.format("此商品是iOS专用，如果%s是安卓设备则使用不了哦，请%s确认～", gameNickName, gameNickName);
        }
        return "";
    }

    /**
     * Stores the role and switches the role area; a non-null role also refreshes the preview price
     * and may run the buy check.
     */
    private void setSelectedRole(ChoseRoleActivity.RoleItem role) {
        if (thunder != null) {
            Class[] cs = {ChoseRoleActivity.RoleItem.class};
            if (ThunderUtil.canDrop(new Object[]{role}, cs, this, thunder, false, 32)) {
                ThunderUtil.dropVoid(new Object[]{role}, cs, this, thunder, false, 32);
                return;
            }
        }
        this.selectedRole = role;
        // A null role shows the choose-role prompt; no preview is sent, and the price shown is not
        // touched.
        if (role == null) {
            layoutChoseRole.setVisibility(View.VISIBLE);
            layoutRoleInfo.setVisibility(View.GONE);
        } else {
            // The icon is loaded from role.icon_img and rounded to 24dp; the description joins
            // desc_sumup with the role's server name.
            ImageHelper.getInstance().display(((ImageView) findViewById(R.id.iv_icon)), role.icon_img);
            ((RoundedImageView) findViewById(R.id.iv_icon)).setCornerRadius(DimenUtil.getDpSize(getContext(), 24.0F));
            ((TextView) findViewById(R.id.tv_role_name)).setText(String.format("收货角色：%s", role.nickname));
            ((TextView) findViewById(R.id.tv_role_desc)).setText(String.format("%s %s", selectedRole.desc_sumup, getRoleServerInfo()));
            layoutChoseRole.setVisibility(View.GONE);
            layoutRoleInfo.setVisibility(View.VISIBLE);
            // The buy check runs only for storage types listed in the current product's config; a
            // null list skips it.
            List<Integer> showStorageType = ProductFactory.getCurrent().Config.mListStorage;
            if (showStorageType != null && showStorageType.contains(storageType)) {
                checkBuyInfo(role);
            }
            // Each new role gets a fresh quote, because the price can depend on the buyer's server
            // and role.
            requestPreview();
        }
    }

    /**
     * Server name for the role description: the role's own server when it has a non-empty name,
     * else the item's server_name (empty when absent); selectedRole must be non-null.
     */
    public String getRoleServerInfo() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 33)) {
            return (String) ThunderUtil.drop(new Object[0], null, this, thunder, false, 33);
        }
        if (selectedRole.serverInfo != null && !TextUtils.isEmpty(selectedRole.serverInfo.server_name)) {
            return selectedRole.serverInfo.server_name;
        } else if (equipInfo.has("server_name")) {
            return equipInfo.optString("server_name");
        } else {
            return equipInfo.optString("server_name");
        }
    }

    /**
     * Shows a notice with the fee description in red when the item is still in its public display
     * period (fair_show_poundage non-zero).
     */
    private void showPoundageNotice() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 34)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 34);
            return;
        }
        // A missing or zero value leaves the notice at its layout visibility.
        if (equipInfo.optInt("fair_show_poundage", 0) != 0) {
            String notice = String.format("注意：此物品还未过公示期，需要加收<font color='red'>%s</font>信息费", equipInfo.optString("fair_show_poundage_desc"));
            txtFairShowPoundage.setText(Html.fromHtml(notice), TextView.BufferType.SPANNABLE);
            txtFairShowPoundage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilt after each invalidateOptionsMenu, so the cancel item follows canCancel.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (thunder != null) {
            Class[] cs = {Menu.class};
            if (ThunderUtil.canDrop(new Object[]{menu}, cs, this, thunder, false, 35)) {
                return (Boolean) ThunderUtil.drop(new Object[]{menu}, cs, this, thunder, false, 35);
            }
        }
        getMenuInflater().inflate(R.menu.cancel_order, menu);
        // Hidden until an order exists and again after the countdown resets the screen.
        menu.findItem(R.id.cancel_order).setVisible(canCancel);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The cancel item asks for confirmation first; any other item goes to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (thunder != null) {
            Class[] cs = {MenuItem.class};
            if (ThunderUtil.canDrop(new Object[]{item}, cs, this, thunder, false, 36)) {
                return (Boolean) ThunderUtil.drop(new Object[]{item}, cs, this, thunder, false, 36);
            }
        }
        boolean handled = true;
        if (item.getItemId() == R.id.cancel_order) {
            confirmCancelOrder();
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Switches the screen between ordering and paying: with an order it shows totals, fee, cancel
     * item and countdown, and a null order restores the add-order area.
     */
    private void bindOrder(OrderItem order, JSONObject orderDetail) {
        if (thunder != null) {
            Class[] cs = {OrderItem.class, JSONObject.class};
            if (ThunderUtil.canDrop(new Object[]{order, orderDetail}, cs, this, thunder, false, 37)) {
                ThunderUtil.dropVoid(new Object[]{order, orderDetail}, cs, this, thunder, false, 37);
                return;
            }
        }
        orderItem = order;
        this.orderDetail = orderDetail;
        // The countdown end calls this with nulls, which also clears orderItem and so unlocks role
        // selection.
        if (orderItem == null) {
            canCancel = false;
            invalidateOptionsMenu();
            layoutAddOrder.setVisibility(View.VISIBLE);
            layoutOrderActionArea.setVisibility(View.GONE);
        } else {
            layoutAddOrder.setVisibility(View.GONE);
            layoutOrderActionArea.setVisibility(View.VISIBLE);
            txtTotalMoney.setText(orderItem.total_money_desc);
            // The fee line appears only when buyer_poundage_desc is non-empty; otherwise it is
            // cleared and hidden.
            if (orderItem.buyer_poundage_desc != null && !"".equals(orderItem.buyer_poundage_desc)) {
                txtBuyerPoundage.setText(String.format("(包含信息费%s)", orderItem.buyer_poundage_desc));
                txtBuyerPoundage.setVisibility(View.VISIBLE);
            } else {
                txtBuyerPoundage.setText("");
                txtBuyerPoundage.setVisibility(View.GONE);
            }
            canCancel = true;
            invalidateOptionsMenu();

            // Reached only with a non-null order, so orderDetail here is the add_order response.
            long countdownTimeMs = getCountdownMillis(orderDetail);
            if (countdownTimeMs > 0) {
                countTimeLeft.setVisibility(View.VISIBLE);
                // The countdown restarts for each bound order; a positive remaining time is needed
                // to show it at all.
                countTimeLeft.countDown(countdownTimeMs);
                // When the time runs out the order is treated as gone and the screen returns to
                // the add-order state.
                countTimeLeft.setOnCountEndListener(new CountDownTextView.onCountEndListener() {
                    public static Thunder thunder;

                    @Override
                    public void onCountEnd() {
                        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 9)) {
                            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 9);
                            return;
                        }
                        bindOrder(null, null);
                    }
                });
                countTimeLeft.setTimeFormator(new CountDownTextView.TimeFormator() {
                    public static Thunder thunder;

                    @Override
                    public String formatTime(int hours, int minutes, int seconds) {
                        if (thunder != null) {
                            Class[] cs = {int.class, int.class, int.class};
                            if (ThunderUtil.canDrop(new Object[]{new Integer(hours), new Integer(minutes), new Integer(seconds)}, cs,
                                    this, thunder, false, 10)) {
                                return (String) ThunderUtil.drop(new Object[]{new Integer(hours), new Integer(minutes),
                                        new Integer(seconds)}, cs, this, thunder, false, 10);
                            }
                        }
                        // Zero-padded clock text, e.g. 1 hour 5 minutes 9 seconds gives
                        // "01:05:09".
                        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
                    }
                });
            } else {
                countTimeLeft.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Stops the countdown after the base teardown so its end callback no longer rebinds the
     * screen.
     */
    @Override
    protected void onDestroy() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 38)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 38);
            return;
        }
        super.onDestroy();
        // countTimeLeft is still null when onCreate returned before findViews.
        if (countTimeLeft != null) {
            countTimeLeft.reset();
        }
    }

    /**
     * Converts remain_seconds into milliseconds for the countdown.
     */
    private long getCountdownMillis(JSONObject orderDetail) {
        if (thunder != null) {
            Class[] cs = {JSONObject.class};
            if (ThunderUtil.canDrop(new Object[]{orderDetail}, cs, this, thunder, false, 39)) {
                return (Long) ThunderUtil.drop(new Object[]{orderDetail}, cs, this, thunder, false, 39);
            }
        }
        // A missing value gives -1.
        int secondRemain = orderDetail.optInt("remain_seconds", -1);
        // Only positive values are scaled, e.g. 900 seconds gives 900000 ms; zero or negative
        // values pass through unchanged, which makes bindOrder hide the countdown.
        return secondRemain > 0 ? secondRemain * 1000L : secondRemain;
    }

    /**
     * Opens the role chooser unless an order already exists or the item has no server.
     */
    private void onRoleAreaClick() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 40)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 40);
            return;
        }
        // Once an order is placed its receiving role cannot change.
        if (orderItem != null) {
            return;
        }
        if (server == null) {
            ToastUtils.show(this, "数据不完整，无法设置收货角色");
        } else {
            startChoseRole();
        }
    }

    /**
     * REQUEST_CODE_CHOSE_ROLE is matched in onActivityResult. The cross-buy server list is sent
     * only when cross buying is allowed, and the current role is passed along when one is set.
     */
    private void startChoseRole() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 41)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 41);
            return;
        }
        Intent intent = new Intent(this, ChoseRoleActivity.class);
        intent.putExtra("product", productName);
        intent.putExtra("server_info", GsonFactory.getGson().toJson(server));
        // allow_cross_buy is false when absent.
        boolean canCrossBuy = equipInfo.optBoolean("allow_cross_buy");
        intent.putExtra("allow_cross_buy", canCrossBuy);
        if (canCrossBuy) {
            intent.putExtra("cross_buy_serverid_list", equipInfo.optString("cross_buy_serverid_list"));
        }
        if (selectedRole != null) {
            intent.putExtra("last_chose_role", GsonFactory.getGson().toJson(selectedRole));
        }
        startActivityForResult(intent, REQUEST_CODE_CHOSE_ROLE);
    }

    /**
     * Both flags start true, so every confirmation step in submitOrder is considered.
     */
    private void onAddOrderClick() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 42)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 42);
            return;
        }
        submitOrder(true, true);
    }

    /**
     * Runs confirmations in a fixed order, each dialog's confirm calling back in with its flag
     * cleared. Example: an item with a storage-type alert and platform 2 goes (true,true) to the
     * alert, (false,true) to the platform dialog, then (false,false) to doAddOrder.
     */
    private void submitOrder(final boolean showAlert, final boolean needVerify) {
        if (thunder != null) {
            Class[] cs = {boolean.class, boolean.class};
            if (ThunderUtil.canDrop(new Object[]{new Boolean(showAlert), new Boolean(needVerify)}, cs, this, thunder, false, 43)) {
                ThunderUtil.dropVoid(new Object[]{new Boolean(showAlert), new Boolean(needVerify)}, cs, this, thunder, false, 43);
                return;
            }
        }
        int platformType = equipInfo.optInt("platform_type");
        // The alert step applies only when the config has an alert for this storage type.
        if (showAlert && mProductFactory.Config.getAddOrderAlert(storageType) != null) {
            DialogUtil.confirm(getContext(), mProductFactory.Config.getAddOrderAlert(storageType), new DialogInterface.OnClickListener() {
                public static Thunder thunder;

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (thunder != null) {
                        Class[] cs = {DialogInterface.class, int.class};
                        if (ThunderUtil.canDrop(new Object[]{dialog, new Integer(which)}, cs, this, thunder, false, 11)) {
                            ThunderUtil.dropVoid(new Object[]{dialog, new Integer(which)}, cs, this, thunder, false, 11);
                            return;
                        }
                    }
                    submitOrder(false, needVerify);
                }
            });
        } else if (needVerify && (platformType == 1 || platformType == 2)) {
            // With security enabled the verify dialog shows the platform notice; otherwise a plain
            // confirm with pay and cancel labels shows the platform message.
            if (ProductFactory.getCurrent().Config.securityEnable) {
                CbgAppUtil.showVerifyConfirmDialog(getContext(), getPlatformNotice(), new DialogInterface.OnClickListener() {
                    public static Thunder thunder;

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (thunder != null) {
                            Class[] cs = {DialogInterface.class, int.class};
                            if (ThunderUtil.canDrop(new Object[]{dialog, new Integer(which)}, cs, this, thunder, false, 12)) {
                                ThunderUtil.dropVoid(new Object[]{dialog, new Integer(which)}, cs, this, thunder, false, 12);
                                return;
                            }
                        }
                        submitOrder(showAlert, false);
                    }
                });
            } else {
                DialogUtil.confirm(getContext(), getPlatformConfirmMsg(platformType), "立即支付", "取消", new DialogInterface.OnClickListener() {
                    public static Thunder thunder;

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (thunder != null) {
                            Class[] cs = {DialogInterface.class, int.class};
                            if (ThunderUtil.canDrop(new Object[]{dialog, new Integer(which)}, cs, this, thunder, false, 13)) {
                                ThunderUtil.dropVoid(new Object[]{dialog, new Integer(which)}, cs, this, thunder, false, 13);
                                return;
                            }
                        }
                        submitOrder(showAlert, false);
                    }
                });
            }
        } else {
            // Reached once no alert remains and the platform check is done or not needed.
            doAddOrder();
        }
    }

    /**
     * Sends add_order for the item and role; on success it locks the role area, binds the order
     * and moves on to payment.
     */
    private void doAddOrder() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 44)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 44);
            return;
        }
        // Same role rule as requestPreview, reported here with a toast, because the check runs
        // before any request.
        if (!isNoReceiverStorageType() && selectedRole == null) {
            ToastUtils.show(this, "请先选择角色");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("act", "add_order");
        params.put("serverid", "" + serverId);
        params.put("equipid", equipId);
        params.put("device_type", "3");
        params.put("view_loc", viewLoc);
        if (selectedRole != null) {
            params.put("buyer_serverid", "" + selectedRole.serverInfo.serverid);
            params.put("roleid", selectedRole.roleid);
        }
        mProductFactory.Http.get("user_trade.py",
                params,
                new CbgAsyncHttpResponseHandler(this, "处理中...") {
                    public static Thunder thunder;

                    @Override
                    public void onSuccess(JSONObject object) {
                        if (thunder != null) {
                            Class[] cs = {JSONObject.class};
                            if (ThunderUtil.canDrop(new Object[]{object}, cs, this, thunder, false, 14)) {
                                ThunderUtil.dropVoid(new Object[]{object}, cs, this, thunder, false, 14);
                                return;
                            }
                        }
                        // The role chooser is disabled and local receivers are told that order
                        // data is no longer current.
                        layoutChoseRole.setEnabled(false);
                        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("com.netease.cbg.order_invalid"));

                        // The whole response is parsed into OrderItem, and the raw object is kept
                        // for remain_seconds.
                        OrderItem orderItem = GsonFactory.getGson().fromJson(object.toString(), OrderItem.class);
                        bindOrder(orderItem, object);
                        // RESULT_OK is set as soon as the order exists, so the caller sees it even
                        // if payment is not completed here.
                        AddOrderActivity.this.setResult(RESULT_OK);
                        // Must follow bindOrder, which sets the orderItem field that
                        // checkPoundageThenPay reads.
                        checkPoundageThenPay();
                    }
                });
    }

    /**
     * Asks the buyer to accept the fee described by poundage_tip before paying; with no tip it
     * pays at once.
     */
    private void checkPoundageThenPay() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 45)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 45);
            return;
        }
        // Null and empty tips both skip the dialog.
        if (orderItem.poundage_tip == null || "".equals(orderItem.poundage_tip)) {
            payOrder();
            return;
        }

        // Only confirming continues to payment; dismissing leaves the order in place with the pay
        // button shown.
        String title = String.format("需要收取%s，点确定继续购买", orderItem.poundage_tip);
        DialogUtil.confirm(getContext(),
                title,
                new DialogInterface.OnClickListener() {
                    public static Thunder thunder;

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (thunder != null) {
                            Class[] cs = {DialogInterface.class, int.class};
                            if (ThunderUtil.canDrop(new Object[]{dialog, new Integer(which)}, cs, this, thunder, false, 15)) {
                                ThunderUtil.dropVoid(new Object[]{dialog, new Integer(which)}, cs, this, thunder, false, 15);
                                return;
                            }
                        }
                        payOrder();
                    }
                });
    }

    /**
     * Starts payment for orderid_to_epay under REQUEST_CODE_PAY; orderItem must be set.
     */
    private void payOrder() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 46)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 46);
            return;
        }
        // The product identifier is passed along with the order id.
        PayUtil.payOrder(this,
                mProductFactory.getIdentifier(),
                orderItem.orderid_to_epay,
                REQUEST_CODE_PAY);
    }

    /**
     * Confirms before cancelling; the question depends on whether the item allows several orders.
     */
    private void confirmCancelOrder() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 47)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 47);
            return;
        }
        String msg = "取消订单，商品可能被别人抢走确定取消吗?";
        // Items that allow several orders get the shorter question, without the warning that
        // others may buy the item.
        if (isMultiOrderAllowed()) {
            msg = "确定要取消订单吗？";
        }
        DialogUtil.confirm(getContext(), msg, "确定", "暂不", new DialogInterface.OnClickListener() {
            public static Thunder thunder;

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (thunder != null) {
                    Class[] cs = {DialogInterface.class, int.class};
                    if (ThunderUtil.canDrop(new Object[]{dialog, new Integer(which)}, cs, this, thunder, false, 16)) {
                        ThunderUtil.dropVoid(new Object[]{dialog, new Integer(which)}, cs, this, thunder, false, 16);
                        return;
                    }
                }
                cancelOrder();
            }
        });
    }

    /**
     * Sends cancel_order with orderid_to_epay as order_sn; on success it notifies receivers,
     * reports RESULT_CANCELED and closes.
     */
    private void cancelOrder() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 48)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 48);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("act", "cancel_order");
        params.put("serverid", "" + serverId);
        // Needs a bound order; the menu item that leads here is visible only then.
        params.put("order_sn", orderItem.orderid_to_epay);
        CbgAsyncHttpResponseHandler handler = new CbgAsyncHttpResponseHandler(this) {
            public static Thunder thunder;

            @Override
            public void onSuccess(JSONObject object) {
                if (thunder != null) {
                    Class[] cs = {JSONObject.class};
                    if (ThunderUtil.canDrop(new Object[]{object}, cs, this, thunder, false, 6)) {
                        ThunderUtil.dropVoid(new Object[]{object}, cs, this, thunder, false, 6);
                        return;
                    }
                }
                // Same local broadcast as a successful add_order.
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("com.netease.cbg.order_invalid"));
                ToastUtils.show(AddOrderActivity.this, "删除成功");
                // Replaces the RESULT_OK that doAddOrder set, so the caller learns the order is
                // gone.
                AddOrderActivity.this.setResult(RESULT_CANCELED);
                AddOrderActivity.this.finish();
            }
        };
        handler.setDialog("处理中...", false);
        mProductFactory.Http.get("user_trade.py", params, handler);
    }

    /**
     * Routes clicks by view id to role selection, ordering, payment or the licence page.
     */
    @Override
    public void onClick(View v) {
        if (thunder != null) {
            Class[] cs = {View.class};
            if (ThunderUtil.canDrop(new Object[]{v}, cs, this, thunder, false, 49)) {
                ThunderUtil.dropVoid(new Object[]{v}, cs, this, thunder, false, 49);
                return;
            }
        }
        // Both role layouts open the chooser through onRoleAreaClick.
        if (v.getId() == R.id.layout_chose_role || v.getId() == R.id.layout_role_info) {
            onRoleAreaClick();
        } else if (v.getId() == R.id.btn_add_order) {
            onAddOrderClick();
        } else if (v.getId() == R.id.btn_pay) {
            // The pay button lives in the order action area, so an order exists here; with
            // security enabled, payment waits for the verify dialog.
            if (ProductFactory.getCurrent().Config.securityEnable) {
                CbgAppUtil.showVerifyConfirmDialog(getContext(), getPlatformNotice(), new DialogInterface.OnClickListener() {
                    public static Thunder thunder;

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (thunder != null) {
                            Class[] cs = {DialogInterface.class, int.class};
                            if (ThunderUtil.canDrop(new Object[]{dialog, new Integer(which)}, cs, this, thunder, false, 7)) {
                                ThunderUtil.dropVoid(new Object[]{dialog, new Integer(which)}, cs, this, thunder, false, 7);
                                return;
                            }
                        }
                        payOrder();
                    }
                });
            } else {
                payOrder();
            }
        } else if (v.getId() == R.id.btn_show_license) {
            // The licence page opens in AdvertiseWebviewActivity with the configured licenseUrl
            // and a fixed title.
            String url = mProductFactory.Config.licenseUrl;
            Intent intent = new Intent(this, AdvertiseWebviewActivity.class);
            intent.putExtra("title", "查看协议");
            intent.putExtra("url", url);
            startActivity(intent);
        }
    }

    /**
     * Handles the role chooser and payment results; other request codes only reach the base class.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (thunder != null) {
            Class[] cs = {int.class, int.class, Intent.class};
            if (ThunderUtil.canDrop(new Object[]{new Integer(requestCode), new Integer(resultCode), data}, cs, this, thunder, false, 50)) {
                ThunderUtil.dropVoid(new Object[]{new Integer(requestCode), new Integer(resultCode), data}, cs, this, thunder, false,
                        50);
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // A non-OK result leaves the current role unchanged.
            case REQUEST_CODE_CHOSE_ROLE:
                if (resultCode == RESULT_OK) {
                    // With RESULT_OK the data intent must carry the chosen role as JSON under
                    // "role".
                    ChoseRoleActivity.RoleItem roleItem = GsonFactory.getGson().fromJson(data.getStringExtra("role"), ChoseRoleActivity.RoleItem.class);
                    setSelectedRole(roleItem);
                    // server is non-null here because startChoseRole is only reached when it
                    // exists; setSelectedRole has already requested a new preview.
                    if (roleItem.serverInfo.serverid == server.serverid) {
                        // 这里仅在购买地区和目前是相同区服的情况下，缓存角色信息。
                        LoginInformation.getInstance().setDefaultChoseRole(mProductFactory.getIdentifier(), server.serverid, roleItem);
                    }
                }
                break;
            // Result of the payment started in payOrder with REQUEST_CODE_PAY. A successful payment
            // closes this screen.
            case REQUEST_CODE_PAY:
                if (resultCode == RESULT_OK) {
                    finish();
                }
        }
    }

    /**
     * Asks user_info.py whether the role can receive the item and shows the server's alarm text
     * when it cannot.
     */
    private void checkBuyInfo(ChoseRoleActivity.RoleItem role) {
        if (thunder != null) {
            Class[] cs = {ChoseRoleActivity.RoleItem.class};
            if (ThunderUtil.canDrop(new Object[]{role}, cs, this, thunder, false, 51)) {
                ThunderUtil.dropVoid(new Object[]{role}, cs, this, thunder, false, 51);
                return;
            }
        }
        Map<String, String> params = new HashMap<>();
        params.put("act", "check_buy_info");
        params.put("equip_serverid", String.valueOf(serverId));
        params.put("game_ordersn", gameOrderSn);
        // Buyer fields are added only for a non-null role; setSelectedRole always passes one.
        if (role != null) {
            params.put("buyer_serverid", String.valueOf(role.serverInfo.serverid));
            params.put("buyer_roleid", role.roleid);
        }
        mProductFactory.Http.get("user_info.py",
                params,
                new CbgAsyncHttpResponseHandler(this) {
                    public static Thunder thunder;

                    @Override
                    public void onSuccess(JSONObject object) {
                        if (thunder != null) {
                            Class[] cs = {JSONObject.class};
                            if (ThunderUtil.canDrop(new Object[]{object}, cs, this, thunder, false, 8)) {
                                ThunderUtil.dropVoid(new Object[]{object}, cs, this, thunder, false, 8);
                                return;
                            }
                        }
                        // A missing can_carry counts as false, so the tip is shown with whatever
                        // alarm_msgs holds, empty when absent.
                        boolean canCarry = object.optBoolean("can_carry");
                        String msg = object.optString("alarm_msgs");
                        if (!canCarry) {
                            tvCannotBuyTip.setVisibility(View.VISIBLE);
                            tvCannotBuyTip.setText(msg);
                        } else {
                            tvCannotBuyTip.setVisibility(View.GONE);
                        }
                    }
                }
        );
    }

    /**
     * Gson-filled from the add_order response: bindOrder shows total_money_desc and
     * buyer_poundage_desc, poundage_tip drives the fee dialog, and orderid_to_epay is used for
     * payment and cancelling.
     */
    public class OrderItem extends NoProguard {
        public String total_money_desc;
        public String poundage_tip;
        public String buyer_poundage_desc;
        public String orderid_from_epay;
        public String orderid_to_epay;

        /**
         * Instances here come from the Gson parse in doAddOrder.
         */
        private OrderItem() {}
    }
}
