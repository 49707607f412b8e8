/*
 * Runs a quick purchase flow for an in-game currency, driven by a grid of preset amounts and a
 * custom-amount dialog. A chosen amount goes through startBuy, which either asks for a custom
 * amount or checks login, then sends the user to pick a server or a role. The hosting activity
 * must pass the chosen role back through onChooseRole; that starts a storage check, then order
 * creation in quickBuyer. The confirm and cancel listeners of the shared QuickCoinBuyDialog then
 * pay for or cancel the order held in orderSn. Most methods first offer the call to ThunderUtil
 * through the static thunder field and return its result when it is accepted.
 */
package com.netease.cbg.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.AppBarLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.cbg.CbgApp;
import com.netease.cbg.R;
import com.netease.cbg.activities.AreaSelectActivity;
import com.netease.cbg.activities.ChoseRoleActivity;
import com.netease.cbg.activities.NewActivityBase;
import com.netease.cbg.adapter.BuyCoinOptionAdapter;
import com.netease.cbg.common.CbgIntent;
import com.netease.cbg.common.CbgURSdkHelper;
import com.netease.cbg.common.GsonFactory;
import com.netease.cbg.common.LoginInformation;
import com.netease.cbg.common.ProductFactory;
import com.netease.cbg.dialog.QuickCoinBuyDialog;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.models.CoinHelperConfig;
import com.netease.cbg.models.CoinOption;
import com.netease.cbg.models.Server;
import com.netease.cbg.network.CbgAsyncHttpResponseHandler;
import com.netease.cbgbase.common.SimpleTextWatcher;
import com.netease.cbgbase.dialog.CustomDialog;
import com.netease.cbgbase.utils.DialogUtil;
import com.netease.cbgbase.utils.DimenUtil;
import com.netease.cbgbase.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CoinBuyHelper {
    /**
     * Shared by every instance; while it is null, each method runs its own body without consulting
     * ThunderUtil.
     */
    public static Thunder thunder;
    private Activity activity;
    private ViewGroup container;
    private GridView coinOptionGrid;
    private View coinOptionLayout;
    private View buyCoinTipLayout;
    /**
     * Set once in the constructor and not recomputed, so later changes to the product config do
     * not change what needShowCoinBuyHelper reports.
     */
    private boolean hasShortcutLimits = false;
    private CoinHelperConfig coinHelperConfig;
    private CbgURSdkHelper ursSdkHelper;

    /**
     * Amount picked in the grid or typed in the dialog, kept because the storage response in
     * updateAvailableStorage arrives asynchronously and must compare against it.
     */
    private int buyCount;
    /**
     * Set by onChooseRole; quickBuyer reads its roleid and grade, so it must be assigned before
     * any order is created.
     */
    private ChoseRoleActivity.RoleItem selectedRole;
    /**
     * Order number returned by the order-creation request; confirmClickListener pays it and
     * cancelOrder cancels it, and clearOrders resets it after a successful cancel.
     */
    private String orderSn;
    /**
     * Created lazily on the first successful order and then reused, so its listeners are attached
     * only once.
     */
    private QuickCoinBuyDialog quickBuyDialog;
    /**
     * Optional extra action run after the collapsed unit label expands the app bar; null means the
     * label only expands.
     */
    private View.OnClickListener unitClickListener;

    /**
     * Views are looked up and wired immediately, so the container must already hold the grid, tip,
     * unit and app bar views when this runs. The field-initialised click listeners are already set
     * by then, because field initialisers run before the constructor body.
     */
    public CoinBuyHelper(Activity activity, ViewGroup viewGroup) {
        this.activity = activity;
        this.container = viewGroup;
        this.coinHelperConfig = ProductFactory.getCurrent().Config.mCoinHelperConfig;

        // True only when the config exists and lists at least one shortcut amount; a null config
        // or an empty list both give false.
        hasShortcutLimits = coinHelperConfig != null && coinHelperConfig.shortcut_limits != null
                && coinHelperConfig.shortcut_limits.size() > 0;
        initView();
    }

    /**
     * Falls back to a new default CoinHelperConfig when the product has none, so callers can read
     * fields without null checks; each fallback call builds a fresh object.
     */
    private CoinHelperConfig getConfig() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 2002)) {
            return (CoinHelperConfig) ThunderUtil.drop(new Object[0], null, this, thunder, false, 2002);
        }
        return coinHelperConfig == null ? new CoinHelperConfig() : coinHelperConfig;
    }

    /**
     * Fills the tip texts and icon, makes the app bar collapse fade the option grid and turn the
     * unit label into an expand button, and routes grid taps to startBuy.
     */
    private void initView() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 2003)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 2003);
            return;
        }
        coinOptionGrid = (GridView) container.findViewById(R.id.grid_coin_option);
        coinOptionLayout = container.findViewById(R.id.layout_coin_option);
        buyCoinTipLayout = container.findViewById(R.id.layout_buy_coin_tip);
        TextView tvTips = (TextView) container.findViewById(R.id.tv_buy_coin_tip);
        final TextView tvUnit = (TextView) container.findViewById(R.id.tv_unit);
        ImageView ivSpirit = (ImageView) container.findViewById(R.id.iv_spirit);
        // An icon file named by the config under the app's files directory in "updatable" is
        // preferred; if that file is absent the bundled spirit drawable is shown.
        final File localIcon = new File(CbgApp.getContext().getFilesDir() + "/updatable/" + getConfig().icon);
        if (localIcon.exists()) {
            ivSpirit.setImageURI(Uri.fromFile(localIcon));
        } else {
            ivSpirit.setImageResource(R.drawable.icon_spirit);
        }
        final AppBarLayout appBarLayout = (AppBarLayout) container.findViewById(R.id.layout_app_bar);
        // Both the tip and the unit label are formatted from config fields, so a missing config
        // shows the default CoinHelperConfig values.
        tvTips.setText(String.format(activity.getString(R.string.tip_buy_coin), getConfig().nickname, getConfig().coin_name));
        tvUnit.setText(String.format("(单位：%s)", getConfig().unit));
        // Called on every app bar scroll step; verticalOffset is zero when fully expanded and
        // grows in magnitude toward the total scroll range as it collapses.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            public static Thunder thunder;

            @Override
            public void onOffsetChanged(final AppBarLayout appBarLayout, int verticalOffset) {
                if (thunder != null) {
                    Class[] argTypes = new Class[]{AppBarLayout.class, int.class};
                    if (ThunderUtil.canDrop(new Object[]{appBarLayout, verticalOffset}, argTypes, this, thunder, false, 1988)) {
                        ThunderUtil.dropVoid(new Object[]{appBarLayout, verticalOffset}, argTypes, this, thunder, false, 1988);
                        return;
                    }
                }
                // Fades the grid in step with the collapse: with a scroll range of 300 and an
                // offset of -150, alpha is 1 - 150/300 = 0.5; the clamps keep the value within 0
                // to 1.
                float alpha = 1 - Math.abs(verticalOffset) / ((float) appBarLayout.getTotalScrollRange());
                if (alpha > 1) {
                    alpha = 1;
                } else if (alpha < 0) {
                    alpha = 0;
                }
                coinOptionGrid.setAlpha(alpha);
                // Within 50 pixels of fully collapsed the label switches to an "expand" button
                // with a down arrow; for a range of 300 that is any offset of magnitude 250 or
                // more.
                if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange() - 50) {
                    tvUnit.setText("展开");
                    tvUnit.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getResources().getDrawable(R.drawable.ic_arrow_down), null);
                    tvUnit.setCompoundDrawablePadding(DimenUtil.dip2px(activity, 3));
                    tvUnit.setBackgroundResource(R.drawable.bg_btn_gray_stroke_white_solid);
                    tvUnit.setTextColor(activity.getResources().getColor(R.color.textColor));
                    // A new listener is attached on each qualifying offset change; it expands the
                    // app bar with animation and then forwards the click to unitClickListener when
                    // one is set.
                    tvUnit.setOnClickListener(new View.OnClickListener() {
                        public static Thunder thunder;

                        @Override
                        public void onClick(View v) {
                            if (thunder != null) {
                                Class[] argTypes = new Class[]{View.class};
                                if (ThunderUtil.canDrop(new Object[]{v}, argTypes, this, thunder, false, 1987)) {
                                    ThunderUtil.dropVoid(new Object[]{v}, argTypes, this, thunder, false, 1987);
                                    return;
                                }
                            }
                            appBarLayout.setExpanded(true, true);
                            if (unitClickListener != null) {
                                unitClickListener.onClick(v);
                            }
                        }
                    });
                } else {
                    // Back in the expanded region the label returns to the plain unit text with no
                    // arrow, background or click handling.
                    tvUnit.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    tvUnit.setBackgroundResource(0);
                    tvUnit.setText(String.format("(单位：%s)", getConfig().unit));
                    tvUnit.setTextColor(activity.getResources().getColor(R.color.textGrayColor_1));
                    tvUnit.setOnClickListener(null);
                }
            }
        });
        // Options come from getCoinOptions, whose last entry has amount 0 and is the custom-amount
        // choice.
        BuyCoinOptionAdapter adapter = new BuyCoinOptionAdapter(activity);
        adapter.setDatas(getCoinOptions());
        coinOptionGrid.setAdapter(adapter);
        adapter.setOnOptionClickListener(new BuyCoinOptionAdapter.OnOptionItemClickListener() {
            public static Thunder thunder;

            @Override
            public void onItemClick(View view, CoinOption item) {
                if (thunder != null) {
                    Class[] argTypes = new Class[]{View.class, CoinOption.class};
                    if (ThunderUtil.canDrop(new Object[]{view, item}, argTypes, this, thunder, false, 1992)) {
                        ThunderUtil.dropVoid(new Object[]{view, item}, argTypes, this, thunder, false, 1992);
                        return;
                    }
                }
                // The tapped option's amount goes straight to startBuy, so the amount-0 custom
                // entry opens the input dialog instead of buying.
                startBuy(item.num);
            }
        });
    }

    /**
     * Reports the value computed once in the constructor, true only when shortcut amounts are
     * configured.
     */
    public boolean needShowCoinBuyHelper() {
        return hasShortcutLimits;
    }

    /**
     * Only reveals the tip and option layouts; their content was already filled by initView.
     */
    public void showCoinBuyHelper() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 2004)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 2004);
            return;
        }
        buyCoinTipLayout.setVisibility(View.VISIBLE);
        coinOptionLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Stored for the expand click created in initView; it is read at click time, so it may be set
     * after construction.
     */
    public void setOnUnitClickListener(View.OnClickListener unitClickListener) {
        this.unitClickListener = unitClickListener;
    }

    /**
     * Entry point for a purchase: positive amounts continue to login and role selection, while
     * zero or less opens the custom-amount dialog, whose confirm calls back in here.
     */
    private void startBuy(int num) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{int.class};
            if (ThunderUtil.canDrop(new Object[]{num}, argTypes, this, thunder, false, 2005)) {
                ThunderUtil.dropVoid(new Object[]{num}, argTypes, this, thunder, false, 2005);
                return;
            }
        }
        // Stored before branching so the later storage response can compare the available amount
        // with it.
        buyCount = num;
        if (num > 0) {
            checkLoginAndBuy(num);
        } else {
            showCustomInputDialog(activity);
        }
    }

    /**
     * Not logged in: runs login and, on success, re-enters startBuy with the same amount, which
     * then takes the logged-in branch. Logged in: opens server selection when the session has no
     * server, otherwise role selection. Either screen reports to the hosting activity, not to this
     * method.
     */
    private void checkLoginAndBuy(final int num) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{int.class};
            if (ThunderUtil.canDrop(new Object[]{num}, argTypes, this, thunder, false, 2006)) {
                ThunderUtil.dropVoid(new Object[]{num}, argTypes, this, thunder, false, 2006);
                return;
            }
        }
        if (!LoginInformation.checkIsLogin()) {
            // The login helper is created on first need and kept for later attempts.
            if (ursSdkHelper == null) {
                ursSdkHelper = new CbgURSdkHelper(activity, ProductFactory.getCurrent().getIdentifier());
            }
            ursSdkHelper.login(new CbgURSdkHelper.OnUrsLoginListener() {
                public static Thunder thunder;

                @Override
                public void onLoginSuccess(String loginResult) {
                    if (thunder != null) {
                        Class[] argTypes = new Class[]{String.class};
                        if (ThunderUtil.canDrop(new Object[]{loginResult}, argTypes, this, thunder, false, 1993)) {
                            ThunderUtil.dropVoid(new Object[]{loginResult}, argTypes, this, thunder, false, 1993);
                            return;
                        }
                    }
                    // Going back through startBuy rather than straight to role selection repeats
                    // the login check with the new session.
                    startBuy(num);
                }

                // A failed login ends the flow silently; buyCount keeps the last amount.
                @Override
                public void onLoginFail() {
                }
            });
        } else {
            if (ProductFactory.getCurrent().Session.getServerId() == 0) {
                gotoChoseAreaServer();
            } else {
                gotoChoseRole();
            }
        }
    }

    public void gotoChoseAreaServer() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 2007)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 2007);
            return;
        }
        // Started for a result with REQUEST_CODE_SELECT_SERVER_FOR_BUY_COIN. The result goes to the
        // activity's onActivityResult, not to this helper.
        Intent intent = new Intent(activity, AreaSelectActivity.class);
        intent.putExtra("product", ProductFactory.getCurrent().getIdentifier());
        intent.putExtra("selected_servers", ProductFactory.getCurrent().Session.getServerItemsJson());
        intent.putExtra("key_hide_no_limit", true);
        activity.startActivityForResult(intent, NewActivityBase.REQUEST_CODE_SELECT_SERVER_FOR_BUY_COIN);
    }

    /**
     * Opens role selection for the session's current server, passed as JSON built with Gson from
     * the session's server and area ids and names. The chosen role arrives in the activity's
     * onActivityResult under REQUEST_CODE_CHOSE_ROLE.
     */
    public void gotoChoseRole() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 2008)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 2008);
            return;
        }
        Intent intent = new Intent(activity, ChoseRoleActivity.class);
        intent.putExtra("product", ProductFactory.getCurrent().getIdentifier());
        // A fresh Server object is filled from the session so the role screen receives exactly the
        // session's current server and area.
        final Server server = new Server();
        server.serverid = ProductFactory.getCurrent().Session.getServerId();
        server.areaid = ProductFactory.getCurrent().Session.getAreaId();
        server.area_name = ProductFactory.getCurrent().Session.getAreaName();
        server.server_name = ProductFactory.getCurrent().Session.getServerName();
        intent.putExtra("server_info", GsonFactory.getGson().toJson(server));
        // Cross-server purchase is turned off for this role screen.
        intent.putExtra("allow_cross_buy", false);
        activity.startActivityForResult(intent, NewActivityBase.REQUEST_CODE_CHOSE_ROLE);
    }

    /**
     * Must be called by the hosting activity with the chosen role; it records the role for the
     * order and starts the storage check that leads on to quickBuyer.
     */
    public void onChooseRole(ChoseRoleActivity.RoleItem roleInfo) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{ChoseRoleActivity.RoleItem.class};
            if (ThunderUtil.canDrop(new Object[]{roleInfo}, argTypes, this, thunder, false, 2009)) {
                ThunderUtil.dropVoid(new Object[]{roleInfo}, argTypes, this, thunder, false, 2009);
                return;
            }
        }
        int serverid = ProductFactory.getCurrent().Session.getServerId();
        // 只记录本服角色
        if (roleInfo.serverInfo.serverid == serverid) {
            LoginInformation.getInstance().setDefaultChoseRole(ProductFactory.getCurrent().getIdentifier(), serverid, roleInfo);
        }
        // Assigned even for a role on another server, so the order uses this role although it was
        // not saved as the default.
        selectedRole = roleInfo;
        updateAvailableStorage(selectedRole);
    }

    /**
     * Asks the server how much the role can still receive, then either refuses, offers the
     * maximum, or creates an order for buyCount.
     */
    public void updateAvailableStorage(ChoseRoleActivity.RoleItem roleInfo) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{ChoseRoleActivity.RoleItem.class};
            if (ThunderUtil.canDrop(new Object[]{roleInfo}, argTypes, this, thunder, false, 2010)) {
                ThunderUtil.dropVoid(new Object[]{roleInfo}, argTypes, this, thunder, false, 2010);
                return;
            }
        }
        Map<String, String> params = new HashMap<>();
        params.put("storage_type", "3");
        params.put("roleid", roleInfo.roleid);
        params.put("serverid", String.valueOf(ProductFactory.getCurrent().Session.getServerId()));
        // The handler shows a "loading" indicator while the request runs; only the success path is
        // handled here.
        ProductFactory.getCurrent().Http.get("user_trade.py?act=get_available_storage_num", params,
                new CbgAsyncHttpResponseHandler(activity, "加载中...") {
                    public static Thunder thunder;

                    @Override
                    public void onSuccess(JSONObject rsp) {
                        if (thunder != null) {
                            Class[] argTypes = new Class[]{JSONObject.class};
                            if (ThunderUtil.canDrop(new Object[]{rsp}, argTypes, this, thunder, false, 1995)) {
                                ThunderUtil.dropVoid(new Object[]{rsp}, argTypes, this, thunder, false, 1995);
                                return;
                            }
                        }
                        // The server value is divided by 10000 with integer division to match the
                        // units of buyCount: 35000 gives 3, and 9999 gives 0.
                        int availableNum = rsp.optInt("available_num") / 10000;
                        // With buy_min 10 and availableNum 3 the role is at its limit and only an
                        // alert is shown. With availableNum 50 and buyCount 80 the max-limit
                        // dialog offers 50. With buyCount 20 an order for 200000 is created.
                        if (availableNum < getConfig().buy_min) {
                            DialogUtil.alert(mActivity, String.format("当前收货角色的%s购买量已达到交易上限，" +
                                    "请登录游戏取出后再尝试购买", getConfig().coin_name));
                        } else if (buyCount > availableNum) {
                            showMaxBuyLimit(availableNum, getConfig().coin_name, getConfig().unit);
                        } else {
                            quickBuyer(buyCount * 10000);
                        }
                    }

                    // Shows the available amount and unit, and on "continue" creates an order for
                    // that amount; cancelling leaves no order.
                    private void showMaxBuyLimit(final int availableNum, String coinName, String unit) {
                        if (thunder != null) {
                            Class[] argTypes = new Class[]{int.class, String.class, String.class};
                            if (ThunderUtil.canDrop(new Object[]{availableNum, coinName, unit}, argTypes, this, thunder, false, 1996)) {
                                ThunderUtil.dropVoid(new Object[]{availableNum, coinName, unit}, argTypes, this, thunder, false, 1996);
                                return;
                            }
                        }
                        View view = LayoutInflater.from(mActivity).inflate(R.layout.layout_max_buy_limit, null);
                        TextView msgView = (TextView) view.findViewById(R.id.msg);
                        msgView.setText(String.format("已选择数额超过当前角色可买%s上限,是否按最大可买数进行购买？", coinName));
                        TextView subMsgView = (TextView) view.findViewById(R.id.sub_msg);
                        subMsgView.setText(String.format("当前可买额度：%s（%s）", availableNum, unit));
                        DialogUtil.confirm(mActivity, view, "继续购买", "取消", new DialogInterface.OnClickListener() {
                            public static Thunder thunder;

                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                if (thunder != null) {
                                    Class[] argTypes = new Class[]{DialogInterface.class, int.class};
                                    if (ThunderUtil.canDrop(new Object[]{dialogInterface, i}, argTypes, this, thunder, false, 1994)) {
                                        ThunderUtil.dropVoid(new Object[]{dialogInterface, i}, argTypes, this, thunder, false, 1994);
                                        return;
                                    }
                                }
                                // Multiplied back by 10000 so quickBuyer receives the same scale
                                // as the server's available_num.
                                quickBuyer(availableNum * 10000);
                            }
                        });
                    }
                });
    }

    /**
     * Creates an order for buyCount in server units for the selected role and server, then shows
     * the quick-buy dialog for it. selectedRole must already be set through onChooseRole.
     */
    public void quickBuyer(int buyCount) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{int.class};
            if (ThunderUtil.canDrop(new Object[]{buyCount}, argTypes, this, thunder, false, 2011)) {
                ThunderUtil.dropVoid(new Object[]{buyCount}, argTypes, this, thunder, false, 2011);
                return;
            }
        }
        // Zero or negative amounts create no order and show nothing.
        if (buyCount <= 0) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("roleid", selectedRole.roleid);
        params.put("amount", String.valueOf(buyCount));
        params.put("grade", String.valueOf(selectedRole.grade));
        params.put("serverid", String.valueOf(ProductFactory.getCurrent().Session.getServerId()));
        ProductFactory.getCurrent().Http.get("user_trade.py?act=auto_add_money_order", params,
                new CbgAsyncHttpResponseHandler(activity, "处理中...") {
                    public static Thunder thunder;

                    @Override
                    public void onSuccess(JSONObject rsp) {
                        if (thunder != null) {
                            Class[] argTypes = new Class[]{JSONObject.class};
                            if (ThunderUtil.canDrop(new Object[]{rsp}, argTypes, this, thunder, false, 1997)) {
                                ThunderUtil.dropVoid(new Object[]{rsp}, argTypes, this, thunder, false, 1997);
                                return;
                            }
                        }
                        // optString returns an empty string when "ordersn" is missing, so an empty
                        // order number is treated as an error and no dialog is shown.
                        orderSn = rsp.optString("ordersn");
                        if (TextUtils.isEmpty(orderSn)) {
                            DialogUtil.alert(mActivity, "异常错误");
                        } else {
                            // The dialog and its two listeners are made once; later orders only
                            // reload its data.
                            if (quickBuyDialog == null) {
                                quickBuyDialog = new QuickCoinBuyDialog(mActivity);
                                quickBuyDialog.setOnConfirmClickListener(confirmClickListener);
                                quickBuyDialog.setOnCancelClickListener(cancelClickListener);
                            }
                            // The dialog receives the full response and the amount in server
                            // units; the keyboard is hidden because the custom-amount dialog may
                            // have left it open.
                            quickBuyDialog.setData(rsp, buyCount);
                            quickBuyDialog.show();
                            InputTools.hideKeyboard(mActivity);
                            // 更新用户数据
                            BroadcastUtil.sendBroadcast(CbgApp.getContext(), new Intent(CbgIntent.ACTION_UPDATE_USER_DATA));
                            // The order-invalid broadcast goes out as well as the user-data update
                            // whenever a new order is created.
                            BroadcastUtil.sendBroadcast(CbgApp.getContext(), new Intent("com.netease.cbg.order_invalid"));
                        }
                    }
                });
    }

    /**
     * Forgets the current order so that nothing refers to a cancelled order.
     */
    public void clearOrders() {
        orderSn = null;
    }

    /**
     * Closes the dialog first and then sends the cancel request for the order in orderSn.
     */
    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        public static Thunder thunder;

        @Override
        public void onClick(View v) {
            if (thunder != null) {
                Class[] argTypes = new Class[]{View.class};
                if (ThunderUtil.canDrop(new Object[]{v}, argTypes, this, thunder, false, 1998)) {
                    ThunderUtil.dropVoid(new Object[]{v}, argTypes, this, thunder, false, 1998);
                    return;
                }
            }
            quickBuyDialog.dismiss();
            cancelOrder();
        }
    };
    /**
     * Starts payment for orderSn under REQUEST_CODE_PAY, so the result goes to the hosting
     * activity; the dialog is closed after the payment call returns.
     */
    private View.OnClickListener confirmClickListener = new View.OnClickListener() {
        public static Thunder thunder;

        @Override
        public void onClick(View v) {
            if (thunder != null) {
                Class[] argTypes = new Class[]{View.class};
                if (ThunderUtil.canDrop(new Object[]{v}, argTypes, this, thunder, false, 1999)) {
                    ThunderUtil.dropVoid(new Object[]{v}, argTypes, this, thunder, false, 1999);
                    return;
                }
            }
            PayUtil.payOrder(activity, ProductFactory.getCurrent().getIdentifier(), orderSn,
                    NewActivityBase.REQUEST_CODE_PAY);
            quickBuyDialog.dismiss();
        }
    };

    /**
     * Cancels the order held in orderSn on the session's current server; on success it clears
     * orderSn and broadcasts the same user-data and order-invalid updates as order creation.
     */
    private void cancelOrder() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 2012)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 2012);
            return;
        }
        Map<String, String> params = new HashMap<>();
        // Reads orderSn when the request is built, so it must still hold the number shown in the
        // dialog.
        params.put("order_sn", orderSn);
        params.put("serverid", "" + ProductFactory.getCurrent().Session.getServerId());
        ProductFactory.getCurrent().Http.get("user_trade.py?act=cancel_order", params,
                new CbgAsyncHttpResponseHandler(activity, "处理中...") {
                    public static Thunder thunder;

                    @Override
                    public void onSuccess(JSONObject rsp) {
                        if (thunder != null) {
                            Class[] argTypes = new Class[]{JSONObject.class};
                            if (ThunderUtil.canDrop(new Object[]{rsp}, argTypes, this, thunder, false, 2000)) {
                                ThunderUtil.dropVoid(new Object[]{rsp}, argTypes, this, thunder, false, 2000);
                                return;
                            }
                        }
                        // The toast says the cancellation succeeded; only then is the order
                        // reference dropped.
                        ToastUtils.show(getContext(), "取消成功");
                        // 取消金币订单
                        clearOrders();
                        // 更新用户数据
                        BroadcastUtil.sendBroadcast(CbgApp.getContext(), new Intent(CbgIntent.ACTION_UPDATE_USER_DATA));
                        BroadcastUtil.sendBroadcast(CbgApp.getContext(), new Intent("com.netease.cbg.order_invalid"));
                    }
                });
    }

    /**
     * Asks for an amount in config units with a "done" button that stays disabled until the text
     * reaches buy_min, clamps it to buy_max, opens the keyboard shortly after and hides it on
     * dismiss.
     */
    private void showCustomInputDialog(final Activity activity) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{Activity.class};
            if (ThunderUtil.canDrop(new Object[]{activity}, argTypes, this, thunder, false, 2013)) {
                ThunderUtil.dropVoid(new Object[]{activity}, argTypes, this, thunder, false, 2013);
                return;
            }
        }
        // The title and unit come from the config, so they match the wording of the grid tip.
        View view = LayoutInflater.from(activity).inflate(R.layout.layout_custom_input_coin, null);
        final EditText numberInput = (EditText) view.findViewById(R.id.et_num_input);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvTitle.setText(String.format("%s，想买多少%s？", getConfig().nickname, getConfig().coin_name));
        TextView tvUnit = (TextView) view.findViewById(R.id.tv_unit);
        tvUnit.setText(getConfig().unit);

        // On "done" the trimmed text is parsed and passed to startBuy; any parse failure shows a
        // "wrong input format" toast instead of buying.
        final CustomDialog dialog = (CustomDialog) DialogUtil.confirm(activity, view, "完成", "取消", new DialogInterface.OnClickListener() {
            public static Thunder thunder;

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (thunder != null) {
                    Class[] argTypes = new Class[]{DialogInterface.class, int.class};
                    if (ThunderUtil.canDrop(new Object[]{dialogInterface, i}, argTypes, this, thunder, false, 2001)) {
                        ThunderUtil.dropVoid(new Object[]{dialogInterface, i}, argTypes, this, thunder, false, 2001);
                        return;
                    }
                }
                try {
                    // A positive value continues the buy flow, while a parsed 0 or less would
                    // reopen this dialog through startBuy.
                    int buyCount = Integer.valueOf(numberInput.getText().toString().trim());
                    startBuy(buyCount);
                } catch (Exception e) {
                    ToastUtils.show(CoinBuyHelper.this.activity, "输入格式错误");
                }
            }
        });
        // Disabled at once so an empty field cannot be confirmed before any typing.
        final Button okButton = dialog.getOkButton();
        disableButton(okButton);
        // Each setText inside this watcher fires it again, so corrections repeat until the text is
        // stable: "007" becomes "07" and then "7".
        numberInput.addTextChangedListener(new SimpleTextWatcher() {
            public static Thunder thunder;

            @Override
            public void onTextChanged(CharSequence text, int i, int i1, int i2) {
                if (thunder != null) {
                    Class[] argTypes = new Class[]{CharSequence.class, int.class, int.class, int.class};
                    if (ThunderUtil.canDrop(new Object[]{text, i, i1, i2}, argTypes, this, thunder, false, 1989)) {
                        ThunderUtil.dropVoid(new Object[]{text, i, i1, i2}, argTypes, this, thunder, false, 1989);
                        return;
                    }
                }
                super.onTextChanged(text, i, i1, i2);
                try {
                    String s = numberInput.getText().toString().trim();
                    // Leading zeros are removed one at a time; a lone "0" is cleared, and the next
                    // pass sees empty text and disables the button.
                    if (s.startsWith("0")) {
                        if (s.length() > 1) {
                            numberInput.setText(s.substring(1));
                        } else {
                            numberInput.setText("");
                        }
                    } else if (TextUtils.isEmpty(s)) {
                        disableButton(okButton);
                    } else {
                        // With buy_min 10, "5" keeps the button disabled and "20" enables it. Text
                        // too long for an int throws NumberFormatException, which is only logged,
                        // leaving the button state as it was.
                        int inputNum = Integer.valueOf(numberInput.getText().toString().trim());
                        if (inputNum < getConfig().buy_min) {
                            disableButton(okButton);
                        } else {
                            enableButton(okButton);
                            // A value above buy_max is replaced by buy_max and the cursor moved to
                            // the end; that setText re-enters the watcher, which then sees a value
                            // within range.
                            if (inputNum > coinHelperConfig.buy_max) {
                                numberInput.setText(String.valueOf(coinHelperConfig.buy_max));
                                numberInput.setSelection(numberInput.getText().toString().trim().length());
                            }
                        }
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });
        // The keyboard is requested from a task posted 50 ms later on the input view rather than
        // at once.
        numberInput.postDelayed(new Runnable() {
            public static Thunder thunder;

            @Override
            public void run() {
                if (thunder != null) {
                    if (ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1990)) {
                        ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1990);
                        return;
                    }
                }
                InputTools.showKeyboard(numberInput);
            }
        }, 50);
        // On any dismissal the keyboard is hidden and the activity's window is set to keep it
        // hidden, unless the activity is gone or finishing.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public static Thunder thunder;

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (thunder != null) {
                    Class[] argTypes = new Class[]{DialogInterface.class};
                    if (ThunderUtil.canDrop(new Object[]{dialog}, argTypes, this, thunder, false, 1991)) {
                        ThunderUtil.dropVoid(new Object[]{dialog}, argTypes, this, thunder, false, 1991);
                        return;
                    }
                }
                // A null or finishing activity is skipped so no input-method or window call is
                // made on it.
                if (CoinBuyHelper.this.activity == null || CoinBuyHelper.this.activity.isFinishing()) {
                    return;
                } else {
                    InputMethodManager imm = (InputMethodManager) CoinBuyHelper.this.activity.getSystemService(Context
                            .INPUT_METHOD_SERVICE);
                    if (CoinBuyHelper.this.activity.getCurrentFocus() != null) {
                        imm.hideSoftInputFromWindow(CoinBuyHelper.this.activity.getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    // Setting the window mode as well as hiding the keyboard keeps it from
                    // reopening when focus returns to the activity.
                    CoinBuyHelper.this.activity.getWindow().setSoftInputMode(WindowManager.LayoutParams
                            .SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }
            }
        });
    }

    /**
     * Disabling also greys the text, so the button's look follows whether it can be pressed.
     */
    private void disableButton(Button okButton) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{Button.class};
            if (ThunderUtil.canDrop(new Object[]{okButton}, argTypes, this, thunder, false, 2014)) {
                ThunderUtil.dropVoid(new Object[]{okButton}, argTypes, this, thunder, false, 2014);
                return;
            }
        }
        okButton.setEnabled(false);
        okButton.setTextColor(activity.getResources().getColor(R.color.color_gray));
    }

    /**
     * Restores the red text colour used for an active confirm button.
     */
    private void enableButton(Button okButton) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{Button.class};
            if (ThunderUtil.canDrop(new Object[]{okButton}, argTypes, this, thunder, false, 2015)) {
                ThunderUtil.dropVoid(new Object[]{okButton}, argTypes, this, thunder, false, 2015);
                return;
            }
        }
        okButton.setEnabled(true);
        okButton.setTextColor(activity.getResources().getColor(R.color.btn_custom_red_dialog));
    }

    /**
     * Builds one option per configured shortcut amount plus a final amount-0 custom option, or
     * returns null when no amounts are configured. It reads the product config directly, not an
     * instance, so it is static.
     */
    public static List<CoinOption> getCoinOptions() {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[0], null, null, thunder, true, 2016)) {
                return (List<CoinOption>) ThunderUtil.drop(new Object[0], null, null, thunder, true, 2016);
            }
        }
        List<CoinOption> list = new ArrayList<>();
        // Six icons map to the first six positions by index, whatever the configured amounts are.
        int[] sizeImages = {R.drawable.selector_ic_coin_200, R.drawable.selector_ic_coin_500,
                R.drawable.selector_ic_coin_1000, R.drawable.selector_ic_coin_1500,
                R.drawable.selector_ic_coin_3000, R.drawable.selector_ic_coin_6000};
        CoinHelperConfig config = ProductFactory.getCurrent().Config.mCoinHelperConfig;
        // The same non-empty check as hasShortcutLimits, so a helper that reports it should show
        // always gets a non-null list here.
        if (config != null && config.shortcut_limits != null && config.shortcut_limits.size() != 0) {
            final int size = config.shortcut_limits.size();
            for (int i = 0; i < size; i++) {
                int coinCount = config.shortcut_limits.get(i);
                // The last configured amount always gets the "max" icon. For [200, 500, 1000] the
                // icons are the first, the second and max. With eight amounts, indices 6 uses the
                // sixth icon again and index 7 gets max.
                if (i == size - 1) {
                    list.add(new CoinOption(coinCount, R.drawable.selector_ic_coin_max));
                } else if (i > sizeImages.length - 1) {
                    // 如果项目太多，后面的都用最后一个图标
                    list.add(new CoinOption(coinCount, sizeImages[sizeImages.length - 1]));
                } else {
                    list.add(new CoinOption(coinCount, sizeImages[i]));
                }
            }
            // Amount 0 marks the custom entry; startBuy treats it as a request for the input
            // dialog.
            list.add(new CoinOption(0, R.drawable.selector_ic_coin_custom));
            return list;
        }
        // Null is returned for a missing or empty config rather than an empty list.
        return null;
    }

}
