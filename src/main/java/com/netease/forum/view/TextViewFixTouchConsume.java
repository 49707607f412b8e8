/*
 * TextView plus a link movement method that together make the view claim a touch only when it
 * lands on a ClickableSpan. When the view uses LinkMovementFixMethod, that method runs inside
 * super.onTouchEvent, maps the touch point to a character offset, fires or highlights the span
 * there, and sets the view's clickConsumed flag. onTouchEvent clears the flag before each event
 * and returns it, so touches that miss a link count as unhandled and an enclosing view can act on
 * them.
 */
package com.netease.forum.view;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class TextViewFixTouchConsume extends TextView {

	boolean clickConsumed;
	/**
	 * When false, onTouchEvent returns TextView's own result instead of the link flag.
	 */
	boolean fixTouchEnabled = true;

	public TextViewFixTouchConsume(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TextViewFixTouchConsume(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextViewFixTouchConsume(Context context) {
		super(context);
	}

	public boolean hasFocusable() {
		return false;
	}

	// Only consume the touch when a link was hit, so the parent still gets the other touches
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		clickConsumed = false;
		boolean superResult = super.onTouchEvent(event);
		return fixTouchEnabled ? clickConsumed : superResult;
	}

	public static class LinkMovementFixMethod extends LinkMovementMethod {
		/**
		 * Created on first use with no locking, then shared by every view that uses it.
		 */
		static LinkMovementFixMethod instance;

		public static LinkMovementFixMethod getInstance() {
			if (instance == null)
				instance = new LinkMovementFixMethod();
			return instance;
		}

		@Override
		public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
			int action = event.getAction();
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
				// Converts the touch into layout coordinates by taking off padding and adding
				// scroll, e.g. x 100 with left padding 20 and no scroll gives 80.
				int x = (int) event.getX();
				int y = (int) event.getY();
				x -= widget.getTotalPaddingLeft();
				y -= widget.getTotalPaddingTop();
				x += widget.getScrollX();
				y += widget.getScrollY();
				Layout layout = widget.getLayout();
				int line = layout.getLineForVertical(y);
				int off = layout.getOffsetForHorizontal(line, x);
				// Spans covering that offset; if several match, only the first is used.
				ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
				if (links.length != 0) {
					if (action == MotionEvent.ACTION_UP)
						links[0].onClick(widget);
					else if (action == MotionEvent.ACTION_DOWN)
						Selection.setSelection(buffer, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]));
					if (widget instanceof TextViewFixTouchConsume)
						((TextViewFixTouchConsume) widget).clickConsumed = true;
					return true;
				} else {
					// A miss clears any highlight set on an earlier DOWN and still lets Touch
					// handle scrolling, but returns false.
					Selection.removeSelection(buffer);
					Touch.onTouchEvent(widget, buffer, event);
					return false;
				}
			}
			// MOVE and other actions go only to Touch for scrolling and never mark the view as
			// consumed.
			return Touch.onTouchEvent(widget, buffer, event);
		}
	}
	
}
