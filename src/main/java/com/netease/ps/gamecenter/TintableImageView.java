/*
 * An ImageView that applies a color filter taken from a tint color state list, choosing the color
 * again whenever the view's drawable state changes. The list comes from the tint attribute when
 * the view is built from XML, or from setColorFilter(ColorStateList) at run time. Without a list
 * the view behaves like a plain ImageView.
 */
package com.netease.ps.gamecenter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TintableImageView extends ImageView {
    private ColorStateList tintList;

    public TintableImageView(Context context) {
        super(context);
    }

    public TintableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTint(context, attrs, 0);
    }

    public TintableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTint(context, attrs, defStyleAttr);
    }

    private void initTint(Context context, AttributeSet attr, int defStyle) {
        // Reads the tint attribute using defStyle as the default style attribute, and recycles the
        // TypedArray as soon as the list is read.
        TypedArray ta = context.obtainStyledAttributes(
                attr, R.styleable.NtesPsGameCenter__TintableImageView, defStyle, 0
        );
        tintList = ta.getColorStateList(
                R.styleable.NtesPsGameCenter__TintableImageView_tint
        );
        ta.recycle();
        if (tintList != null) {
            updateTint();
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Only stateful lists need updating, because a single-color list gives the same filter in
        // every state.
        if (tintList != null && tintList.isStateful()) {
            updateTint();
        }
    }

    public void setColorFilter(ColorStateList tint) {
        // The list is kept so later state changes tint again; tint must be non-null, since it is
        // read at once.
        tintList = tint;
        super.setColorFilter(tintList.getColorForState(
                getDrawableState(), 0));
    }

    private void updateTint() {
        // A state without a matching color gives 0, which is fully transparent.
        int filter = tintList.getColorForState(getDrawableState(), 0);
        setColorFilter(filter);
    }
}
