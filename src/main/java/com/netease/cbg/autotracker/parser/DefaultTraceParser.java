/*
 * Turns tracked UI events into filled AutoTraceAction records. Each callback sets an action name,
 * the page text and refer from TraceReferAgent, and event details such as a view's text, its path
 * in the view tree, a list position, a menu title or intent extras. Clicks gather their text and
 * path through getViewText and calculateViewPath, while page callbacks copy intent extras.
 * onPageEnter and onPageStop share the static mResumeTimes map, so a stop reports residence_time
 * only when an enter for the same activity key came first. One shared instance is reached through
 * get().
 */
package com.netease.cbg.autotracker.parser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.cbg.autotracker.entity.AutoTraceAction;
import com.netease.cbg.autotracker.entity.AutoTraceEntity;
import com.netease.cbg.autotracker.refer.TraceReferAgent;
import com.netease.cbg.tracker.R;

import java.util.HashMap;
import java.util.Map;

public class DefaultTraceParser extends SimpleTraceParser {

    /**
     * Enter timestamps from SystemClock.elapsedRealtime, keyed by buildPageKey. onPageEnter adds
     * or overwrites an entry and onPageStop reads and then removes it, so each key has at most one
     * entry. The map is static, so every instance and subclass shares it.
     */
    public static final Map<String, Long> mResumeTimes = new HashMap<>();

    private static DefaultTraceParser instance = new DefaultTraceParser();

    /**
     * Protected rather than private so subclasses can be created; other callers use get().
     */
    protected DefaultTraceParser() {
    }

    public static DefaultTraceParser get() {
        return instance;
    }

    /**
     * Builds a slash-separated path by walking from v up to the content root, adding one segment
     * per level in front of the path so far and recursing on the parent. Plain containers give
     * Class[n], where n counts only earlier siblings of the same class. Adapter views, ViewPager
     * and RecyclerView give ItemView[pos]/Class, or ListHeader[pos]/Class for ListView headers.
     * The child of the content view or root view adds only its class name and ends the walk.
     * Example: the second TextView in a LinearLayout inside the content view gives
     * "LinearLayout/TextView[1]".
     */
    public String calculateViewPath(View v, String suffix) {

        ViewParent parent = v.getParent();
        // A detached view, or the top of the tree, returns the path unchanged.
        if (parent == null) {
            return suffix;
        }
        // A parent that is not a ViewGroup stops the walk without adding a segment for v.
        if (parent instanceof ViewGroup) {
            ViewGroup container = (ViewGroup) v.getParent();
            if (container != null) {
                Class<? extends View> vc = v.getClass();
                View rootView = v.getRootView();
                View root = null;
                if (rootView != null) {
                    // The content frame may sit below the root view, so reaching either one stops
                    // the walk.
                    root = rootView.findViewById(android.R.id.content);
                }
                if (container == rootView || container == root) {
                    // Reached the content root: stop walking up
                    return String.format("%s/%s", v.getClass().getSimpleName(), suffix);
                } else if (container instanceof AdapterView) {
                    AdapterView parentView = (AdapterView) container;
                    int index = parentView.getPositionForView(v);
                    // ListView header rows keep their raw position; other positions are shifted so
                    // the first non-header row is 0. For example, with 2 headers position 5
                    // becomes ItemView[3].
                    if (container instanceof ListView) {
                        if (((ListView) container).getHeaderViewsCount() > index) {
                            if (TextUtils.isEmpty(suffix)) {
                                suffix = String.format("ListHeader[%s]/%s", index, v.getClass().getSimpleName());
                            } else {
                                suffix = String.format("ListHeader[%s]/%s/%s", index, v.getClass().getSimpleName(), suffix);
                            }
                        } else {
                            index -= ((ListView) container).getHeaderViewsCount();
                            if (TextUtils.isEmpty(suffix)) {
                                suffix = String.format("ItemView[%s]/%s", index, v.getClass().getSimpleName());
                            } else {
                                suffix = String.format("ItemView[%s]/%s/%s", index, v.getClass().getSimpleName(), suffix);
                            }
                        }
                    } else {
                        if (TextUtils.isEmpty(suffix)) {
                            suffix = String.format("ItemView[%s]/%s", index, v.getClass().getSimpleName());
                        } else {
                            suffix = String.format("ItemView[%s]/%s/%s", index, v.getClass().getSimpleName(), suffix);
                        }
                    }
                } else if (container instanceof ViewPager) {
                    // Uses the page currently shown, not the page that holds v.
                    int index = ((ViewPager) container).getCurrentItem();
                    if (TextUtils.isEmpty(suffix)) {
                        suffix = String.format("ItemView[%s]/%s", index, v.getClass().getSimpleName());
                    } else {
                        suffix = String.format("ItemView[%s]/%s/%s", index, v.getClass().getSimpleName(), suffix);
                    }
                } else if (container instanceof RecyclerView) {
                    // The position comes from the RecyclerView adapter; a view with no adapter
                    // position yields -1 (RecyclerView.NO_POSITION).
                    int position = ((RecyclerView) container).getChildAdapterPosition(v);
                    if (TextUtils.isEmpty(suffix)) {
                        suffix = String.format("ItemView[%s]/%s", position, v.getClass().getSimpleName());
                    } else {
                        suffix = String.format("ItemView[%s]/%s/%s", position, v.getClass().getSimpleName(), suffix);
                    }
                } else {
                    // Index among siblings of the same class
                    int index = 0;
                    // Counts same-class siblings that come before v; if v is not among the
                    // children, no segment is added at this level.
                    for (int i = 0; i < container.getChildCount(); ++i) {
                        View sibling = container.getChildAt(i);
                        if (sibling == v) {
                            if (TextUtils.isEmpty(suffix)) {
                                suffix = String.format("%s[%s]", v.getClass().getSimpleName(), index);
                            } else {
                                suffix = String.format("%s[%s]/%s", v.getClass().getSimpleName(), index, suffix);
                            }
                            break;
                        } else {
                            if (sibling.getClass() == vc) {
                                index += 1;
                            }
                        }
                    }
                }
                // Recursing on the container puts the outer levels in front of the segment just
                // added.
                suffix = calculateViewPath(container, suffix);
            }
        }
        return suffix;
    }

