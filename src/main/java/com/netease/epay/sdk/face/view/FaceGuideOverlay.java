/*
 * Draws a guide overlay: a translucent mask with a hole over the guide rectangle, an outlined box
 * with corner marks, two hint lines stacked above it, one below, and a scaled sample picture under
 * that. All positions, paints and the scaled bitmap are computed once in the constructor from the
 * given size, guide rectangle and image resource, so onDraw only draws them in order.
 */
package com.netease.epay.sdk.face.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.netease.epay.sdk.face.R;

public class FaceGuideOverlay extends View {

    private Path maskPath;
    private Paint maskPaint;
    private Paint boxPaint;
    private RectF guideRect;

    private String holdText, photoText, alignText;
    private PointF holdPos, photoPos, alignPos;

    private Paint textPaint;

    private Bitmap sampleBitmap;
    private RectF sampleRect;

    //凹角标
    private Paint cornerPaint;
    private final int cornerLength;

    public FaceGuideOverlay(Context context, Rect guideRect, int width, int height, int sampleImgId) {
        super(context);

        // 遮罩
        Rect rect = new Rect(0, 0, width, height);
        maskPath = new Path();
        maskPath.addRect(new RectF(rect), Path.Direction.CW);
        // Opposite windings under the default non-zero fill rule cut the guide area out of the
        // mask.
        maskPath.addRect(new RectF(guideRect), Path.Direction.CCW);
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.clearShadowLayer();
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setColor(Color.BLACK);
        maskPaint.setAlpha(166);

        boxPaint = new Paint();
        boxPaint.setAntiAlias(true);
        boxPaint.setColor(Color.WHITE);
        boxPaint.setStrokeWidth(2);
        boxPaint.setStyle(Paint.Style.STROKE);
        // The outline is grown by 2 px per side to sit just outside the hole; the constructor's
        // later math uses the unexpanded parameter, which this field shadows.
        this.guideRect = new RectF(guideRect.left - 2, guideRect.top - 2, guideRect.right + 2, guideRect.bottom + 2);

        Resources res = getResources();
        holdText = res.getString(R.string.epaysdk_align_card_with_box);
        alignText = res.getString(R.string.epaysdk_and_hold_device_steady);
        photoText = res.getString(R.string.epaysdk_photo_sample_as_below);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(res.getDimension(R.dimen.epaysdk_recognize_overlay_text_size));

        cornerLength = res.getDimensionPixelSize(R.dimen.epaysdk_guide_box_corner_mark_length);
        cornerPaint = new Paint();
        cornerPaint.setColor(res.getColor(R.color.epaysdk_guide_box_corner_mark_color));
        cornerPaint.setStrokeWidth(6);

        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float tipHeight = fm.descent - fm.ascent;
        float lineHeight = tipHeight + fm.leading;


        holdPos = new PointF();
        holdPos.x = (width - textPaint.measureText(alignText)) / 2;
        // Baselines stack upward: the alignText line sits a margin plus one line height above the
        // guide, and the holdText line at alignPos one more margin plus line height above that;
        // each x is centered on the width of the text onDraw draws there.
        holdPos.y = guideRect.top - res.getDimensionPixelSize(R.dimen.epaysdk_steady_hint_margin_guide)
                - lineHeight;

        alignPos = new PointF();
        alignPos.x = (width - textPaint.measureText(holdText)) / 2;
        alignPos.y = holdPos.y - res.getDimensionPixelSize(R.dimen.epaysdk_align_hint_margin_bottom)
                - lineHeight;

        photoPos = new PointF();
        photoPos.x = (width - textPaint.measureText(photoText)) / 2;
        // The photo hint's baseline is a margin below the guide's bottom, and the sample image
        // starts a further margin below that baseline.
        photoPos.y = guideRect.bottom + res.getDimensionPixelSize(R.dimen.epaysdk_photo_hint_margin_guide);

        // The sample is 41% of the guide's width by 40% of its height; e.g. an 800 by 500 guide
        // gives a 328 by 200 px bitmap, rounded to whole pixels and scaled without filtering.
        float sampleWidth = guideRect.width() * 0.41f;
        float sampleHeight = guideRect.height() * 0.4f;
        Bitmap bitmap = BitmapFactory.decodeResource(res, sampleImgId);
        sampleBitmap = Bitmap.createScaledBitmap(bitmap,
                Math.round(sampleWidth), Math.round(sampleHeight), false);

        sampleRect = new RectF();
        // Centered horizontally the same way the text lines are.
        sampleRect.left = (width - sampleWidth) / 2;
        sampleRect.top = photoPos.y + res.getDimensionPixelSize(R.dimen.epaysdk_sample_margin_top);
        sampleRect.right = sampleRect.left + sampleWidth;
        sampleRect.bottom = sampleRect.top + sampleHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing order sets the layering: mask first, then outline, text, sample image, and the
        // corner marks on top.
        canvas.drawPath(maskPath, maskPaint);
        canvas.drawRect(guideRect, boxPaint);
        canvas.drawText(holdText, alignPos.x, alignPos.y, textPaint);
        canvas.drawText(alignText, holdPos.x, holdPos.y, textPaint);
        canvas.drawText(photoText, photoPos.x, photoPos.y, textPaint);
        canvas.drawBitmap(sampleBitmap, sampleRect.left, sampleRect.top, boxPaint);
        // 边角标记
        drawCorner(canvas, guideRect.left, guideRect.top + cornerLength,
                guideRect.left, guideRect.top, guideRect.left + cornerLength, guideRect.top);
        drawCorner(canvas, guideRect.right - cornerLength, guideRect.top,
                guideRect.right, guideRect.top, guideRect.right, guideRect.top + cornerLength);
        drawCorner(canvas, guideRect.left, guideRect.bottom - cornerLength,
                guideRect.left, guideRect.bottom, guideRect.left + cornerLength, guideRect.bottom);
        drawCorner(canvas, guideRect.right - cornerLength, guideRect.bottom,
                guideRect.right, guideRect.bottom, guideRect.right, guideRect.bottom - cornerLength);
    }

    /**
     * Two 6 px lines from one end through the corner to the other; no point is drawn at the joint.
     */
    private void drawCorner(Canvas canvas, float x1, float y1, float x2, float y2, float x3, float y3) {
        canvas.drawLine(x1, y1, x2, y2, cornerPaint);
        canvas.drawLine(x2, y2, x3, y3, cornerPaint);
    }

}
