/*
 * Gets a tapped link's URL; returning true skips the default URLSpan handling.
 */
package com.netease.cbgbase.widget.richtext;

public interface OnURLClickListener {
    boolean urlClicked(String url);
}
