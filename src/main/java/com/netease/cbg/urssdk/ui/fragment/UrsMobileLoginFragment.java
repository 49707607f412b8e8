/*
 * Runs the phone-number login screen, which works in one of two modes: password or SMS code.
 * Callers can set the phone number, the mode and the has-password flag before the view exists;
 * onViewCreated then applies the stored values to the widgets. Either mode submits through the
 * login button to the URSdk API. In both login calls, success fills accountInfo, reports it
 * through mUrSdkHelper and finishes the login page. Errors are matched against ErrorInfo groups to
 * choose the message and whether it shows as a toast. In SMS mode, entering the mode or tapping
 * the resend text requests a code, and a main-thread handler then counts down 60 seconds before
 * resending is allowed again.
 */
package com.netease.cbg.urssdk.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.cbg.urssdk.R;
import com.netease.cbg.urssdk.URSdkHelper;
import com.netease.cbg.urssdk.model.ErrorInfo;
import com.netease.cbg.urssdk.model.UrsAccountInfo;
import com.netease.cbg.urssdk.ui.CustomDialog;
import com.netease.cbg.urssdk.ui.widget.SimpleTextWatcher;
import com.netease.loginapi.NEConfig;
import com.netease.loginapi.URSdk;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.loginapi.expose.vo.LoginOptions;
import com.netease.loginapi.expose.vo.SmsUnlockCode;

import util.ToastUtils;
import util.Util;

public class UrsMobileLoginFragment extends UrsBaseFragment implements View.OnClickListener {
    public static final int MOBILE_LOGIN_TYPE_PWD = 1;
    public static final int MOBILE_LOGIN_TYPE_SMS = 2;
    /**
     * Starts as password mode; setLoginType changes it, and onClick reads it to pick which login
     * call the login button makes.
     */
    private int loginType = MOBILE_LOGIN_TYPE_PWD;
    /**
     * Set once onViewCreated runs; until then setPhoneNum and setLoginType only store values,
     * because the widget fields are still null.
     */
    private boolean viewReady;
    private View agreementLayout;
    private String phoneNum;
    private TextView phoneTip;

    private TextView smsRequestText;
    private View pwdLoginButton;
    private View pwdLoginErrorButton;
    private EditText passwordInput;
    private ImageView agreementCheckbox;
    private Button loginButton;
    private View deletePwdButton;
    private Dialog loginErrorDialog;

