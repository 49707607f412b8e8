/*
 * A ViewPager page-change listener that also supplies a subtitle for each page position.
 */
package com.netease.cbg.autotracker.parser;

import android.support.v4.view.ViewPager;

public interface TraceOnPageChangeListener extends ViewPager.OnPageChangeListener {
    String getSubTitle(int position);
}
