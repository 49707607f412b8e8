/*
 * Singleton that turns UI events into AutoTraceAction objects and passes each one through an
 * ordered chain of parsers before sending it to Tracker. The events are view clicks, list-item
 * clicks, page create, enter and stop, options-menu selections and page switches. Every trace
 * method builds a fresh action of one ActionType and offers it to the parsers in list order. It
 * stops as soon as any parser cancels the action, and only an uncancelled action reaches
 * sendAction. Views are annotated through tags: ignore flags, display text, list membership and
 * two parameter maps.
 */
package com.netease.cbg.autotracker;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.netease.cbg.autotracker.entity.ActionType;
import com.netease.cbg.autotracker.entity.AutoTraceAction;
import com.netease.cbg.autotracker.parser.AutoTraceEnableFilter;
import com.netease.cbg.autotracker.parser.ClickToListItemTraceParser;
import com.netease.cbg.autotracker.parser.DefaultTraceParser;
import com.netease.cbg.autotracker.parser.ITraceParser;
import com.netease.cbg.autotracker.parser.RepeatActionFilter;
import com.netease.cbg.autotracker.refer.TraceReferAgent;
import com.netease.cbg.tracker.R;
import com.netease.cbg.tracker.Tracker;
import com.netease.cbg.tracker.action.Action;
import com.netease.cbg.tracker.setting.TrackerSetting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AutoTracker {

    public static final String TAG = "AutoTracker";
    public static final boolean IS_DEBUG = true;

    private final static AutoTracker instance = new AutoTracker();

    public static AutoTracker get() {
        return instance;
    }

    /**
     * Order matters: each parser sees the action only after all earlier ones have handled it.
     * addTraceParser appends to the end of this chain.
     */
    private List<ITraceParser> parsers = new ArrayList<>();
    private AutoTraceEnableFilter enableFilter;
    private TrackerSetting setting;

    /**
     * The enable filter goes first so that disabled or sampled-out events are cancelled before any
     * other parser inspects them.
     */
    private AutoTracker() {
        enableFilter = new AutoTraceEnableFilter();
        parsers.add(enableFilter);
        parsers.add(new RepeatActionFilter());
        parsers.add(DefaultTraceParser.get());
        parsers.add(new ClickToListItemTraceParser());
    }

    /**
     * The local rate is set before the target rate because setSampleRate logs the stored local
     * rate. This order makes that log show both current values.
     */
    public void init(Context context) {
        TraceReferAgent.get().bindApplication((Application) context.getApplicationContext());
        setting = new TrackerSetting(context);
        enableFilter.setLocalSampleRate(setting.getLocalSampleRate());
        enableFilter.setSampleRate(setting.getAutoSampleRate());
        enableFilter.setEnable(setting.isAutoEnable());
    }

    public void traceViewClick(View view) {
        // The view is skipped only when its ignore tag is present and true. The tag must hold a
        // Boolean, or the cast fails.
        if (view.getTag(R.id.TAG_TRACKER_IGNORE) != null && (boolean) view.getTag(R.id.TAG_TRACKER_IGNORE)) {
            return;
        }

        AutoTraceAction action = new AutoTraceAction(ActionType.TYPE_CLICK_EVENT);
        // Parsers fill in or cancel the action in turn; once it is cancelled, the loop returns
        // without sending.
        for (ITraceParser parser : parsers) {
            if (!action.isCancel()) {
                parser.onClickEvent(view, action);
            } else {
                return;
            }
        }

        // The check is repeated because the last parser in the chain may have cancelled the
        // action.
        if (!action.isCancel()) {
            sendAction(action);
        }
    }

    public void traceItemClick(AdapterView<?> parent, View view, int position) {
        // && binds tighter than ||, so this reads as: parent is null, or parent is a ListView and
        // the position falls within its header rows. Header rows are never traced.
        if (parent == null || parent instanceof ListView && position < ((ListView) parent).getHeaderViewsCount()) {
            return;
        }
        // The item is read with the raw position, and the header offset is removed afterwards. For
        // example, with 2 headers a tap at position 5 reads getItem(5) and passes position 3 to
        // the parsers.
        final Object item = parent.getAdapter().getItem(position);
        if (parent instanceof ListView) {
            position -= ((ListView) parent).getHeaderViewsCount();
        }

        if (view.getTag(R.id.TAG_TRACKER_IGNORE) != null && (boolean) view.getTag(R.id.TAG_TRACKER_IGNORE)) {
            return;
        }

        AutoTraceAction action = new AutoTraceAction(ActionType.TYPE_LIST_ITEM_CLICK_EVENT);

        for (ITraceParser parser : parsers) {
            if (!action.isCancel()) {
                parser.onItemClickEvent(view, position, item, action);
            } else {
                return;
            }
        }

        if (!action.isCancel()) {
            sendAction(action);
        }
    }

    public void tracePageEnter(Activity activity, boolean fromBackStack) {

        AutoTraceAction action = new AutoTraceAction(ActionType.TYPE_PAGE_ENTER);
        for (ITraceParser parser : parsers) {
            if (action.isCancel()) {
                return;
            }
            parser.onPageEnter(activity, fromBackStack, action);
        }

        if (!action.isCancel()) {
            sendAction(action);
        }

    }

    public void tracePageCreate(Activity activity) {
        AutoTraceAction action = new AutoTraceAction(ActionType.TYPE_PAGE_CREATE);
        // In this method and the three after it, the cancel check follows each parser call. So
        // reaching the end of the loop means the action is still live.
        for (ITraceParser parser : parsers) {
            parser.onPageCreate(activity, action);
            if (action.isCancel()) {
                return;
            }
        }
        sendAction(action);
    }

    public void tracePageStop(Activity activity) {
        AutoTraceAction action = new AutoTraceAction(ActionType.TYPE_PAGE_STOP);
        for (ITraceParser parser : parsers) {
            parser.onPageStop(activity, action);
            if (action.isCancel()) {
                return;
            }
        }
        sendAction(action);
    }

    public void traceOptionsItemSelected(MenuItem item) {
        // A menu selection is attributed to the activity the refer agent reports as current; when
        // there is none, nothing is traced.
        Activity activity = TraceReferAgent.get().getCurrentActivity();
        if (activity == null) {
            return;
        }
        AutoTraceAction action = new AutoTraceAction(ActionType.TYPE_OPTIONS_ITEM_SELECT);
        for (ITraceParser parser : parsers) {
            parser.onOptionsItemSelected(activity, item, action);
            if (action.isCancel()) {
                return;
            }
        }
        sendAction(action);
    }

    public void tracePageSelected(Context context, int position, Object param) {
        // Parsers take an Activity, so a null or non-Activity context is dropped.
        if (context == null || !(context instanceof Activity)) {
            return;
        }
        AutoTraceAction action = new AutoTraceAction(ActionType.TYPE_PAGE_SWITCH);
        for (ITraceParser parser : parsers) {
            parser.onPageSelected((Activity) context, position, param, action);
            if (action.isCancel()) {
                return;
            }
        }
        sendAction(action);
    }

    private void sendAction(Action action) {
        Tracker.get().trace(action);
    }

    public void setTraceText(View view, String text) {
        view.setTag(R.id.TAG_TRACKER_TEXT, text);
    }

    /**
     * Marks the view so that ClickToListItemTraceParser reports its clicks as list-item clicks.
     */
    public void setListItemView(View view) {
        view.setTag(R.id.TAG_TRACKER_VIEW_IS_IN_LIST, true);
    }

    @SuppressWarnings("unchecked")
    public AutoTracker addTraceParams(View view, String key, String value) {
        Map<String, String> params;
        if (view.getTag(R.id.TAG_TRACKER_PARAMS) != null) {
            params = (Map<String, String>) view.getTag(R.id.TAG_TRACKER_PARAMS);
        } else {
            params = new HashMap<>();
            view.setTag(R.id.TAG_TRACKER_PARAMS, params);
        }

        params.put(key, value);
        return this;
    }

    @SuppressWarnings("unchecked")
    public AutoTracker addTraceExtraParams(View view, String key, String value) {
        Map<String, String> params;
        if (view.getTag(R.id.TAG_TRACKER_PARAMS_EXTRA) != null) {
            params = (Map<String, String>) view.getTag(R.id.TAG_TRACKER_PARAMS_EXTRA);
        } else {
            params = new HashMap<>();
            view.setTag(R.id.TAG_TRACKER_PARAMS_EXTRA, params);
        }

        params.put(key, value);
        return this;
    }

    /**
     * Sets the flag read by traceViewClick and traceItemClick; page and menu traces do not check
     * it.
     */
    public void ignoreView(View view) {
        view.setTag(R.id.TAG_TRACKER_IGNORE, true);
    }

    public void addTraceParser(ITraceParser parser) {
        // contains makes adding idempotent, so a parser already in the chain keeps its original
        // position.
        synchronized (parsers) {
            if (!parsers.contains(parser)) {
                parsers.add(parser);
            }
        }
    }

    public void removeTraceParser(ITraceParser parser) {
        synchronized (parsers) {
            parsers.remove(parser);
        }
    }

    /**
     * Updates the live filter and then persists the value. setting is assigned only in init, so
     * init must run before this method and setSampleRate.
     */
    public void setEnable(boolean enable) {
        enableFilter.setEnable(enable);
        setting.setAutoEnable(enable);
    }

    public void setSampleRate(float sampleRate) {
        enableFilter.setSampleRate(sampleRate);
        setting.setAutoSampleRate(sampleRate);
    }

}