    /**
     * Counts down the resend label, repainting every 500 ms. It computes whole seconds since
     * smsSendTime: a code sent 10.4 s ago gives delta 10 and shows 50s. Once delta reaches 60, or
     * goes negative if the clock moves back, the label resets and the chain of messages stops.
     * Because setLoginType sets smsSendTime to 0, the next tick sees a huge delta and re-enables
     * the label.
     */
    private Handler countdownHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    int delta = (int) ((System.currentTimeMillis() - smsSendTime) / 1000);
                    if (delta < 0 || delta >= 60) {
                        smsRequestText.setText(Html.fromHtml("<font color=\"#C6252D\">重新获取</font>"));
                        smsRequestText.setEnabled(true);
                    } else {
                        smsRequestText.setText(Html.fromHtml(String.format("<font color=\"#C6252D\">%ss</font>后重新获取", 60 - delta)));
                        // Each tick schedules the next one, so only one message with what 1 should
                        // be pending at a time; startSmsCountdown clears any pending one before
                        // restarting.
                        countdownHandler.sendEmptyMessageDelayed(1, 500);
                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Created with the mobile account type; setPhoneNum fills its account, and a successful login
     * passes the result object to update().
     */
    private UrsAccountInfo accountInfo = new UrsAccountInfo(LoginOptions.AccountType.MOBILE);
    /**
     * Read only when switching to SMS mode, where it decides whether the switch-back-to-password
     * button is shown.
     */
    private boolean hasSetPwd;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.urs_fragment_mobile_login, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewReady = true;
        mToolbarHelper.setTitle("网易手机帐号登录");
        agreementLayout = findViewById(R.id.layout_agreement);
        deletePwdButton = findViewById(R.id.iv_delete_pwd);
        passwordInput = (EditText) findViewById(R.id.et_pwd);
        phoneTip = (TextView) findViewById(R.id.tv_phone);
        pwdLoginButton = findViewById(R.id.btn_pwd_login);
        pwdLoginErrorButton = findViewById(R.id.btn_pwd_login_error);
        smsRequestText = (TextView) findViewById(R.id.tv_request_sms);
        agreementCheckbox = (ImageView) findViewById(R.id.iv_checkbox);
        smsRequestText.setText(Html.fromHtml("<font color=\"#C6252D\">重新获取</font>"));
        loginButton = (Button) findViewById(R.id.btn_login);
        loginButton.setOnClickListener(this);
        findViewById(R.id.tv_tips1).setOnClickListener(this);
        findViewById(R.id.tv_tips2).setOnClickListener(this);
        findViewById(R.id.btn_pwd_login).setOnClickListener(this);
        findViewById(R.id.btn_pwd_login_error).setOnClickListener(this);
        smsRequestText.setOnClickListener(this);
        // Applies a phone number that was set before the view existed.
        if (!TextUtils.isEmpty(phoneNum)) {
            setPhoneNum(phoneNum);
        }
        // Re-runs the mode setup now that the widgets exist. In SMS mode this also sends a code
        // request right away.
        setLoginType(loginType);
        passwordInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                refreshLoginState();
            }
        });
        refreshLoginState();
        deletePwdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordInput.setText("");
            }
        });
        // The agreement starts ticked. It only affects the login button in SMS mode, because
        // password mode hides the agreement layout.
        agreementCheckbox.setSelected(true);
        agreementLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toast appears only when the user is unticking; ticking shows nothing.
                if (agreementCheckbox.isSelected()) {
                    ToastUtils.show(getContext(), "请阅读并勾选服务条款和隐私政策");
                }
                agreementCheckbox.setSelected(!agreementCheckbox.isSelected());
                refreshLoginState();
            }
        });
    }

    /**
     * The clear button shows only when there is input. Login needs non-empty input plus either a
     * ticked agreement or a hidden agreement layout, so password mode never depends on the
     * checkbox.
     */
    private void refreshLoginState() {
        deletePwdButton.setVisibility(TextUtils.isEmpty(passwordInput.getText()) ? View.GONE : View.VISIBLE);
        loginButton.setEnabled(!TextUtils.isEmpty(passwordInput.getText()) && (agreementCheckbox.isSelected() || agreementLayout.getVisibility() == View.GONE));
    }

    /**
     * Stores the number for the later API calls and for accountInfo; the label is updated only
     * once the view exists.
     */
    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
        accountInfo.account = phoneNum;
        if (viewReady) {
            phoneTip.setText(String.format("即将登录手机号+86 %s", phoneNum));
        }
    }

    /**
     * Always resets the countdown baseline, and, once the view exists, clears the input, which
     * also refreshes the buttons through the text watcher. The early refreshLoginState runs before
     * the agreement layout's visibility changes, but with empty input the button is disabled
     * either way. Any type other than 1 or 2 throws, but only after the view exists.
     */
    public void setLoginType(int loginType) {
        this.loginType = loginType;
        smsSendTime = 0;
        if (viewReady) {
            passwordInput.setText("");
            refreshLoginState();
            if (loginType == MOBILE_LOGIN_TYPE_PWD) {
                passwordInput.setHint("请输入密码");
                pwdLoginButton.setVisibility(View.GONE);
                smsRequestText.setVisibility(View.GONE);
                pwdLoginErrorButton.setVisibility(View.VISIBLE);
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                agreementLayout.setVisibility(View.GONE);
            } else if (loginType == MOBILE_LOGIN_TYPE_SMS) {
                passwordInput.setHint("请输入验证码");
                pwdLoginErrorButton.setVisibility(View.GONE);
                // The switch back to password mode is offered only when hasSetPwd was set earlier
                // through setHasSetPwd.
                pwdLoginButton.setVisibility(hasSetPwd ? View.VISIBLE : View.GONE);
                smsRequestText.setVisibility(View.VISIBLE);
                agreementLayout.setVisibility(View.VISIBLE);
                passwordInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                // Entering SMS mode sends a code request right away, so a code goes out every time
                // this mode is selected.
                requestSmsCode();
            } else {
                throw new IllegalArgumentException("登录类型错误");
            }
        }
    }

    /**
     * Shows loading and asks the SDK to send a code to phoneNum. Success shows a confirmation
     * dialog and starts the 60 s countdown. Failure leaves the resend label as it was, so the user
     * can retry at once.
     */
    private void requestSmsCode() {
        showLoading();
        URSAPICallback callback = new URSAPICallback() {
            @Override
            public void onSuccess(URSAPI api, Object resultObject, Object userObject) {
                hideLoading();
                CustomDialog.alert(getContext(), "手机验证码已发送，请注意查收", null);
                startSmsCountdown();
            }

            @Override
            public void onError(URSAPI api, int id, int errorCode, Object errInfo, Object userObject) {
                Log.d("suntest", "onError" + id + ":" + errorCode);
                hideLoading();
                String errorDesc;
                boolean showByToast = false;
                // For this error, errInfo is cast to SmsUnlockCode, and its unlock code and number
                // fill the message telling the user to text the code themselves.
                if (ErrorInfo.ERR_MOBILE_SMS_SEND_411.match(errorCode)) {
                    SmsUnlockCode code = (SmsUnlockCode) errInfo;
                    errorDesc = String.format("免费验证码短信已用完，请编辑短信%s发送到%s获取验证码，短信费用由运营商收取",
                            code.getUnlockCode(), code.getNumber());
                } else if (ErrorInfo.ERR_MOBILE_SMS_SEND_MATCHER.match(errorCode)) {
                    ErrorInfo errorInfo = ErrorInfo.ERR_MOBILE_SMS_SEND_MATCHER.matchInfo(errorCode);
                    errorDesc = errorInfo.getDesc();
                    showByToast = errorInfo.showByToast();
                    // For the shared 427 error, the helper's config is reset and the login page is
                    // finished as failed, and the error message is still shown afterwards.
                    if (ErrorInfo.ERR_COMMON_427.match(errorCode)) {
                        mUrSdkHelper.resetConfig();
                        mUrsLoginPage.finishLogin(false);
                    }
                } else {
                    // Unmatched codes get a generic message that includes the raw error code.
                    errorDesc = String.format("获取验证码失败%s,请稍后重试", errorCode);
                }
                // Every failure is reported globally with the final description before it is shown
                // locally.
                URSdkHelper.notifyGlobalError(api, errorCode, errorDesc);
                showErrorMessage(errorDesc, showByToast);
            }
        };
        URSdk.attach(callback).aquireSmsCode(phoneNum);
    }


    /**
     * The input field doubles as the password box in this mode. Its text is sent unchanged with
     * phoneNum and mobile LoginOptions; the emptiness check here repeats the one that already
     * disables the login button.
     */
    private void loginWithPassword() {
        if (TextUtils.isEmpty(passwordInput.getText().toString())) {
            ToastUtils.showToastCenter(getContext(), "密码为空");
        } else {
            showLoading();
            LoginOptions options = new LoginOptions(LoginOptions.AccountType.MOBILE);
            URSAPICallback callback = new URSAPICallback() {
                @Override
                public void onSuccess(URSAPI api, Object resultObject, Object userObject) {
                    hideLoading();
                    accountInfo.update(resultObject);
                    mUrSdkHelper.notifyLoginSuccess(accountInfo);
                    mUrsLoginPage.finishLogin(true);
                }

                @Override
                public void onError(URSAPI api, int id, int errorCode, Object errInfo, Object userObject) {
                    hideLoading();
                    Log.d("suntest", "onError" + id + ":" + errorCode);
                    String errorDesc;
                    boolean showByToast = false;
                    // Password errors are looked up in the SMS-login matcher group; codes outside
                    // it fall back to a generic message with the code.
                    if (ErrorInfo.ERR_SMS_LOGIN_MATCHER.match(errorCode)) {
                        ErrorInfo errorInfo = ErrorInfo.ERR_SMS_LOGIN_MATCHER.matchInfo(errorCode);
                        showByToast = errorInfo.showByToast();
                        errorDesc = errorInfo.getDesc();
                        // Same 427 handling as the SMS request: reset config and close the login
                        // page as failed.
                        if (ErrorInfo.ERR_COMMON_427.match(errorCode)) {
                            mUrSdkHelper.resetConfig();
                            mUrsLoginPage.finishLogin(false);
                        }
                    } else {
                        errorDesc = String.format("登录失败%s,请稍后重试", errorCode);
                    }
                    showErrorMessage(errorDesc, showByToast);
                    URSdkHelper.notifyGlobalError(api, errorCode, errorDesc);
                }
            };
            URSdk.attach(callback).requestURSLogin(
                    phoneNum, passwordInput.getText().toString(), options
            );
        }
    }

    /**
     * Checks that the code is non-empty and exactly six digits before calling the SDK. For
     * example, "12345" or "12a456" is rejected with a toast and never sent.
     */
    private void loginWithSmsCode() {
        if (TextUtils.isEmpty(passwordInput.getText().toString())) {
            ToastUtils.showToastCenter(getContext(), "验证码为空");
        } else if (!Util.checkRegex(passwordInput.getText().toString(), "^\\d{6}$")) {
            ToastUtils.showToastCenter(getContext(), "验证码格式错误");
        } else {
            showLoading();
            URSAPICallback callback = new URSAPICallback() {
                @Override
                public void onSuccess(URSAPI api, Object resultObject, Object userObject) {
                    hideLoading();
                    accountInfo.update(resultObject);
                    mUrSdkHelper.notifyLoginSuccess(accountInfo);
                    mUrsLoginPage.finishLogin(true);
                }

                @Override
                public void onError(URSAPI api, int id, int errorCode, Object errInfo, Object userObject) {
                    hideLoading();
                    Log.d("suntest", "onError" + id + ":" + errorCode);
                    String errorDesc;
                    boolean showByToast = false;
                    // Codes outside the verify-SMS matcher group get the generic failure text,
                    // which includes the raw code.
                    if (ErrorInfo.ERR_VERIFY_SMS_CODE_MATCHER.match(errorCode)) {
                        ErrorInfo errorInfo = ErrorInfo.ERR_VERIFY_SMS_CODE_MATCHER.matchInfo(errorCode);
                        errorDesc = errorInfo.getDesc();
                        showByToast = errorInfo.showByToast();
                        if (ErrorInfo.ERR_COMMON_427.match(errorCode)) {
                            mUrSdkHelper.resetConfig();
                            mUrsLoginPage.finishLogin(false);
                        }
                    } else {
                        errorDesc = String.format("登录失败%s,请稍后重试", errorCode);
                    }
                    showErrorMessage(errorDesc, showByToast);
                    URSdkHelper.notifyGlobalError(api, errorCode, errorDesc);
                }
            };
            URSdk.attach(callback).vertifySmsCode(phoneNum, passwordInput.getText().toString(),
                    new LoginOptions(LoginOptions.AccountType.MOBILE));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Any login type other than password is treated as SMS here, since setLoginType only
        // accepts the two constants.
        if (id == R.id.btn_login) {
            if (loginType == MOBILE_LOGIN_TYPE_PWD) {
                loginWithPassword();
            } else {
                loginWithSmsCode();
            }
        } else if (R.id.tv_tips1 == id) {
            mUrsLoginPage.openUrl("https://reg.163.com/agreement_mobile_wap.shtml");
        } else if (R.id.tv_tips2 == id) {
            mUrsLoginPage.openUrl("https://reg.163.com/agreement_mobile_ysbh_wap.shtml");
        } else if (R.id.btn_pwd_login == id) {
            setLoginType(MOBILE_LOGIN_TYPE_PWD);
        } else if (R.id.btn_pwd_login_error == id) {
            showLoginErrorDialog();
        } else if (R.id.tv_request_sms == id) {
            requestSmsCode();
        }
    }

    /**
     * Builds the dialog once, on first use, and reuses it on later calls. Its three buttons close
     * it, open the password recovery page with NEConfig.getId() as the id parameter, or switch to
     * SMS mode, which also requests a code.
     */
    private void showLoginErrorDialog() {
        if (loginErrorDialog == null) {
            View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.layout_urs_moble_login_error, null);
            loginErrorDialog = new Dialog(getContext(), R.style.Urs_WhiteRoundDialogTheme);
            loginErrorDialog.setContentView(dialogView);
            dialogView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loginErrorDialog.dismiss();
                }
            });
            dialogView.findViewById(R.id.btn_forget_pwd).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mUrsLoginPage.openUrl(String.format("%s?id=%s&module=offline", "https://aq.reg.163.com/yd/appin", NEConfig.getId()));
                    loginErrorDialog.dismiss();
                }
            });
            dialogView.findViewById(R.id.btn_login_by_sms).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setLoginType(MOBILE_LOGIN_TYPE_SMS);
                    loginErrorDialog.dismiss();
                }
            });
        }
        loginErrorDialog.show();
    }

    /**
     * Only stores the flag; it takes effect the next time SMS mode is entered through
     * setLoginType.
     */
    public void setHasSetPwd(boolean hasSetPwd) {
        this.hasSetPwd = hasSetPwd;
    }

    /**
     * Time in milliseconds when the last code was confirmed as sent; 0 means no countdown, since
     * the handler then sees more than 60 s elapsed.
     */
    private long smsSendTime;

    /**
     * Disables resending and records the send time. Removing pending messages before posting keeps
     * a single tick chain, so a second success does not make the label update twice as often.
     */
    private void startSmsCountdown() {
        smsRequestText.setEnabled(false);
        smsSendTime = System.currentTimeMillis();
        countdownHandler.removeMessages(1);
        countdownHandler.sendEmptyMessage(1);
    }
}
