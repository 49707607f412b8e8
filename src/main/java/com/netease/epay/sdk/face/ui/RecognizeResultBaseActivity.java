/*
 * Shared base for scan-result screens that have a title bar and Next / Rephotograph buttons.
 * Subclasses set a layout containing atb, btnNext and btnRephotograph, then call bindButtons and
 * setTitleText. Clicks are dispatched to hook methods that do nothing by default.
 */
package com.netease.epay.sdk.face.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.view.ActivityTitleBar;
import com.netease.epay.sdk.face.R;

public class RecognizeResultBaseActivity extends SdkActivity implements View.OnClickListener {
    private Button nextButton;
    private Button rephotographButton;

    protected void setTitleText(String titleText) {
        ((ActivityTitleBar) findViewById(R.id.atb)).setTitle(titleText);
    }

    protected void bindButtons() {
        nextButton = findViewById(R.id.btnNext);
        rephotographButton = findViewById(R.id.btnRephotograph);
        nextButton.setOnClickListener(this);
        rephotographButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // onClick runs on the UI thread, where runOnUiThread executes its action at once, so
        // onNextOnUiThread finishes before onNextClick; the front result screen saves its fields
        // there before opening the back scanner.
        if (v == nextButton) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onNextOnUiThread();
                }
            });

            onNextClick();
        } else if (v == rephotographButton) {
            onRephotographClick();
        }
    }

    protected void onNextClick() {

    }

    protected void onRephotographClick() {

    }

    protected void onNextOnUiThread() {

    }

    /**
     * Empty, so subclasses call super and then set their own layout and views.
     */
    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {

    }
}
