/*
 * Configures the shared card scanner for the front side of the card and sends its result to
 * IDCardFrontRecognizeResultActivity. The recognize-mode and face extras are written into the
 * launching intent before super.onCreate, so the scanner reads them during its own setup. The
 * sample picture and title resource overrides fill in the base overlay.
 */
package com.netease.epay.sdk.face.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.netease.epay.sdk.face.R;
import com.sensetime.idcard.IDCardRecognizer;

public class IDCardFrontRecognizeActivity extends IDCardUnifiedRecognizeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        intent.putExtra("com.sensetime.idcard.recognizeMode", IDCardRecognizer.Mode.FRONT);
        intent.putExtra("com.sensetime.idcard.face", true);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void gotoNextActivity(Bundle extras) {
        Intent intent = new Intent(this, IDCardFrontRecognizeResultActivity.class);
        // Passes on the extras built in onCardDetected unchanged, so the result screen reads the
        // same keys.
        intent.replaceExtras(extras);
        // The scanner is not finished here, so Rephotograph on the result screen, which only
        // finishes that screen, comes back to it.
        startActivity(intent);
    }

    @Override
    protected int getIDCardScanSamplePic() {
        return R.drawable.epaysdk_icon_idcard_front_sample;
    }

    @Override
    protected int getTitleTextResId() {
        return R.string.epaysdk_please_scan_front_id_card;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;

        // The back key is routed to onBackPressed and consumed; every other key gets the default
        // handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED, null);
    }

}
