/*
 * Shows the front-side scan result: the rectified card image plus name and ID number in editable
 * fields prefilled from the scanned IDCard. On Next, the base class runs onNextOnUiThread and then
 * onNextClick. onNextOnUiThread copies name, number, rectified image and card image onto the
 * idcard controller's info, but only when both fields are non-empty. onNextClick opens the
 * back-side scanner. Rephotograph closes this screen to return to the front scanner.
 */
package com.netease.epay.sdk.face.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;

import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.face.R;
import com.netease.epay.sdk.face.controller.IDCardRecognizeController;
import com.sensetime.idcard.IDCard;

public class IDCardFrontRecognizeResultActivity extends RecognizeResultBaseActivity {
    private EditText nameEdit;
    private EditText numberEdit;
    private ImageView idImageView;
    /**
     * JPEG of the rectified card, shown in idImageView and saved as the front image.
     */
    private byte[] rectifiedImageBytes;
    /**
     * JPEG of the best full frame, saved as the photo but never displayed here.
     */
    private byte[] cardImageBytes;

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        super.onCreateSdkActivity(savedInstanceState);
        setContentView(R.layout.epaysdk_actv_idcard_front_result);
        idImageView = findViewById(R.id.ivIdPic);
        nameEdit = findViewById(R.id.tvName);
        numberEdit = findViewById(R.id.tvNumber);
        bindButtons();

        setTitleText(getString(R.string.epaysdk_id_card_front_recognize_result));
        showScanResult(getIntent());
    }

    @Override
    protected void onNextClick() {
        openBackRecognize();
    }

    @Override
    protected void onRephotographClick() {
        finish();
    }

    @Override
    protected void onNextOnUiThread() {
        String nameStr = nameEdit.getText().toString();
        String idnumber = numberEdit.getText().toString();
        // If the user clears either field, nothing is saved, yet onNextClick still opens the back
        // scan.
        if (!TextUtils.isEmpty(nameStr) && !TextUtils.isEmpty(idnumber)) {
            IDCardRecognizeController controller = (IDCardRecognizeController) ControllerRouter.getController("idcard");
            if (controller != null) {
                // Saves the edited field text, so any correction the user typed replaces the
                // scanned values.
                controller.getIdCardInfo().setName(nameStr).setIdcardNo(idnumber).setFrontImg(rectifiedImageBytes).setPhoto(cardImageBytes);// 完成身份证正面（人脸）信息
            }
        }
    }

    private void openBackRecognize() {
        startActivity(new Intent(this, IDCardBackRecognizeActivity.class));
    }

    private void showScanResult(Intent intent) {

        rectifiedImageBytes = intent.getByteArrayExtra("com.sensetime.card.rectifiedImage");
        if (rectifiedImageBytes != null) {
            Bitmap rectifiedImage = BitmapFactory.decodeByteArray(rectifiedImageBytes, 0, rectifiedImageBytes.length);
            idImageView.setImageBitmap(rectifiedImage);
        }

        cardImageBytes = intent.getByteArrayExtra("com.sensetime.card.image");

        IDCard idcard = intent.getParcelableExtra("com.sensetime.card.scanResult");
        if (idcard != null) {
            // Prefilled from the scan; the user can correct both fields before pressing Next.
            nameEdit.setText(idcard.getStrName());
            numberEdit.setText(idcard.getStrID());
        }
    }
}
