/*
 * A FrameLayout that is measured at exactly fixedWidth pixels, whatever its parent allows, when
 * that value is positive. With zero or a negative value it measures like an ordinary FrameLayout.
 */
package com.netease.cbgbase.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class FixWidthFrameLayout extends FrameLayout {

    private int fixedWidth;

    public FixWidthFrameLayout(Context context) {
        super(context);
    }

    public FixWidthFrameLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FixWidthFrameLayout(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // fixedWidth 大于 0 时以该宽度精确测量
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (fixedWidth > 0) {
            super.onMeasure(MeasureSpec.makeMeasureSpec(fixedWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * The new width is used from the next measure pass; this setter does not request one itself.
     */
    public void setFixedWidth(int fixedWidth) {
        this.fixedWidth = fixedWidth;
    }
}
