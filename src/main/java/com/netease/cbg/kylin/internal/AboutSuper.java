package com.netease.cbg.kylin.internal;

import com.netease.cbg.activities.AboutActivity;
import com.netease.cbg.activities.NewActivityBase;

public class AboutSuper extends NewActivityBase {
    // Calls the superclass setupToolbar of the given activity, bypassing its own override
    public static void kylinSuper_setupToolbar(AboutActivity activity) {
        ((AboutSuper) (Object) activity).super$setupToolbar();
    }

    /**
     * super here binds statically to NewActivityBase.setupToolbar, so any override in the
     * activity's own class is skipped.
     */
    private void super$setupToolbar() {
        super.setupToolbar();
    }
}
