/*
 * Shows one order's details. It reads an Order from the launching intent, switches to that order's
 * product configuration, and fetches the full order from the server. It then fills the status,
 * buyer, equipment, time and price views and shows the buttons that fit the status. Taps on the
 * pay, cancel, delete, rebuy and question views go through onClick. Cancel and delete first ask
 * for confirmation, then post to the server, send a local order-invalid broadcast and close the
 * screen. detailJson and detailOrder are set only by a successful load, so every handler that
 * reads them depends on loadDetail having finished.
 */
package com.netease.cbg.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.cbg.R;
import com.netease.cbg.common.LoginInformation;
import com.netease.cbg.common.ProductFactory;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.models.Order;
import com.netease.cbg.network.CbgAsyncHttpResponseHandler;
import com.netease.cbg.util.PayUtil;
import com.netease.cbg.viewholder.BaseEquipViewHolder;
import com.netease.cbg.viewholder.EquipViewHolder;
import com.netease.cbgbase.utils.DialogUtil;
import com.netease.cbgbase.utils.JsonUtil;
import com.netease.cbgbase.utils.StringUtil;
import com.netease.cbgbase.utils.ToastUtils;
import com.netease.cbgbase.widget.CountDownTextView;
import com.netease.cbgbase.widget.PriceTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailActivity extends NewActivityBase implements View.OnClickListener {
    /**
     * Key for the Parcelable Order in the launching intent's extras; it must be present, because
     * onCreate reads the order's fields right away.
     */
    public static final String EXTRA_ORDER_INFO = "extra_order_info";
    // hot-patch hook: when set, each method may be replaced by a patched implementation
    public static Thunder thunder;

    private ViewGroup mainLayout;
    private TextView poundageText;
    private CountDownTextView countDownText;
    private ImageView statusIcon;
    private ImageView questionIcon;
    private TextView statusText;
    private TextView statusDescText;
    private TextView buyerUrsText;
    private ViewGroup equipInfoLayout;
    private TextView orderInfoText;
    private LinearLayout ursInfoLayout;
    private LinearLayout roleInfoLayout;
    private TextView buyerRoleText;
    private BaseEquipViewHolder equipHolder;
    private Button payButton;
    private Button cancelButton;
    private Button rebuyButton;
    private Button deleteButton;
    private TextView tipsText;

    /**
     * The order as passed in. Its serverid, orderid_to_epay and product feed every request, so
     * loading, paying, cancelling and deleting do not need the detail to have loaded.
     */
    private Order intentOrder;
    /**
     * Parsed from the server's "order" object and replaced on each successful load; the equipment
     * view, rebuy and status switch read it.
     */
    private Order detailOrder;
    /**
     * The server's raw "order" object, with product and product_name added. The builders read
     * status, times, price and flags from it with opt getters, so missing fields give 0, false or
     * an empty string.
     */
    private JSONObject detailJson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // If canDrop accepts the call, even super.onCreate and the layout setup are skipped, so
        // none of the views below are looked up.
        if (thunder != null) {
            Class[] cs = {Bundle.class};
            if (ThunderUtil.canDrop(new Object[]{savedInstanceState}, cs, this, thunder, false, 459)) {
                ThunderUtil.dropVoid(new Object[]{savedInstanceState}, cs, this, thunder, false, 459);
                return;
            }
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        setupToolbar();
        setTitle("订单详情");
        mainLayout = (ViewGroup) findViewById(R.id.layout_main);
        poundageText = (TextView) findViewById(R.id.txt_buyer_poundage);
        countDownText = ((CountDownTextView) findViewById(R.id.count_time_left));
        statusIcon = (ImageView) findViewById(R.id.iv_order_status);
        questionIcon = (ImageView) findViewById(R.id.iv_question);
        statusText = (TextView) findViewById(R.id.tv_order_status);
        statusDescText = (TextView) findViewById(R.id.tv_order_status_desc);
        buyerUrsText = (TextView) findViewById(R.id.tv_buyer_urs);
        equipInfoLayout = (ViewGroup) findViewById(R.id.layout_equip_info);
        orderInfoText = (TextView) findViewById(R.id.tv_order_info);
        equipHolder = EquipViewHolder.createEquipHolder(equipInfoLayout);
        // The equipment holder's view fills the width and wraps its height; it is created empty
        // here and gets its data in buildOrderInfo.
        equipInfoLayout.addView(equipHolder.mView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        payButton = ((Button) findViewById(R.id.btn_pay_order));
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        deleteButton = (Button) findViewById(R.id.btn_delete);
        rebuyButton = (Button) findViewById(R.id.btn_rebuy);
        roleInfoLayout = (LinearLayout) findViewById(R.id.layout_role_info);
        ursInfoLayout = (LinearLayout) findViewById(R.id.layout_urs_info);
        buyerRoleText = (TextView) findViewById(R.id.tv_buyer_role);
        tipsText = ((TextView) findViewById(R.id.tv_order_tips));

        intentOrder = (Order) getIntent().getExtras().getParcelable(EXTRA_ORDER_INFO);
        // An order for a different product swaps in that product's factory, so later config reads
        // and HTTP calls use that game; an empty product keeps the current factory.
        if (!TextUtils.isEmpty(intentOrder.product) &&
                !TextUtils.equals(intentOrder.product, mProductFactory.getIdentifier())) {
            mProductFactory = ProductFactory.getProduct(intentOrder.product);
        }
        // With no factory, only an alert is shown. Listeners are not bound and loadDetail never
        // runs, so the detail views stay unfilled and the buttons do nothing.
        if (mProductFactory == null) {
            DialogUtil.alert(getContext(), "获取产品配置错误");
        } else {
            bindListener();
            loadDetail();
        }
    }

    /**
     * Wires all input. The equipment view opens equipment details, the buttons and question icon
     * go to this activity's onClick, the countdown schedules a reload when it ends, and a
     * formatter renders the remaining time.
     */
    private void bindListener() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 460)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 460);
            return;
        }
        equipHolder.mView.setOnClickListener(new View.OnClickListener() {
            public static Thunder thunder;

            @Override
            public void onClick(View v) {
                if (thunder != null) {
                    Class[] cs = {View.class};
                    if (ThunderUtil.canDrop(new Object[]{v}, cs, this, thunder, false, 450)) {
                        ThunderUtil.dropVoid(new Object[]{v}, cs, this, thunder, false, 450);
                        return;
                    }
                }
                // Reads detailOrder, which is set only when loadDetail succeeds.
                showEquipInfo();
            }
        });
        rebuyButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        payButton.setOnClickListener(this);
        questionIcon.setOnClickListener(this);
        countDownText.setOnCountEndListener(new CountDownTextView.onCountEndListener() {
            public static Thunder thunder;

            @Override
            public void onCountEnd() {
                if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 452)) {
                    ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 452);
                    return;
                }
                // Waits 2000 ms after the timer reaches zero, then reloads, so the status and
                // buttons are re-read from the server instead of staying in the pending state.
                countDownText.postDelayed(new Runnable() {
                    public static Thunder thunder;

                    @Override
                    public void run() {
                        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 451)) {
                            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 451);
                            return;
                        }
                        loadDetail();
                    }
                }, 2000L);
            }
        });
        countDownText.setTimeFormator(new CountDownTextView.TimeFormator() {
            public static Thunder thunder;

            @Override
            public CharSequence formatTime(int hms, int ms, int ss) {
                if (thunder != null) {
                    Class[] cs = {int.class, int.class, int.class};
                    if (ThunderUtil.canDrop(new Object[]{hms, ms, ss}, cs, this, thunder, false, 453)) {
                        return (CharSequence) ThunderUtil.drop(new Object[]{hms, ms, ss}, cs, this, thunder, false,
                                453);
                    }
                }
                // The seconds argument ss is not shown; the display only goes down to minutes.
                CharSequence result;
                // hms is hours and ms is minutes. With any hours left both are shown, e.g. 1 and 5
                // give "1小时5分". Otherwise minutes alone are shown when above 0. A value of 0
                // falls through to the "within 1 minute" text.
                if (hms > 0) {
                    result = Html.fromHtml(String.format("剩余支付时间  <font color='#E76464'>%d</font>小时<font " +
                            "color='#E76464'>%d</font>分", hms, ms));
                    return result;
                }
                if (ms > 0) {
                    result = Html.fromHtml(String.format("剩余支付时间  <font color='#E76464'>%d</font>分", ms));
                    return result;
                }
                result = Html.fromHtml(String.format("剩余支付时间  <font color='#E76464'>1</font>分钟内"));
                return result;
            }
        });
    }

    /**
     * Passes the equipment of the loaded order, not of the intent's order, to the equipment
     * screen.
     */
    private void showEquipInfo() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 461)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 461);
            return;
        }
        EquipInfoActivity.showEquip(this, detailOrder.equip);
    }

    private void loadDetail() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 462)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 462);
            return;
        }
        // serverid is turned into a string by concatenation; the same three keys are used by
        // deleteOrder, while doCancel sends the id under order_sn.
        Map<String, String> params = new HashMap<>();
        params.put("act", "get_order_detail");
        params.put("serverid", intentOrder.serverid + "");
        params.put("orderid_to_epay", intentOrder.orderid_to_epay);

        // Only onSuccess is overridden; failures are left to the base handler, which is also given
        // the loading message.
        mProductFactory.Http.get("user_info.py", params, new CbgAsyncHttpResponseHandler(this, "数据加载中") {
            public static Thunder thunder;

            @Override
            public void onSuccess(JSONObject jsonObject) {
                if (thunder != null) {
                    Class[] cs = {JSONObject.class};
                    if (ThunderUtil.canDrop(new Object[]{jsonObject}, cs, this, thunder, false, 454)) {
                        ThunderUtil.dropVoid(new Object[]{jsonObject}, cs, this, thunder, false, 454);
                        return;
                    }
                }
                try {
                    // If "order" is missing, getJSONObject throws before detailJson changes, so
                    // the catch shows the error toast and the earlier views stay as they were.
                    detailJson = jsonObject.getJSONObject("order");
                    // product and product_name are added to the JSON before Order.parse, so they
                    // are part of what it receives.
                    detailJson.put("product", OrderDetailActivity.this.mProductFactory.getIdentifier());
                    detailJson.put("product_name", OrderDetailActivity.this.mProductFactory.getGameName());
                    detailOrder = Order.parse(detailJson);
                    // This order is required: both builders read detailJson and detailOrder, so
                    // they must run after the parse, and mainLayout becomes visible only after
                    // both finish without a JSONException.
                    buildOrderInfo();
                    refreshButton();
                    mainLayout.setVisibility(View.VISIBLE);
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.show(OrderDetailActivity.this, "获取订单信息错误");
                }
            }
        });
    }

    /**
     * Fills the equipment, buyer, status, platform tip, order-info and price views from the last
     * load; it can run again on reload, so each branch sets the visibility it needs.
     */
    private void buildOrderInfo() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 463)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 463);
            return;
        }
        equipHolder.setData(detailOrder.equip);

        statusDescText.setVisibility(View.VISIBLE);
        statusText.setVisibility(View.VISIBLE);

        // Storage types in the no-receiver list show the logged-in account and hide the role row.
        // Others show the role as "nickname(server)", for example "Hero(Server 1)".
        if (mProductFactory.Config.mArray_NoReceiverStorageTypes.contains(detailJson.optInt("storage_type"))) {
            buyerUrsText.setText(LoginInformation.getLoginUrs());
            ursInfoLayout.setVisibility(View.VISIBLE);
            roleInfoLayout.setVisibility(View.GONE);
        } else {
            ursInfoLayout.setVisibility(View.GONE);
            roleInfoLayout.setVisibility(View.VISIBLE);
            buyerRoleText.setText(String.format("%s(%s)", detailJson.optString("buyer_nickname"), detailJson.optString(
                    "buyer_server_name")));
        }

        // This switch reads status from detailOrder, while buildOrderId and refreshButton read it
        // from detailJson; both come from the same response.
        int status = detailOrder.status;
        int equipStatus = detailOrder.equip.status;
        int storage_type = detailOrder.equip.storage_type;
        // The countdown is hidden and the status text shown first, so only the pending case can
        // swap them, through showLeftTime; a reload therefore starts from this state.
        countDownText.setVisibility(View.GONE);
        statusText.setVisibility(View.VISIBLE);
        switch (status) {
            case 1: //待付款
                statusIcon.setImageResource(R.drawable.icon_order_status_dealing);
                statusText.setText("待付款");
                statusDescText.setText("请尽快支付，否则宝贝会被别人抢走哦～");
                showLeftTime();
                break;
            case 2:
            case 6:
                statusIcon.setImageResource(R.drawable.icon_order_status_success);
                // For storage types in the auto-transfer list, the message names a role when
                // storage_type is 4 and an item otherwise, and adds the order's server_name.
                if (mProductFactory.Config.mArray_EquipAutoTakeAwayStorageTypes.contains(storage_type)) {
                    statusText.setText("交易成功");
                    statusDescText.setText(String.format("您的%s将自动转移到当前登录帐号，『%s』服务器下无需手动取出（预计等待10分钟）", storage_type == 4 ? "角色" : "商品", detailJson.optString("server_name")));
                } else if (equipStatus == 6) {
                    statusText.setText("物品取走");
                    statusDescText.setText("物品已取走，交易完成");
                } else {
                    statusText.setText("付款完成");
                    // When pass_fair_show is 1, the player is told to collect in game now; any
                    // other value, including a missing field, adds a prefix telling them to wait
                    // until the public display period ends.
                    statusDescText.setText(String.format("您的订单已经付款成功,%s请到游戏中领取", detailJson.optInt(
                            "pass_fair_show", 0) == 1 ? "" : "请公示期结束后，"));
                }
                break;
            case 3:
            case 4:
            case 5:
            case 7:
                statusIcon.setImageResource(R.drawable.icon_order_status_cancel);
                statusText.setText("订单已取消");
                // Collects message lines that are joined with newlines. An equipment status not
                // listed adds no availability line, and statuses 5 and 7 also add the refund line
                // and show the question icon.
                List<String> ls = new ArrayList<>();
                if (equipStatus == 2) {
                    ls.add("此商品仍在上架中，可再次购买哦～");
                } else if (equipStatus == 7) {
                    ls.add("该商品为问题物品，已被找回，去看看别的吧～");
                } else if (equipStatus == 1 || equipStatus == 0) {
                    ls.add("此商品未上架，去看看别的吧");
                } else if (equipStatus == 4 || equipStatus == 6) {
                    ls.add("此商品已售出，去看看别的吧");
                }

                if (status == 5 || status == 7) {
                    questionIcon.setVisibility(View.VISIBLE);
                    ls.add("若已完成支付，支付金额将原路退回，约7个工作日内到帐。");
                }

                statusDescText.setText(StringUtil.join(ls, "\n"));
                break;
            // For any other status, the server's own status_desc is shown with the cancelled icon
            // and an empty description.
            default:
                statusIcon.setImageResource(R.drawable.icon_order_status_cancel);
                statusText.setText(detailJson.optString("status_desc"));
                statusDescText.setText("");
                break;
        }

        // platform_type 2 shows an Android-only tip, 1 an iOS-only tip, and anything else,
        // including a missing field, hides the tip; the game's nickname is filled into the text.
        int platformType = detailJson.optInt("platform_type");
        if (platformType == 2) {
            tipsText.setText(String.format("此商品为安卓专用，不支持iOS设备使用，请%s留意", mProductFactory.Config.mString_GameNickName.value()));
            tipsText.setVisibility(View.VISIBLE);
        } else if (platformType == 1) {
            tipsText.setText(String.format("此商品为iOS专用，不支持安卓设备使用，请%s留意", mProductFactory.Config.mString_GameNickName.value()));
            tipsText.setVisibility(View.VISIBLE);
        } else {
            tipsText.setVisibility(View.GONE);
        }

        buildOrderId();

        // price_total is in fen and is handed to setPriceFen unchanged, for example 12345 for
        // 123.45 yuan; a missing field gives 0.
        int totalPrice = detailJson.optInt("price_total");
        ((PriceTextView) findViewById(R.id.price_text_view_all)).setPriceFen(totalPrice);
    }

    /**
     * Builds the order-info text: the order number comes first, then the creation time and one
     * time line chosen by status. Statuses outside the listed cases add nothing after the creation
     * time.
     */
    private void buildOrderId() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 464)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 464);
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("订单编号:");
        sb.append(detailJson.optString("orderid"));
        appendOrderInfo(sb, "下单时间:", detailJson.optString("create_time_desc"));
        int status = detailJson.optInt("status");
        switch (status) {
            case 1:
                //待付款
                appendOrderInfo(sb, "订单过期时间:", detailJson.optString("expire_time_desc"));
                break;
            case 2:
            case 6:
                appendOrderInfo(sb, "付款时间:", detailJson.optString("pay_time_desc"));
                break;
            case 3:
            case 4:
            case 5:
            case 7:
                appendOrderInfo(sb, "订单取消时间:", detailJson.optString("invalid_time_desc"));
                // The refund-start line appears only for cancelled statuses that have a refund
                // time.
                if (!TextUtils.isEmpty(detailJson.optString("return_money_time_desc")))
                    appendOrderInfo(sb, "退款发起时间:", detailJson.optString("return_money_time_desc"));
                break;
        }

        orderInfoText.setText(sb.toString());
    }

    /**
     * Each entry starts with its own newline, so the text never ends with one. An empty value
     * drops the title as well; for example, a status-2 order with no pay_time_desc shows only two
     * lines.
     */
    private void appendOrderInfo(StringBuilder sb, String title, String value) {
        if (thunder != null) {
            Class[] cs = {StringBuilder.class, String.class, String.class};
            if (ThunderUtil.canDrop(new Object[]{sb, title, value}, cs, this, thunder, false, 465)) {
                ThunderUtil.dropVoid(new Object[]{sb, title, value}, cs, this, thunder, false, 465);
                return;
            }
        }
        if (!TextUtils.isEmpty(value)) {
            sb.append("\n");
            sb.append(title);
            sb.append(value);
        }
    }

    private void showLeftTime() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 466)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 466);
            return;
        }
        // Converts remain_seconds to milliseconds. For example, 125 gives 125000, which is above
        // 60000, so the countdown starts. 45 gives 45000, and a missing field gives 0; both take
        // the static "within 1 minute" branch, which starts no timer, so no automatic reload
        // follows.
        long leftTime = detailJson.optInt("remain_seconds") * 1000;
        if (leftTime > 60000L) {
            statusText.setVisibility(View.GONE);
            countDownText.setVisibility(View.VISIBLE);
            countDownText.countDown(leftTime);
            statusDescText.setText(String.format("%s请尽快支付，否则宝贝会被别人抢走哦～", mProductFactory.Config.mString_GameNickName
                    .value()));
        } else {
            // Static text for the last minute; statusText stays visible here because the countdown
            // is not used.
            statusText.setText(Html.fromHtml(String.format("剩余支付时间  <font color='#E76464'>1</font>分钟内")));
            statusDescText.setText(String.format("剩余支付时间不足1分钟，%s请尽快支付，否则宝贝会被别人抢走哦～", mProductFactory
                    .Config.mString_GameNickName.value()));
        }
    }

    /**
     * Hides all four buttons first, so a reload after a status change leaves none showing from the
     * old status. Status 1 shows pay and cancel. Other statuses show delete when the product
     * supports it and rebuy when the equipment can still be bought.
     */
    private void refreshButton() throws JSONException {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 467)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 467);
            return;
        }
        payButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
        rebuyButton.setVisibility(View.GONE);
        int status = detailJson.optInt("status");
        if (status == 1) {
            payButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
        } else {
            if (mProductFactory.Config.mBoolean_SupportDeleteOrder.isTrue()) {
                deleteButton.setVisibility(View.VISIBLE);
            }
            if (detailOrder.equip.can_buy) {
                rebuyButton.setVisibility(View.VISIBLE);
            }
        }

        // isNull is true both for a missing field and for a JSON null. When the field is present,
        // getString can throw JSONException, which goes back to loadDetail's catch before
        // mainLayout is made visible.
        if (!detailJson.isNull("buyer_poundage_desc")) {
            poundageText.setText(String.format("包含信息费 %s", detailJson.getString("buyer_poundage_desc")));
            poundageText.setVisibility(View.VISIBLE);
        } else {
            poundageText.setVisibility(View.GONE);
        }
    }

    /**
     * Asks for confirmation with the order-deletion prompt; the listener given to the dialog runs
     * deleteOrder.
     */
    private void confirmDelete() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 468)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 468);
            return;
        }
        DialogUtil.confirm(getContext(), "确定要删除订单吗？", "确定", "暂不", new DialogInterface.OnClickListener() {
            public static Thunder thunder;

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (thunder != null) {
                    Class[] cs = {DialogInterface.class, int.class};
                    if (ThunderUtil.canDrop(new Object[]{dialog, which}, cs, this, thunder, false, 455)) {
                        ThunderUtil.dropVoid(new Object[]{dialog, which}, cs, this, thunder, false, 455);
                        return;
                    }
                }
                deleteOrder();
            }
        });
    }

    /**
     * Sends delete_order to user_trade.py. On success it sends the local order-invalid broadcast,
     * so list screens registered for it can refresh, then shows a toast and closes this screen.
     */
    private void deleteOrder() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 469)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 469);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("act", "delete_order");
        params.put("serverid", intentOrder.serverid + "");
        params.put("orderid_to_epay", intentOrder.orderid_to_epay);
        CbgAsyncHttpResponseHandler handler = new CbgAsyncHttpResponseHandler(this) {
            public static Thunder thunder;

            @Override
            public void onSuccess(JSONObject jsonObject) {
                if (thunder != null) {
                    Class[] cs = {JSONObject.class};
                    if (ThunderUtil.canDrop(new Object[]{jsonObject}, cs, this, thunder, false, 456)) {
                        ThunderUtil.dropVoid(new Object[]{jsonObject}, cs, this, thunder, false, 456);
                        return;
                    }
                }
                LocalBroadcastManager.getInstance(OrderDetailActivity.this).sendBroadcast(new Intent("com.netease.cbg.order_invalid"));
                ToastUtils.show(getContext(), "删除成功");
                OrderDetailActivity.this.finish();
            }
        };
        // The progress text is set on the handler before the request is sent.
        handler.setDialog("处理中...", false);
        mProductFactory.Http.get("user_trade.py", params, handler);
    }

    @Override
    protected void onDestroy() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 470)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 470);
            return;
        }
        super.onDestroy();
        // The countdown view is reset after super.onDestroy; its end listener is the one that
        // posts loadDetail.
        countDownText.reset();
    }

    @Override
    public void onClick(View v) {
        if (thunder != null) {
            Class[] cs = {View.class};
            if (ThunderUtil.canDrop(new Object[]{v}, cs, this, thunder, false, 471)) {
                ThunderUtil.dropVoid(new Object[]{v}, cs, this, thunder, false, 471);
                return;
            }
        }
        // Dispatches by view id. The question icon explains refund timing, and rebuy uses the
        // loaded detailOrder, so it needs a finished load. Ids not listed are ignored.
        switch (v.getId()) {
            case R.id.iv_question:
                DialogUtil.alert(getContext(), "支付金额原路退回，储蓄卡1-5个工作日到账，信用卡3-7个工作日到账，网易支付余额实时到账。", "我知道了");
                break;
            case R.id.btn_cancel:
                cancelOrder();
                break;
            case R.id.btn_pay_order:
                payOrder();
                break;
            case R.id.btn_delete:
                confirmDelete();
                break;
            case R.id.btn_rebuy:
                reBuy(detailOrder);
                break;
        }
    }

    /**
     * Opens the purchase screen for the same item. The equipment is serialized to JSON without
     * equip_desc and passed as detail_equip_info; if that fails, the screen still opens with only
     * the product and game_ordersn extras.
     */
    private void reBuy(final Order mOrder) {
        if (thunder != null) {
            Class[] cs = {Order.class};
            if (ThunderUtil.canDrop(new Object[]{mOrder}, cs, this, thunder, false, 472)) {
                ThunderUtil.dropVoid(new Object[]{mOrder}, cs, this, thunder, false, 472);
                return;
            }
        }
        Intent intent = new Intent(getContext(), AddOrderActivity.class);
        Bundle bundle = new Bundle();
        try {
            JSONObject equipJson = new JSONObject(JsonUtil.toJson(mOrder.equip));
            equipJson.remove("equip_desc");
            bundle.putString("detail_equip_info", equipJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        intent.putExtra("key_product", mProductFactory.getIdentifier());
        intent.putExtra("key_game_ordersn", mOrder.game_ordersn);
        intent.putExtras(bundle);
        // REQUEST_CODE_ADD_ORDER is handled in onActivityResult: RESULT_OK from the purchase screen
        // closes this screen.
        startActivityForResult(intent, REQUEST_CODE_ADD_ORDER);
    }

    private void cancelOrder() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 473)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 473);
            return;
        }
        String tip = "取消订单，商品可能被别人抢走确定取消吗?";
        // When allow_multi_order is true, the prompt simply asks to confirm. Otherwise it warns
        // that someone else may buy the item after cancelling.
        if (detailJson.optBoolean("allow_multi_order")) {
            tip = "确定要取消订单吗？";
        }

        DialogUtil.confirm(getContext(), tip, "确定", "暂不", new DialogInterface.OnClickListener() {
            public static Thunder thunder;

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (thunder != null) {
                    Class[] cs = {DialogInterface.class, int.class};
                    if (ThunderUtil.canDrop(new Object[]{dialog, which}, cs, this, thunder, false, 457)) {
                        ThunderUtil.dropVoid(new Object[]{dialog, which}, cs, this, thunder, false, 457);
                        return;
                    }
                }
                doCancel();
            }
        });
    }

    /**
     * Sends cancel_order to user_trade.py, passing the order id under order_sn. On success it
     * broadcasts order-invalid, shows a toast and closes this screen, like deleteOrder.
     */
    private void doCancel() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 474)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 474);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("act", "cancel_order");
        params.put("serverid", intentOrder.serverid + "");
        params.put("order_sn", intentOrder.orderid_to_epay);
        CbgAsyncHttpResponseHandler handler = new CbgAsyncHttpResponseHandler(this) {
            public static Thunder thunder;

            @Override
            public void onSuccess(JSONObject jsonObject) {
                if (thunder != null) {
                    Class[] cs = {JSONObject.class};
                    if (ThunderUtil.canDrop(new Object[]{jsonObject}, cs, this, thunder, false, 458)) {
                        ThunderUtil.dropVoid(new Object[]{jsonObject}, cs, this, thunder, false, 458);
                        return;
                    }
                }
                LocalBroadcastManager.getInstance(OrderDetailActivity.this).sendBroadcast(new Intent("com.netease.cbg.order_invalid"));
                ToastUtils.show(OrderDetailActivity.this, "取消成功");
                OrderDetailActivity.this.finish();
            }
        };
        handler.setDialog("处理中...", false);
        mProductFactory.Http.get("user_trade.py", params, handler);
    }

    private void payOrder() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 475)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 475);
            return;
        }
        // REQUEST_CODE_PAY is handled in onActivityResult: RESULT_OK reloads the detail so the new
        // status is shown.
        PayUtil.payOrder(this, intentOrder.product, intentOrder.orderid_to_epay, REQUEST_CODE_PAY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (thunder != null) {
            Class[] cs = {int.class, int.class, Intent.class};
            if (ThunderUtil.canDrop(new Object[]{requestCode, resultCode, data}, cs, this, thunder, false, 476)) {
                ThunderUtil.dropVoid(new Object[]{requestCode, resultCode, data}, cs, this, thunder, false, 476);
                return;
            }
        }
        // Request codes not listed and results other than RESULT_OK do nothing beyond the super
        // call.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_PAY:
                if (resultCode == RESULT_OK) {
                    loadDetail();
                }
                break;
            case REQUEST_CODE_ADD_ORDER:
                if (resultCode == RESULT_OK) {
                    finish();
                }
                break;
            default:
                break;
        }
    }
}