    /**
     * The text follows getViewText's order of preference, the page and refer come from the view's
     * context, and view_path is the full calculateViewPath walk. An optional sub-page and any
     * tracker parameter map tagged on the view are added after that.
     */
    @Override
    public void onClickEvent(View v, AutoTraceAction action) {
        action.setAction("click_event");
        String pageTitlePath = TraceReferAgent.get().getPageText(v.getContext());
        action.setText(getViewText(v));
        action.setPage(pageTitlePath);
        action.addParam("view_path", calculateViewPath(v, ""));
        action.setRefer(TraceReferAgent.get().getRefer(v.getContext()));
        addSubPageInfo(action, v.getContext(), v);
        addTagParams(v, action);
    }

    /**
     * Only one tag map is merged: TAG_TRACKER_PARAMS wins, and TAG_TRACKER_PARAMS_EXTRA is read
     * only when the first tag is absent. The tag value is cast to a Map.
     */
    private void addTagParams(View v, AutoTraceAction action) {
        if (v.getTag(R.id.TAG_TRACKER_PARAMS) != null) {
            action.addAllExtras((Map<String, String>) v.getTag(R.id.TAG_TRACKER_PARAMS));
        } else if (v.getTag(R.id.TAG_TRACKER_PARAMS_EXTRA) != null) {
            action.addAllExtras((Map<String, String>) v.getTag(R.id.TAG_TRACKER_PARAMS_EXTRA));
        }
    }

    private void addSubPageInfo(AutoTraceAction action, Context context, View v) {
        String subPage = TraceReferAgent.get().getSubPageInfo(context, v);
        // The sub-page is set only when it is non-empty; otherwise any earlier value stays.
        if (!TextUtils.isEmpty(subPage)) {
            action.setSubPage(subPage);
        }
    }

