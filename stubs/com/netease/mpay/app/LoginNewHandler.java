/* Stand-in for the closed game-account login SDK com.netease.mpay.app: the sign-in page. It accepts
 * a non-empty account and password (the account becomes the user id) and refuses empty ones; the
 * result goes to the MpayApi that opened the page. */
package com.netease.mpay.app;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.mpay.app.widget.R;

public class LoginNewHandler extends PageHandler {
    private TextView messageView;

    public LoginNewHandler(MpayApiActivity activity) {
        this(activity, "登录");
    }

    LoginNewHandler(MpayApiActivity activity, String title) {
        super(activity, title);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);

        final EditText account = new EditText(activity);
        account.setId(R.id.et_user);
        account.setHint("帐号");
        account.setSingleLine();
        layout.addView(account);

        final EditText password = new EditText(activity);
        password.setId(R.id.et_pwd);
        password.setHint("密码");
        password.setSingleLine();
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        layout.addView(password);

        messageView = new TextView(activity);
        messageView.setTextColor(0xFFE53935);
        layout.addView(messageView);

        Button login = new Button(activity);
        login.setId(R.id.btn_login);
        login.setText("登录");
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = account.getText().toString().trim();
                String pwd = password.getText().toString();
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(pwd)) {
                    messageView.setText("请输入帐号和密码");
                    MpayApi.reportLoginError(1);
                    return;
                }
                MpayApi.signIn(activity, name);
                activity.finish();
            }
        });
        layout.addView(login);

        activity.setContentView(layout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onDestroy() {
        MpayApi.pageClosed();
    }
}
