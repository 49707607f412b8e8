/*
 * First step of phone-number login. goNext validates the entered number, then asks a remote
 * account-state endpoint on a background thread whether a password is set for it. From the reply
 * it configures the UrsMobileLoginFragment created in onViewCreated and asks the hosting page to
 * show it. As on the mail screen, setPhoneNumber may run before or after the view exists, and
 * viewCreated decides whether the field is written now or in onViewCreated.
 */
package com.netease.cbg.urssdk.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.netease.cbg.urssdk.R;
import com.netease.cbg.urssdk.ui.widget.SimpleTextWatcher;
import com.netease.loginapi.NEConfig;

import org.json.JSONObject;

import util.AESUtil;
import util.HttpUtil;
import util.ToastUtils;
import util.Util;

public class UrsMobileLoginCheckFragment extends UrsBaseFragment {
    private EditText et_phone;
    private View iv_delete_phone;
    private String phoneNumber;
    private UrsMobileLoginFragment mailLoginFragment;
    private boolean viewCreated;
    private Button btn_next;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.urs_fragment_mobile_login_check, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
        mailLoginFragment = new UrsMobileLoginFragment();
        mToolbarHelper.setTitle("网易手机帐号登录");
        et_phone = (EditText) findViewById(R.id.et_phone);
        iv_delete_phone = findViewById(R.id.iv_delete_phone);
        et_phone.setText(phoneNumber);
        btn_next = (Button) findViewById(R.id.btn_next);
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goNext();
            }
        });
        et_phone.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                updateButtonState();
            }
        });
        iv_delete_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_phone.setText("");
            }
        });
        // Needed once here because the prefill above ran before the watcher was attached.
        updateButtonState();
    }

    private void updateButtonState() {
        btn_next.setEnabled(!TextUtils.isEmpty(et_phone.getText().toString()));
        // GONE removes the clear icon entirely while the field is empty.
        iv_delete_phone.setVisibility(TextUtils.isEmpty(et_phone.getText()) ? View.GONE : View.VISIBLE);
    }

    public void setPhoneNumber(String mobile) {
        this.phoneNumber = mobile;
        if (viewCreated) {
            et_phone.setText(mobile);
        }
    }

    /**
     * Checks run in order: empty, the pattern of a 1 followed by ten digits, then connectivity.
     * Each failure shows a toast and sends no request. For example, 13800000000 passes the
     * pattern, and 1380000 fails it.
     */
    private void goNext() {
        if (TextUtils.isEmpty(et_phone.getText())) {
            ToastUtils.showToastCenter(getContext(), "手机号码为空");
            return;
        }
        if (!Util.checkRegex(et_phone.getText().toString(), "^1[0-9]{10}$")) {
            ToastUtils.showToastCenter(getContext(), "手机格式错误");
            return;
        }
        if (!Util.isNetworkAvailable(getContext())) {
            ToastUtils.showToastCenter(getContext(), "网络不可用");
            return;
        }
        mailLoginFragment.setPhoneNum(et_phone.getText().toString());
        showLoading();
        // Reset before every request so a true from an earlier check cannot carry over; only the
        // password-set branch sets it true.
        mailLoginFragment.setHasSetPwd(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try { //提交http
                    String key = NEConfig.getKey();
                    String id = NEConfig.getId();
                    // The body carries the mobile=<number> pair AES-encrypted with NEConfig's key,
                    // plus the id unencrypted.
                    String mobile = "mobile=" + et_phone.getText().toString();
                    mobile = AESUtil.encrypt(mobile, key);
                    String params = String.format("params=%s&id=%s", mobile, id);
                    String response = HttpUtil.requestPost("https://reg.163.com/interfaces/yd/checkAccountState.do", params);
                    final JSONObject jsonObject = new JSONObject(response);
                    // Posting through et_phone runs the fragment changes and hideLoading on the UI
                    // thread.
                    et_phone.post(new Runnable() {
                        @Override
                        public void run() {
                            int result = jsonObject.optInt("result");
                            boolean passSet = jsonObject.optBoolean("passSet");
                            // Type 1 with a password is chosen only when passSet is true and
                            // result is 201. Any other reply falls to type 2, including one
                            // missing both fields, where optInt gives 0 and optBoolean gives
                            // false.
                            if (passSet && result == 201) {
                                mailLoginFragment.setLoginType(1);
                                mailLoginFragment.setHasSetPwd(true);
                                mUrsLoginPage.showFragment(mailLoginFragment);
                            } else {
                                mailLoginFragment.setLoginType(2);
                                mUrsLoginPage.showFragment(mailLoginFragment);
                            }
                            hideLoading();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, whether from the key lookup, encryption, the request or JSON
                    // parsing, also leads to type 2, so the user still reaches the next screen.
                    et_phone.post(new Runnable() {
                        @Override
                        public void run() {
                            mailLoginFragment.setLoginType(2);
                            mUrsLoginPage.showFragment(mailLoginFragment);
                            hideLoading();
                        }
                    });

                }
            }
        }).start();
    }
}
