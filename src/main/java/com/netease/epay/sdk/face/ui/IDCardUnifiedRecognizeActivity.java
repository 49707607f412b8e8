/*
 * Base scanner screen for ID cards, built on the library's IDCardActivity. It requests a rectified
 * image in orientation 1 and draws a guide overlay with a title bar over the camera preview. On
 * detection it vibrates, pauses scanning, packs the images as JPEG bytes plus the card result into
 * extras, and hands them to gotoNextActivity. Subclasses supply the side-specific parts by
 * overriding gotoNextActivity, getIDCardScanSamplePic and getTitleTextResId; the base versions do
 * nothing or return 0.
 */
package com.netease.epay.sdk.face.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.netease.epay.sdk.face.R;
import com.netease.epay.sdk.face.view.FaceGuideOverlay;
import com.sensetime.card.Card;
import com.sensetime.idcard.IDCardActivity;

import java.io.ByteArrayOutputStream;

public class IDCardUnifiedRecognizeActivity extends IDCardActivity {
    /**
     * Timings in milliseconds: wait 0, vibrate 70, pause 10, vibrate 40; it plays once because
     * repeat index -1 is passed.
     */
    private static final long[] VIBRATE_PATTERN = {0, 70, 10, 40};
    public static final String TAG = "IDCardRecognize";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // Set before super.onCreate so the scanner sees these options during its setup.
        intent.putExtra("com.sensetime.card.rectifiedImage", true);
        intent.putExtra("com.sensetime.card.orientation", 1);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View createOverlayView() {
        FrameLayout overlay = new FrameLayout(this);
        overlay.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        int width = getWindowManager().getDefaultDisplay().getWidth();
        int height = getWindowManager().getDefaultDisplay().getHeight();

        // The overlay gets the scanner's guide frame and the screen size so its drawing lines up
        // with the scan area.
        FaceGuideOverlay guideOverlay = new FaceGuideOverlay(this, getGuideFrame(), width, height, getIDCardScanSamplePic());

        Log.d(TAG, "createOverlayView guide rect: " + getGuideFrame());

        overlay.addView(guideOverlay);

        addTitleBarOnThePreview(overlay);
        return overlay;
    }

    @SuppressLint("InflateParams")
    protected void addTitleBarOnThePreview(ViewGroup overlay) {
        // Inflated with no parent, so the layout params are supplied explicitly when the bar is
        // added below.
        View titleBar = View.inflate(this, R.layout.epaysdk_view_recognize_title_bar, null);
        TextView titleTextView = titleBar.findViewById(R.id.tvTitle);
        View backButton = titleBar.findViewById(R.id.ibtnBack);

        titleTextView.setText(getTitleTextResId());
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title bar's back button takes the same onBackPressed path as the hardware
                // back key.
                onBackPressed();
            }
        });

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.TOP;
        // The top margin comes from a dimension resource and moves the bar down from the top edge
        // of the preview.
        params.setMargins(0, getResources().getDimensionPixelOffset(R.dimen.epaysdk_recognize_overlay_title_margin), 0, 0);
        overlay.addView(titleBar, params);
    }

    @Override
    public void onCardDetected(Card cards, Bitmap bestImage, Bitmap rectifiedImage, Bitmap faceImage) {
        // A vibration failure is only logged, so it never blocks the handoff to the next screen.
        try {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_PATTERN, -1);
        } catch (Exception e) {
            Log.e(TAG, "vibrate error:", e);
        }

        // Pausing keeps further detections from firing while the next screen opens.
        getCardScanner().pauseScanning();

        Intent intent = new Intent();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Compresses a mutable copy of bestImage at JPEG quality 80 rather than the original
        // bitmap.
        Bitmap bitmap = bestImage.copy(bestImage.getConfig(), true);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);// 将bitmap部分数据压缩进baos缓冲流，这个过程需要bitmap不能为recycled状态
        intent.putExtra("com.sensetime.card.image", baos.toByteArray());

        ByteArrayOutputStream baos1 = new ByteArrayOutputStream();

       rectifiedImage.compress(Bitmap.CompressFormat.JPEG, 80, baos1);// 将bitmap部分数据压缩进baos缓冲流，这个过程需要bitmap不能为recycled状态
        // The key that onCreate set to true as a request flag now carries the rectified JPEG bytes
        // for the next screen.
        intent.putExtra("com.sensetime.card.rectifiedImage", baos1.toByteArray());

        // onFaceDetected runs only when the scanner returned a face image, as in the front-side
        // face mode.
        if (faceImage != null) {
            onFaceDetected(intent, faceImage);
        }

        // The front result screen reads this card result back as an IDCard through
        // getParcelableExtra.
        intent.putExtra("com.sensetime.card.scanResult", cards);
        gotoNextActivity(intent.getExtras());
    }

    /**
     * Default does nothing, so in the base class a detection only pauses the scanner.
     */
    protected void gotoNextActivity(Bundle extras) {

    }

    /**
     * The base class returns 0 for both the sample picture and the title resource.
     */
    protected int getIDCardScanSamplePic() {
        return 0;
    }

    protected int getTitleTextResId() {
        return 0;
    }

}
