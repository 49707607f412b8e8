/*
 * Second step of adding a bank card. It collects the ID number and mobile number, plus the CVV2
 * and expiry for credit cards, then either applies to bind the card or, when pay arguments arrived
 * in the intent, applies to pay with the new card. collectApplyArgs validates the form and builds
 * the request bundle, and applyClickListener routes it to requestSignCard or requestPay. Each
 * success opens a verification screen for a result. An OK result from that screen or from the
 * fallback payment page finishes this one with OK. Most methods first consult the static thunder
 * hook and, when ThunderUtil.canDrop agrees, hand the call to ThunderUtil instead of running their
 * body.
 */
package com.netease.cbg.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.cbg.R;
import com.netease.cbg.common.WalletHelper;
import com.netease.cbg.common.YearMonthPicker;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.network.CbgAsyncHttpResponseHandler;
import com.netease.cbgbase.utils.DialogUtil;
import com.netease.cbgbase.utils.ToastUtils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletAddCardStep2Activity extends NewActivityBase {
    /**
     * Static hook tested at the top of most methods here. While it is null, every such method runs
     * its own body; getTitleText never consults it.
     */
    public static Thunder thunder;
    /**
     * Null until the intent carries a parseable card_info or the type chooser returns one. A null
     * value blocks submission in collectApplyArgs and keeps the credit-card section hidden.
     */
    private WalletHelper.CardTypeInfo cardTypeInfo;
    /**
     * Pay arguments from the intent. When present, they switch the screen from plain card binding
     * to paying with the new card, changing both the title and the request sent.
     */
    private Bundle payArgs;
    private String cardNo;
    private String cardHolderName;

    private TextView cardInfoText;
    private TextView nameText;
    private EditText certNoEdit;
    private EditText mobileEdit;
    private TextView validDateText;
    private EditText cvv2Edit;
    private Button applyButton;

    private View creditContainer;

    /**
     * Expiry chosen in the picker. It stays null until the user confirms a date, and
     * collectApplyArgs rejects a credit card while it is null.
     */
    private Cvv2Month validMonth;

    /**
     * Request codes for startActivityForResult. The four values are distinct so onActivityResult
     * can tell apart the verify, pay-verify, card-type and epay screens.
     */
    private static int requestCardVerify = 1;
    private static int requestPayVerify = 2;
    private static int requestCardType = 3;
    private static int requestEpay = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // When the hook is installed and claims this call, ThunderUtil runs it with the same
        // argument, and the setup below is skipped entirely.
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[]{savedInstanceState}, new Class[]{Bundle.class}, this, thunder, false, 743)) {
                ThunderUtil.dropVoid(new Object[]{savedInstanceState}, new Class[]{Bundle.class}, this, thunder, false, 743);
                return;
            }
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_add_card_step2);

        // All four extras may be absent. A missing or unparseable card_info leaves cardTypeInfo
        // null, so the user must pick a type before submitting.
        payArgs = getIntent().getBundleExtra("apply_pay_args");
        cardNo = getIntent().getStringExtra("card_no");
        cardHolderName = getIntent().getStringExtra("card_holder_name");
        String cardInfoString = getIntent().getStringExtra("card_info");
        cardTypeInfo = WalletHelper.CardTypeInfo.parseJSON(cardInfoString);

        setupToolbar();
        setTitle(getTitleText());

        cardInfoText = (TextView) findViewById(R.id.txt_card_info);
        nameText = (TextView) findViewById(R.id.txt_name);
        certNoEdit = (EditText) findViewById(R.id.edit_txt_cert_no);
        mobileEdit = (EditText) findViewById(R.id.edit_txt_mobile);
        validDateText = (TextView) findViewById(R.id.txt_valid_date);
        cvv2Edit = (EditText) findViewById(R.id.edit_txt_cvv2);
        applyButton = (Button) findViewById(R.id.btn_apply_add_card);
        creditContainer = findViewById(R.id.layout_credit_con);

        // The card info line is tappable only when no type came in; a type passed in is fixed for
        // this screen.
        if (cardTypeInfo == null) {
            cardInfoText.setOnClickListener(cardTypeClickListener);
        }
        // Runs before any chooser result exists. With a null type it just hides the credit section
        // and leaves the card info text as it is.
        refreshCardInfo();
        nameText.setText(cardHolderName);

        validDateText.setOnClickListener(pickValidDateListener);
        applyButton.setOnClickListener(applyClickListener);
    }

    private String getTitleText() {
        return payArgs == null ? "添加银行卡" : "添加新卡支付";
    }

    private void refreshCardInfo() {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[]{}, null, this, thunder, false, 744)) {
                ThunderUtil.dropVoid(new Object[]{}, null, this, thunder, false, 744);
                return;
            }
        }
        // Only the exact type string "credit" shows the CVV2 and expiry fields. Any other type, or
        // no type at all, hides them, and collectApplyArgs then never reads those fields.
        if (cardTypeInfo != null && "credit".equals(cardTypeInfo.cardType)) {
            creditContainer.setVisibility(View.VISIBLE);
        } else {
            creditContainer.setVisibility(View.GONE);
        }
        // Without a known type the text is left unchanged, since getCardInfoText dereferences
        // cardTypeInfo.
        if (cardTypeInfo != null) {
            cardInfoText.setText(getCardInfoText());
        }
    }

    private String getCardInfoText() {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[]{}, null, this, thunder, false, 745)) {
                return (String) ThunderUtil.drop(new Object[]{}, null, this, thunder, false, 745);
            }
        }
        // Bank name and type name joined by a single space. It is only called after
        // refreshCardInfo has checked that cardTypeInfo is non-null.
        return cardTypeInfo.bankName + " " + cardTypeInfo.cardTypeName;
    }

    private View.OnClickListener applyClickListener = new View.OnClickListener() {
        public static Thunder thunder;
        @Override
        public void onClick(View v) {
            if (thunder != null) {
                if (ThunderUtil.canDrop(new Object[]{v}, new Class[]{View.class}, this, thunder, false, 739)) {
                    ThunderUtil.dropVoid(new Object[]{v}, new Class[]{View.class}, this, thunder, false, 739);
                    return;
                }
            }
            // Null means collectApplyArgs has already shown a toast for the first missing field,
            // so the click ends here without a request.
            Bundle args = collectApplyArgs();
            if (args == null) {
                return;
            }
            // Without pay arguments the card is only bound. With them, the form data is merged
            // into a payment request instead.
            if (payArgs == null) {
                requestSignCard(args);
            } else {
                requestPay(args);
            }
        }
    };

    /**
     * Checks the form in a fixed order: card type, ID number, mobile number, then for credit cards
     * the CVV2 and expiry. It shows a toast and returns null at the first gap, so the user sees
     * one message per tap. The blank checks use trimmed text, but the stored values are the raw
     * input.
     */
    private Bundle collectApplyArgs() {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[]{}, null, this, thunder, false, 746)) {
                return (Bundle) ThunderUtil.drop(new Object[]{}, null, this, thunder, false, 746);
            }
        }
        if (cardTypeInfo == null) {
            ToastUtils.show(this, "请选择卡类型");
            return null;
        }
        if (certNoEdit.getText().toString().trim().isEmpty()) {
            ToastUtils.show(this, "身份证号不能为空");
            return null;
        }
        if (mobileEdit.getText().toString().trim().isEmpty()) {
            ToastUtils.show(this, "手机号不能为空");
            return null;
        }
        Bundle bundle = new Bundle();
        // These keys become request parameters for both the bind and pay calls. The same bundle is
        // later reused by the verify screen to resend the SMS code.
        bundle.putString("bankId", cardTypeInfo.bankId);
        bundle.putString("card_type", cardTypeInfo.cardType);
        bundle.putString("cardAccountName", cardHolderName);
        bundle.putString("cardNo", cardNo);
        bundle.putString("certNo", certNoEdit.getText().toString());
        bundle.putString("mobilePhone", mobileEdit.getText().toString());
        // Credit-card fields are checked only after the common fields have been put, but on
        // failure the partly filled bundle is discarded with the null return.
        if ("credit".equals(cardTypeInfo.cardType)) {
            if (cvv2Edit.getText().toString().trim().isEmpty()) {
                ToastUtils.show(this, "信用卡安全码不能为空");
                return null;
            }
            if (validMonth == null) {
                ToastUtils.show(this, "信用卡有效期不能为空");
                return null;
            }
            // Example: picking year 2027 and month 3 sends validDate as 202703.
            bundle.putString("validDate", validMonth.getValidDate());
            bundle.putString("cvv2", cvv2Edit.getText().toString());
        }
        return bundle;
    }

    /**
     * Sends the card bundle to the bind API. On success it parses sign_data from the response into
     * verification arguments and opens the verify screen with both bundles. The original args
     * travel along so that screen can resend the SMS code using the same card data.
     */
    private void requestSignCard(final Bundle args) {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[]{args}, new Class[]{Bundle.class}, this, thunder, false, 747)) {
                ThunderUtil.dropVoid(new Object[]{args}, new Class[]{Bundle.class}, this, thunder, false, 747);
                return;
            }
        }
        WalletHelper.applySignCard(args, new CbgAsyncHttpResponseHandler(this, "处理中...") {
            public static Thunder thunder;

            @Override
            public void onSuccess(JSONObject result) {
                if (thunder != null) {
                    if (ThunderUtil.canDrop(new Object[]{result}, new Class[]{JSONObject.class}, this, thunder, false, 733)) {
                        ThunderUtil.dropVoid(new Object[]{result}, new Class[]{JSONObject.class}, this, thunder, false, 733);
                        return;
                    }
                }
                Bundle verifyArgs = null;
                // A missing or malformed sign_data object throws JSONException. The user then gets
                // a toast and stays on this screen with the form intact.
                try {
                    verifyArgs = WalletHelper.parseVerifySignArgs(result.getJSONObject("sign_data"));
                } catch (JSONException e) {
                    ToastUtils.show(WalletAddCardStep2Activity.this, "申请邦卡错误");
                    return;
                }

                Intent intent = new Intent(WalletAddCardStep2Activity.this, WalletAddCardVerifyActivity.class);
                intent.putExtra("card_args", args);
                intent.putExtra("verify_sign_args", verifyArgs);
                // The result returns under requestCardVerify, and an OK there finishes this
                // activity with OK as well.
                startActivityForResult(intent, requestCardVerify);
            }
        });
    }

    private void requestPay(Bundle args) {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[]{args}, new Class[]{Bundle.class}, this, thunder, false, 748)) {
                ThunderUtil.dropVoid(new Object[]{args}, new Class[]{Bundle.class}, this, thunder, false, 748);
                return;
            }
        }
        // Pay arguments are copied first and the form fields second, so a key present in both
        // takes the form's value.
        Bundle payBundle = new Bundle();
        payBundle.putAll(payArgs);
        payBundle.putAll(args);
        // payBundle is captured by the handler and forwarded on success, so the pay-verify screen
        // receives the full merged request.
        WalletHelper.applyPay(payBundle, new CbgAsyncHttpResponseHandler(this, "处理中...") {
            public static Thunder thunder;

            @Override
            public void onSuccess(JSONObject result) {
                if (thunder != null) {
                    if (ThunderUtil.canDrop(new Object[]{result}, new Class[]{JSONObject.class}, this, thunder, false, 734)) {
                        ThunderUtil.dropVoid(new Object[]{result}, new Class[]{JSONObject.class}, this, thunder, false, 734);
                        return;
                    }
                }
                Bundle verifyBundle = null;
                try {
                    verifyBundle = WalletHelper.parseVerifyPayArgs(result.getJSONObject("pay_data"));
                } catch (JSONException e) {
                    ToastUtils.show(WalletAddCardStep2Activity.this, "toverfy pay error");
                    return;
                }
                Intent intent = new Intent(WalletAddCardStep2Activity.this, WalletPayVerifyActivity.class);
                intent.putExtra("verify_pay_args", verifyBundle);
                intent.putExtra("apply_pay_args", payBundle);
                // epay_url is passed through unchanged from this screen's own intent. It may be
                // null if the caller did not supply it.
                intent.putExtra("epay_url", getIntent().getStringExtra("epay_url"));
                startActivityForResult(intent, requestPayVerify);
            }

            @Override
            public void onInvalidResult(JSONObject result) {
                if (thunder != null) {
                    if (ThunderUtil.canDrop(new Object[]{result}, new Class[]{JSONObject.class}, this, thunder, false, 735)) {
                        ThunderUtil.dropVoid(new Object[]{result}, new Class[]{JSONObject.class}, this, thunder, false, 735);
                        return;
                    }
                }
                // Only error_type exceed_pay_limit is intercepted; it offers the alternative
                // payment page. Any other invalid result falls through to the handler's default
                // handling.
                if ("exceed_pay_limit".equals(result.optString("error_type"))) {
                    showExceedLimitDialog(result.optString("msg"));
                } else {
                    super.onInvalidResult(result);
                }
            }
        });
    }

    private void showExceedLimitDialog(String msg) {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[]{msg}, new Class[]{String.class}, this, thunder, false, 749)) {
                ThunderUtil.dropVoid(new Object[]{msg}, new Class[]{String.class}, this, thunder, false, 749);
                return;
            }
        }
        // The server's message is shown above a fixed prompt. Confirming opens EpayActivity with
        // the same epay_url this screen received, and its OK result closes this screen through
        // onActivityResult.
        DialogUtil.confirm(getContext(), msg + "\n"
                + "点击确定尝试用“网易支付”进行支付", new DialogInterface.OnClickListener() {
            public static Thunder thunder;

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (thunder != null) {
                    if (ThunderUtil.canDrop(new Object[]{dialog, new Integer(which)}, new Class[]{DialogInterface.class, Integer.TYPE}, this, thunder, false, 736)) {
                        ThunderUtil.dropVoid(new Object[]{dialog, new Integer(which)}, new Class[]{DialogInterface.class, Integer.TYPE}, this, thunder, false, 736);
                        return;
                    }
                }
                Intent intent = new Intent(WalletAddCardStep2Activity.this, EpayActivity.class);
                intent.putExtra("epay_url", getIntent().getStringExtra("epay_url"));
                startActivityForResult(intent, requestEpay);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[]{new Integer(requestCode), new Integer(resultCode), data}, new Class[]{Integer.TYPE, Integer.TYPE, Intent.class}, this, thunder, false, 750)) {
                ThunderUtil.dropVoid(new Object[]{new Integer(requestCode), new Integer(resultCode), data}, new Class[]{Integer.TYPE, Integer.TYPE, Intent.class}, this, thunder, false, 750);
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
        // All three follow-up screens signal completion with RESULT_OK. This screen then passes OK
        // to its own caller and closes. Any other result code leaves the user here to retry.
        if (requestCode == requestCardVerify || requestCode == requestPayVerify || requestCode == requestEpay) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        } else if (requestCode == requestCardType && resultCode == RESULT_OK) {
            String typeInfo = data.getStringExtra("card_type_info");
            cardTypeInfo = WalletHelper.CardTypeInfo.parseJSON(typeInfo);
            // Refreshing re-evaluates the credit section, so switching to a credit type reveals
            // the CVV2 and expiry fields.
            refreshCardInfo();
        }
    }

    private View.OnClickListener pickValidDateListener = new View.OnClickListener() {
        public static Thunder thunder;
        @Override
        public void onClick(View v) {
            if (thunder != null) {
                if (ThunderUtil.canDrop(new Object[]{v}, new Class[]{View.class}, this, thunder, false, 738)) {
                    ThunderUtil.dropVoid(new Object[]{v}, new Class[]{View.class}, this, thunder, false, 738);
                    return;
                }
            }
            // Each confirmed pick replaces validMonth and redraws the date text from it, so the
            // display and the value sent always come from the same object.
            new YearMonthPicker(WalletAddCardStep2Activity.this, "选择信用卡有效期", new YearMonthPicker.OnYearMonthSetListener() {
                public static Thunder thunder;

                @Override
                public void onSet(int year, int month) {
                    if (thunder != null) {
                        if (ThunderUtil.canDrop(new Object[]{new Integer(year), new Integer(month)}, new Class[]{Integer.TYPE, Integer.TYPE}, this, thunder, false, 737)) {
                            ThunderUtil.dropVoid(new Object[]{new Integer(year), new Integer(month)}, new Class[]{Integer.TYPE, Integer.TYPE}, this, thunder, false, 737);
                            return;
                        }
                    }
                    validMonth = new Cvv2Month(year, month);
                    validDateText.setText(validMonth.getDisplayText());
                }
            }).show();
        }
    };

    /**
     * Holds the picked expiry year and month exactly as the picker delivered them, and formats
     * them two ways: a short form for the screen and a full form for the request.
     */
    public class Cvv2Month {
        public static Thunder thunder;
        private int year;
        private int month;

        public Cvv2Month(int year, int month) {
            this.year = year;
            this.month = month;
        }

        // Shown as MM/YY
        private String getDisplayText() {
            if (thunder != null) {
                if (ThunderUtil.canDrop(new Object[]{}, null, this, thunder, false, 741)) {
                    return (String) ThunderUtil.drop(new Object[]{}, null, this, thunder, false, 741);
                }
            }
            // Example: year 2027 and month 3 give 03/27. The expression year % 100 keeps the last
            // two digits, and padding makes 2005 show as 05.
            return String.format(Locale.US,
                    "%02d/%02d",
                    month,
                    year % 100);
        }

        // Sent as YYYYMM
        private String getValidDate() {
            if (thunder != null) {
                if (ThunderUtil.canDrop(new Object[]{}, null, this, thunder, false, 742)) {
                    return (String) ThunderUtil.drop(new Object[]{}, null, this, thunder, false, 742);
                }
            }
            // Full year followed by a zero-padded month, so 2027 and 3 give 202703. The year goes
            // through %s and is printed at its natural width without padding.
            return String.format(Locale.US,
                    "%s%02d",
                    year,
                    month);
        }
    }

    /**
     * Attached only when no card type came in the intent. The chosen type comes back through
     * onActivityResult under requestCardType.
     */
    private View.OnClickListener cardTypeClickListener = new View.OnClickListener() {
        public static Thunder thunder;
        @Override
        public void onClick(View v) {
            if (thunder != null) {
                if (ThunderUtil.canDrop(new Object[]{v}, new Class[]{View.class}, this, thunder, false, 740)) {
                    ThunderUtil.dropVoid(new Object[]{v}, new Class[]{View.class}, this, thunder, false, 740);
                    return;
                }
            }
            Intent intent = new Intent(WalletAddCardStep2Activity.this, WalletCardTypeActivity.class);
            startActivityForResult(intent, requestCardType);
        }
    };
}
