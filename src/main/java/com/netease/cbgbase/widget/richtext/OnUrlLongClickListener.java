/*
 * Gets a long-pressed link's URL; its return becomes the span's onLongClick result.
 */
package com.netease.cbgbase.widget.richtext;

public interface OnUrlLongClickListener {
    boolean urlLongClick(String url);
}
