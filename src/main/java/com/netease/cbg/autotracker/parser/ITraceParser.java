/*
 * Callbacks invoked for each UI event: clicks, list item clicks, menu selections, and page
 * creation, entry, switch and stop. Each fills in the AutoTraceAction passed with it.
 */
package com.netease.cbg.autotracker.parser;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;

import com.netease.cbg.autotracker.entity.AutoTraceAction;

public interface ITraceParser {

    void onClickEvent(View v, AutoTraceAction action);

    void onItemClickEvent(View v, int position, Object data, AutoTraceAction action);

    void onPageCreate(Activity activity, AutoTraceAction action);

    void onPageEnter(Activity activity, boolean isFromBack, AutoTraceAction action);

    void onPageSelected(Activity activity, int position, Object data, AutoTraceAction action);

    void onOptionsItemSelected(Activity activity, MenuItem item, AutoTraceAction action);

    void onPageStop(Activity activity, AutoTraceAction action);

}
