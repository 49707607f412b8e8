/*
 * Lets the user put one piece of equipment, passed in as a JSON string in the intent, up for sale
 * by filling in price, days, a bargain switch and an optional appointed buyer. onCreate parses the
 * JSON, then initViews fills the read-only rows and wires the appointed-buyer controls. Pressing
 * OK runs prePutOnSale, which checks price, appointed buyer and poundage in that order, then
 * either shows a confirm dialog or calls putOnSale. The server's reply is handled by
 * PutOnSaleHandler, which can ask for a coordinate code, an MKey code or SMS verification; a
 * passed code check re-enters prePutOnSale(false), skipping the confirm dialog.
 */
package com.netease.cbg.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.netease.cbg.R;
import com.netease.cbg.common.CbgIntent;
import com.netease.cbg.common.ProductFactory;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.models.Equip;
import com.netease.cbg.network.CbgAsyncHttpResponseHandler;
import com.netease.cbg.util.BroadcastUtil;
import com.netease.cbg.viewholder.BaseEquipViewHolder;
import com.netease.cbg.viewholder.EquipViewHolder;
import com.netease.cbg.widget.MKeyDialog;
import com.netease.cbg.widget.MiBaoDialog;
import com.netease.cbgbase.common.SimpleTextWatcher;
import com.netease.cbgbase.net.ImageHelper;
import com.netease.cbgbase.utils.StringUtil;
import com.netease.cbgbase.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sale screen built on BaseSaleActivity, which supplies the price, poundage and days fields, the
 * OK button helpers and the confirm dialog that this class fills in.
 */
public class PutOnSaleActivity extends BaseSaleActivity {
    /**
     * When set, every method of this class first asks ThunderUtil.canDrop whether to hand the
     * call, with its arguments and its own integer id, to ThunderUtil; if so, the rest of the
     * method body is skipped.
     */
    public static Thunder thunder;
    /**
     * Intent extra key whose value must be the equipment JSON as a string.
     */
    public static final String KEY_EQUIP_DETAIL = "detail_equip_info";

    private Equip equip;
    /**
     * Raw equipment JSON, kept for fields that Equip does not expose, such as prices, consign time
     * and appointed-buyer data.
     */
    private JSONObject equipInfoJson;

    private ToggleButton bargainToggle;
    private EditText buyerIdInput;
    private ToggleButton appointBuyerToggle;
    private TextView publicityPeriodTips;

    private MKeyDialog mKeyDialog = null;
    private MiBaoDialog miBaoDialog = null;

    /**
     * Coordinate string from an invalid onsale reply with mbtype 1; kept so a failed code check
     * can reopen the dialog with the same coordinate.
     */
    private String coordinate = null;
    /**
     * Non-null only when the equipment already had an appointed buyer; it sends
     * checkAppointedBuyer down the branch that reuses appointedData.
     */
    private String appointedRoleId = null;
    /**
     * Parsed stored appointed_data for an existing appointed buyer; used to build the request
     * parameters again.
     */
    private JSONObject appointedData = null;
    /**
     * True only after convert_appointed_role succeeds for the current input; any text change or an
     * empty input on focus loss sets it back to false.
     */
    private Boolean appointedRoleVerified = false;
    /**
     * Server reply from convert_appointed_role, whose "params" and "other_params" become the
     * appointed-buyer request parameters.
     */
    private JSONObject appointedRoleResult = null;
    /**
     * Extra parameters for the onsale request; null means no appointed buyer, which the confirm
     * dialog shows as "否".
     */
    private Map<String, String> appointedParams = null;

