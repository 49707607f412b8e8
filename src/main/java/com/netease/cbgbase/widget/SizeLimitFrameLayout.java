/*
 * Frame layout that caps its measured width and height at optional maximums, set from XML
 * attributes or setters, by rewriting the specs before FrameLayout measures.
 */
package com.netease.cbgbase.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.netease.cbgbase.R;

public class SizeLimitFrameLayout extends FrameLayout {
    /**
     * -1, or any value not above 0, means no limit on that side.
     */
    private int maxHeight = -1;
    private int maxWidth = -1;

    public SizeLimitFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final Resources.Theme theme = getContext().getTheme();
        TypedArray ta = theme.obtainStyledAttributes(attrs, R.styleable.SizeLimitFrameLayout, defStyleAttr, 0);
        maxHeight = ta.getDimensionPixelSize(R.styleable.SizeLimitFrameLayout_maxHeight, -1);
        maxWidth = ta.getDimensionPixelSize(R.styleable.SizeLimitFrameLayout_maxWidth, -1);
        ta.recycle();
    }


    public SizeLimitFrameLayout(Context context) {
        this(context, null);
    }

    public SizeLimitFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setMaxHeight(int maxHeight) {
        // Stored only; the new limit applies at the next measure pass.
        this.maxHeight = maxHeight;
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The incoming spec is combined with the limit: its size is capped at max, an EXACTLY spec
        // stays exact, and any other spec becomes AT_MOST the smaller of the two.
        if (maxWidth > 0) {
            int mode = MeasureSpec.getMode(widthMeasureSpec);
            int size = mode == MeasureSpec.UNSPECIFIED ? maxWidth : Math.min(MeasureSpec.getSize(widthMeasureSpec), maxWidth);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(size, mode == MeasureSpec.EXACTLY ? mode : MeasureSpec.AT_MOST);
        }

        // Example with maxHeight 500: AT_MOST 800 becomes AT_MOST 500, EXACTLY 800 becomes EXACTLY
        // 500, and UNSPECIFIED becomes AT_MOST 500.
        if (maxHeight > 0) {
            int mode = MeasureSpec.getMode(heightMeasureSpec);
            int size = mode == MeasureSpec.UNSPECIFIED ? maxHeight : Math.min(MeasureSpec.getSize(heightMeasureSpec), maxHeight);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(size, mode == MeasureSpec.EXACTLY ? mode : MeasureSpec.AT_MOST);
        }


        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
