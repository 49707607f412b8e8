/*
 * ViewPager that holds back page swipes while two or more fingers are down and for the rest of
 * that gesture, and also while the adapter's primary page shows an enlarged GestureImageView. In
 * those cases it declines to intercept, so the touch stays with the image; otherwise normal
 * ViewPager interception runs.
 */
package com.netease.forum.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.netease.forum.ImagePagerAdapter;
import com.netease.forum.view.gestureimage.GestureImageView;
import com.netease.forum.widget.RIdentifier;

public class GestureImageViewPager extends ViewPager {
	
	/**
	 * Set as soon as a second pointer appears and cleared only on UP or CANCEL, so lifting one
	 * finger does not resume paging mid-gesture.
	 */
	private boolean multiTouch = false;
	
	public GestureImageViewPager(Context context) {
		super(context);
	}
	
	public GestureImageViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	// Don't page while a multi-touch gesture is in progress or the current image is zoomed in
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getPointerCount() > 1) {
			multiTouch = true;
			return false;
		}
		int action = ev.getAction();
		if (multiTouch) {
			if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP)
				multiTouch = false;
			return false;
		}
		// The image is looked up by id inside the primary view, so paging stops only while that
		// page's image reports itself enlarged.
		ImagePagerAdapter adapter = (ImagePagerAdapter) getAdapter();
		View primaryView = adapter.getPrimaryView();
		if (primaryView != null && ((GestureImageView) primaryView.findViewById(RIdentifier.id.forum_sdk__image)).isEnlarged())
			return false;
		return super.onInterceptTouchEvent(ev);
	}

}
