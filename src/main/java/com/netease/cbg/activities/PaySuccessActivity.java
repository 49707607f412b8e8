/*
 * Confirms a completed payment and sends the user back into ProductMainActivity. onCreate sets the
 * layout, toolbar and title and then binds two buttons. One button opens the main order tab and
 * the other opens the home tab. Pressing back also opens the home tab after the default back
 * handling.
 */
package com.netease.cbg.activities;

import android.os.Bundle;
import android.view.View;

import com.netease.cbg.R;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;

public class PaySuccessActivity extends NewActivityBase {

    public static Thunder thunder;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{Bundle.class};
            if (ThunderUtil.canDrop(new Object[]{savedInstanceState}, argTypes, this, thunder, false, 491)) {
                ThunderUtil.dropVoid(new Object[]{savedInstanceState}, argTypes, this, thunder, false, 491);
                return;
            }
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_success);
        setupToolbar();
        setTitle("支付成功");
        bindButtons();
    }

    private void bindButtons() {
        // These methods take no arguments, so the guard passes an empty argument array and null
        // argument types.
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 492)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 492);
            return;
        }
        findViewById(R.id.tv_see_order).setOnClickListener(new View.OnClickListener() {
            public static Thunder thunder;

            @Override
            public void onClick(View v) {
                if (thunder != null) {
                    Class[] argTypes = new Class[]{View.class};
                    if (ThunderUtil.canDrop(new Object[]{v}, argTypes, this, thunder, false, 489)) {
                        ThunderUtil.dropVoid(new Object[]{v}, argTypes, this, thunder, false, 489);
                        return;
                    }
                }
                // Opens the order tab of ProductMainActivity, passing true as the extra flag.
                ProductMainActivity.showMainOrderTab(PaySuccessActivity.this, true);
            }
        });
        findViewById(R.id.tv_search_equip).setOnClickListener(new View.OnClickListener() {
            public static Thunder thunder;

            @Override
            public void onClick(View v) {
                if (thunder != null) {
                    Class[] argTypes = new Class[]{View.class};
                    if (ThunderUtil.canDrop(new Object[]{v}, argTypes, this, thunder, false, 490)) {
                        ThunderUtil.dropVoid(new Object[]{v}, argTypes, this, thunder, false, 490);
                        return;
                    }
                }
                // Sends the user to the home tab of ProductMainActivity.
                ProductMainActivity.showMainHomeTab(PaySuccessActivity.this);
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 493)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 493);
            return;
        }
        // The default back handling runs first, and the home tab is requested afterwards, so
        // leaving by back also lands on home.
        super.onBackPressed();
        ProductMainActivity.showMainHomeTab(PaySuccessActivity.this);
    }
}
