/*
 * Recognizes in-app action URLs, meaning those that contain a listed scheme followed by "://", and
 * runs the matching registered action. check and perform both test the URL with containInnerScheme
 * and report an unlisted leading scheme through TrackerHelper. They then cut off anything before
 * an embedded inner scheme with stripSchemePrefix and read the action name with getActionName.
 * perform runs the first InnerAction whose name matches; with a CallBack and no match, it answers
 * the URL's cbg_callback query parameter instead. WebViewCallBack delivers such answers as
 * JavaScript calls inside a WebView.
 */
package com.netease.cbg.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import com.netease.cbg.CbgApp;
import com.netease.cbg.R;
import com.netease.cbg.activities.MyEquipActivity;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbgbase.common.LogHelper;
import com.netease.cbgbase.utils.Singleton;
import com.netease.nis.bugrpt.CrashHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class InnerActionHelper {
    public static Thunder thunder;
    public static final String SCHEME_NATIVE_CALL = "native-call";
    public static final String SCHEME_INNER_ACTION = "inner_action";
    public static final String SCHEME_INNER_ACTION2 = "inner-action";
    /**
     * Recognized schemes, in lookup order. The static block appends one more from the
     * url_open_scheme string resource, giving four. The list is public and mutable, and
     * containInnerScheme and stripSchemePrefix scan it in this order.
     */
    public static List<String> mSchemeList = new ArrayList<>(
            Arrays.asList(SCHEME_INNER_ACTION, SCHEME_NATIVE_CALL, SCHEME_INNER_ACTION2));

    static {
        // Runs at class load, so CbgApp.getContext() must already return a context when this class
        // is first touched.
        final Context context = CbgApp.getContext();
        mSchemeList.add(context.getString(R.string.url_open_scheme));
    }

    public static final String SCHEME_SUFFIX = "://";

    /**
     * Registered actions, filled by the constructor; perform runs the first one whose match
     * accepts the action name.
     */
    private List<InnerAction> mActions = new ArrayList<>();

    /**
     * getInstance obtains the helper through singletonHolder.get(), and init here constructs it,
     * registering its actions.
     */
    private static Singleton<InnerActionHelper> singletonHolder = new Singleton<InnerActionHelper>() {
        public static Thunder thunder;

        @Override
        protected InnerActionHelper init() {
            if (thunder != null) {
                if (ThunderUtil.canDrop(new Object[]{}, null, this, thunder, false, 1024)) {
                    return (InnerActionHelper) ThunderUtil.drop(new Object[]{}, null, this, thunder, false, 1024);
                }
            }
            return new InnerActionHelper();
        }
    };

    public static InnerActionHelper getInstance() {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[]{}, null, null, thunder, true, 1029)) {
                return (InnerActionHelper) ThunderUtil.drop(new Object[]{}, null, null, thunder, true, 1029);
            }
        }
        return singletonHolder.get();
    }

    /**
     * Opens MyEquipActivity for "goto_my_equips". It ignores innerUrl and does not call callBack.
     */
    private static final InnerAction gotoMyEquipsAction = new InnerAction("goto_my_equips") {
        public static Thunder thunder;
        @Override
        public void perform(Context context, String innerUrl, CallBack callBack) {
            if (thunder != null) {
                Class[] argTypes = new Class[]{Context.class, String.class, CallBack.class};
                if (ThunderUtil.canDrop(new Object[]{context, innerUrl, callBack}, argTypes, this, thunder, false, 1025)) {
                    ThunderUtil.dropVoid(new Object[]{context, innerUrl, callBack}, argTypes, this, thunder, false, 1025);
                    return;
                }
            }
            context.startActivity(new Intent(context, MyEquipActivity.class));
        }
    };

    /**
     * gotoMyEquipsAction is the only registered action, so any other action name falls through to
     * the cbg_callback handling in perform.
     */
    private InnerActionHelper() {
        mActions.add(gotoMyEquipsAction);
    }

    /**
     * Returns true exactly when url is non-null and contains a listed scheme followed by "://",
     * the same condition under which perform returns true.
     */
    public boolean check(Context context, String url) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{Context.class, String.class};
            if (ThunderUtil.canDrop(new Object[]{context, url}, argTypes, this, thunder, false, 1030)) {
                return (boolean) ThunderUtil.drop(new Object[]{context, url}, argTypes, this, thunder, false, 1030);
            }
        }
        if (url != null && containInnerScheme(url)) {

            String scheme = getSchemeName(url);
            if (!mSchemeList.contains(scheme)) {
                TrackerHelper.get().traceAppError("inner_action_error", url);
            }
            url = stripSchemePrefix(url);
            String action = getActionName(url);
            for (InnerAction n1 : mActions) {
                if (n1.match(action)) {
                    return true;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Same as the three-argument perform with no callback, so an unmatched action is simply
     * ignored.
     */
    public boolean perform(Context context, String url) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{Context.class, String.class};
            if (ThunderUtil.canDrop(new Object[]{context, url}, argTypes, this, thunder, false, 1031)) {
                return (boolean) ThunderUtil.drop(new Object[]{context, url}, argTypes, this, thunder, false, 1031);
            }
        }
        return perform(context, url, null);
    }

    /**
     * Returns true whenever innerUrl carries an inner scheme, whether or not an action matched or
     * an exception was caught. False means the URL was not recognized and nothing was done.
     */
    public boolean perform(Context context, String innerUrl, CallBack callBack) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{Context.class, String.class, CallBack.class};
            if (ThunderUtil.canDrop(new Object[]{context, innerUrl, callBack}, argTypes, this, thunder, false, 1032)) {
                return (boolean) ThunderUtil.drop(new Object[]{context, innerUrl, callBack}, argTypes, this, thunder, false, 1032);
            }
        }
        LogHelper.d("inner_action", "perform:" + innerUrl);
        if (innerUrl != null && containInnerScheme(innerUrl)) {
            String scheme = getSchemeName(innerUrl);
            if (!mSchemeList.contains(scheme)) {
                TrackerHelper.get().traceAppError("inner_action_error", innerUrl);
            }
            innerUrl = stripSchemePrefix(innerUrl);
            try {
                String action = getActionName(innerUrl);
                boolean performed = false;
                for (InnerAction n1 : mActions) {
                    if (n1.match(action)) {
                        n1.perform(context, innerUrl, callBack);
                        performed = true;
                        break;
                    }
                }
                if (callBack != null && !performed) {
                    Uri uri = Uri.parse(innerUrl);
                    String callbackFunc = uri.getQueryParameter("cbg_callback");
                    if (!TextUtils.isEmpty(callbackFunc)) {
                        callBack.onResult(callbackFunc, null);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                CrashHandler.uploadCatchedException(e);
            }
            return true;
        }
        return false;
    }

    /**
     * Scans mSchemeList in order and cuts url at the first scheme found at an index above zero.
     * When no scheme occurs past the start, url comes back unchanged.
     */
    private String stripSchemePrefix(String url) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{String.class};
            if (ThunderUtil.canDrop(new Object[]{url}, argTypes, this, thunder, false, 1033)) {
                return (String) ThunderUtil.drop(new Object[]{url}, argTypes, this, thunder, false, 1033);
            }
        }
        int start = 0;
        for (String s : mSchemeList) {
            start = url.indexOf(s + SCHEME_SUFFIX);
            // Index 0 means the URL begins with that scheme, and -1 means it is absent. Neither
            // stops the scan, and a final value of 0 or -1 leaves url uncut.
            if (start > 0) {
                break;
            }
        }
        if (start > 0) {
            url = url.substring(start);
        }
        return url;
    }

    public boolean containInnerScheme(String url) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{String.class};
            if (ThunderUtil.canDrop(new Object[]{url}, argTypes, this, thunder, false, 1034)) {
                return (boolean) ThunderUtil.drop(new Object[]{url}, argTypes, this, thunder, false, 1034);
            }
        }
        if (!TextUtils.isEmpty(url)) {
            for (String s : mSchemeList) {
                if (url.contains(s + SCHEME_SUFFIX)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String getSchemeName(String url) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{String.class};
            if (ThunderUtil.canDrop(new Object[]{url}, argTypes, null, thunder, true, 1035)) {
                return (String) ThunderUtil.drop(new Object[]{url}, argTypes, null, thunder, true, 1035);
            }
        }
        if (!TextUtils.isEmpty(url) && url.contains(SCHEME_SUFFIX)) {
            return url.substring(0, url.indexOf(SCHEME_SUFFIX));
        }
        return "";
    }

    private static String getActionName(String url) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{String.class};
            if (ThunderUtil.canDrop(new Object[]{url}, argTypes, null, thunder, true, 1036)) {
                return (String) ThunderUtil.drop(new Object[]{url}, argTypes, null, thunder, true, 1036);
            }
        }
        if (url.contains("?")) {
            url = url.substring(url.indexOf(SCHEME_SUFFIX) + SCHEME_SUFFIX.length(), url.indexOf("?"));
        } else {
            url = url.substring(url.indexOf(SCHEME_SUFFIX) + SCHEME_SUFFIX.length());
        }
        if (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }


    /**
     * Receives the name of a callback function and its result object, which may be null.
     */
    public interface CallBack {
        void onResult(String callbackFunc, JSONObject jo);
    }

    /**
     * Delivers results to a page by running callbackFunc as a JavaScript function in the given
     * WebView.
     */
    public static class WebViewCallBack implements CallBack {
        public static Thunder thunder;
        private WebView webView;

        public WebViewCallBack(WebView webView) {
            this.webView = webView;
        }

        @Override
        public void onResult(final String callbackFunc, final JSONObject jo) {
            if (thunder != null) {
                Class[] argTypes = new Class[]{String.class, JSONObject.class};
                if (ThunderUtil.canDrop(new Object[]{callbackFunc, jo}, argTypes, this, thunder, false, 1028)) {
                    ThunderUtil.dropVoid(new Object[]{callbackFunc, jo}, argTypes, this, thunder, false, 1028);
                    return;
                }
            }
            // A null result becomes the argument 0; otherwise the JSONObject's string form is
            // passed. So onResult("done", null) runs "javascript:done(0);", with callbackFunc
            // inserted as is.
            final String script = String.format("javascript:%s(%s);",
                    callbackFunc, jo == null ? 0 : jo);
            // View.post queues the script to run on the WebView's UI thread, so onResult itself
            // may be called from any thread.
            webView.post(new Runnable() {
                public static Thunder thunder;
                @Override
                public void run() {
                    if (thunder != null) {
                        if (ThunderUtil.canDrop(new Object[]{}, null, this, thunder, false, 1027)) {
                            ThunderUtil.dropVoid(new Object[]{}, null, this, thunder, false, 1027);
                            return;
                        }
                    }
                    // evaluateJavascript exists from KitKat (API 19); older versions run the
                    // javascript: URL through loadUrl instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        webView.evaluateJavascript(script, null);
                    } else {
                        webView.loadUrl(script);
                    }
                }
            });
        }
    }

    /**
     * Base for a named action: subclasses supply perform, and the name given to the constructor is
     * what match compares against.
     */
    public static abstract class InnerAction {
        public static Thunder thunder;
        public String mAction;

        public InnerAction(String action) {
            this.mAction = action;
        }

        public boolean match(String action) {
            if (thunder != null) {
                Class[] argTypes = new Class[]{String.class};
                if (ThunderUtil.canDrop(new Object[]{action}, argTypes, this, thunder, false, 1026)) {
                    return (boolean) ThunderUtil.drop(new Object[]{action}, argTypes, this, thunder, false, 1026);
                }
            }
            // TextUtils.equals is null-safe, so a null action name matches only an action whose
            // mAction is null.
            return TextUtils.equals(action, mAction);
        }

        public abstract void perform(Context context, String innerUrl, CallBack callBack);
    }
}
