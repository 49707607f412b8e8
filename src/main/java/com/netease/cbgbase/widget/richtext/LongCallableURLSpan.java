/*
 * URLSpan that hands taps and long presses to optional listeners, falling back to URLSpan's
 * default tap handling when the tap listener is absent or does not claim the tap.
 */
package com.netease.cbgbase.widget.richtext;

import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

public class LongCallableURLSpan extends URLSpan implements LongClickable {

    private OnURLClickListener onURLClickListener;
    private OnUrlLongClickListener onUrlLongClickListener;

    public LongCallableURLSpan(String url, OnURLClickListener listener, OnUrlLongClickListener longListener) {
        super(url);
        onURLClickListener = listener;
        onUrlLongClickListener = longListener;
    }

    public LongCallableURLSpan(String url, OnURLClickListener listener) {
        this(url, listener, null);
    }

    @Override
    public void onClick(View widget) {
        // A listener returning true consumes the tap; null or false lets URLSpan handle the URL
        // itself.
        if (onURLClickListener == null || !onURLClickListener.urlClicked(getURL())) {
            super.onClick(widget);
        }
    }

    @Override
    public boolean onLongClick(View widget) {
        // Without a long-press listener the press is reported as not handled.
        boolean res = false;
        if (onUrlLongClickListener != null) {
            res = onUrlLongClickListener.urlLongClick(getURL());
        }

        return res;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Uses the paint's link color and always underlines.
        ds.setColor(ds.linkColor);
        ds.setUnderlineText(true);
    }

}
