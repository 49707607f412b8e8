/*
 * Frame layout that forces its size to a height-to-width ratio. One side is the base and the other
 * is derived: height = base × ratio when width is the base, and width = base / ratio when height
 * is the base. The base side comes from the configured mode or, when that is undefined, is chosen
 * on each measure pass from the incoming specs. Padding is taken out before the ratio is applied
 * and added back afterwards, so the ratio holds for the content area.
 */
package com.netease.cbgbase.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.netease.cbgbase.R;

/**
 * 按照设置的比例来调节宽高
 */
public class RatioFrameLayout extends FrameLayout {

    public static int BASE_MODE_X = 1;
    public static int BASE_MODE_Y = 2;
    public static int BASE_MODE_UNDEFINED = 0;
    /**
     * Read afresh on each measure; setBaseMode and setRatio only store their values for the next
     * onMeasure.
     */
    private int mBaseMode = BASE_MODE_UNDEFINED;
    private float ratio = 1.0f;
    private int baseSize;

    public RatioFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final Resources.Theme theme = getContext().getTheme();
        TypedArray ta = theme.obtainStyledAttributes(attrs, R.styleable.RatioFrameLayout, defStyleAttr, 0);
        mBaseMode = ta.getInt(R.styleable.RatioFrameLayout_baseMode, BASE_MODE_UNDEFINED);
        ratio = ta.getFloat(R.styleable.RatioFrameLayout_ratio, 1.0f);
        ta.recycle();
    }

    public RatioFrameLayout(Context context) {
        this(context, null);
    }

    public RatioFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = mBaseMode;
        // Undefined mode picks the base on each pass: an exact width wins, then an exact height,
        // then the larger side from a normal measure under AT_MOST. With both specs UNSPECIFIED
        // the mode stays undefined, and the plain FrameLayout measure below is used.
        if (mBaseMode == BASE_MODE_UNDEFINED) {
            if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
                mode = BASE_MODE_X;
                baseSize = MeasureSpec.getSize(widthMeasureSpec);
            } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
                mode = BASE_MODE_Y;
                baseSize = MeasureSpec.getSize(heightMeasureSpec);
            } else if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST || MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                // measure once to pick the larger side as the base
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                int width = getMeasuredWidth();
                int height = getMeasuredHeight();
                if (width <= 0 || height <= 0) {
                    // A zero measured side leaves the normal measurement from the call just above
                    // in place.
                    return;
                }
                if (width > height) {
                    mode = BASE_MODE_X;
                    baseSize = width;
                } else {
                    mode = BASE_MODE_Y;
                    baseSize = height;
                }
            }

        } else {
            // In a fixed mode, an exact spec gives the base directly. Otherwise the children are
            // measured normally and the resulting side becomes the base.
            if (mode == BASE_MODE_X) {
                if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
                    baseSize = MeasureSpec.getSize(widthMeasureSpec);
                } else {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                    baseSize = getMeasuredWidth();
                }
            } else {
                if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
                    baseSize = MeasureSpec.getSize(heightMeasureSpec);
                } else {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                    baseSize = getMeasuredHeight();
                }
            }
        }


        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();

        int paddingW = paddingLeft + paddingRight;
        int paddingH = paddingTop + paddingBottom;


        // Example: exact width 300, left and right padding 10 each, ratio 0.5. The base becomes
        // 280, giving a width spec of 300 and a height spec of 140 plus the vertical padding, both
        // EXACTLY.
        if (mode == BASE_MODE_X) {
            baseSize -= paddingW;
        } else {
            baseSize -= paddingH;
        }

        // Falls back to plain FrameLayout measuring when no base was found or the padding exceeds
        // the base.
        if (mode == BASE_MODE_UNDEFINED || baseSize < 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        if (mode == BASE_MODE_X) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(baseSize + paddingW, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (baseSize * ratio) + paddingH, MeasureSpec.EXACTLY);
        } else {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) (baseSize / ratio) + paddingW, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(baseSize + paddingH, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }


    public int getBaseMode() {
        return mBaseMode;
    }

    public void setBaseMode(int baseMode) {
        this.mBaseMode = baseMode;
    }

    public float getRatio() {
        return ratio;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }


}
