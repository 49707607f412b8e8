/*
 * Long-press hook for a text span, given the view that shows it.
 */
package com.netease.cbgbase.widget.richtext;

import android.view.View;

public interface LongClickable {
    boolean onLongClick(View widget);
}
