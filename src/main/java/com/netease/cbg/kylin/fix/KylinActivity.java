/*
 * An activity whose onCreate only defers to NewActivityBase, adding nothing of its own.
 */
package com.netease.cbg.kylin.fix;

import android.os.Bundle;

import com.netease.cbg.activities.NewActivityBase;

public class KylinActivity extends NewActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
