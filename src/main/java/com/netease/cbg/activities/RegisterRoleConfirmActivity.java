/*
 * Shows the role passed in the launching intent and, on confirmation, asks the server to register
 * it for trade, with a verification dialog first when the current product has security enabled.
 * The reply is routed to a success path, which broadcasts a data change and opens
 * RegisterRoleSuccessActivity, or to one of several invalid-result paths: bind a phone, bind a
 * card, or show a detailed failure dialog. A broadcast that a phone or card binding succeeded sets
 * a flag that onResume uses to retry the registration. The onSuccess and onInvalidResult callbacks
 * both clear that flag.
 */
package com.netease.cbg.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.netease.cbg.R;
import com.netease.cbg.common.CbgIntent;
import com.netease.cbg.common.ProductFactory;
import com.netease.cbg.models.Role;
import com.netease.cbg.models.RoleInfoViewHolder;
import com.netease.cbg.network.CbgAsyncHttpResponseHandler;
import com.netease.cbg.util.BroadcastUtil;
import com.netease.cbg.util.CbgAppUtil;
import com.netease.cbgbase.dialog.CustomDialog;
import com.netease.cbgbase.utils.DialogUtil;
import com.netease.cbgbase.utils.ToastUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class RegisterRoleConfirmActivity extends BaseReceiverActivity {

    /**
     * Extra key for the Parcelable Role; the same key is reused when the role is forwarded to
     * BindCardTipActivity.
     */
    public static final String KEY_ROLE = "key_role";

    /**
     * Read once in onCreate and then used both for display and as the source of the request
     * parameters.
     */
    private Role role;

    /**
     * Set by handleBroadcast and consumed in onResume; only the onSuccess and onInvalidResult
     * callbacks reset it.
     */
    private boolean bindSucceeded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_role_confirm);
        setTitle(R.string.choose_register_role);
        setupToolbar();
        // Must run before initViews, which hands role to the view holder.
        loadRoleFromIntent();
        initViews();
    }

    @Override
    protected void setupActions(List<String> actions) {
        actions.add(CbgIntent.ACTION_BIND_PHONE_SUCCESS);
        actions.add(CbgIntent.ACTION_BIND_CARD_SUCCESS);
    }

    @Override
    protected void handleBroadcast(String action, Intent intent) {
        // Only records the event; the retry itself waits for onResume, which runs when the user
        // comes back to this screen after binding.
        if (TextUtils.equals(action, CbgIntent.ACTION_BIND_PHONE_SUCCESS) ||
                TextUtils.equals(action, CbgIntent.ACTION_BIND_CARD_SUCCESS)) {
            bindSucceeded = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Retry the registration once the required binding has been completed
        if (bindSucceeded) {
            registerRole();
        }
    }

    private void initViews() {
        RoleInfoViewHolder viewHolder = RoleInfoViewHolder.createHolder(findViewById(R.id.layout_root_role_info));
        viewHolder.setBackgroundColor(R.color.contentGrayColor);
        viewHolder.setData(role);

        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        // The title string is a format that is filled with the configured game nickname.
        tvTitle.setText(getString(R.string.choose_register_role_confirm_title,
                ProductFactory.getCurrent().Config.mString_GameNickName.value()));

        TextView tvMsg = (TextView) findViewById(R.id.tv_msg);
        String tip = ProductFactory.getCurrent().Config.bookInstructionTip;
        // An empty configured tip leaves the layout's default text in place.
        if (!TextUtils.isEmpty(tip)) {
            tvMsg.setText(tip);
        }

        findViewById(R.id.tv_confirm_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With security enabled, the request is sent only from the verify dialog's confirm
                // callback.
                if (ProductFactory.getCurrent().Config.securityEnable) {
                    showSecurityVerify();
                } else {
                    registerRole();
                }
            }
        });
    }

    private void showSecurityVerify() {
        CbgAppUtil.showVerifyConfirmDialog(
                getContext(),
                getString(R.string.tip_registering_role),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        registerRole();
                    }
                });
    }

    private void registerRole() {
        Map<String, String> params = new HashMap<String, String>();

        // The server identifies the role by roleid and serverid, with serverid converted to its
        // decimal string form.
        params.put("roleid", role.roleid);
        params.put("serverid", String.valueOf(role.serverid));

        // The handler is bound to this activity with a progress message and receives the server's
        // reply in onSuccess or onInvalidResult.
        ProductFactory.getCurrent().Http.get("user_trade.py?act=register_role", params,
                new CbgAsyncHttpResponseHandler(this, "处理中...") {
                    @Override
                    public void onSuccess(JSONObject ret) {
                        // Cleared first so that a later onResume does not send the registration
                        // again.
                        bindSucceeded = false;
                        ToastUtils.show(getContext(), "登记成功");
                        // Notifies any receivers of the registration-data action that the list of
                        // registered roles has changed.
                        BroadcastUtil.sendBroadcast(getContext(), new Intent(CbgIntent.ACTION_REGISTER_ROLE_DATA_CHANGED));
                        RegisterRoleConfirmActivity.this.startActivity(new Intent(getContext(), RegisterRoleSuccessActivity.class));
                    }

                    @Override
                    public void onInvalidResult(JSONObject ret) {
                        bindSucceeded = false;
                        // optBoolean returns false for a missing key, so a reply without these
                        // flags falls through to the later checks; either mobile requirement takes
                        // priority over the epay check.
                        boolean bindMobile = ret.optBoolean("req_bind_cbg_mobile");
                        boolean reqURSMobile = ret.optBoolean("req_bind_urs_mobile");
                        if (bindMobile || reqURSMobile) {
                            showBindMobileDialog();
                        } else if (ret.optBoolean("req_active_epay_account")) {
                            ToastUtils.show(getContext(), "您尚未完成绑定");
                            getContext().startActivity(new Intent(getContext(), BindCardTipActivity.class)
                                    .putExtra(KEY_ROLE, role));
                        } else {
                            // Replies not flagged as complex fall back to the base handler's
                            // default invalid-result handling.
                            if (ret.optBoolean("is_complex_fail_reason")) {
                                showComplexFailDialog(ret.optString("msg"));
                            } else {
                                super.onInvalidResult(ret);
                            }
                        }
                    }

                    private void showComplexFailDialog(String msg) {
                        View contentView = LayoutInflater.from(getContext())
                                .inflate(R.layout.layout_text_view, null);
                        TextView tvMsg = (TextView) contentView.findViewById(R.id.tv_msg);
                        // The message is rendered as HTML, so the server can send formatted text.
                        tvMsg.setText(Html.fromHtml(msg));

                        String okBtnText = "查看登记说明";
                        String cancelBtnText = "";
                        DialogInterface.OnClickListener onClickOk = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                WebActivity.openUrl(RegisterRoleConfirmActivity.this,
                                        ProductFactory.getCurrent().Config.bookHelpUrl, "登记说明");
                            }
                        };
                        DialogInterface.OnClickListener onClickCancel = null;
                        // Without a help page there is nothing to open, so only a dismiss button is shown
                        if (TextUtils.isEmpty(ProductFactory.getCurrent().Config.bookHelpUrl)) {
                            okBtnText = "我知道了";
                            onClickOk = null;
                        } else {
                            cancelBtnText = "取消";
                        }
                        CustomDialog dialog = new CustomDialog(getContext(), contentView, okBtnText, cancelBtnText, onClickOk, onClickCancel, false);
                        dialog.show();
                    }

                    private void showBindMobileDialog() {
                        // Reads the nickname through the activity's mProductFactory rather than
                        // ProductFactory.getCurrent(), and falls back to a generic word when none
                        // is configured.
                        String gameRoleName = RegisterRoleConfirmActivity.this.mProductFactory.Config.mString_GameNickName.value();
                        if (TextUtils.isEmpty(gameRoleName)) {
                            gameRoleName = "您";
                        }
                        String confirmMsg = String.format("%s需绑定手机号才能登记商品哦", gameRoleName);

                        String cancelText = "关闭";
                        DialogInterface.OnClickListener onClickOk = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The only_bind extra is set to true when MobileServiceActivity is
                                // opened.
                                getContext().startActivity(new Intent(getContext(), MobileServiceActivity.class)
                                        .putExtra("only_bind", true));
                            }
                        };
                        DialogUtil.confirm(getContext(), confirmMsg, "绑定手机", cancelText, onClickOk);
                    }
                }
        );
    }

    private void loadRoleFromIntent() {
        // Yields null when the intent carries no extra under KEY_ROLE.
        role = getIntent().getParcelableExtra(KEY_ROLE);
    }
}