    /**
     * An item's text comes from a TAG_TRACKER_TEXT tag on the row when present, otherwise from
     * getItemTraceString; the position is also stored as a string parameter.
     */
    @Override
    public void onItemClickEvent(View v, final int position, Object adapter, AutoTraceAction action) {
        action.setAction("list_item_click");
        super.onItemClickEvent(v, position, adapter, action);
        action.setPage(TraceReferAgent.get().getPageText(v.getContext()));
        action.addParam("view_path", calculateViewPath(v, ""));
        action.setRefer(TraceReferAgent.get().getRefer(v.getContext()));
        if (v.getTag(R.id.TAG_TRACKER_TEXT) != null) {
            action.setText((String) v.getTag(R.id.TAG_TRACKER_TEXT));
        } else {
            action.setText(getItemTraceString(adapter, position));
        }
        action.addParam("position", String.valueOf(position));
        addSubPageInfo(action, v.getContext(), v);
    }

    /**
     * An AutoTraceEntity argument supplies its own trace string, and null yields the position
     * alone ("3"). Any other object yields the position and its class name, for example
     * "3:MyAdapter".
     */
    protected String getItemTraceString(Object adapter, int position) {
        if (adapter instanceof AutoTraceEntity) {
            return ((AutoTraceEntity) adapter).getTraceString();
        } else {
            if (adapter == null) {
                return String.valueOf(position);
            } else {
                return String.format("%s:%s", position, adapter.getClass().getSimpleName());
            }
        }
    }

    /**
     * Uses the first label available, in this order: the TAG_TRACKER_TEXT tag, the content
     * description, the text of the first TextView from findTextView, and a plain String tag. The
     * last resort is ClassName@id, for example "ImageView@-1" for a view with no id.
     */
    public String getViewText(View v) {
        String viewText;
        if (v.getTag(R.id.TAG_TRACKER_TEXT) != null) {
            viewText = (String) v.getTag(R.id.TAG_TRACKER_TEXT);
        } else if (!TextUtils.isEmpty(v.getContentDescription())) {
            viewText = v.getContentDescription().toString();
        } else {
            TextView textView = findTextView(v);
            // Only the first TextView found is checked; if its text is empty, later TextViews are
            // not tried and the String tag fallback applies.
            if (textView != null && !TextUtils.isEmpty(textView.getText())) {
                viewText = String.valueOf(textView.getText());
            } else if (v.getTag() != null && v.getTag() instanceof String) {
                viewText = (String) v.getTag();
            } else {
                viewText = v.getClass().getSimpleName() + "@" + v.getId();
            }
        }
        return viewText;
    }

