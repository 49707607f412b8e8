/*
 * Asks the user to confirm a login started from a scanned QR code and shows the account name from
 * LoginInformation. onCreate stores the "qrcode_text" extra and registers this activity as the
 * click listener for both buttons. onClick sorts clicks by view id: cancel closes the screen and
 * confirm calls confirmLogin.
 */
package com.netease.cbg.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.netease.cbg.R;
import com.netease.cbg.common.LoginInformation;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;

public class QRCodeConfirmActivity extends NewActivityBase implements View.OnClickListener {

    public static Thunder thunder;

    /**
     * Null until onCreate reads the "qrcode_text" extra.
     */
    private String qrCodeText = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{Bundle.class};
            if (ThunderUtil.canDrop(new Object[]{savedInstanceState}, argTypes, this, thunder, false, 571)) {
                ThunderUtil.dropVoid(new Object[]{savedInstanceState}, argTypes, this, thunder, false, 571);
                return;
            }
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_confirm);
        setupToolbar();
        setTitle("确认登录");

        qrCodeText = getIntent().getStringExtra("qrcode_text");
        ((TextView) findViewById(R.id.txt_urs)).setText(LoginInformation.getLoginUrs());
        ((Button) findViewById(R.id.btn_confirm_login)).setOnClickListener(this);
        ((Button) findViewById(R.id.btn_cancel_login)).setOnClickListener(this);
    }

    private void confirmLogin() {

    }

    @Override
    public void onClick(View v) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{View.class};
            if (ThunderUtil.canDrop(new Object[]{v}, argTypes, this, thunder, false, 572)) {
                ThunderUtil.dropVoid(new Object[]{v}, argTypes, this, thunder, false, 572);
                return;
            }
        }
        if (v.getId() == R.id.btn_cancel_login) {
            // Cancelling still reports RESULT_OK to the caller before closing.
            setResult(RESULT_OK);
            finish();
        } else if (v.getId() == R.id.btn_confirm_login) {
            confirmLogin();
        }
    }
}
