/*
 * Caps the height a LinearLayout may take. Each constructor reads an optional maxHeight dimension
 * once into a field, and onMeasure narrows the parent's height spec to that value before
 * LinearLayout measures its children. When the thunder hook is set and canDrop answers true,
 * either method returns through ThunderUtil instead of running its body.
 */
package com.netease.cbg.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.netease.cbg.R;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;

/**
 * A LinearLayout whose height is capped at maxHeight, taken from the attribute. A value of 0 means
 * no cap.
 */
public class MaxHeightLinearLayout extends LinearLayout {
    /**
     * When this is set and canDrop answers true for a method's id, that method runs ThunderUtil's
     * dropVoid instead of its own body.
     */
    public static Thunder thunder;
    /**
     * The cap is in pixels. It is written only during construction, so the view keeps the same cap
     * for its whole life.
     */
    private int maxHeight;

    public MaxHeightLinearLayout(Context context) {
        super(context);
        // No XML attributes are passed here, so the maxHeight attribute is not set from layout.
        initAttributes(null, 0);
    }

    public MaxHeightLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs, 0);
    }

    public MaxHeightLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs, defStyleAttr);
    }

    private void initAttributes(AttributeSet attrs, int defStyleAttr) {
        if (thunder != null) {
            Class clazz[] = {AttributeSet.class, int.class};
            Object object[] = {attrs, defStyleAttr};
            if (ThunderUtil.canDrop(object, clazz, this, thunder, false, 2275)) {
                ThunderUtil.dropVoid(object, clazz, this, thunder, false, 2275);
                return;
            }
        }
        // Any exception while reading attributes is printed and swallowed. maxHeight then stays 0,
        // and the view measures like a plain LinearLayout.
        try {
            TypedArray a = getContext().getTheme().obtainStyledAttributes(
                attrs, R.styleable.MaxHeightLinearLayout, defStyleAttr, 0);
            // getDimension returns float pixels, and the cast truncates, so 200.7 becomes 200.
            // Values of 0 or below leave maxHeight at 0, which means uncapped.
            int h = (int) a.getDimension(R.styleable.MaxHeightLinearLayout_maxHeight, 0f);
            if (h > 0) {
                maxHeight = h;
            }
            a.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (thunder != null) {
            Class clazz[] = {int.class, int.class};
            Object object[] = {widthMeasureSpec, heightMeasureSpec};
            if (ThunderUtil.canDrop(object, clazz, this, thunder, false, 2276)) {
                ThunderUtil.dropVoid(object, clazz, this, thunder, false, 2276);
                return;
            }
        }
        // With maxHeight 300: AT_MOST 500 becomes AT_MOST 300, EXACTLY 500 becomes EXACTLY 300,
        // EXACTLY 200 is unchanged, and UNSPECIFIED becomes AT_MOST 300, so content may be shorter
        // than the cap but never taller.
        if (maxHeight > 0) {
            // h is the height the parent offers, and it is only compared when the mode is AT_MOST
            // or EXACTLY.
            int h = MeasureSpec.getSize(heightMeasureSpec);
            switch (MeasureSpec.getMode(heightMeasureSpec)) {
                case MeasureSpec.AT_MOST:
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.min(h, maxHeight),
                        MeasureSpec.AT_MOST);
                    break;
                case MeasureSpec.EXACTLY:
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.min(h, maxHeight),
                        MeasureSpec.EXACTLY);
                    break;
                case MeasureSpec.UNSPECIFIED:
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight,
                        MeasureSpec.AT_MOST);
                    break;
            }
        }
        // The width spec passes through unchanged. Only the height spec is narrowed before the
        // children are measured.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