    /**
     * Depth-first search that returns the first TextView it meets, which is the view itself when
     * the view is a TextView.
     */
    private TextView findTextView(View view) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); ++i) {
                TextView findView = findTextView(((ViewGroup) view).getChildAt(i));
                if (findView != null) return findView;
            }
        } else if (view instanceof TextView) {
            return (TextView) view;
        }
        return null;
    }

    /**
     * Copies every intent extra by string concatenation, so a null value is stored as "null";
     * unlike onPageEnter, values are not truncated here.
     */
    @Override
    public void onPageCreate(Activity activity, AutoTraceAction action) {
        super.onPageCreate(activity, action);
        action.setPage(TraceReferAgent.get().getPageText(activity));
        action.setRefer(TraceReferAgent.get().getRefer(activity));
        action.setAction("page_create");
        if (activity.getIntent() != null && activity.getIntent().getExtras() != null) {
            for (String key : activity.getIntent().getExtras().keySet()) {
                action.addExtras(key, "" + activity.getIntent().getExtras().get(key));
            }
        }
    }

    @Override
    public void onPageEnter(Activity activity, boolean isFromBack, AutoTraceAction action) {
        super.onPageEnter(activity, isFromBack, action);
        // Records the enter time per activity key so that onPageStop can compute residence_time;
        // entering again overwrites the earlier time.
        mResumeTimes.put(buildPageKey(activity), SystemClock.elapsedRealtime());
        action.setPage(TraceReferAgent.get().getPageText(activity));
        // The isFromBack argument is stored under the key isNewPage.
        action.addParam("isNewPage", String.valueOf(isFromBack));
        action.setRefer(TraceReferAgent.get().getRefer(activity));
        action.setAction("page_enter");
        // Process.getElapsedCpuTime gives the milliseconds of CPU time the process has used.
        action.addParam("since_app_init_time", String.valueOf(android.os.Process.getElapsedCpuTime()));
        Intent intent = activity.getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                for (String key : extras.keySet()) {
                    String value = parseBundleArgs(extras.get(key));
                    // Extra values longer than 500 characters are cut to their first 500.
                    if (!TextUtils.isEmpty(value) && value.length() > 500) {
                        value = value.substring(0, 500);
                    }
                    action.addExtras(key, value);
                }
            }
        }
    }

    /**
     * Null becomes the empty string, an AutoTraceEntity gives its trace string, and anything else
     * gives its toString.
     */
    protected String parseBundleArgs(Object arg) {
        if (arg == null) {
            return "";
        }
        if (arg instanceof Number) {
            return arg.toString();
        } else if (arg instanceof CharSequence) {
            return arg.toString();
        } else if (arg instanceof AutoTraceEntity) {
            return ((AutoTraceEntity) arg).getTraceString();
        }
        return arg.toString();
    }

    @Override
    public void onPageSelected(Activity activity, int position, Object data, AutoTraceAction action) {
        // Only FragmentActivity hosts produce page_switch; for any other activity the action is
        // left unchanged.
        if (activity instanceof FragmentActivity) {
            action.setPage(TraceReferAgent.get().getPageText(activity));
            action.setRefer(TraceReferAgent.get().getRefer(activity));
            action.setAction("page_switch");
            // A TraceOnPageChangeListener supplies the page's subtitle; otherwise the position
            // number is used as the text.
            if (data != null && data instanceof TraceOnPageChangeListener) {
                action.setText(((TraceOnPageChangeListener) data).getSubTitle(position));
            } else {
                action.setText(String.valueOf(position));
            }
        }
    }

    @Override
    public void onOptionsItemSelected(Activity activity, MenuItem item, AutoTraceAction action) {
        action.setPage(TraceReferAgent.get().getPageText(activity));
        action.setRefer(TraceReferAgent.get().getRefer(activity));
        action.setAction("options_item_click");
        // Prefers the menu title, then "home" for the up-button id, then "unknown".
        if (!TextUtils.isEmpty(item.getTitle())) {
            action.setText(item.getTitle().toString());
        } else if (item.getItemId() == android.R.id.home) {
            action.setText("home");
        } else {
            action.setText("unknown");
        }
    }

    @Override
    public void onPageStop(Activity activity, AutoTraceAction action) {
        super.onPageStop(activity, action);
        // residence_time is the number of milliseconds since the matching onPageEnter. The entry
        // is removed even when absent, so a second stop without a new enter reports no time.
        if (mResumeTimes.containsKey(buildPageKey(activity))) {
            action.addParam("residence_time", String.valueOf(
                    SystemClock.elapsedRealtime() - mResumeTimes.get(buildPageKey(activity))));
        }
        mResumeTimes.remove(buildPageKey(activity));
        action.setPage(TraceReferAgent.get().getPageText(activity));
        action.setRefer(TraceReferAgent.get().getRefer(activity));
        action.setAction("page_stop");
    }

    /**
     * The key joins the class name and the hash code in hex, for example
     * "com.example.MainActivity@1f2e3d", so instances of one class with different hash codes are
     * timed separately.
     */
    private String buildPageKey(Activity activity) {
        return activity.getClass().getName() + "@" + Integer.toHexString(activity.hashCode());
    }
}
