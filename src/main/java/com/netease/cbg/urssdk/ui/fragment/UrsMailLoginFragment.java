/*
 * Drives the mail-account login screen. onViewCreated binds the views, watchers and click
 * handlers. On click, validateInput checks the address and password, and login shows a loading
 * state and sends the request to URSdk with a callback. The account name lives in ursName, which
 * setUrs may set before or after the view exists: the viewCreated flag decides whether the field
 * is written at once or filled from ursName in onViewCreated. setHideLogo stores hideLogoPage and
 * applies it the same way.
 */
package com.netease.cbg.urssdk.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.netease.cbg.urssdk.R;
import com.netease.cbg.urssdk.URSdkHelper;
import com.netease.cbg.urssdk.model.ErrorInfo;
import com.netease.cbg.urssdk.model.UrsAccountInfo;
import com.netease.cbg.urssdk.ui.adapter.UrsAutoFixAdapter;
import com.netease.cbg.urssdk.ui.widget.SimpleTextWatcher;
import com.netease.loginapi.URSdk;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.loginapi.expose.vo.LoginOptions;

import util.ToastUtils;
import util.Util;

public class UrsMailLoginFragment extends UrsBaseFragment {
    private EditText et_user;
    private EditText et_pwd;
    /**
     * Name to prefill. The user-field watcher keeps it in sync with the typed text, so it holds
     * the latest address even before or after the view exists.
     */
    private String ursName;
    /**
     * Set at the start of onViewCreated. Before that the view fields are null, so setUrs and
     * setHideLogo only store their values.
     */
    private boolean viewCreated;
    private boolean hideLogoPage;
    private ListView lv_urs_fix;
    private UrsAutoFixAdapter autoFixAdapter;
    private ImageView iv_logo;
    private Button btn_login;
    private ImageView iv_delete_user;
    private ImageView iv_delete_pwd;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.urs_mail_fragment_login, container, false);
    }

    /**
     * Before the view exists, only ursName is stored and onViewCreated later copies it into
     * et_user. After that, it also clears the password and shows the logo unless hiding was
     * requested.
     */
    public void setUrs(String ursName) {
        this.ursName = ursName;
        if (viewCreated) {
            this.et_user.setText(ursName);
            et_pwd.setText("");
            if (!hideLogoPage) {
                iv_logo.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sticky: nothing in this class sets hideLogoPage back to false. If called before the view
     * exists, onViewCreated calls it again at its end to apply GONE.
     */
    public void setHideLogo() {
        this.hideLogoPage = true;
        if (viewCreated) {
            iv_logo.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
        mToolbarHelper.setTitle("网易邮箱登录");
        et_user = (EditText) findViewById(R.id.et_user);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        iv_logo = (ImageView) findViewById(R.id.iv_logo);
        // The helper's logo size overrides the width and height declared in the layout.
        ViewGroup.LayoutParams layoutParams = iv_logo.getLayoutParams();
        layoutParams.width = mUrSdkHelper.getLogoWidth();
        layoutParams.height = mUrSdkHelper.getLogoHeight();
        iv_logo.setLayoutParams(layoutParams);
        iv_logo.setImageResource(mUrSdkHelper.getLogoId());
        lv_urs_fix = (ListView) findViewById(R.id.lv_urs_fix);
        iv_delete_user = (ImageView) findViewById(R.id.iv_delete_user);
        iv_delete_pwd = (ImageView) findViewById(R.id.iv_delete_pwd);
        // The watchers are attached further down, so this prefill does not run them. The button
        // therefore stays disabled until either field changes.
        et_user.setText(ursName);
        setLoadingText("登陆中");
        btn_login = (Button) findViewById(R.id.btn_login);
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateInput()) {
                    login(et_user.getText().toString(), et_pwd.getText().toString());
                }
            }
        });
        // Starts disabled; both watchers re-enable it only while both fields hold text.
        btn_login.setEnabled(false);
        et_user.addTextChangedListener(TextWatcher);
        et_pwd.addTextChangedListener(pwdTextWatcher);
        //已有帐号时，焦点移到密码框
        if (!TextUtils.isEmpty(ursName)) {
            et_user.clearFocus();
            et_pwd.requestFocus();
        }
        autoFixAdapter = new UrsAutoFixAdapter(getContext());
        lv_urs_fix.setAdapter(autoFixAdapter);
        lv_urs_fix.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A picked suggestion replaces the address and puts the cursor at its end. Focus
                // then moves to the password field after a 200 ms delay.
                String item = autoFixAdapter.getItem(position);
                et_user.setText(item);
                et_user.setSelection(item.length());
                et_user.clearFocus();
                et_user.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        et_pwd.requestFocus();
                    }
                }, 200);
            }
        });
        findViewById(R.id.tv_forget).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the password-recovery page through the hosting login page rather than
                // inside this fragment.
                mUrsLoginPage.openUrl("https://reg.163.com/getpasswd/mobile/RetakePasswordByMobileClient2.do");
            }
        });
        et_user.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Both focus listeners refresh their clear icon, which shows only for a focused,
                // non-empty field, and may hide the logo.
                updateClearButton(et_user, iv_delete_user);
                updateLogoVisibility();
            }
        });
        et_pwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                updateClearButton(et_pwd, iv_delete_pwd);
                updateLogoVisibility();
            }
        });
        iv_delete_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_pwd.setText("");
            }
        });
        iv_delete_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_user.setText("");
            }
        });
        findViewById(R.id.layout_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击空白清除输入框焦点，收起键盘
                et_user.clearFocus();
                et_pwd.clearFocus();
                hideKeyBoard();
            }
        });
        // Reapplies a hide requested before the view existed, since setHideLogo skipped the view
        // at that time.
        if (hideLogoPage) {
            setHideLogo();
        }
    }

    /**
     * Only ever hides the logo: it goes GONE when hiding was requested or either field has focus.
     * Nothing here makes it visible again; setUrs is where it is shown.
     */
    private void updateLogoVisibility() {
        boolean showLogo = !hideLogoPage && !et_pwd.isFocused() && !et_user.isFocused();
        if (iv_logo.getVisibility() == View.VISIBLE && !showLogo) {
            iv_logo.setVisibility(View.GONE);
        }
    }

    private void updateClearButton(EditText editText, ImageView clearButton) {
        // INVISIBLE rather than GONE keeps the icon's space, so the field does not shift when the
        // icon toggles.
        clearButton.setVisibility(editText.isFocused() && !TextUtils.isEmpty(editText.getText()) ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * 隐藏键盘
     */
    protected void hideKeyBoard() {
        // Prefers the focused view's window token and falls back to the decor view's when nothing
        // has focus, so the keyboard is dismissed in either case.
        InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        View v = getActivity().getCurrentFocus();
        if (v != null)
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        else
            imm.hideSoftInputFromWindow(getActivity().getWindow()
                            .getDecorView().getWindowToken(),
                    0);
    }

    /**
     * User-field watcher. setSelected(false) clears the error mark set by validateInput. The text
     * is copied into ursName and given to the suggestion adapter so the list follows what is
     * typed. It then refreshes the button and the clear icon.
     */
    private TextWatcher TextWatcher = new SimpleTextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            et_user.setSelected(false);
            ursName = et_user.getText().toString();
            autoFixAdapter.setText(et_user.getText().toString());
            autoFixAdapter.notifyDataSetChanged();
            btn_login.setEnabled(!TextUtils.isEmpty(et_user.getText()) && !TextUtils.isEmpty(et_pwd.getText()));
            updateClearButton(et_user, iv_delete_user);
        }
    };
    /**
     * Password-field watcher: clears the error mark and refreshes the login button and clear icon,
     * without touching suggestions.
     */
    private TextWatcher pwdTextWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            et_pwd.setSelected(false);
            btn_login.setEnabled(!TextUtils.isEmpty(et_user.getText()) && !TextUtils.isEmpty(et_pwd.getText()));
            updateClearButton(et_pwd, iv_delete_pwd);
        }
    };

    /**
     * 验证输入
     *
     * @return 是否验证通过
     */
    private boolean validateInput() {
        // Checks in order: empty address, address format via isEmail, then empty password. The
        // first failure marks that field selected, focuses it and shows one toast, so a click
        // never produces more than one message.
        boolean validateSuccess = false;
        if (TextUtils.isEmpty(et_user.getText())) {
            et_user.setSelected(true);
            et_user.requestFocus();
            ToastUtils.showToastCenter(getContext(), "网易邮箱帐号为空");
        } else if (!isEmail(et_user.getText().toString())) {
            et_user.setSelected(true);
            et_user.requestFocus();
            ToastUtils.showToastCenter(getContext(), "网易邮箱帐号非法");
        } else if (TextUtils.isEmpty(et_pwd.getText())) {
            et_pwd.setSelected(true);
            et_pwd.requestFocus();
            ToastUtils.showToastCenter(getContext(), "密码为空");
        } else {
            validateSuccess = true;
        }
        return validateSuccess;
    }

    public boolean isEmail(String email) {
        if (email == null) {
            return false;
        }
        // Null gives false; otherwise the result depends entirely on the pattern supplied by
        // mUrSdkHelper.
        return Util.checkRegex(email, mUrSdkHelper.getUrsRegex());
    }

    /**
     * Loading is shown before the request is sent. On success, the account info is filled from the
     * response data and reported to the helper, the page is finished with true, and only then is
     * loading hidden.
     */
    public void login(String address, String pwd) {
        showLoading();
        final UrsAccountInfo accountInfo = new UrsAccountInfo(address, LoginOptions.AccountType.EMAIL);
        URSdk.attach(new URSAPICallback() {
            @Override
            public void onSuccess(URSAPI api, Object data, Object ext) {
                accountInfo.update(data);
                mUrSdkHelper.notifyLoginSuccess(accountInfo);
                mUrsLoginPage.finishLogin(true);
                hideLoading();
            }

            @Override
            public void onError(URSAPI api, int process, int errorCode, Object data, Object extra) {
                // Errors matched by ERR_URS_LOGIN_MATCHER take their text and display mode from
                // the matched ErrorInfo. A match on ERR_URS_LOGIN_460 also clears the password,
                // and a match on ERR_COMMON_427 resets the helper's config and closes the page
                // with false. Any other code gets a generic text with error false; for example,
                // code 500 yields "登录错误500,请稍后重试".
                hideLoading();
                boolean error;
                String errorMsg;
                if (ErrorInfo.ERR_URS_LOGIN_MATCHER.match(errorCode)) {
                    if (ErrorInfo.ERR_URS_LOGIN_460.match(errorCode)) {
                        et_pwd.setText("");
                    }
                    ErrorInfo errorInfo = ErrorInfo.ERR_URS_LOGIN_MATCHER.matchInfo(errorCode);
                    errorMsg = errorInfo.getDesc();
                    error = errorInfo.showByToast();
                    if (ErrorInfo.ERR_COMMON_427.match(errorCode)) {
                        mUrSdkHelper.resetConfig();
                        mUrsLoginPage.finishLogin(false);
                    }
                } else {
                    errorMsg = String.format("登录错误%s,请稍后重试", errorCode);
                    error = false;
                }
                // Both branches reach this display and the global error notification, so every
                // failed login is reported once.
                showErrorMessage(errorMsg, error);
                URSdkHelper.notifyGlobalError(api, errorCode, errorMsg);
            }
        }).requestURSLogin(address, pwd);
    }

}
