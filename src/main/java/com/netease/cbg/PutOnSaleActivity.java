/*
 * Lets a seller put an item up for sale: it shows item details read from intent extras, then
 * collects a price, a number of sale days, a bargain flag and an optional appointed buyer, and
 * posts a sale request. Every submission goes through startSubmit, which checks the price, then
 * the appointed buyer, then a fee the server computes, in that order. A check that needs a network
 * round trip starts the request and returns false; its response then calls startSubmit again. The
 * fields price, days, bargain and appointParams are filled by those checks and read by the
 * confirmation dialog and doSubmit. If the server asks for extra verification, a dialog or a phone
 * verification screen is shown, and success repeats the submission through startSubmit(false)
 * without the confirmation prompt.
 */
package com.netease.cbg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.netease.cbg.common.CbgIntent;
import com.netease.cbg.common.NewActivityBase;
import com.netease.cbg.common.ProductFactory;
import com.netease.cbg.network.AsyncHttpWrap;
import com.netease.cbg.network.CbgAsyncHttpResponseHandler;
import com.netease.cbg.util.ViewUtils;
import com.netease.cbg.widget.CbgConfirmDialog;
import com.netease.cbg.widget.MKeyDialog;
import com.netease.cbg.widget.MiBaoDialog;
import com.netease.cbgbase.net.ImageHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PutOnSaleActivity extends NewActivityBase {

    private EditText priceInput;
    private TextView daysView;
    private ToggleButton bargainToggle;
    private EditText buyerIdInput;
    private ToggleButton appointBuyerToggle;
    private Button submitButton;
    private TextView poundageView;
    private ProductFactory product;
    private TextView publicityTipsView;

    private EquipInfoActivity.EquipDetailParam equipParam;
    private Map<String, String> equipInfo;

    /**
     * Debounced fee request for the current price text. It is null when the price box is empty or
     * was never edited, and each edit replaces it. checkPoundage reads its calculated, succeeded
     * and poundageDesc flags to decide whether submission may go on.
     */
    private PoundageCalculator poundageCalculator = null;

    private MKeyDialog mKeyDialog = null;
    private MiBaoDialog miBaoDialog = null;
    /**
     * Coordinate from the last server challenge of type 1. It is kept so that a failed code check
     * can reopen the dialog with the same coordinate.
     */
    private String miBaoCoordinate = null;

    /**
     * Role id already stored on the item. When it is non-null the appointed buyer is locked, and
     * checkAppointBuyer builds its parameters from appointedData instead of from the input box.
     */
    private String appointedRoleId = null;
    private JSONObject appointedData = null;
    /**
     * True only while convertedRole holds the server's conversion of the current input text. Any
     * edit or a rejected conversion sets it back to false.
     */
    private Boolean appointedRoleConverted = false;
    private JSONObject convertedRole = null;

    /**
     * Extra request parameters for the appointed buyer, merged into the sale request. Null means
     * no appointed buyer. It is rebuilt by checkAppointBuyer on every submission attempt.
     */
    private Map<String, String> appointParams = null;
    /**
     * Values checked and normalised during startSubmit, shared with the confirmation dialog,
     * doSubmit and the phone verification extras.
     */
    String price;
    String days;
    String bargain;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_put_on_sale);
        setupToolbar();

        // equipParam must be parsed before the product lookup; its serverid is sent with every
        // request this screen makes.
        equipParam = EquipInfoActivity.EquipDetailParam.parseBundle(getIntent().getBundleExtra("equip_detail_param"));
        equipInfo = (Map<String, String>) getIntent().getSerializableExtra("detail_equip_info");
        product = ProductFactory.getProduct(equipParam.product);
        initViews();
    }

    private void initViews() {
        setTitle(equipInfo.get("equip_name") + " " + equipInfo.get("level_desc"));

        if (product.Config.onSaleRulePrice != null && ! "".equals(product.Config.onSaleRulePrice)) {
            TextView rulePriceView = (TextView) findViewById(R.id.txt_onsale_rule_price);
            rulePriceView.setVisibility(View.VISIBLE);
            rulePriceView.setText(product.Config.onSaleRulePrice);
        }

        ImageView equipImageView = (ImageView) findViewById(R.id.equip_img);
        ImageHelper.getInstance().display(equipImageView, equipInfo.get("icon"));
        ((TextView) findViewById(R.id.last_put_on_sale_price)).setText(equipInfo.get("last_price_desc"));
        ((TextView) findViewById(R.id.agent_time)).setText(equipInfo.get("create_time_desc"));
        ((TextView) findViewById(R.id.last_web_on_sale_price)).setText(equipInfo.get("web_last_price_desc"));
        poundageView = (TextView) findViewById(R.id.txt_poundage);
        priceInput = (EditText) findViewById(R.id.put_on_sale_price);
        // Each edit restarts the fee calculation, so only the price left standing after typing
        // stops is sent to the server.
        priceInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Cancelling removes the pending delayed request and marks the old calculator, so
                // a reply that is already in flight cannot overwrite the fee text for a newer
                // price.
                if (poundageCalculator != null) {
                    poundageCalculator.cancel();
                }
                // An empty box clears the fee text and leaves no calculator; checkPoundage will
                // then create one when the user submits.
                if ("".equals(s.toString())) {
                    poundageCalculator = null;
                    poundageView.setText("");
                } else {
                    poundageCalculator = new PoundageCalculator();
                }
            }
        });

        TextView minDaysView = (TextView) findViewById(R.id.min_on_sale_days);
        TextView maxDaysView = (TextView) findViewById(R.id.max_on_sale_days);
        daysView = (TextView) findViewById(R.id.on_sale_days);
        SeekBar daysSeekBar = (SeekBar) findViewById(R.id.seek_bar_on_sale_days);
        minDaysView.setText("1");
        maxDaysView.setText(String.valueOf(product.Config.maxOnsaleDays));
        daysView.setText(String.valueOf(product.Config.maxOnsaleDays));
        // The seek bar runs from 0 to max-1 and each position means one more day. For example,
        // with maxOnsaleDays 14 the bar maximum is 13, and the starting position 13 shows 14 days.
        daysSeekBar.setMax(product.Config.maxOnsaleDays - 1);
        daysSeekBar.setProgress(product.Config.maxOnsaleDays - 1);
        daysSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Adds one so that position 0 means the minimum of 1 day.
                String value = String.valueOf(i + 1);
                daysView.setText(value);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        bargainToggle = (ToggleButton) findViewById(R.id.toggle_bargain);
        buyerIdInput = (EditText) findViewById(R.id.buyer_id);
        appointBuyerToggle = (ToggleButton) findViewById(R.id.toggle_appoint_buyer);
        initAppointBuyer();

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click always asks for confirmation; only the verification paths submit without
                // it.
                startSubmit(true);
            }
        };
        submitButton = (Button) findViewById(R.id.put_on_sale_btn);
        submitButton.setOnClickListener(clickListener);

        publicityTipsView = (TextView) findViewById(R.id.tv_publicity_period_tips);

        // The publicity period tip is hidden when the item has already passed its public display
        // or the product has no such display.
        if(equipInfo.get("pass_fair_show").equals("1")||product.Config.hasFairShowBuy==0){
            publicityTipsView.setVisibility(View.GONE);
        }else {
            publicityTipsView.setVisibility(View.VISIBLE);
        }
    }

    private void initAppointBuyer() {

        // The whole appointed buyer row is hidden when the product does not support it, so the
        // toggle stays unchecked and no buyer parameters are sent.
        if (!product.Config.canAppointedRole) {
            findViewById(R.id.ll_appoint_buyer).setVisibility(View.GONE);
        } else {  // 如果可以指定买家
            final String roleid;
            final String appointedDataStr;
            roleid = equipInfo.get("appointed_roleid");
            ((TextView)findViewById(R.id.tv_appoint_buyer)).setText(product.Config.appointedRoleLabel);
            // A buyer already stored on the item locks both the toggle and the input box, so the
            // seller cannot change or remove that buyer here.
            if (roleid != null && !roleid.equals("")) {  // 如果已经指定好了买家
                appointBuyerToggle.setChecked(true);
                appointBuyerToggle.setEnabled(false);
                buyerIdInput.setVisibility(View.VISIBLE);
                buyerIdInput.setEnabled(false);
                appointedRoleId = roleid;
                appointedDataStr = equipInfo.get("appointed_data");
                // Starts as an empty object, so if the stored data is missing, the later
                // parseAppointParams call fails to find its params, shows an error toast and
                // yields an empty parameter map.
                appointedData = new JSONObject();
                if (appointedDataStr == null) {
                    ViewUtils.showToast(this, "指定买家功能设置不正确，请在意见反馈中提交该问题");
                } else {
                    try {
                        appointedData = new JSONObject(appointedDataStr);
                    } catch (JSONException e) {
                        ViewUtils.showToast(this, "获取指定买家数据错误");
                        // Returning here leaves appointedData empty while the locked toggle stays
                        // checked.
                        return;
                    }
                    if (product.Config.complexAppointedRole) {
                        // In complex mode the server turns the stored data into a readable role,
                        // which parseAppointedData writes into the input box once the reply
                        // arrives.
                        parseAppointedData(appointedDataStr);
                    } else {
                        buyerIdInput.setText(roleid);
                    }
                }
            } else {
                appointBuyerToggle.setChecked(false);
                buyerIdInput.setVisibility(View.INVISIBLE);
                appointBuyerToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            buyerIdInput.setVisibility(View.VISIBLE);
                            buyerIdInput.requestFocus();
                        } else {
                            buyerIdInput.setVisibility(View.INVISIBLE);
                        }
                    }
                });
                if (product.Config.complexAppointedRole) {
                    buyerIdInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View view, boolean focused) {
                            // When the box loses focus with the toggle on, the typed role is
                            // converted in the background so that submission does not have to wait
                            // for it. An empty box only clears the old conversion.
                            if (!buyerIdInput.hasFocus() && appointBuyerToggle.isChecked()) {
                                String roleId = buyerIdInput.getText().toString().trim();
                                if (roleId.equals("")) {
                                    convertedRole = null;
                                    appointedRoleConverted = false;
                                } else {
                                    convertAppointedRole(roleId, false);
                                }
                            }
                        }
                    });
                    buyerIdInput.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(
                                CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(
                                CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            // Any edit drops the previous conversion, so a stale convertedRole is
                            // never sent for new text.
                            convertedRole = null;
                            appointedRoleConverted = false;
                        }
                    });
                } else {
                    // In simple mode the role id is sent as typed, so the box only accepts digits.
                    buyerIdInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            }
        }
    }

    /**
     * Asks the server to turn a typed role into the parameters the sale request needs, storing the
     * reply in convertedRole. With needSubmit true, a successful reply starts the submission
     * again; checkAppointBuyer then finds the role converted and goes on.
     */
    private void convertAppointedRole(String roleId, final Boolean needSubmit) {
        Map<String, String> kv = new HashMap<>();
        kv.put("act", "convert_appointed_role");
        kv.put("serverid", "" + equipParam.serverid);
        kv.put("appointed_role", roleId);
        CbgAsyncHttpResponseHandler handler = new CbgAsyncHttpResponseHandler(this) {
            @Override
            public void onSuccess(JSONObject rst) {
                convertedRole = rst;
                appointedRoleConverted = true;
                if (needSubmit) {
                    startSubmit(true);
                }
            }

            @Override
            public void onInvalidResult(JSONObject rst) {
                super.onInvalidResult(rst);
                convertedRole = null;
                appointedRoleConverted = false;
            }
        };
        handler.setDialog("处理中...", false);
        product.Http.get("appointed_roleid.py", kv, handler);
    }

    /**
     * Sends the raw stored buyer data to the server and shows the role it returns in the locked
     * input box. It is used only for display, because submission reads appointedData directly.
     */
    private void parseAppointedData(String appointData) {
        Map<String, String> kv = new HashMap<>();
        kv.put("act", "parse_appointed_data");
        kv.put("serverid", "" + equipParam.serverid);
        kv.put("appointed_data", appointData);
        CbgAsyncHttpResponseHandler handler = new CbgAsyncHttpResponseHandler(this) {
            @Override
            public void onSuccess(JSONObject rst) {
                try {
                    String roleid = rst.getString("appointed_role");
                    buyerIdInput.setText(roleid);
                } catch (JSONException e) {
                    ViewUtils.showToast(PutOnSaleActivity.this, "显示指定买家信息错误");
                }
            }
        };
        handler.setDialog("处理中...", false);
        product.Http.get("appointed_roleid.py", kv, handler);
    }

    /**
     * Fills appointParams for the current toggle state and returns true when submission may
     * continue. A false result always re-enables the button first. In complex mode it also starts
     * a conversion that calls startSubmit again when the server replies.
     */
    private Boolean checkAppointBuyer() {
        if (!appointBuyerToggle.isChecked()) {
            appointParams = null;
        } else if (appointedRoleId != null) {
            appointParams = parseAppointParams(appointedData);
        } else {
            String roleId = buyerIdInput.getText().toString().trim();
            if (roleId.length() == 0) {
                ViewUtils.showToast(this, "请输入指定买家信息");
                enableSubmit();
                return false;
            }
            if (product.Config.complexAppointedRole) {
                // try to convert appointed role
                if (!appointedRoleConverted) {
                    // The button is enabled before converting because the startSubmit call made
                    // after the reply disables it again.
                    enableSubmit();
                    convertAppointedRole(roleId, true);
                    return false;
                }
                appointParams = parseAppointParams(convertedRole);
            } else {
                appointParams = new HashMap<>();
                appointParams.put("appointed_roleid", roleId);
            }
        }
        return true;
    }

    /**
     * Copies every entry of the data's params object as a string, and adds other_params under the
     * key other when present. On a JSON error it shows a toast and returns whatever entries were
     * copied before the failure.
     */
    private Map<String, String> parseAppointParams(JSONObject data) {
        Map<String, String> params = new HashMap<>();
        try {
            JSONObject obj = data.getJSONObject("params");
            Iterator<String> it = obj.keys();
            while (it.hasNext()) {
                String key = it.next();
                params.put(key, obj.getString(key));
            }
            if (data.has("other_params")) {
                params.put("other", data.getString("other_params"));
            }
        } catch (JSONException e) {
            ViewUtils.showToast(this, "指定买家数据错误(1)");
        }
        return params;
    }

    /**
     * Runs the checks in a fixed order: price first, because the fee request needs a valid price;
     * then the buyer; then the fee. The button is disabled first so that double taps cannot start
     * two submissions. With prompt false, the request is sent without the confirmation dialog.
     */
    private void startSubmit(boolean prompt) {
        disableSubmit();
        // checkPrice and checkAppointBuyer re-enable the button themselves when they fail, but
        // checkPoundage does not, so its false result is handled here.
        if (!checkPrice()) return;
        if (!checkAppointBuyer()) return;
        if (!checkPoundage()) {
            enableSubmit();
            return;
        }
        days = daysView.getText().toString();
        bargain = (bargainToggle.isChecked()) ? "1" : "0";
        if (prompt) {
            showConfirmDialog();
        } else {
            doSubmit();
        }
    }

    /**
     * Reads the price box into the price field and accepts only a positive int. For example, " 007
     * " becomes "7", while "-5", "0", "1.5" and values above Integer.MAX_VALUE show an error toast
     * and re-enable the button.
     */
    private boolean checkPrice() {
        price = priceInput.getText().toString().trim();
        boolean isPriceEmpty = price.length() == 0;
        if (isPriceEmpty) {
            ViewUtils.showToast(this, "请输入出售价格");
            enableSubmit();
            return false;
        } else {
            int priceN;
            try {
                priceN = Integer.parseInt(price);
            } catch (NumberFormatException e) {
                ViewUtils.showToast(this, "价格输入错误，请重新输入");
                enableSubmit();
                return false;
            }
            if (priceN <= 0) {
                ViewUtils.showToast(this, "价格输入错误，请重新输入");
                enableSubmit();
                return false;
            }
            // Stores the parsed value, so leading zeros are dropped from the price that is sent.
            price = String.valueOf(priceN);
        }
        return true;
    }

    /**
     * Returns true only when the current calculator has a successful server answer. If there is no
     * calculator or no answer yet, it starts a new one with showDialog set and returns false; that
     * calculator's reply then calls startSubmit(true) again. A finished but failed calculation
     * shows its message instead.
     */
    public boolean checkPoundage() {
        if (poundageCalculator == null) {
            poundageCalculator = new PoundageCalculator(true);
            return false;
        }
        // The unanswered calculator is replaced, not awaited, so that the new one carries
        // showDialog and its reply drives the submission.
        if (!poundageCalculator.calculated) {
            poundageCalculator.cancel();
            poundageCalculator = new PoundageCalculator(true);
            return false;
        } else if (poundageCalculator.succeeded) {
            return true;
        } else {
            ViewUtils.showToast(this, poundageCalculator.poundageDesc);
        }
        return false;
    }

    /**
     * Shows a summary of the checked values and sends the request only when the right-hand button
     * is pressed. The fee line is always a successful calculation, because startSubmit reaches
     * this point only after checkPoundage returned true.
     */
    private void showConfirmDialog() {
        CbgConfirmDialog.CbgConfirmDialogClickListener ls = new CbgConfirmDialog.CbgConfirmDialogClickListener() {
            @Override
            public void onLeftButtonClick() {
            }

            @Override
            public void onRightButtonClick() {
                doSubmit();
            }
        };

        // The buyer line shows the input box text only when appointParams is set; a locked buyer
        // also shows the role text that parseAppointedData wrote into the box.
        String bodyText = String.format("上架价格：%s元<br>上架天数：%s天<br>接受还价：%s<br>指定买家ID：%s<br>%s",
                price, days, bargain.equals("1") ? "是" : "否", appointParams == null ? "无" : buyerIdInput.getText().toString().trim(), poundageCalculator.poundageDesc);
        bodyText += "<font color='#666666'> (完成交易后收取)</font>";
        CbgConfirmDialog dialog = new CbgConfirmDialog(this, "请确认上架信息", bodyText, "取消", "确定");
        dialog.setClickListener(ls);
        dialog.showCustomStyle();
        // The button is usable again while the dialog is open; pressing cancel sends nothing, and
        // confirming lets doSubmit disable it again.
        enableSubmit();
    }

    private void disableSubmit() {
        submitButton.setEnabled(false);
    }

    private void enableSubmit() {
        submitButton.setEnabled(true);
    }

    /**
     * Sends the sale request built from the fields set by startSubmit. The request goes through an
     * AsyncHttpWrap, and SubmitHandler handles the reply, including the server's demands for extra
     * verification.
     */
    private void doSubmit() {
        disableSubmit();
        Map<String, String> kv = new HashMap<>();
        kv.put("act", "onsale");
        kv.put("serverid", "" + equipParam.serverid);
        kv.put("equipid", equipInfo.get("equipid"));
        kv.put("price", price);
        kv.put("days", days);
        kv.put("bargain", bargain);
        kv.put("device_type", "3");
        // Buyer parameters are added last, so any key they share with the base request replaces
        // the base value.
        if (null != appointParams) {
            for (String key : appointParams.keySet()) {
                kv.put(key, appointParams.get(key));
            }
        }

        AsyncHttpWrap wrap = new AsyncHttpWrap(product.Http, "user_trade.py", kv);
        CbgAsyncHttpResponseHandler handler = new SubmitHandler(this, wrap);
        handler.setDialog("处理中...", false);
        wrap.run(handler);
    }

    /**
     * Reuses a single dialog instance and clears it before each showing, so an earlier code is not
     * left in the field.
     */
    private void showMKeyDialog() {
        if (mKeyDialog == null) {
            MKeyDialog.MKeyDialogListener ls = new MKeyDialog.MKeyDialogListener() {
                @Override
                public void onMKeyDialogPositiveClick(String mibaoCode) {
                    PutOnSaleActivity.this.verifyMKey(mibaoCode);
                }

                @Override
                public void onMKeyDialogNegativeClick() {
                    // do nothing
                }
            };
            mKeyDialog = new MKeyDialog(this, ls);
        }
        mKeyDialog.clear();
        mKeyDialog.show();
    }

    /**
     * Checks the entered code with the server. On success the sale is submitted again without the
     * confirmation prompt, since the user already confirmed. A rejection shows the server message
     * and reopens the dialog; if the reply has no msg, a generic toast is shown and the dialog
     * stays closed.
     */
    private void verifyMKey(String mibaoCode) {
        Map<String, String> kv = new HashMap<>();
        kv.put("act", "check_mibao");
        kv.put("mibao_code", mibaoCode);
        product.Http.get("login.py", kv, new CbgAsyncHttpResponseHandler(this, "处理中...") {
            @Override
            public void onSuccess(JSONObject rst) {
                startSubmit(false);
            }

            @Override
            public void onInvalidResult(JSONObject rst) {
                String msg;
                try {
                    msg = (String) rst.get("msg");
                } catch (JSONException e) {
                    ViewUtils.showToast(PutOnSaleActivity.this, "服务繁忙，请稍候重试");
                    return;
                }
                ViewUtils.showToast(PutOnSaleActivity.this, msg);
                showMKeyDialog();
            }
        });
    }

    /**
     * Creates the dialog once, then for later challenges updates its coordinate and clears the old
     * input before showing it.
     */
    private void showMiBaoDialog(String coordinate) {
        if (miBaoDialog == null) {
            MiBaoDialog.MiBaoDialogListener ls = new MiBaoDialog.MiBaoDialogListener() {
                @Override
                public void onMiBaoDialogPositiveClick(String mibaoCode) {
                    PutOnSaleActivity.this.verifyMiBao(mibaoCode);
                }

                @Override
                public void onMiBaoDialogNegativeClick() {
                    // do nothing
                }
            };
            miBaoDialog = new MiBaoDialog(this, ls, coordinate);
        } else {
            miBaoDialog.setCoordinate(coordinate);
            miBaoDialog.clear();
        }
        miBaoDialog.show();
    }

    private void verifyMiBao(String mibaoCode) {
        Map<String, String> kv = new HashMap<>();
        kv.put("act", "check_mibao");
        kv.put("mibao_code", mibaoCode);
        product.Http.get("login.py", kv, new CbgAsyncHttpResponseHandler(this, "处理中...") {
            @Override
            public void onSuccess(JSONObject rst) {
                startSubmit(false);
            }

            @Override
            public void onInvalidResult(JSONObject rst) {
                String msg;
                try {
                    msg = (String) rst.get("msg");
                } catch (JSONException e) {
                    ViewUtils.showToast(PutOnSaleActivity.this, "服务繁忙，请稍候重试");
                    return;
                }
                ViewUtils.showToast(PutOnSaleActivity.this, msg);
                // Reopens the dialog with the coordinate from the last challenge, because a
                // rejection reply carries no new one.
                showMiBaoDialog(miBaoCoordinate);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REQUEST_CODE_VERIFY_MOBILE is the request code used when starting VerifyMobile in
        // SubmitHandler.
        if (requestCode == REQUEST_CODE_VERIFY_MOBILE && resultCode == RESULT_OK) {
            // 手机验证成功，直接提交请求
            startSubmit(false);
        }
    }

    /**
     * A fee calculation for one price. The request is sent 200 ms after construction unless cancel
     * runs first. calculated is set once any reply arrives and succeeded only when the reply has a
     * fee description. showDialog is true only for calculators created by checkPoundage; their
     * replies also continue or stop the submission.
     */
    class PoundageCalculator {
        private boolean cancelled = false;
        private Handler handler = new Handler();
        private Runnable calcRunnable = new Runnable() {
            @Override
            public void run() {
                requestPoundage();
            }
        };
        private String poundageDesc;
        private boolean showDialog = false;
        private boolean calculated = false;
        private boolean succeeded = false;

        public PoundageCalculator(boolean showDialog) {
            this.showDialog = showDialog;
            // The delay debounces typing: if "1", "12" and "120" are typed less than 200 ms apart,
            // each edit cancels the previous calculator, so only "120" is requested.
            handler.postDelayed(calcRunnable, 200);
        }

        public PoundageCalculator() {
            this(false);
        }

        public void cancel() {
            cancelled = true;
            handler.removeCallbacks(calcRunnable);
        }

        private void requestPoundage() {
            // checkPrice also sets the shared price field, and on bad input it shows its toast and
            // re-enables the button, so no fee is requested for an invalid price.
            if (!checkPrice()) return;
            Map<String, String> kv = new HashMap<>();
            kv.put("act", "get_poundage");
            kv.put("serverid", "" + equipParam.serverid);
            kv.put("equipid", equipInfo.get("equipid"));
            kv.put("price", price);
            CbgAsyncHttpResponseHandler handler = new PoundageHandler(PutOnSaleActivity.this);
            if (showDialog) {
                handler.setDialog("正在计算信息费...", false);
            }
            product.Http.get("user_trade.py", kv, handler);
        }

        class PoundageHandler extends CbgAsyncHttpResponseHandler {

            public PoundageHandler(Activity activity) {
                super(activity);
            }

            @Override
            public void onSuccess(JSONObject rst) {
                // Replies for a cancelled calculator are ignored, so an older price cannot change
                // the displayed fee.
                if (cancelled) return;
                // calculated is set even if the description is missing, so checkPoundage shows the
                // failure text instead of starting another request.
                calculated = true;
                try {
                    poundageDesc = rst.getString("poundage_desc");
                    succeeded = true;
                } catch (JSONException e) {
                    poundageDesc = "信息费计算失败，请稍候再试";
                }
                poundageView.setText(poundageDesc);
                // Only a calculator started from the submit path goes on to the next step; a
                // successful reply repeats startSubmit, which now passes checkPoundage.
                if (showDialog) {
                    if (succeeded) {
                        startSubmit(true);
                    } else {
                        ViewUtils.showToast(PutOnSaleActivity.this, poundageDesc);
                    }
                }
            }

            @Override
            public void onInvalidResult(JSONObject rst) {
                if (cancelled) return;
                calculated = true;
                // The server's message is used when present, otherwise a fixed error text;
                // succeeded stays false, so submission is blocked until the price changes.
                poundageDesc = rst.optString("msg", "计算手续费错误");
                poundageView.setText(poundageDesc);
                if (showDialog) {
                    ViewUtils.showToast(PutOnSaleActivity.this, poundageDesc);
                }
            }
        }
    }

    /**
     * Handles the sale reply. Success closes the screen with RESULT_OK. A rejection may ask for a
     * code dialog or a phone check; each of these later calls startSubmit(false) to resend.
     */
    class SubmitHandler extends CbgAsyncHttpResponseHandler {

        public SubmitHandler(Activity activity, AsyncHttpWrap asyncHttpWrap) {
            super(activity);
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // The button is re-enabled when the request ends, whether it succeeded or failed.
            enableSubmit();
        }

        @Override
        public void onSuccess(JSONObject rst) {
            ViewUtils.showToast(PutOnSaleActivity.this, "上架成功！");
            // RESULT_OK tells the calling screen that the item was put on sale.
            PutOnSaleActivity.this.setResult(RESULT_OK);
            LocalBroadcastManager
                    .getInstance(PutOnSaleActivity.this)
                    .sendBroadcast(new Intent(CbgIntent.ACTION_LOGIN_STATUS_INVALID));
            PutOnSaleActivity.this.finish();
        }

        @Override
        public void onInvalidResult(JSONObject rst) {
            // 密保挂件检查
            if (rst.optBoolean("need_mibao_check", false)) {
                // Type 1 needs a code for a coordinate sent by the server, and type 2 needs a code
                // from a key dialog. Other types show nothing.
                int mibaoType = rst.optInt("mbtype", 0);
                if (mibaoType == 1) {
                    try {
                        miBaoCoordinate = rst.getString("ppc_coordinate");
                    } catch (JSONException e) {
                        // Without a coordinate the dialog cannot be shown, so the reply falls back
                        // to the default invalid-result handling.
                        super.onInvalidResult(rst);
                        return;
                    }
                    showMiBaoDialog(miBaoCoordinate);
                } else if (mibaoType == 2) {
                    showMKeyDialog();
                }
            } else if (rst.optBoolean("need_sms_check", false)) {
                // 手机验证挂件检查
                Intent i = new Intent(PutOnSaleActivity.this, VerifyMobile.class);
                // The phone verification screen receives the masked number and the details of this
                // sale; its RESULT_OK reply is handled in onActivityResult.
                i.putExtra("mobile", rst.optString("mobile"));
                i.putExtra("product", product.getIdentifier());
                i.putExtra("serverid", equipParam.serverid);
                i.putExtra("equipid", equipInfo.get("equipid"));
                i.putExtra("price", price);
                PutOnSaleActivity.this.startActivityForResult(i, REQUEST_CODE_VERIFY_MOBILE);
            } else {
                // Any other rejection uses the base handler's default invalid-result handling.
                super.onInvalidResult(rst);
            }
        }
    }
}
