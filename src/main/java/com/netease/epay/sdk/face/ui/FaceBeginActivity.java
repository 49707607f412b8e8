/* FaceBeginActivity: the start page of face recognition, and the page a finished recognition comes back to (type 2)
 * to hand its code and message to the "face" controller. */
package com.netease.epay.sdk.face.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerRouter;

public class FaceBeginActivity extends SdkActivity {

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent.getIntExtra("type", 1) == 2) {
            reportResult(intent.getStringExtra("code"), intent.getStringExtra("msg"));
            return;
        }
        // The masked name comes only with the first opening; a retry opens the page without it.
        String name = intent.getStringExtra("name");
        TextView hint = new TextView(this);
        hint.setText(TextUtils.isEmpty(name) ? "请本人进行人脸识别" : "请" + name + "本人进行人脸识别");
        Button start = new Button(this);
        start.setText("开始识别");
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FaceBeginActivity.this, FaceRecognizeActivity.class));
            }
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.addView(hint);
        layout.addView(start);
        setContentView(layout);
    }

    /**
     * The controller takes the result and this page with it; with no controller the page just
     * closes.
     */
    private void reportResult(String code, String msg) {
        BaseController controller = ControllerRouter.getController("face");
        if (controller != null) {
            controller.deal(new BaseEvent(code, msg, this));
        } else {
            finish();
        }
    }
}
