/*
 * Builds a trail of page titles for activities by listening to activity lifecycle callbacks once
 * bound to the application. On the first resume of each activity instance, its trail becomes the
 * previous activity's trail plus that activity's page title. Trails are kept in a shared map keyed
 * by class name and hash, survive instance-state saves, and are dropped on destroy. getRefer
 * appends the current page to the stored trail, and getSubPageInfo names the fragment that holds a
 * view.
 */
package com.netease.cbg.autotracker.refer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.netease.cbg.autotracker.AutoTracker;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TraceReferAgent implements Application.ActivityLifecycleCallbacks {
    public static final String TAG_TRACE_REFER_LIST_HISTORY = "TAG_TRACE_REFER_HISTORY";
    /**
     * Maps each activity key from getActivityKey to its trail; an empty string marks an activity
     * with no predecessor. The Collections wrapper synchronizes each call on it.
     */
    public static final Map<String, String> mReferHistories = Collections.synchronizedMap(new HashMap<String, String>());
    /**
     * Created eagerly; the private constructor leaves get() as the only way to reach it.
     */
    private static TraceReferAgent sInstance = new TraceReferAgent();

    public String appName;
    /**
     * Page title of the most recently resumed activity, read on the next first resume to extend
     * that activity's trail.
     */
    public String currentPage;
    /**
     * Weak, so this reference does not keep a finished activity from being collected.
     */
    public WeakReference<Activity> mCurrentActivityRef;
    public String currentActivityIdentifier;

    /**
     * Guards bindApplication so callbacks are registered at most once.
     */
    private boolean bound = false;

    private TraceReferAgent() {

    }

    public static TraceReferAgent get() {
        return sInstance;
    }

    public void bindApplication(Application application) {
        if (!bound) {
            bound = true;
            // registerActivityLifecycleCallbacks exists from API level 14; below that no callbacks
            // arrive and the map stays empty.
            if (Build.VERSION.SDK_INT >= 14) {
                application.registerActivityLifecycleCallbacks(this);
            }
            // Cached so getPageText can treat a title equal to the app label as no title.
            appName = getAppName(application);
        }
    }

    public String getAppName(Context context) {
        String label = "";
        try {
            // Any exception here leaves the label as the empty string.
            label = (String) context.getPackageManager().getApplicationLabel(context.getApplicationInfo());
        } catch (Exception e) {
        }
        return label;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Restores a trail saved by onActivitySaveInstanceState under the new instance's key, so
        // onActivityResumed finds the key and reports a non-first entry.
        if (savedInstanceState != null && savedInstanceState.containsKey(TAG_TRACE_REFER_LIST_HISTORY)) {
            mReferHistories.put(getActivityKey(activity),
                    savedInstanceState.getString(TAG_TRACE_REFER_LIST_HISTORY));
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // A missing key means this instance is resuming for the first time. Example: A resumes
        // first and gets "", then B gets "A" and C gets "A-B", each built from the previous
        // activity's trail and its title.
        if (!mReferHistories.containsKey(getActivityKey(activity))) {
            // No previous activity has been recorded yet, so the trail starts empty.
            if (TextUtils.isEmpty(currentActivityIdentifier)) {
                mReferHistories.put(getActivityKey(activity), "");
            } else {
                String history = mReferHistories.get(currentActivityIdentifier);
                if (TextUtils.isEmpty(history)) {
                    mReferHistories.put(getActivityKey(activity), currentPage);
                } else {
                    mReferHistories.put(getActivityKey(activity),
                            String.format("%s-%s", history, currentPage));
                }
            }
            AutoTracker.get().tracePageEnter(activity, true);
        } else {
            AutoTracker.get().tracePageEnter(activity, false);
        }
        // Updated only after the trail is computed, because the branch above must read the
        // previous activity's page and key.
        mCurrentActivityRef = new WeakReference<Activity>(activity);
        currentPage = getPageText(activity);
        currentActivityIdentifier = getActivityKey(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // Stores null when this activity has no trail in the map.
        outState.putString(TAG_TRACE_REFER_LIST_HISTORY,
                mReferHistories.get(getActivityKey(activity)));
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Keys include the hash code, so without this each destroyed instance would leave its
        // entry in the static map.
        mReferHistories.remove(getActivityKey((activity)));
    }

    @Override
    public void onActivityStopped(Activity activity) {
        AutoTracker.get().tracePageStop(activity);
    }

    private String getActivityKey(Activity activity) {
        // Class name plus the hex hash code, e.g. MainActivity@1a2b3c, which tells two instances
        // of the same activity class apart.
        return activity.getClass().getName() + "@" + Integer.toHexString(activity.hashCode());
    }

    public Activity getCurrentActivity() {
        return mCurrentActivityRef == null ? null : mCurrentActivityRef.get();
    }

    /**
     * Unwraps ContextWrapper layers until it finds an Activity; returns null when the chain ends
     * at a context that is neither.
     */
    private Activity getActivityFromContext(Context context) {
        if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            return getActivityFromContext(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }

    public String getCurrentPage() {
        return currentPage;
    }

    /**
     * Returns null when the context does not lead to an activity.
     */
    public String getPageText(Context context) {
        Activity activity = getActivityFromContext(context);
        String pageText = null;
        if (activity != null) {
            if (activity instanceof ITracePageRefer) {
                Object traceTitle = ((ITracePageRefer) activity).getTraceTitle();
                pageText = traceTitle == null ? "" : "" + traceTitle;
            } else {
                CharSequence title = activity.getTitle();
                pageText = title == null ? "" : "" + title;
            }
            // An empty title, or one equal to the app label, falls back to the simple class name,
            // e.g. "MainActivity".
            if (TextUtils.isEmpty(pageText) || pageText.equals(appName)) {
                pageText = activity.getClass().getSimpleName();
            }
        }
        return pageText;
    }

    /**
     * Returns "" unless the activity is a support FragmentActivity with a fragment whose view
     * contains the given view; then it returns the fragment's index and title path, e.g.
     * "1-HomeFragment/ListFragment".
     */
    public String getSubPageInfo(Context context, View view) {
        String result = "";
        Activity activity = getActivityFromContext(context);
        if (activity instanceof android.support.v4.app.FragmentActivity) {
            List<android.support.v4.app.Fragment> fragments = ((android.support.v4.app.FragmentActivity) activity)
                    .getSupportFragmentManager().getFragments();
            if (fragments != null) {
                for (int i = 0; i < fragments.size(); i++) {
                    android.support.v4.app.Fragment fragment = fragments.get(i);
                    if (fragment != null) {
                        View fragmentView = fragment.getView();
                        if (fragmentView != null) {
                            if (fragmentView instanceof ViewGroup) {
                                // Later matches overwrite earlier ones, so the last containing
                                // fragment in the list wins; view must be non-null here.
                                if (isViewInGroup(view, (ViewGroup) fragmentView, view.getRootView())) {
                                    result = i + "-" + getFragmentTitle(fragment, view);
                                }
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Walks up from child through its parents and reports whether group is an ancestor; a child
     * equal to group gives false. The walk stops at rootView or null, so the cast below is not
     * applied to the root's parent, which need not be a View.
     */
    private boolean isViewInGroup(View child, ViewGroup group, View rootView) {
        boolean result = false;
        if (child != null && child != rootView) {
            if (child.getParent() == group) {
                result = true;
            } else {
                View groupParent = (View) child.getParent();
                result = isViewInGroup(groupParent, group, rootView);
            }
        }
        return result;
    }

    /**
     * Builds a slash-joined path from this fragment down through each child fragment whose view
     * contains v, searching within this fragment's view. A null trace title becomes the text
     * "null" through string concatenation.
     */
    public String getFragmentTitle(android.support.v4.app.Fragment fragment, View v) {
        String title = null;
        if (fragment instanceof ITracePageRefer) {
            title = "" + ((ITracePageRefer) fragment).getTraceTitle();
        } else {
            title = fragment.getClass().getSimpleName();
        }
        List<android.support.v4.app.Fragment> fragments = fragment.getChildFragmentManager()
                .getFragments();
        if (fragments != null) {
            for (int i = 0; i < fragments.size(); i++) {
                android.support.v4.app.Fragment childFragment = fragments.get(i);
                if (childFragment != null) {
                    View childView = childFragment.getView();
                    if (childView != null) {
                        if (childView instanceof ViewGroup) {
                            if (isViewInGroup(v, (ViewGroup) childView, fragment.getView())) {
                                // Every containing child is appended, so sibling matches all
                                // appear in list order.
                                title += "/" + getFragmentTitle(childFragment, v);
                            }
                        }
                    }
                }
            }
        }
        return title;
    }

    /**
     * Joins the stored trail to the page title with "-": a trail of "A-B" and a page of "C" give
     * "A-B-C". Returns only the page title when there is no trail, and null when no activity is
     * found.
     */
    public String getRefer(Context context) {
        Activity activity = getActivityFromContext(context);
        if (activity == null) {
            return null;
        }
        String key = getActivityKey(activity);
        String currentPage = getPageText(activity);
        if (key != null) {
            String history = mReferHistories.get(key);
            if (TextUtils.isEmpty(history)) {
                return currentPage;
            }
            return String.format("%s-%s", history, currentPage);
        }
        return currentPage;
    }
}
