/*
 * Shows the rectified image of the scanned ID card back and lets the user accept it or scan again.
 * Accepting stores the image bytes on the idcard controller's card info. It then reports success
 * "000000" to that controller, with this activity attached to the event. Rephotograph only closes
 * this screen, which returns to the scanner underneath.
 */
package com.netease.epay.sdk.face.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.face.R;
import com.netease.epay.sdk.face.controller.IDCardRecognizeController;

public class IDCardBackRecognizeResultActivity extends RecognizeResultBaseActivity {
    private ImageView resultImageView;
    /**
     * JPEG bytes from the scanner's rectified-image extra; null if the extra is missing, in which
     * case no image is shown and null is stored on accept.
     */
    private byte[] rectifiedImageBytes;

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        super.onCreateSdkActivity(savedInstanceState);
        setContentView(R.layout.epaysdk_actv_idcard_back_result);
        resultImageView = findViewById(R.id.ivIdPic);
        // Must follow setContentView, because bindButtons looks up btnNext and btnRephotograph in
        // this layout.
        bindButtons();
        setTitleText(getString(R.string.epaysdk_id_card_back_recognize_result));
        showRectifiedImage(getIntent());
    }

    @Override
    protected void onNextClick() {
        IDCardRecognizeController controller = (IDCardRecognizeController) ControllerRouter.getController("idcard");
        // With no idcard controller registered, Next does nothing and the screen stays open.
        if (controller != null) {
            controller.getIdCardInfo().setBackImg(rectifiedImageBytes);// 完成身份证背面信息
            controller.deal(new BaseEvent("000000", "识别成功", this));
        }
    }

    @Override
    protected void onRephotographClick() {
        finish();
    }

    private void showRectifiedImage(Intent intent) {
        rectifiedImageBytes = intent.getByteArrayExtra("com.sensetime.card.rectifiedImage");
        if (rectifiedImageBytes != null) {
            Bitmap rectifiedImage = BitmapFactory.decodeByteArray(rectifiedImageBytes, 0, rectifiedImageBytes.length);
            resultImageView.setImageBitmap(rectifiedImage);
        }
    }
}
