/* BankCardResultActivity: the bank-card scan. There is no recognition engine here: the page shows the scan guide, says that
 * the card cannot be recognised, and going back hands the "bankcardScan" controller a cancel. */
package com.netease.epay.sdk.face.ui;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.face.view.BankCardScanOverlay;

public class BankCardResultActivity extends SdkActivity {
    /**
     * The cancel code the face flow uses too.
     */
    private static final String CODE_CANCEL = "-202";
    /**
     * Width to height of a bank card (85.6 mm by 54 mm).
     */
    private static final float CARD_RATIO = 85.6f / 54f;

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        int width = getWindowManager().getDefaultDisplay().getWidth();
        int height = getWindowManager().getDefaultDisplay().getHeight();
        int boxWidth = width * 4 / 5;
        int boxHeight = Math.round(boxWidth / CARD_RATIO);
        int left = (width - boxWidth) / 2;
        int top = (height - boxHeight) / 2;
        Rect guideRect = new Rect(left, top, left + boxWidth, top + boxHeight);
        BankCardScanOverlay overlay = new BankCardScanOverlay(this, guideRect, width, height,
                getIntent().getStringExtra("username"));
        overlay.setBackgroundColor(Color.BLACK);
        setContentView(overlay);
        ToastUtil.show(this, "无法识别银行卡：本机没有银行卡识别功能");
    }

    /**
     * The controller takes the cancel and this page with it; with no controller the page just
     * closes.
     */
    @Override
    public void onBackPressed() {
        BaseController controller = ControllerRouter.getController("bankcardScan");
        if (controller != null) {
            controller.deal(new BaseEvent(CODE_CANCEL, "已取消银行卡识别", this));
        } else {
            finish();
        }
    }
}
