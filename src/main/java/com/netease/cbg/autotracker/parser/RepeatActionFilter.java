/*
 * Marks an action cancelled when it repeats the last accepted one, meaning the same target object,
 * the same action name, and less than 50 ms later. Only accepted actions update the remembered
 * state, so the window is measured from the first action of a burst. Click, item-click and menu
 * callbacks share that state.
 */
package com.netease.cbg.autotracker.parser;

import android.app.Activity;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.netease.cbg.autotracker.entity.AutoTraceAction;

public class RepeatActionFilter extends SimpleTraceParser {

    private Object lastTarget;
    private String lastAction;
    private long lastTime;

    @Override
    public void onClickEvent(View v, AutoTraceAction action) {
        if (checkRepeatAction(v, action)) {
            action.setCancel(true);
        }
        super.onClickEvent(v, action);
    }

    @Override
    public void onItemClickEvent(View v, int position, Object data, AutoTraceAction action) {
        if (checkRepeatAction(v, action)) {
            action.setCancel(true);
        }
        super.onItemClickEvent(v, position, data, action);
    }

    @Override
    public void onOptionsItemSelected(Activity activity, MenuItem item, AutoTraceAction action) {
        if (checkRepeatAction(item, action)) {
            action.setCancel(true);
        }
        super.onOptionsItemSelected(activity, item, action);
    }

    /**
     * For example, clicks on one view at 0, 30 and 60 ms: the one at 30 is a repeat, while the one
     * at 60 is accepted because it is still compared with 0.
     */
    public boolean checkRepeatAction(Object target, AutoTraceAction action) {
        boolean repeat = target == lastTarget
                && TextUtils.equals(lastAction, action.getAction())
                && SystemClock.elapsedRealtime() - lastTime < 50;
        if (repeat) {
            Log.d("AutoTracker", "checkRepeatAction:" + target);
        } else {
            lastTarget = target;
            lastAction = action.getAction();
            lastTime = SystemClock.elapsedRealtime();
        }
        return repeat;
    }
}
