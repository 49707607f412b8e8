/* Stand-in for the card and face recognition SDK, com.sensetime.idcard.IDCardActivity: the ID-card
 * scanner screen. There is no recognition engine here: the screen shows its overlay, says that the
 * card cannot be recognised, and never reports a card. */
package com.sensetime.idcard;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.sensetime.card.Card;

import java.io.ByteArrayOutputStream;

public abstract class IDCardActivity extends Activity {
    /**
     * Width to height of an ID card (85.6 mm by 54 mm).
     */
    private static final float CARD_RATIO = 85.6f / 54f;

    private final CardScanner cardScanner = new CardScanner();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View overlay = createOverlayView();
        overlay.setBackgroundColor(Color.BLACK);
        setContentView(overlay);
        cardScanner.pauseScanning();
        Toast.makeText(this, "无法识别证件：本机没有证件识别功能", Toast.LENGTH_LONG).show();
    }

    protected abstract View createOverlayView();

    /**
     * The box the card is held in: four fifths of the screen width, card-shaped, in the middle of
     * the screen.
     */
    public Rect getGuideFrame() {
        int width = getWindowManager().getDefaultDisplay().getWidth();
        int height = getWindowManager().getDefaultDisplay().getHeight();
        int boxWidth = width * 4 / 5;
        int boxHeight = Math.round(boxWidth / CARD_RATIO);
        int left = (width - boxWidth) / 2;
        int top = (height - boxHeight) / 2;
        return new Rect(left, top, left + boxWidth, top + boxHeight);
    }

    public CardScanner getCardScanner() {
        return cardScanner;
    }

    /**
     * Called with each recognised card; never called here.
     */
    public abstract void onCardDetected(Card card, Bitmap bestImage, Bitmap rectifiedImage, Bitmap faceImage);

    /**
     * Adds the face found on the card to the result, as JPEG bytes.
     */
    protected void onFaceDetected(Intent intent, Bitmap faceImage) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        faceImage.compress(Bitmap.CompressFormat.JPEG, 80, out);
        intent.putExtra("com.sensetime.idcard.faceImage", out.toByteArray());
    }

    public static class CardScanner {
        private boolean scanning = true;

        public void pauseScanning() {
            scanning = false;
        }
    }
}
