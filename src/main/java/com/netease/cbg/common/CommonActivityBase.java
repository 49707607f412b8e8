/*
 * Sets the status bar for the currently selected product as soon as the activity is created.
 */
package com.netease.cbg.common;

import android.os.Bundle;

public class CommonActivityBase extends NewActivityBase {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String identifier = SettingData.getCurrentIdentifier();
        setProductStatusBar(identifier);
    }
}
