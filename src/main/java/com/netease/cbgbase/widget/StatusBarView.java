/*
 * Spacer view whose measured height is set by the platform version, ignoring the requested height;
 * the width follows the parent's spec.
 */
package com.netease.cbgbase.widget;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.netease.cbgbase.utils.ScreenUtil;

public class StatusBarView extends View {

	public StatusBarView(Context context) {
		super(context);
	}

	public StatusBarView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public StatusBarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// From Lollipop on, the height is forced to the status bar height from ScreenUtil. Below
		// that, the view collapses to zero height whatever the layout asks for.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			int statusBarHeight = ScreenUtil.getStatusBarHeight(getContext());
			super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(statusBarHeight, MeasureSpec.EXACTLY));
		} else {
			super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY));
		}
	}
}
