/*
 * Shows the about screen: onCreate inflates the about layout, then runs initContent and
 * setupToolbar in that order. Each of the three methods first asks ThunderUtil.canDrop, with the
 * static thunder and its own index (1, 2 or 3), whether ThunderUtil.dropVoid should run in its
 * place; if so, the rest of that method's body is skipped.
 */
package com.netease.cbg.activities;

import android.os.Bundle;

import com.netease.cbg.R;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbgbase.utils.ToastUtils;

public class AboutActivity extends NewActivityBase {
    /**
     * While null, every method runs its own body; being static, one value governs all instances of
     * this screen.
     */
    public static Thunder thunder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{Bundle.class};
            if (ThunderUtil.canDrop(new Object[]{savedInstanceState}, argTypes, this, thunder, false, 1)) {
                ThunderUtil.dropVoid(new Object[]{savedInstanceState}, argTypes, this, thunder, false, 1);
                return;
            }
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initContent();
        setupToolbar();
    }

    private void initContent() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 2)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 2);
        } else {
            // Unless the call is taken over, the only effect here is this toast.
            ToastUtils.show(this, "初始化失败");
        }
    }

    @Override
    protected void setupToolbar() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 3)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 3);
            return;
        }
        super.setupToolbar();
        setTitle("示例商城");
    }
}
