/*
 * Draws a full-screen overlay for bank card scanning: a translucent black mask with a clear window
 * over the guide rectangle, white hint text above and below that window, and thick marks at its
 * four corners. The constructor computes every path, paint and text position once, so onDraw only
 * replays them, and a new size or guide box needs a new instance.
 */
package com.netease.epay.sdk.face.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.View;

import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.face.R;

public class BankCardScanOverlay extends View {

    private Path maskPath;
    private Paint maskPaint;
    private Paint boxPaint;
    private RectF guideRect;

    private PointF holderPos;
    private PointF tipPos;
    private String tipText;
    private String holderText;

    private Paint textPaint;

    //凹角标
    private Paint cornerPaint;
    private final int cornerLength;
    private final int cornerMarkStroke = 8;

    public BankCardScanOverlay(Context context, Rect guideRect, int width, int height, String holderName) {
        super(context);

        // 遮罩
        Rect rect = new Rect(0, 0, width, height);
        maskPath = new Path();
        maskPath.addRect(new RectF(rect), Path.Direction.CW);
        // The outer rectangle winds clockwise and the guide rectangle counter-clockwise, so under
        // the default non-zero fill rule they cancel inside the guide and the mask leaves a
        // transparent hole there.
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
        // The stored box is grown by 2 px per side so the corner marks sit just outside the hole
        // edge; the text math below still uses the unexpanded parameter, which this field shadows.
        this.guideRect = new RectF(guideRect.left - 2, guideRect.top - 2, guideRect.right + 2, guideRect.bottom + 2);

        Resources res = getResources();
        // holderText stays null for a null or empty name, and onDraw checks that null to skip the
        // cardholder line.
        if (!TextUtils.isEmpty(holderName)) {
            holderText = "持卡人：" + holderName;
        }
        tipText = res.getString(R.string.epaysdk_bankcard_scan_tips);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(res.getDimension(R.dimen.epaysdk_recognize_overlay_text_size));

        cornerLength = res.getDimensionPixelSize(R.dimen.epaysdk_guide_box_corner_mark_length);
        cornerPaint = new Paint();
        cornerPaint.setColor(res.getColor(R.color.epaysdk_guide_box_corner_mark_color));
        cornerPaint.setStrokeWidth(cornerMarkStroke);
        cornerPaint.setAntiAlias(true);

        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float tipHeight = fm.descent - fm.ascent;
        float lineHeight = tipHeight + fm.leading;

        if (holderText != null) {
            holderPos = new PointF();
            // drawText takes the left edge, so centering subtracts the measured width; e.g. width
            // 1080 and a 400 px wide text give x = 340.
            holderPos.x = (width - textPaint.measureText(holderText)) / 2;
            // y is a baseline, so the holder line ends 15 dp above the guide's top edge.
            holderPos.y = guideRect.top - UiUtil.dp2px(context, 15);
        }

        tipPos = new PointF();
        tipPos.x = (width - textPaint.measureText(tipText)) / 2;
        // Adding one line height (ascent to descent plus leading) to a point 15 dp below the guide
        // puts the tip's top roughly 15 dp under the box.
        tipPos.y = guideRect.bottom + UiUtil.dp2px(context, 15) + lineHeight;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(maskPath, maskPaint);
        if (holderText != null) {
            canvas.drawText(holderText, holderPos.x, holderPos.y, textPaint);
        }
        canvas.drawText(tipText, tipPos.x, tipPos.y, textPaint);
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
     * Draws an L from (x1,y1) to the corner (x2,y2) and on to (x3,y3); the point at the corner,
     * drawn with the same 8 px stroke, fills the square where the two thick line ends meet.
     */
    private void drawCorner(Canvas canvas, float x1, float y1, float x2, float y2, float x3, float y3) {
        canvas.drawLine(x1, y1, x2, y2, cornerPaint);
        canvas.drawPoint(x2, y2, cornerPaint);
        canvas.drawLine(x2, y2, x3, y3, cornerPaint);
    }

}
