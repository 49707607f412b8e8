/* IDCardBackRecognizeActivity: the scan of the ID card's back, made as IDCardFrontRecognizeActivity is for the front. */
package com.netease.epay.sdk.face.ui;

import android.content.Intent;
import android.os.Bundle;

import com.netease.epay.sdk.face.R;
import com.sensetime.idcard.IDCardRecognizer;

public class IDCardBackRecognizeActivity extends IDCardUnifiedRecognizeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Written into the launching intent before super.onCreate runs, so anything reading
        // getIntent() during that call already sees the back mode.
        getIntent().putExtra("com.sensetime.idcard.recognizeMode", IDCardRecognizer.Mode.BACK);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void gotoNextActivity(Bundle extras) {
        Intent intent = new Intent(this, IDCardBackRecognizeResultActivity.class);
        // The result page gets exactly the scan's extras; anything already on the new intent is
        // dropped.
        intent.replaceExtras(extras);
        startActivity(intent);
    }

    @Override
    protected int getIDCardScanSamplePic() {
        return R.drawable.epaysdk_icon_idcard_back_sample;
    }

    @Override
    protected int getTitleTextResId() {
        return R.string.epaysdk_please_scan_back_id_card;
    }
}
