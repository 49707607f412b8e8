/*
 * This is the last of AutoTracker's built-in parsers, so it relabels a click only after earlier
 * parsers have filled the action. It changes just the action type; the page and params set earlier
 * stay as they are.
 */
package com.netease.cbg.autotracker.parser;

import android.view.View;

import com.netease.cbg.autotracker.entity.ActionType;
import com.netease.cbg.autotracker.entity.AutoTraceAction;
import com.netease.cbg.tracker.R;

/**
 * 将标记为列表项的控件点击记为列表项点击
 **/
public class ClickToListItemTraceParser extends SimpleTraceParser {

    @Override
    public void onClickEvent(View view, AutoTraceAction traceAction) {
        super.onClickEvent(view, traceAction);
        if (view.getTag(R.id.TAG_TRACKER_VIEW_IS_IN_LIST) != null && (boolean) view.getTag(R.id.TAG_TRACKER_VIEW_IS_IN_LIST)) {
            traceAction.setAction(ActionType.TYPE_LIST_ITEM_CLICK_EVENT);
        }
    }
}
