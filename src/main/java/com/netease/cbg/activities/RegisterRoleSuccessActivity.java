/*
 * Shows the screen reached after a role registers successfully, with a tip text taken from the
 * current product's config. Its confirm button opens MyRegisterActivity with a tab index.
 */
package com.netease.cbg.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.netease.cbg.R;
import com.netease.cbg.common.ProductFactory;

public class RegisterRoleSuccessActivity extends NewActivityBase {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_role_success);
        setTitle(R.string.register_success);
        setupToolbar();

        initViews();
    }

    private void initViews() {
        TextView tvMsg = (TextView) findViewById(R.id.tv_msg);
        TextView tvConfirm = (TextView) findViewById(R.id.tv_confirm);
        // The tip comes from the current product's config, so each product can show its own text.
        tvMsg.setText(ProductFactory.getCurrent().Config.registerRoleSuccessTip);
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes tab index 0 under key_show_register_tab; this screen does not finish
                // itself here.
                startActivity(new Intent(RegisterRoleSuccessActivity.this.getContext(), MyRegisterActivity.class)
                        .putExtra("key_show_register_tab", 0));
            }
        });
    }
}
