/*
 * Lets the user put a game role up for consignment sale, building on the price, days and fee
 * handling of BaseSaleActivity. openPage sends the Role as a Parcelable extra; onCreate reads it
 * back and either finishes or shows the role's info card. prePutOnSale checks the price and then
 * confirms or submits, and putOnSale sends a GET to user_trade.py?act=agent_role. On success the
 * returned item is opened in EquipInfoActivity, a role-data-changed broadcast is sent and the
 * screen closes. Rejected responses lead to mobile verification, an HTML failure dialog or the
 * default handling.
 */
package com.netease.cbg.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.cbg.R;
import com.netease.cbg.common.CbgIntent;
import com.netease.cbg.common.ProductFactory;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.models.Equip;
import com.netease.cbg.models.Role;
import com.netease.cbg.models.RoleInfoViewHolder;
import com.netease.cbg.network.CbgAsyncHttpResponseHandler;
import com.netease.cbg.util.BroadcastUtil;
import com.netease.cbgbase.utils.DialogUtil;
import com.netease.cbgbase.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ConsignmentSaleActivity extends BaseSaleActivity {
    /**
     * Static hook shared by every method here: when it is set and ThunderUtil.canDrop accepts the
     * call's arguments, ThunderUtil handles the call and the method body is skipped.
     */
    public static Thunder thunder;
    public static final String KEY_ROLE = "key_role";

    /**
     * Set once in onCreate from the launching intent; putOnSale, the verify-mobile intent and
     * getPoundageParams read agent_id and serverid from it, so they assume onCreate found a role.
     */
    private Role role;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{Bundle.class};
            // Same hook pattern as every method: on a dropped call neither super.onCreate nor the
            // role lookup runs.
            if (ThunderUtil.canDrop(new Object[]{savedInstanceState}, argTypes, this, thunder, false, 148)) {
                ThunderUtil.dropVoid(new Object[]{savedInstanceState}, argTypes, this, thunder, false, 148);
                return;
            }
        }
        super.onCreate(savedInstanceState);
        // Read after super.onCreate and before initViews, because initViews binds this role into
        // the view holder.
        role = getIntent().getParcelableExtra(KEY_ROLE);
        // Without a role the screen shows a toast and finishes without building views, so no sale
        // action can reach a null role.
        if (role == null) {
            ToastUtils.show(getContext(), "缺少寄售信息");
            finish();
        } else {
            initViews();
        }
    }

    private void initViews() {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[]{}, null, this, thunder, false, 149)) {
                ThunderUtil.dropVoid(new Object[]{}, null, this, thunder, false, 149);
                return;
            }
        }
        // The container must exist in the layout returned by getLayoutId, or the cast and addView
        // fail.
        LinearLayout container = (LinearLayout) findViewById(R.id.equip_info_container);
        // Inflated with attachToRoot false so the container's layout params apply, then added
        // explicitly once the holder has bound the role.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.layout_item_role_info, container, false);
        RoleInfoViewHolder.createHolder(root).setData(role);
        container.addView(root);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_consignment_sale;
    }

    @Override
    protected void prePutOnSale(boolean needConfirm) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{boolean.class};
            if (ThunderUtil.canDrop(new Object[]{needConfirm}, argTypes, this, thunder, false, 150)) {
                ThunderUtil.dropVoid(new Object[]{needConfirm}, argTypes, this, thunder, false, 150);
                return;
            }
        }
        // checkPrice comes from the base class; a false result stops both the confirm and the
        // direct-submit paths.
        if (!checkPrice()) {
            return;
        }
        // With needConfirm the base class's confirm dialog runs first; otherwise the request goes
        // out at once.
        if (needConfirm) {
            showConfirmDialog();
        } else {
            putOnSale();
        }
    }

    @Override
    protected void putOnSale() {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[]{}, null, this, thunder, false, 151)) {
                ThunderUtil.dropVoid(new Object[]{}, null, this, thunder, false, 151);
                return;
            }
        }
        // Days and price are taken as trimmed on-screen text and sent as strings without parsing,
        // so any validation is left to checkPrice and the server.
        String days = mTvOnSaleDays.getText().toString().trim();
        String price = mEtPrice.getText().toString().trim();
        Map<String, String> params = new HashMap<>();
        params.put("agent_id", role.agent_id);
        params.put("days", days);
        params.put("price", price);
        ProductFactory productFactory = ProductFactory.getCurrent();
        // Asynchronous GET; the handler receives this activity and a progress message, and its
        // callbacks run later, possibly after the user has left the screen.
        productFactory.Http.get("user_trade.py?act=agent_role", params, new CbgAsyncHttpResponseHandler(this, "处理中") {
            // The anonymous handler has its own static hook, separate from the activity's, checked
            // in each of its methods.
            public static Thunder thunder;

            @Override
            public void onSuccess(JSONObject result) {
                if (thunder != null) {
                    Class[] argTypes = new Class[]{JSONObject.class};
                    if (ThunderUtil.canDrop(new Object[]{result}, argTypes, this, thunder, false, 144)) {
                        ThunderUtil.dropVoid(new Object[]{result}, argTypes, this, thunder, false, 144);
                        return;
                    }
                }
                // The success toast shows before parsing; if Equip.parse or a later step throws,
                // the exception is only printed and the activity stays open.
                ToastUtils.show(getContext(), "上架成功");
                try {
                    Equip equip = Equip.parse(result);
                    EquipInfoActivity.showEquip(ConsignmentSaleActivity.this, equip);
                    // Other screens listening for ACTION_REGISTER_ROLE_DATA_CHANGED can refresh;
                    // finish comes last so the broadcast and navigation go out first.
                    BroadcastUtil.sendBroadcast(getContext(), new Intent(CbgIntent.ACTION_REGISTER_ROLE_DATA_CHANGED));
                    ConsignmentSaleActivity.this.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onInvalidResult(JSONObject obj) {
                if (thunder != null) {
                    Class[] argTypes = new Class[]{JSONObject.class};
                    if (ThunderUtil.canDrop(new Object[]{obj}, argTypes, this, thunder, false, 145)) {
                        ThunderUtil.dropVoid(new Object[]{obj}, argTypes, this, thunder, false, 145);
                        return;
                    }
                }
                // optBoolean and optString give false and an empty string for missing keys, so a
                // response without these flags falls through to the base handler.
                boolean require_mobile = obj.optBoolean("req_verify_mobile");
                String mobile = obj.optString("mobile");
                // Mobile verification is checked before the complex-failure flag, so a response
                // with both set only opens the verification screen.
                if (require_mobile) {
                    openVerifyMobile(mobile);
                } else {
                    boolean isComplexFailReason = obj.optBoolean("is_complex_fail_reason");
                    if (isComplexFailReason) {
                        showComplexFailDialog(obj.optString("msg"));
                    } else {
                        super.onInvalidResult(obj);
                    }
                }
            }

            private void showComplexFailDialog(String msg) {
                if (thunder != null) {
                    Class[] argTypes = new Class[]{String.class};
                    if (ThunderUtil.canDrop(new Object[]{msg}, argTypes, this, thunder, false, 146)) {
                        ThunderUtil.dropVoid(new Object[]{msg}, argTypes, this, thunder, false, 146);
                        return;
                    }
                }
                // Inflated with a null parent because the view becomes the dialog's content, not
                // part of this activity's layout.
                View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_text_view, null);
                TextView tv = (TextView) view.findViewById(R.id.tv_msg);
                // msg is treated as HTML, so markup sent by the server is rendered rather than
                // shown literally.
                tv.setText(Html.fromHtml(msg));
                // Only the confirm button has a listener, which opens the consignment help page;
                // cancel just dismisses.
                DialogUtil.confirm(getContext(), view, "查看详情", "取消", new DialogInterface.OnClickListener() {
                    public static Thunder thunder;

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (thunder != null) {
                            Class[] argTypes = new Class[]{DialogInterface.class, int.class};
                            if (ThunderUtil.canDrop(new Object[]{dialog, new Integer(which)}, argTypes, this, thunder, false, 143)) {
                                ThunderUtil.dropVoid(new Object[]{dialog, new Integer(which)}, argTypes, this, thunder, false, 143);
                                return;
                            }
                        }
                        WebActivity.openUrl(ConsignmentSaleActivity.this,
                                ProductFactory.getCurrent().Config.consignHelpUrl, "寄售上架说明");
                    }
                });
            }

            private void openVerifyMobile(String mobile) {
                if (thunder != null) {
                    Class[] argTypes = new Class[]{String.class};
                    if (ThunderUtil.canDrop(new Object[]{mobile}, argTypes, this, thunder, false, 147)) {
                        ThunderUtil.dropVoid(new Object[]{mobile}, argTypes, this, thunder, false, 147);
                        return;
                    }
                }
                // The extras carry what the verification screen needs to know which role and
                // server the check is for; serverid is sent as a string.
                Intent intent = new Intent(ConsignmentSaleActivity.this, VerifyMobile.class);
                intent.putExtra("from", 1);
                intent.putExtra("mobile", mobile);
                intent.putExtra("product", ConsignmentSaleActivity.this.mProductFactory.getIdentifier());
                intent.putExtra("serverid", String.valueOf(role.serverid));
                intent.putExtra("agent_id", role.agent_id);
                // Any result handling for the verification screen must match
                // REQUEST_CODE_VERIFY_MOBILE.
                ConsignmentSaleActivity.this.startActivityForResult(intent, REQUEST_CODE_VERIFY_MOBILE);
            }
        });
    }

    /**
     * Supplies the rows for the base class's confirm dialog: price, fee and days, each read as
     * trimmed text and paired with its unit.
     */
    @Override
    protected List<Item> getOnSaleConfirmData() {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[]{}, null, this, thunder, false, 152)) {
                return (List<Item>) ThunderUtil.drop(new Object[]{}, null, this, thunder, false, 152);
            }
        }
        List<Item> list = new ArrayList<>();
        list.add(new Item("售价", mEtPrice.getText().toString().trim(), "元"));
        list.add(new Item("信息费", mTvPoundage.getText().toString().trim(), "元"));
        list.add(new Item("上架天数", mTvOnSaleDays.getText().toString().trim(), "天"));
        return list;
    }

    @Override
    protected String getPoundageCgi() {
        // Endpoint the base class calls to fetch the fee for the agent sale.
        return "user_trade.py?act=get_poundage_by_agent";
    }

    @Override
    protected Map<String, String> getPoundageParams() {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[]{}, null, this, thunder, false, 153)) {
                return (Map<String, String>) ThunderUtil.drop(new Object[]{}, null, this, thunder, false, 153);
            }
        }
        // serverid becomes a string by concatenation; price comes from the base class field
        // mOnSalePrice rather than from the price field's text.
        HashMap<String, String> params = new HashMap<>();
        params.put("serverid", role.serverid + "");
        params.put("agent_id", role.agent_id);
        params.put("price", mOnSalePrice);
        return params;
    }

    /**
     * Static entry point, so the hook is checked with a null instance and the static flag set to
     * true.
     */
    public static void openPage(Context context, Role role){
        if (thunder != null) {
            Class[] argTypes = new Class[]{Context.class, Role.class};
            if (ThunderUtil.canDrop(new Object[]{context, role}, argTypes, null, thunder, true, 154)) {
                ThunderUtil.dropVoid(new Object[]{context, role}, argTypes, null, thunder, true, 154);
                return;
            }
        }
        // A null role is rejected here with a toast and no launch; onCreate repeats the check for
        // launches that bypass this method.
        if (role == null) {
            ToastUtils.show(context, "缺少寄售信息");
            return;
        }
        // The Role travels as a Parcelable under KEY_ROLE, matching getParcelableExtra in
        // onCreate.
        context.startActivity(new Intent(context, ConsignmentSaleActivity.class).putExtra(KEY_ROLE, role));
    }
}
