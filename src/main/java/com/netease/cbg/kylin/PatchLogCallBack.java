/*
 * Sends patch outcomes to TrackerHelper and exceptions to the crash handler.
 */
package com.netease.cbg.kylin;

import com.netease.cbg.common.TrackerHelper;
import com.netease.nis.bugrpt.CrashHandler;

public class PatchLogCallBack implements AbsLogCallBack {

    public static final int APPLY_CODE_SUCCESS = 2000;

    /**
     * Only non-success apply codes such as 2001 are tracked; code 2000 is ignored.
     */
    @Override
    public void apply(int status, String message) {
        if (APPLY_CODE_SUCCESS != status) {
            TrackerHelper.get().traceAppError("patch_apply_rate", message);
        }
    }

    /**
     * Every error code goes to the same patch_error_info event, carrying only its message.
     */
    @Override
    public void error(int status, String message) {
        TrackerHelper.get().traceAppError("patch_error_info", message);
    }

    @Override
    public void onException(Exception e) {
        CrashHandler.getInstance().uploadCatchedException(e);
    }
}
