/*
 * Handles the second step of adding a card. It shows the bank and card type and collects the ID
 * number and mobile, plus the CVV2 and expiry for credit cards, into an args Bundle. Without
 * apply_pay_args it applies to bind the card and opens SMS verification. With them it merges the
 * pay args and applies to pay, then opens pay verification, or on exceed_pay_limit offers epay
 * instead. A RESULT_OK from any of those three screens finishes this one with RESULT_OK. The card
 * type picker's result replaces the type and refreshes the view.
 */
package com.netease.cbg;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.cbg.common.CommonActivityBase;
import com.netease.cbg.common.WalletHelper;
import com.netease.cbg.common.YearMonthPicker;
import com.netease.cbg.network.CbgAsyncHttpResponseHandler;
import com.netease.cbg.util.ViewUtils;
import com.netease.cbg.widget.CbgConfirmDialog;
import com.netease.cbg.activities.EpayActivity;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletAddCardStep2Activity extends CommonActivityBase {

    // views
    private TextView cardInfoText;
    private TextView nameText;
    private EditText certNoEdit;
    private EditText mobileEdit;
    private TextView validDateText;
    private EditText cvv2Edit;
    private Button submitButton;

    private View creditContainer;

    // data
    private String cardHolderName;
    private String cardNo;
    /**
     * Null until the user picks a month in the picker; it is checked only for credit cards.
     */
    private ValidDate validDate;
    /**
     * Parsed from the card_info extra; while null the card text acts as a type picker trigger, and
     * onActivityResult replaces it with the picked type.
     */
    private WalletHelper.CardTypeInfo cardTypeInfo;

    private Bundle applyPayArgs;
    /**
     * Four distinct request codes let onActivityResult tell the verify-sign, verify-pay, card-type
     * and epay screens apart.
     */
    private static int requestVerifySignCode = 1;
    private static int requestPayVerifyCode = 2;
    private static int requestCardTypeCode = 3;
    private static int requestEpayCode = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_add_card_step2);
        applyPayArgs = getIntent().getBundleExtra("apply_pay_args");
        cardNo = getIntent().getStringExtra("card_no");
        cardHolderName = getIntent().getStringExtra("card_holder_name");
        cardTypeInfo = WalletHelper.CardTypeInfo.parseJSON(getIntent().getStringExtra("card_info"));

        setupToolbar();
        setTitle(getTitleText());

        cardInfoText = (TextView) findViewById(R.id.txt_card_info);
        nameText = (TextView) findViewById(R.id.txt_name);
        certNoEdit = (EditText) findViewById(R.id.edit_txt_cert_no);
        mobileEdit = (EditText) findViewById(R.id.edit_txt_mobile);
        validDateText = (TextView) findViewById(R.id.txt_valid_date);
        cvv2Edit = (EditText) findViewById(R.id.edit_txt_cvv2);
        submitButton = (Button) findViewById(R.id.btn_apply_add_card);
        creditContainer = findViewById(R.id.layout_credit_con);

        // The picker listener is attached only when no type came in. It stays attached after a
        // pick, so the user can change the type again.
        if (cardTypeInfo == null) {
            cardInfoText.setOnClickListener(cardTypeClickListener);
        }
        updateCardView();
        nameText.setText(cardHolderName);
        validDateText.setOnClickListener(validDateClickListener);
        submitButton.setOnClickListener(submitClickListener);
    }

    private String getTitleText() {
        return applyPayArgs == null ? "添加银行卡" : "添加新卡支付";
    }

    /**
     * The credit fields show only for the "credit" type; any other or unknown type hides them. The
     * card text is set only when a type is known, otherwise it keeps the layout default.
     */
    private void updateCardView() {
        if (cardTypeInfo != null && "credit".equals(cardTypeInfo.cardType)) {
            creditContainer.setVisibility(View.VISIBLE);
        } else {
            creditContainer.setVisibility(View.GONE);
        }
        if (cardTypeInfo != null) {
            cardInfoText.setText(getCardDisplayName());
        }
    }

    private String getCardDisplayName() {
        return cardTypeInfo.bankName + " " + cardTypeInfo.cardTypeName;
    }

    private View.OnClickListener validDateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            new YearMonthPicker(WalletAddCardStep2Activity.this, "选择信用卡有效期", new YearMonthPicker.OnYearMonthSetListener() {
                @Override
                public void onSet(int year, int month) {
                    // For example, year 2027 and month 5 display as "05/27".
                    validDate = new ValidDate(year, month);
                    validDateText.setText(validDate.formatDisplay());
                }
            }).show();
        }
    };

    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // buildApplyArgs shows a toast and returns null on the first failed check, so no
            // request is sent.
            Bundle args = buildApplyArgs();
            if (args != null) {
                if (applyPayArgs == null) {
                    requestSignCard(args);
                } else {
                    requestPay(args);
                }
            }
        }
    };

    private View.OnClickListener cardTypeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(WalletAddCardStep2Activity.this, WalletCardTypeActivity.class);
            startActivityForResult(intent, requestCardTypeCode);
        }
    };

    /**
     * Checks run in order: card type, ID number, mobile, then for credit cards CVV2 and expiry.
     * Emptiness is tested on trimmed text, but the stored values are untrimmed. For non-credit
     * cards, validDate and cvv2 are left out even if entered.
     */
    private Bundle buildApplyArgs() {
        Bundle args = null;
        if (cardTypeInfo == null) {
            ViewUtils.showToast(this, "请选择卡类型");
            return null;
        }
        if (certNoEdit.getText().toString().trim().isEmpty()) {
            ViewUtils.showToast(this, "身份证号不能为空");
        } else if (mobileEdit.getText().toString().trim().isEmpty()) {
            ViewUtils.showToast(this, "手机号不能为空");
        } else {
            args = new Bundle();
            args.putString("bankId", cardTypeInfo.bankId);
            args.putString("card_type", cardTypeInfo.cardType);
            args.putString("cardAccountName", cardHolderName);
            args.putString("cardNo", cardNo);
            args.putString("certNo", certNoEdit.getText().toString());
            args.putString("mobilePhone", mobileEdit.getText().toString());

            if ("credit".equals(cardTypeInfo.cardType)) {
                if (cvv2Edit.getText().toString().trim().isEmpty()) {
                    ViewUtils.showToast(this, "信用卡安全码不能为空");
                    return null;
                }
                if (validDate == null) {
                    ViewUtils.showToast(this, "信用卡有效期不能为空");
                    return null;
                }
                args.putString("validDate", validDate.toYearMonthString());
                args.putString("cvv2", cvv2Edit.getText().toString());
            }
        }
        return args;
    }

    /**
     * The args go to the verify screen as card_args, so it can resend the SMS with the same bind
     * parameters. sign_data is turned into the verify_sign_args Bundle.
     */
    private void requestSignCard(final Bundle args) {
        WalletHelper.applySignCard(args, new CbgAsyncHttpResponseHandler(this, "处理中...") {
            @Override
            public void onSuccess(JSONObject result) {
                Bundle verifyArgs;
                try {
                    verifyArgs = WalletHelper.parseVerifySignArgs(result.getJSONObject("sign_data"));
                } catch (JSONException e) {
                    ViewUtils.showToast(WalletAddCardStep2Activity.this, "申请邦卡错误");
                    return;
                }
                Intent intent = new Intent(WalletAddCardStep2Activity.this, WalletAddCardVerifyActivity.class);
                intent.putExtra("card_args", args);
                intent.putExtra("verify_sign_args", verifyArgs);
                WalletAddCardStep2Activity.this.startActivityForResult(intent, requestVerifySignCode);
            }
        });
    }

    private void requestPay(final Bundle args) {
        final Bundle payArgs = new Bundle();
        // The pay args are added first and the card args second, so a key present in both takes
        // the card value.
        payArgs.putAll(applyPayArgs);
        payArgs.putAll(args);

        WalletHelper.applyPay(payArgs, new CbgAsyncHttpResponseHandler(this, "处理中...") {
            @Override
            public void onSuccess(JSONObject result) {
                Bundle verifyArgs;
                try {
                    verifyArgs = WalletHelper.parseVerifyPayArgs(result.getJSONObject("pay_data"));
                } catch (JSONException e) {
                    ViewUtils.showToast(WalletAddCardStep2Activity.this, "toverfy pay error");
                    return;
                }
                Intent intent = new Intent(WalletAddCardStep2Activity.this, WalletPayVerifyActivity.class);
                intent.putExtra("verify_pay_args", verifyArgs);
                intent.putExtra("apply_pay_args", payArgs);
                intent.putExtra("epay_url", WalletAddCardStep2Activity.this.getIntent().getStringExtra("epay_url"));
                WalletAddCardStep2Activity.this.startActivityForResult(intent, requestPayVerifyCode);
            }

            @Override
            public void onInvalidResult(JSONObject result) {
                // Only exceed_pay_limit is intercepted to offer epay; every other invalid result
                // goes to the base handler.
                if ("exceed_pay_limit".equals(result.optString("error_type"))) {
                    showExceedPayLimitDialog(result.optString("msg"));
                } else {
                    super.onInvalidResult(result);
                }
            }
        });
    }

    /**
     * The left button just dismisses. The right button opens epay with this screen's epay_url
     * under requestEpayCode, so its success also finishes this screen.
     */
    private void showExceedPayLimitDialog(String msg) {
        CbgConfirmDialog dialog = new CbgConfirmDialog(this, "提示",
                msg + "\n点击确定尝试用“网易支付”进行支付", "取消", "确定");
        dialog.setClickListener(new CbgConfirmDialog.CbgConfirmDialogClickListener() {
            @Override
            public void onLeftButtonClick() {
                // do nothing
            }

            @Override
            public void onRightButtonClick() {
                Intent intent = new Intent(WalletAddCardStep2Activity.this, EpayActivity.class);
                intent.putExtra("epay_url", WalletAddCardStep2Activity.this.getIntent().getStringExtra("epay_url"));
                WalletAddCardStep2Activity.this.startActivityForResult(intent, requestEpayCode);
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Success from verify-sign, verify-pay or epay ends this step with RESULT_OK. The type
        // picker instead returns card_type_info, which is re-parsed and shown.
        if (requestCode == requestVerifySignCode || requestCode == requestPayVerifyCode
                || requestCode == requestEpayCode) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        } else if (requestCode == requestCardTypeCode) {
            if (resultCode == RESULT_OK) {
                cardTypeInfo = WalletHelper.CardTypeInfo.parseJSON(data.getStringExtra("card_type_info"));
                updateCardView();
            }
        }
    }

    // credit card expiry date
    class ValidDate {
        /**
         * Full year as delivered by the picker; the formatters below cut or keep it.
         */
        private int year;
        private int month;

        public ValidDate(int year, int month) {
            this.year = year;
            this.month = month;
        }

        /**
         * Two-digit month, then the last two digits of the year, e.g. 2027 and 5 give "05/27".
         */
        private String formatDisplay() {
            return String.format(Locale.US, "%02d/%02d", month, year % 100);
        }

        private String toYearMonthString() {
            // Full year followed by a two-digit month, e.g. 2027 and 5 give "202705", which is
            // sent as validDate.
            return String.format(Locale.US, "%s%02d", year, month);
        }
    }
}
