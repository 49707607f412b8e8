/*
 * Clips a bitmap drawable to a rounded rectangle whose corner radius, in pixels, comes from the
 * corner_radius attribute or from setCornerRadius. onDraw paints an opaque rounded mask into an
 * offscreen layer that covers the image as laid out. ImageView then draws the bitmap through the
 * drawable's own paint in SRC_IN mode, so only pixels inside the mask remain. Drawables that are
 * not bitmaps, or a radius of 0 or less, take the plain ImageView path.
 */
package com.netease.cbg.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.netease.cbg.R;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;

public class RoundedImageView extends ImageView {
    /**
     * Stays 0, meaning no rounding, when the one-argument constructor is used.
     */
    private float cornerRadius;
    public static Thunder thunder;

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView);
        if (typedArray != null) {
            // Read as pixels. The default 0 means no rounding.
            cornerRadius = typedArray.getDimension(R.styleable.RoundedImageView_corner_radius, 0);
            typedArray.recycle();
        }
    }

    /**
     * Takes effect on the next draw. This setter does not request one.
     */
    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{Canvas.class};
            if (ThunderUtil.canDrop(new Object[]{canvas}, argTypes, this, thunder, false, 2310)) {
                ThunderUtil.dropVoid(new Object[]{canvas}, argTypes, this, thunder, false, 2310);
                return;
            }
        }
        Drawable drawable = getDrawable();
        // Rounding needs the BitmapDrawable's paint, so any other drawable, including null, is
        // drawn normally.
        if (!(drawable instanceof BitmapDrawable) || cornerRadius <= 0) {
            super.onDraw(canvas);
            return;
        }

        int saveCount;
        Paint paint = ((BitmapDrawable) drawable).getPaint();
        Rect bounds = drawable.getBounds();
        // The drawable's bounds are mapped through the image matrix, so the layer and the mask sit
        // where the scaled bitmap actually lands.
        final RectF rectF = new RectF(bounds);
        getImageMatrix().mapRect(rectF);
        // The separate layer makes SRC_IN blend against the mask alone, not against whatever is
        // already behind the view. restoreToCount later composites the layer back.
        saveCount = canvas.saveLayer(rectF, null, Canvas.MATRIX_SAVE_FLAG
                | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        // setColor also sets alpha to 0xFF, so the drawable's alpha is saved here and restored
        // before the bitmap is drawn.
        int alphaOld = paint.getAlpha();
        paint.setColor(0xFF000000);
        // Draw the rounded mask, then draw the image into it with SRC_IN
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
        paint.setAlpha(alphaOld);
        Xfermode xfermodeOld = paint.getXfermode();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        super.onDraw(canvas);
        // The paint belongs to the drawable, so leaving SRC_IN on it would carry into the
        // drawable's later draws.
        paint.setXfermode(xfermodeOld);
        canvas.restoreToCount(saveCount);
    }
}
