/*
 * Implements every ITraceParser callback as an empty method, so subclasses override only the
 * events they handle, and their super calls do nothing.
 */
package com.netease.cbg.autotracker.parser;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;

import com.netease.cbg.autotracker.entity.AutoTraceAction;

public class SimpleTraceParser implements ITraceParser {

    @Override
    public void onClickEvent(View v, AutoTraceAction action) {

    }

    @Override
    public void onItemClickEvent(View v, int position, Object data, AutoTraceAction action) {

    }

    @Override
    public void onPageCreate(Activity activity, AutoTraceAction action) {

    }

    @Override
    public void onPageEnter(Activity activity, boolean isNewPage, AutoTraceAction action) {

    }

    @Override
    public void onPageStop(Activity activity, AutoTraceAction action) {

    }

    @Override
    public void onPageSelected(Activity activity, int position, Object data, AutoTraceAction action) {

    }

    @Override
    public void onOptionsItemSelected(Activity activity, MenuItem item, AutoTraceAction action) {

    }

}
