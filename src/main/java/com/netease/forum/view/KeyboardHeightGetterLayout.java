/*
 * LinearLayout that reports how much its height dropped the first time it shrinks from its first
 * recorded height, then drops the listener so it reports only once.
 */
package com.netease.forum.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class KeyboardHeightGetterLayout extends LinearLayout {
	
	/**
	 * Taken from the first onSizeChanged call; 0 means nothing has been recorded yet.
	 */
	private int initialHeight;
	private OnResizeListener resizeListener;
	
	public KeyboardHeightGetterLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialHeight = 0;
	}

	// Reports the height lost on the first shrink from the initial height, then forgets the listener
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (initialHeight == 0)
			initialHeight = h;
		// Example: the first size 1200 is recorded; a later change from 1200 to 700 calls
		// onHeightChanged(500), and later changes go unreported because the listener is cleared.
		if (oldh == initialHeight && resizeListener != null) {
			resizeListener.onHeightChanged(initialHeight - h);
			resizeListener = null;
		} 
	}
	
	public void setOnResizeListener(OnResizeListener resizeListener) {
		this.resizeListener = resizeListener;
	}
	
	public static interface OnResizeListener {
	    public void onHeightChanged(int keyboardHeight);
	  }

}
