/*
 * Parser that cancels every kind of auto-traced action while tracing is off or when this device
 * falls outside the sample. All seven event callbacks route to checkEnable, so the decision
 * ignores the view, activity or data involved. AutoTracker places it first in the chain and fills
 * it from TrackerSetting during init.
 */
package com.netease.cbg.autotracker.parser;

import android.app.Activity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.netease.cbg.autotracker.AutoTracker;
import com.netease.cbg.autotracker.entity.AutoTraceAction;

public class AutoTraceEnableFilter extends SimpleTraceParser {

    /**
     * All three fields start at false or 0, so every action is cancelled until setEnable(true) is
     * called.
     */
    private boolean enabled;
    private float sampleRate;
    private float localSampleRate;

    @Override
    public void onItemClickEvent(View view, int position, Object data, AutoTraceAction traceAction) {
        checkEnable(traceAction);
    }

    @Override
    public void onClickEvent(View view, AutoTraceAction traceAction) {
        checkEnable(traceAction);
    }

    @Override
    public void onOptionsItemSelected(Activity activity, MenuItem menuItem, AutoTraceAction traceAction) {
        checkEnable(traceAction);

    }

    @Override
    public void onPageCreate(Activity activity, AutoTraceAction traceAction) {
        checkEnable(traceAction);
    }

    @Override
    public void onPageEnter(Activity activity, boolean fromStack, AutoTraceAction traceAction) {
        checkEnable(traceAction);
    }

    @Override
    public void onPageStop(Activity activity, AutoTraceAction traceAction) {
        checkEnable(traceAction);
    }

    @Override
    public void onPageSelected(Activity activity, int position, Object data, AutoTraceAction traceAction) {
        checkEnable(traceAction);
    }

    public void checkEnable(AutoTraceAction traceAction) {
        if (!enabled) {
            traceAction.setCancel(true);
        } else {
            // An action is kept only when localSampleRate is at most sampleRate. With a target of
            // 0.5, a local value of 0.3 is kept, 0.7 is cancelled, and an equal value is kept.
            if (localSampleRate > sampleRate) {
                traceAction.setCancel(true);
            }
        }
    }

    public void setEnable(boolean enable) {
        this.enabled = enable;
    }

    public void setSampleRate(float sampleRate) {
        this.sampleRate = sampleRate;
        Log.d(AutoTracker.TAG, "local sampleRate=" + localSampleRate);
        Log.d(AutoTracker.TAG, "target sampleRate=" + sampleRate);
    }

    public void setLocalSampleRate(float localSampleRate) {
        this.localSampleRate = localSampleRate;
    }
}
