/* IDCardRecognizeBeginActivity: the bottom of the ID-card screens. It
 * opens the front scan; when the user leaves that scan it hands the "idcard" controller a cancel, and
 * when it is opened again with extra_exit_task it closes. */
package com.netease.epay.sdk.face.ui;

import android.content.Intent;
import android.os.Bundle;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerRouter;

public class IDCardRecognizeBeginActivity extends SdkActivity {
    private static final int REQUEST_FRONT_SCAN = 1;
    /**
     * The cancel code the face flow uses too.
     */
    private static final String CODE_CANCEL = "-202";

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        if (getIntent().getBooleanExtra("extra_exit_task", false)) {
            finish();
            return;
        }
        startActivityForResult(new Intent(this, IDCardFrontRecognizeActivity.class), REQUEST_FRONT_SCAN);
    }

    /**
     * The front scan returns only when the user leaves it. A page that is closing already (cleared by
     * the controller at the end of the flow) reports nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_FRONT_SCAN && !isFinishing()) {
            finish();
            BaseController controller = ControllerRouter.getController("idcard");
            if (controller != null) {
                controller.deal(new BaseEvent(CODE_CANCEL, "已取消身份证识别", this));
            }
        }
    }
}
