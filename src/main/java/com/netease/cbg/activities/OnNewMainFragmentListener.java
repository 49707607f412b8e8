/*
 * Implemented by NewActivityBase: reports a selected game identifier and supplies the login
 * helper.
 */
package com.netease.cbg.activities;

import com.netease.cbg.common.CbgURSdkHelper;

public interface OnNewMainFragmentListener {
    void onGameSelected(String identifier);

    CbgURSdkHelper getCbgURSdkHelper();
}
