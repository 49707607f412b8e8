/*
 * RelativeLayout that always measures as a square whose side equals the width its parent gives it.
 */
package com.netease.forum.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareRelativeLayout extends RelativeLayout {

	public SquareRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareRelativeLayout(Context context) {
		super(context);
	}

	public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// Measures the layout with its width used for both dimensions
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// This pass only learns the width from the parent spec, for example 480; the height found
		// here is thrown away.
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
		final int w = getMeasuredWidth();
		// An EXACTLY spec of that width on both axes makes the children lay out in a 480 by 480
		// box.
		final int h = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
		super.onMeasure(h, h);
	}
	
}