    /**
     * "1" or "0", set in prePutOnSale from the bargain toggle; getOnSaleConfirmData and putOnSale
     * read it, so they must run after prePutOnSale.
     */
    private String bargainFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Same ThunderUtil check as every other method; a drop skips the whole creation, including
        // super.onCreate.
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[]{savedInstanceState}, new Class[]{Bundle.class}, this, thunder, false, 554)) {
                ThunderUtil.dropVoid(new Object[]{savedInstanceState}, new Class[]{Bundle.class}, this, thunder, false, 554);
                return;
            }
        }
        super.onCreate(savedInstanceState);
        try {
            // Parses the extra; on a JSONException equip stays null and the catch only logs it.
            JSONObject object = new JSONObject(getIntent().getStringExtra(KEY_EQUIP_DETAIL));
            equip = Equip.parse(object);
            equipInfoJson = object;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Without equip only an error toast is shown and initViews never runs, so none of the view
        // fields are assigned.
        if (equip == null) {
            ToastUtils.show(getContext(), "参数错误");
        } else {
            // Must be set before initViews, which reads mProductFactory.Config throughout.
            mProductFactory = ProductFactory.getCurrent();
            initViews();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_put_on_sale;
    }

    private void initViews() {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[]{}, null, this, thunder, false, 555)) {
                ThunderUtil.dropVoid(new Object[]{}, null, this, thunder, false, 555);
                return;
            }
        }
        setupEquipInfo();

        // optInt gives 0 when the key is missing, so the last-price row stays hidden unless a
        // positive price is present; prices are passed to StringUtil.fen2yuan for display.
        int lastPrice = equipInfoJson.optInt("price");
        if (lastPrice > 0) {
            findViewById(R.id.layout_last_price).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.last_put_on_sale_price)).setText(StringUtil.fen2yuan(lastPrice));
        }

        // Shown only when both the product config allows it and the price is positive, e.g.
        // showFirstOnSalePrice true with first_onsale_price 0 keeps the row hidden.
        int firstOnSalePrice = equipInfoJson.optInt("first_onsale_price");
        if (ProductFactory.getCurrent().Config.showFirstOnSalePrice && firstOnSalePrice > 0) {
            findViewById(R.id.layout_first_on_sale_price).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.first_on_sale_price)).setText(StringUtil.fen2yuan(firstOnSalePrice));
        }

        TextView consignTimeTextView = (TextView) findViewById(R.id.agent_time);
        // optString gives an empty string when the key is missing, and the consign-time row is
        // only shown for non-empty text.
        String consignedDesc = equipInfoJson.optString("create_time_desc");
        if (!TextUtils.isEmpty(consignedDesc)) {
            findViewById(R.id.layout_consign_time).setVisibility(View.VISIBLE);
            consignTimeTextView.setText(consignedDesc);
        }

        int webLastPrice = equipInfoJson.optInt("web_last_price");
        if (mProductFactory.Config.showLastWebPrice && webLastPrice > 0) {
            findViewById(R.id.layout_last_web_price).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.last_web_on_sale_price)).setText(StringUtil.fen2yuan(webLastPrice));
        }

        // The bargain row follows canAcceptBargain, but bargainToggle is still looked up so
        // prePutOnSale can read it even when the row is hidden.
        findViewById(R.id.layout_bargain).setVisibility(ProductFactory.getCurrent().Config.canAcceptBargain ? View.VISIBLE : View.GONE);
        bargainToggle = (ToggleButton) findViewById(R.id.toggle_bargain);
        if (!ProductFactory.getCurrent().Config.canAcceptBargain) {
            findViewById(R.id.layout_bargain).setVisibility(View.GONE);
        }


        buyerIdInput = (EditText) findViewById(R.id.buyer_id);
        appointBuyerToggle = (ToggleButton) findViewById(R.id.toggle_appoint_buyer);
        // Must come after buyerIdInput and appointBuyerToggle are assigned, because
        // setupAppointBuyer uses both.
        setupAppointBuyer();

        publicityPeriodTips = (TextView) findViewById(R.id.tv_publicity_period_tips);

        // pass_fair_show is turned into a string so any field type compares with "1"; e.g.
        // pass_fair_show 0 with hasFairShowBuy 1 shows the tip, while pass_fair_show 1 hides it.
        if (!"1".equals(equip.pass_fair_show + "") && mProductFactory.Config.hasFairShowBuy != 0) {
            publicityPeriodTips.setVisibility(View.VISIBLE);
        } else {
            publicityPeriodTips.setVisibility(View.GONE);
        }

    }

    /**
     * Fills the equipment summary at the top of the screen, choosing the layout by product
     * identifier.
     */
    private void setupEquipInfo() {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[]{}, null, this, thunder, false, 556)) {
                ThunderUtil.dropVoid(new Object[]{}, null, this, thunder, false, 556);
                return;
            }
        }
        // For the "yys" product a full equipment view holder is built and added to the container;
        // every other product shows only the icon and formatted name.
        if (TextUtils.equals("yys", ProductFactory.getCurrent().getIdentifier())) {
            LinearLayout equipInfoContainerLayout = (LinearLayout) findViewById(R.id.layout_equip_info_container);
            BaseEquipViewHolder equipViewHolder = EquipViewHolder.createEquipHolder(equipInfoContainerLayout);
            equipViewHolder.setData(equip);
            // Hides the parts of the holder that do not apply on this sale screen before the view
            // is attached.
            equipViewHolder.hideInfoForOnSale();
            equipInfoContainerLayout.addView(equipViewHolder.mView);
        } else {
            findViewById(R.id.layout_equip_info).setVisibility(View.VISIBLE);
            ImageView equipImgImageView = (ImageView) findViewById(R.id.equip_img);
            TextView equipNameTextView = (TextView) findViewById(R.id.tv_equip_name);
            equipNameTextView.setText(equip.format_equip_name);
            ImageHelper.getInstance().display(equipImgImageView, equip.icon);
        }
    }

    /**
     * Sets up the appointed-buyer row in one of two modes: locked display of an existing buyer, or
     * a toggle with an input for a new one.
     */
    private void setupAppointBuyer() {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[]{}, null, this, thunder, false, 557)) {
                ThunderUtil.dropVoid(new Object[]{}, null, this, thunder, false, 557);
                return;
            }
        }
        // Products without appointed buyers hide the whole row and skip all listener setup.
        if (!mProductFactory.Config.canAppointedRole) {
            findViewById(R.id.ll_appoint_buyer).setVisibility(View.GONE);
            return;
        }

        String oldAppointedId = equipInfoJson.optString("appointed_roleid");
        ((TextView) findViewById(R.id.tv_appoint_buyer)).setText(mProductFactory.Config.appointedRoleLabel);
        // An existing appointed buyer cannot be changed here: the toggle is forced on and
        // disabled, and the input is shown but not editable.
        if (oldAppointedId != null && !oldAppointedId.equals("")) {
            appointBuyerToggle.setChecked(true);
            appointBuyerToggle.setEnabled(false);
            buyerIdInput.setVisibility(View.VISIBLE);
            buyerIdInput.setEnabled(false);

            // Setting this makes checkAppointedBuyer reuse appointedData instead of reading the
            // input.
            appointedRoleId = oldAppointedId;
            String oldAppointedData = equipInfoJson.optString("appointed_data");
            // Assigned an empty object first so appointedData is not null even when the stored
            // data is missing or fails to parse.
            appointedData = new JSONObject();
            if (TextUtils.isEmpty(oldAppointedData)) {
                ToastUtils.show(this, "指定买家功能设置不正确，请在意见反馈中提交该问题");
                return;
            }
            try {
                appointedData = new JSONObject(oldAppointedData);
            } catch (JSONException e) {
                ToastUtils.show(this, "获取指定买家数据错误");
                return;
            }

            // In complex mode the stored data is sent to the server to get display text for the
            // input; in simple mode the stored ID is shown as is.
            if (mProductFactory.Config.complexAppointedRole) {
                parseAppointedData(oldAppointedData);
            } else {
                buyerIdInput.setText(oldAppointedId);
            }
        } else {
            // New appointed buyer: the input stays hidden until the toggle is switched on.
            appointBuyerToggle.setChecked(false);
            buyerIdInput.setVisibility(View.INVISIBLE);
            // INVISIBLE rather than GONE keeps the input's space in the layout so the row does not
            // jump when toggled.
            appointBuyerToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public static Thunder thunder;

                public void onCheckedChanged(CompoundButton bt, boolean checked) {
                    if (thunder != null) {
                        if (ThunderUtil.canDrop(new Object[]{bt, new Boolean(checked)}, new Class[]{CompoundButton.class, boolean.class}, this, thunder, false, 539)) {
                            ThunderUtil.dropVoid(new Object[]{bt, new Boolean(checked)}, new Class[]{CompoundButton.class, boolean.class}, this, thunder, false, 539);
                            return;
                        }
                    }
                    if (checked) {
                        buyerIdInput.setVisibility(View.VISIBLE);
                        buyerIdInput.requestFocus();
                    } else {
                        buyerIdInput.setVisibility(View.INVISIBLE);
                    }
                }

            });

            // Complex mode verifies the typed buyer on focus loss and drops any verification as
            // soon as the text changes.
            if (mProductFactory.Config.complexAppointedRole) {
                buyerIdInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    public static Thunder thunder;

                    public void onFocusChange(View v, boolean hasFocus) {
                        if (thunder != null) {
                            if (ThunderUtil.canDrop(new Object[]{v, new Boolean(hasFocus)}, new Class[]{View.class, boolean.class}, this, thunder, false, 540)) {
                                ThunderUtil.dropVoid(new Object[]{v, new Boolean(hasFocus)}, new Class[]{View.class, boolean.class}, this, thunder, false, 540);
                                return;
                            }
                        }
                        // Acts only when the input has just lost focus and the toggle is on.
                        if (buyerIdInput.hasFocus() || !appointBuyerToggle.isChecked()) {
                            return;
                        }
                        String roleId = buyerIdInput.getText().toString().trim();
                        if (roleId.equals("")) {
                            appointedRoleResult = null;
                            appointedRoleVerified = false;
                        } else {
                            // confirm false only verifies and caches the result; it does not
                            // continue the sale.
                            convertAppointedRole(roleId, false);
                        }
                    }
                });

                buyerIdInput.addTextChangedListener(new SimpleTextWatcher() {
                    public static Thunder thunder;

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (thunder != null) {
                            if (ThunderUtil.canDrop(new Object[]{s}, new Class[]{Editable.class}, this, thunder, false, 541)) {
                                ThunderUtil.dropVoid(new Object[]{s}, new Class[]{Editable.class}, this, thunder, false, 541);
                                return;
                            }
                        }
                        // Any edit makes the cached conversion stale, so checkAppointedBuyer must
                        // convert again before the sale proceeds.
                        appointedRoleResult = null;
                        appointedRoleVerified = false;
                    }
                });
            } else {
                // Simple mode expects a plain numeric ID, so the number keyboard is used.
                buyerIdInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
        }
    }

    /**
     * Sends the server id and typed role to convert_appointed_role; on success caches the reply
     * and marks it verified, and when confirm is true re-enters prePutOnSale(true), which now
     * passes checkAppointedBuyer and opens the confirm dialog.
     */
    private void convertAppointedRole(String roleId, final boolean confirm) {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[]{roleId, new Boolean(confirm)}, new Class[]{String.class, boolean.class}, this, thunder, false, 558)) {
                ThunderUtil.dropVoid(new Object[]{roleId, new Boolean(confirm)}, new Class[]{String.class, boolean.class}, this, thunder, false, 558);
                return;
            }
        }
        Map<String, String> params = new HashMap<>();
        params.put("serverid", "" + equip.serverid);
        params.put("appointed_role", roleId);

        CbgAsyncHttpResponseHandler handler = new CbgAsyncHttpResponseHandler(this) {
            public static Thunder thunder;

            @Override
            public void onSuccess(JSONObject result) {
                if (thunder != null) {
                    if (ThunderUtil.canDrop(new Object[]{result}, new Class[]{JSONObject.class}, this, thunder, false, 542)) {
                        ThunderUtil.dropVoid(new Object[]{result}, new Class[]{JSONObject.class}, this, thunder, false, 542);
                        return;
                    }
                }
                appointedRoleResult = result;
                appointedRoleVerified = true;
                if (confirm) {
                    prePutOnSale(true);
                }
            }

            @Override
            public void onInvalidResult(JSONObject result) {
                if (thunder != null) {
                    if (ThunderUtil.canDrop(new Object[]{result}, new Class[]{JSONObject.class}, this, thunder, false, 543)) {
                        ThunderUtil.dropVoid(new Object[]{result}, new Class[]{JSONObject.class}, this, thunder, false, 543);
                        return;
                    }
                }
                // After the default invalid-result handling, clears the cache so the next OK press
                // converts again.
                super.onInvalidResult(result);
                appointedRoleResult = null;
                appointedRoleVerified = false;
            }
        };
        handler.setDialog("处理中...", false);

        mProductFactory.Http.get("appointed_roleid.py?act=convert_appointed_role", params, handler);
    }

    /**
     * Asks parse_appointed_data to turn stored appointed data into display text and puts the
     * reply's appointed_role into the disabled input; this is for display only, since the request
     * parameters come from appointedData.
     */
    private void parseAppointedData(String data) {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[]{data}, new Class[]{String.class}, this, thunder, false, 559)) {
                ThunderUtil.dropVoid(new Object[]{data}, new Class[]{String.class}, this, thunder, false, 559);
                return;
            }
        }
        Map<String, String> params = new HashMap<>();
        params.put("serverid", "" + equip.serverid);
        params.put("appointed_data", data);

        CbgAsyncHttpResponseHandler handler = new CbgAsyncHttpResponseHandler(this) {
            public static Thunder thunder;

            @Override
            public void onSuccess(JSONObject result) {
                if (thunder != null) {
                    if (ThunderUtil.canDrop(new Object[]{result}, new Class[]{JSONObject.class}, this, thunder, false, 544)) {
                        ThunderUtil.dropVoid(new Object[]{result}, new Class[]{JSONObject.class}, this, thunder, false, 544);
                        return;
                    }
                }
                try {
                    // getString throws when appointed_role is missing, which leads to an error
                    // toast and an empty input.
                    buyerIdInput.setText(result.getString("appointed_role"));
                } catch (JSONException e) {
                    ToastUtils.show(PutOnSaleActivity.this, "显示指定买家信息错误");
                }
            }
        };
        handler.setDialog("处理中...", false);

        mProductFactory.Http.get("appointed_roleid.py?act=parse_appointed_data", params, handler);
    }

    /**
     * Returns false to stop prePutOnSale; every false path re-enables the OK button, since
     * prePutOnSale disabled it first. On true, appointedParams holds the buyer parameters, or null
     * when the toggle is off.
     */
    private Boolean checkAppointedBuyer() {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[]{}, null, this, thunder, false, 560)) {
                return (Boolean) ThunderUtil.drop(new Object[]{}, null, this, thunder, false, 560);
            }
        }
        if (!appointBuyerToggle.isChecked()) {
            appointedParams = null;
            return true;
        }

        // Existing buyer: parameters are rebuilt from the stored data and the input is not read.
        if (appointedRoleId != null) { // 修改指定买家信息
            appointedParams = buildAppointedParams(appointedData);
            return true;
        }

        String buyerId = buyerIdInput.getText().toString().trim();
        if (buyerId.length() == 0) {
            ToastUtils.show(this, "请输入指定买家信息");
            enableOkBtn();
            return false;
        }

        // Simple mode sends the trimmed input as appointed_roleid, e.g. "12345" gives
        // {appointed_roleid=12345}.
        if (!mProductFactory.Config.complexAppointedRole) {
            appointedParams = new HashMap<>();
            appointedParams.put("appointed_roleid", buyerId);
            return true;
        }

        // First OK press with an unverified new buyer starts the conversion and stops here; the
        // success callback calls prePutOnSale(true) again, and that second pass reaches the lines
        // below.
        if (!appointedRoleVerified) { // 新指定买家时要先验证转换，确认无误后才上架
            enableOkBtn();
            convertAppointedRole(buyerId, true);
            return false;
        }

        appointedParams = buildAppointedParams(appointedRoleResult);

        return true;
    }

    /**
     * Copies every key of the "params" object as a string and adds "other_params" under the key
     * "other"; e.g. {"params":{"a":"1"},"other_params":"x"} gives {a=1, other=x}. On a
     * JSONException it shows a toast and returns whatever was copied so far, possibly an empty map
     * but never null.
     */
    private Map<String, String> buildAppointedParams(JSONObject oldAppointedData) {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[]{oldAppointedData}, new Class[]{JSONObject.class}, this, thunder, false, 561)) {
                return (Map<String, String>) ThunderUtil.drop(new Object[]{oldAppointedData}, new Class[]{JSONObject.class}, this, thunder, false, 561);
            }
        }
        Map<String, String> appointedParams = new HashMap<>();
        try {
            JSONObject params = oldAppointedData.getJSONObject("params");
            Iterator<String> keys = params.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                appointedParams.put(key, params.getString(key));
            }

            if (oldAppointedData.has("other_params")) {
                appointedParams.put("other", oldAppointedData.getString("other_params"));
            }
        } catch (JSONException e) {
            ToastUtils.show(PutOnSaleActivity.this, "指定买家数据错误(1)");
        }
        return appointedParams;
    }

    /**
     * Runs the checks in a fixed order: disable OK, price, appointed buyer, poundage, then record
     * days and bargain flag. confirm true shows the confirm dialog; false submits directly, as the
     * code-check callbacks do after a passed check.
     */
    @Override
    protected void prePutOnSale(boolean confirm) {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[]{new Boolean(confirm)}, new Class[]{boolean.class}, this, thunder, false, 562)) {
                ThunderUtil.dropVoid(new Object[]{new Boolean(confirm)}, new Class[]{boolean.class}, this, thunder, false, 562);
                return;
            }
        }
        disableOkBtn();

        // Short-circuit: the appointed-buyer check, which may start a network request, only runs
        // after the price check passes.
        if (!checkPrice() || !checkAppointedBuyer()) {
            return;
        }
        if (!checkPoundage()) {
            enableOkBtn();
            return;
        }

        // Recorded here because putOnSale and the confirm dialog read mOnSaleDays and bargainFlag.
        mOnSaleDays = mTvOnSaleDays.getText().toString();
        bargainFlag = bargainToggle.isChecked() ? "1" : "0";

        if (confirm) {
            showConfirmDialog();
        } else {
            putOnSale();
        }
    }

    /**
     * Rows for the confirm dialog; the bargain and appointed-buyer rows put their value in the
     * third field, and they only appear when the product config enables them.
     */
    @Override
    protected List<Item> getOnSaleConfirmData() {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[]{}, null, this, thunder, false, 563)) {
                return (List<Item>) ThunderUtil.drop(new Object[]{}, null, this, thunder, false, 563);
            }
        }
        List<Item> items = new ArrayList<>();
        items.add(new Item("售价", mEtPrice.getText().toString().trim(), "元"));
        items.add(new Item("信息费", mTvPoundage.getText().toString().trim(), "元"));
        items.add(new Item("上架天数", mTvOnSaleDays.getText().toString().trim(), "天"));
        if (ProductFactory.getCurrent().Config.canAcceptBargain) {
            items.add(new Item("接受还价", "", TextUtils.equals(bargainFlag, "1") ? "是" : "否"));
        }
        if (ProductFactory.getCurrent().Config.canAppointedRole) {
            // Shows "否" when no appointed parameters were built, otherwise the current input text,
            // which in locked mode is the text filled in by parseAppointedData.
            items.add(new Item("指定买家ID", "", appointedParams == null ? "否" : buyerIdInput.getText().toString().trim()));
        }
        return items;
    }

    @Override
    protected String getPoundageCgi() {
        return "user_trade.py?act=get_poundage";
    }

    /**
     * Request parameters for the poundage query; mOnSalePrice comes from the base class.
     */
    @Override
    protected Map<String, String> getPoundageParams() {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[]{}, null, this, thunder, false, 564)) {
                return (Map<String, String>) ThunderUtil.drop(new Object[]{}, null, this, thunder, false, 564);
            }
        }
        Map<String, String> params = new HashMap<>();
        params.put("serverid", "" + equip.serverid);
        params.put("equipid", equip.equipid);
        params.put("price", mOnSalePrice);
        return params;
    }

    /**
     * Builds the onsale request from the values recorded in prePutOnSale and sends it with
     * PutOnSaleHandler.
     */
    @Override
    protected void putOnSale() {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[]{}, null, this, thunder, false, 565)) {
                ThunderUtil.dropVoid(new Object[]{}, null, this, thunder, false, 565);
                return;
            }
        }
        disableOkBtn();

        Map<String, String> params = new HashMap<>();
        params.put("serverid", "" + equip.serverid);
        params.put("equipid", equip.equipid);
        params.put("price", mOnSalePrice);
        params.put("days", mOnSaleDays);
        params.put("bargain", bargainFlag);
        params.put("device_type", "3");

        // Appointed parameters are merged last, so any key they share with the base parameters
        // replaces the base value.
        if (appointedParams != null) {
            for (String key : appointedParams.keySet()) {
                params.put(key, appointedParams.get(key));
            }
        }
        CbgAsyncHttpResponseHandler handler = new PutOnSaleHandler(this);
        handler.setDialog("处理中...", false);
        mProductFactory.Http.get("user_trade.py?act=onsale", params, handler);
    }

    /**
     * Reply handler for the onsale request: success closes this screen and opens the equipment
     * page, while an invalid reply may ask for a security code or SMS verification instead of
     * showing an error.
     */
    public class PutOnSaleHandler extends CbgAsyncHttpResponseHandler {
        public static Thunder thunder;

        public PutOnSaleHandler(Activity activity) {
            super(activity);
        }

        @Override
        public void onFinish() {
            if (thunder != null) {
                if (ThunderUtil.canDrop(new Object[]{}, null, this, thunder, false, 551)) {
                    ThunderUtil.dropVoid(new Object[]{}, null, this, thunder, false, 551);
                    return;
                }
            }
            // Re-enables OK when the request finishes, so the user can retry after a failure or a
            // cancelled code dialog.
            super.onFinish();
            enableOkBtn();
        }

        @Override
        public void onSuccess(JSONObject result) {
            if (thunder != null) {
                if (ThunderUtil.canDrop(new Object[]{result}, new Class[]{JSONObject.class}, this, thunder, false, 552)) {
                    ThunderUtil.dropVoid(new Object[]{result}, new Class[]{JSONObject.class}, this, thunder, false, 552);
                    return;
                }
            }
            ToastUtils.show(PutOnSaleActivity.this, "上架成功！");
            // The result is set before finish so the caller receives RESULT_OK.
            PutOnSaleActivity.this.setResult(Activity.RESULT_OK);
            // Sends a broadcast with CbgIntent.ACTION_LOGIN_STATUS_INVALID through BroadcastUtil
            // after a successful sale.
            BroadcastUtil.sendBroadcast(getContext(), new Intent(CbgIntent.ACTION_LOGIN_STATUS_INVALID));
            EquipInfoActivity.showEquip(PutOnSaleActivity.this, equip);
            PutOnSaleActivity.this.finish();
        }

        @Override
        public void onInvalidResult(final JSONObject result) {
            if (thunder != null) {
                if (ThunderUtil.canDrop(new Object[]{result}, new Class[]{JSONObject.class}, this, thunder, false, 553)) {
                    ThunderUtil.dropVoid(new Object[]{result}, new Class[]{JSONObject.class}, this, thunder, false, 553);
                    return;
                }
            }
            // need_mibao_check with mbtype 1 opens the coordinate dialog and mbtype 2 the MKey
            // dialog; any other mbtype, e.g. a missing one that defaults to 0, shows nothing.
            if (result.optBoolean("need_mibao_check", false)) {
                int check_mode = result.optInt("mbtype", 0);
                if (check_mode == 1) {
                    try {
                        // Stored in the field so checkMiBaoCode can reopen the dialog with the
                        // same coordinate after a wrong code.
                        coordinate = result.getString("ppc_coordinate");
                    } catch (JSONException e) {
                        // Without a coordinate the dialog cannot be shown, so the default
                        // invalid-result handling runs instead.
                        super.onInvalidResult(result);
                        return;
                    }
                    showMiBaoDialog(coordinate);
                } else if (check_mode == 2) {
                    showMKeyDialog();
                }
            } else if (result.optBoolean("need_sms_check", false)) {
                // SMS verification is checked only when no security-code check is requested.
                startVerifyMobile(result);
            } else {
                super.onInvalidResult(result);
            }
        }
    }

    /**
     * Opens VerifyMobile with the mobile number, product, server, equipment and price; the request
     * code REQUEST_CODE_VERIFY_MOBILE lets onActivityResult tell this result apart.
     */
    private void startVerifyMobile(JSONObject result) {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[]{result}, new Class[]{JSONObject.class}, this, thunder, false, 566)) {
                ThunderUtil.dropVoid(new Object[]{result}, new Class[]{JSONObject.class}, this, thunder, false, 566);
                return;
            }
        }
        Intent intent = new Intent(this, VerifyMobile.class);
        intent.putExtra("mobile", result.optString("mobile"));
        intent.putExtra("product", mProductFactory.getIdentifier());
        intent.putExtra("serverid", String.valueOf(equip.serverid));
        intent.putExtra("equipid", equip.equipid);
        intent.putExtra("price", mOnSalePrice);

        startActivityForResult(intent, REQUEST_CODE_VERIFY_MOBILE);
    }

    /**
     * The dialog is built once and reused; clear wipes the previous input before every show.
     */
    private void showMKeyDialog() {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[]{}, null, this, thunder, false, 567)) {
                ThunderUtil.dropVoid(new Object[]{}, null, this, thunder, false, 567);
                return;
            }
        }
        if (mKeyDialog == null) {
            MKeyDialog.MKeyDialogListener listener = new MKeyDialog.MKeyDialogListener() {
                public static Thunder thunder;

                public void onMKeyDialogPositiveClick(String mKeyCode) {
                    if (thunder != null) {
                        if (ThunderUtil.canDrop(new Object[]{mKeyCode}, new Class[]{String.class}, this, thunder, false, 545)) {
                            ThunderUtil.dropVoid(new Object[]{mKeyCode}, new Class[]{String.class}, this, thunder, false, 545);
                            return;
                        }
                    }
                    checkMKeyCode(mKeyCode);
                }

                // Cancelling only closes the dialog; the sale is not submitted.
                public void onMKeyDialogNegativeClick() {

                }
            };
            mKeyDialog = new MKeyDialog(this, listener);
        }
        mKeyDialog.clear();
        mKeyDialog.show();
    }

    /**
     * Sends the MKey code to login.py with act check_mibao; success reruns prePutOnSale(false), so
     * all checks run again but the confirm dialog is skipped, and a wrong code shows the server
     * message and reopens the dialog.
     */
    private void checkMKeyCode(String mKeyCode) {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[]{mKeyCode}, new Class[]{String.class}, this, thunder, false, 568)) {
                ThunderUtil.dropVoid(new Object[]{mKeyCode}, new Class[]{String.class}, this, thunder, false, 568);
                return;
            }
        }
        Map<String, String> params = new HashMap<>();
        params.put("act", "check_mibao");
        params.put("mibao_code", mKeyCode);

        mProductFactory.Http.get("login.py", params, new CbgAsyncHttpResponseHandler(this, "处理中...") {
            public static Thunder thunder;

            @Override
            public void onSuccess(JSONObject result) {
                if (thunder != null) {
                    if (ThunderUtil.canDrop(new Object[]{result}, new Class[]{JSONObject.class}, this, thunder, false, 546)) {
                        ThunderUtil.dropVoid(new Object[]{result}, new Class[]{JSONObject.class}, this, thunder, false, 546);
                        return;
                    }
                }
                prePutOnSale(false);
            }

            @Override
            public void onInvalidResult(JSONObject result) {
                if (thunder != null) {
                    if (ThunderUtil.canDrop(new Object[]{result}, new Class[]{JSONObject.class}, this, thunder, false, 547)) {
                        ThunderUtil.dropVoid(new Object[]{result}, new Class[]{JSONObject.class}, this, thunder, false, 547);
                        return;
                    }
                }
                String msg;
                try {
                    // When msg is missing, a generic busy toast is shown and the dialog is not
                    // reopened.
                    msg = (String) result.get("msg");
                } catch (JSONException e) {
                    ToastUtils.show(PutOnSaleActivity.this, "服务繁忙，请稍候重试");
                    return;
                }
                ToastUtils.show(PutOnSaleActivity.this, msg);
                showMKeyDialog();
            }
        });
    }

    /**
     * The first call builds the dialog with the coordinate; later calls update the coordinate and
     * clear the old input before showing it.
     */
    private void showMiBaoDialog(String coordinate) {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[]{coordinate}, new Class[]{String.class}, this, thunder, false, 569)) {
                ThunderUtil.dropVoid(new Object[]{coordinate}, new Class[]{String.class}, this, thunder, false, 569);
                return;
            }
        }
        if (miBaoDialog == null) {
            MiBaoDialog.MiBaoDialogListener listener = new MiBaoDialog.MiBaoDialogListener() {
                public static Thunder thunder;

                public void onMiBaoDialogPositiveClick(String mi) {
                    if (thunder != null) {
                        if (ThunderUtil.canDrop(new Object[]{mi}, new Class[]{String.class}, this, thunder, false, 548)) {
                            ThunderUtil.dropVoid(new Object[]{mi}, new Class[]{String.class}, this, thunder, false, 548);
                            return;
                        }
                    }
                    checkMiBaoCode(mi);
                }

                public void onMiBaoDialogNegativeClick() {

                }
            };
            miBaoDialog = new MiBaoDialog(this, listener, coordinate);
        } else {
            miBaoDialog.setCoordinate(coordinate);
            miBaoDialog.clear();
        }
        miBaoDialog.show();
    }

    /**
     * Same flow as checkMKeyCode, but a wrong code reopens the coordinate dialog.
     */
    private void checkMiBaoCode(String mi) {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[]{mi}, new Class[]{String.class}, this, thunder, false, 570)) {
                ThunderUtil.dropVoid(new Object[]{mi}, new Class[]{String.class}, this, thunder, false, 570);
                return;
            }
        }
        Map<String, String> params = new HashMap<>();
        params.put("act", "check_mibao");
        params.put("mibao_code", mi);

        mProductFactory.Http.get("login.py", params, new CbgAsyncHttpResponseHandler(this, "处理中...") {
            public static Thunder thunder;

            @Override
            public void onSuccess(JSONObject result) {
                if (thunder != null) {
                    if (ThunderUtil.canDrop(new Object[]{result}, new Class[]{JSONObject.class}, this, thunder, false, 549)) {
                        ThunderUtil.dropVoid(new Object[]{result}, new Class[]{JSONObject.class}, this, thunder, false, 549);
                        return;
                    }
                }
                prePutOnSale(false);
            }

            @Override
            public void onInvalidResult(JSONObject result) {
                if (thunder != null) {
                    if (ThunderUtil.canDrop(new Object[]{result}, new Class[]{JSONObject.class}, this, thunder, false, 550)) {
                        ThunderUtil.dropVoid(new Object[]{result}, new Class[]{JSONObject.class}, this, thunder, false, 550);
                        return;
                    }
                }
                String msg;
                try {
                    msg = (String) result.get("msg");
                } catch (JSONException e) {
                    ToastUtils.show(PutOnSaleActivity.this, "服务繁忙，请稍候重试");
                    return;
                }
                ToastUtils.show(PutOnSaleActivity.this, msg);
                // Reopens with the stored coordinate field, the one saved from the last onsale
                // reply.
                showMiBaoDialog(coordinate);
            }
        });
    }
}
