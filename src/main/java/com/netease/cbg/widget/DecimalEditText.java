/*
 * EditText that keeps its input to a number with at most two decimal places. A watcher attached in
 * every constructor rewrites the text, then passes the result to an optional external watcher set
 * with setTextWatcher.
 */
package com.netease.cbg.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.util.AttributeSet;

import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbgbase.common.SimpleTextWatcher;

/**
 * 限制小数点后最多2位
 * 该EditText支持外部Listener
 * DecimalEditText 负责文本的修改及内容的限制, 当文本改变了, 再去通知外部的Listener
 */
public class DecimalEditText extends android.support.v7.widget.AppCompatEditText {
	public static Thunder thunder;

	public DecimalEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		attachTextWatcher();
	}

	public DecimalEditText(Context context) {
		super(context);
		attachTextWatcher();
	}

	public DecimalEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		attachTextWatcher();
	}

	SimpleTextWatcher externalWatcher;

	/**
	 * Field initializers run right after the superclass constructor, so textWatcher already exists
	 * when attachTextWatcher adds it in each constructor body.
	 */
	SimpleTextWatcher textWatcher = new SimpleTextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
			if (thunder != null) {
				Class[] types = new Class[] {Editable.class};
				if (ThunderUtil.canDrop(new Object[] {s}, types, this, thunder, false, 2212)) {
					ThunderUtil.dropVoid(new Object[] {s}, types, this, thunder, false, 2212);
					return;
				}
			}

			// setText below re-enters this callback with the new text, which then passes the
			// checks and reaches the external watcher. The early returns leave notification to
			// that re-entered call.
			String t = s.toString().trim();
			// Example: "007" becomes "0" with the cursor after it, and ".5" is cleared.
			if (t.startsWith("00")) {
				setText("0");
				setSelection(1);
				return;
			}
			if (t.startsWith(".")) {
				setText("");
				return;
			}
			// Example: "12.345" splits into "12" and "345", diff is 1, and the text becomes
			// "12.34". "12." splits into one part because trailing empty strings are dropped, so
			// it is left alone.
			String[] strings = t.split("\\.");
			if (strings.length > 1) {
				int diff = strings[1].length() - 2;
				if (diff > 0) {
					String newValue = t.substring(0, t.length() - diff);
					setText(newValue);
					setSelection(newValue.length());
				}
			}
			if (externalWatcher != null) {
				// getText() is passed rather than s, so the external watcher sees the text after
				// any rewrite.
				externalWatcher.afterTextChanged(getText());
			}
		}
	};

	private void attachTextWatcher() {
		if (thunder != null) {
			if (ThunderUtil.canDrop(new Object[] {}, null, this, thunder, false, 2213)) {
				ThunderUtil.dropVoid(new Object[] {}, null, this, thunder, false, 2213);
				return;
			}
		}

		addTextChangedListener(textWatcher);
	}

	public void setTextWatcher(SimpleTextWatcher watcher) {
		externalWatcher = watcher;
	}
}
