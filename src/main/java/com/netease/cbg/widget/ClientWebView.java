/*
 * A WebView that loads HTML pages from a test server or the local static-file directory and lets
 * their JavaScript call back into the app. Pages call Android.loadMethod with a method name and a
 * JSON string. WebViewJsInterface parses that call and forwards it to the OnJsMethodListener set
 * on the view; EquipDetailJsMethodListener is one such listener, and it turns three method names
 * into activity launches. When a page finishes, the client runs the script from
 * LoadedJavascriptGetter, hides the progress bar, reveals the view and then notifies
 * OnPageFinishedListener. getClientRootView lazily wraps the view in a frame with a centred
 * spinner.
 */
package com.netease.cbg.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.netease.cbg.activities.EquipDescItemActivity;
import com.netease.cbg.activities.SinglePageActivity;
import com.netease.cbg.common.AppType;
import com.netease.cbg.common.BuildCheck;
import com.netease.cbg.fragments.EquipDescScrollView;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.setting.DefaultSetting;
import com.netease.cbg.web.UAWebHook;
import com.netease.cbgbase.staticfiles.StaticFileManager;
import com.netease.cbgbase.utils.AppUtil;
import com.netease.cbgbase.utils.StringUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class ClientWebView extends WebView {

    /**
     * Context passed to the constructor. initRootLayout builds the frame and spinner from it, and
     * loadFile reads the app version name with it.
     */
    private Context appContext;
    /**
     * Queried again on every page finish, so the script it returns is re-run after each load,
     * including reloads and navigations.
     */
    private LoadedJavascriptGetter loadedJsGetter = null;
    private OnJsMethodListener jsMethodListener = null;
    private OnPageFinishedListener pageFinishedListener = null;

    /**
     * Both stay null until getClientRootView is first called. onPageFinished checks progressBar
     * for null, so the view also works without the wrapper.
     */
    private FrameLayout rootLayout = null;
    private ProgressBar progressBar = null;

    /**
     * 需要在js加载完之后执行使其生效的js string
     */
    public interface LoadedJavascriptGetter {
        /**
         * The returned string is passed unchanged to runJavascript after each page finish.
         */
        String getLoadedJS();
    }

    /**
     * js调用方法时调用此接口回调
     */
    public interface OnJsMethodListener {
        /**
         * When called from WebViewJsInterface, parameters is never null, because JSON that fails
         * to parse arrives as an empty object.
         */
        void onCallMethod(String method, JSONObject parameters);
    }

    /**
     * 网页加载结束
     */
    public interface OnPageFinishedListener {
        void onPageFinished(WebView view, String url);
    }

    /**
     * js调用客户端注册方法的处理类
     */
    public class WebViewJsInterface {

        private WebViewJsInterface() {
        }

        /**
         * Exposed to page scripts as Android.loadMethod(method, json). WebView invokes it off the
         * UI thread, so the listener runs there too. For example, loadMethod("show_single_page",
         * "oops") still reaches the listener, with an empty parameter object.
         */
        @JavascriptInterface
        public void loadMethod(String method, String json) {
            // When the static thunder hook is set and ThunderUtil.canDrop accepts these arguments
            // with this method's id, the call goes to ThunderUtil.dropVoid and the body below is
            // skipped. The same guard, with its own id, opens the other methods here that contain
            // logic.
            if (thunder != null) {
                Class[] types = new Class[]{String.class, String.class};
                if (ThunderUtil.canDrop(new Object[]{method, json}, types, this, thunder, false, 2196)) {
                    ThunderUtil.dropVoid(new Object[]{method, json}, types, this, thunder, false, 2196);
                    return;
                }
            }
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(json);
            } catch (JSONException e) {
                jsonObject = new JSONObject();
            }

            // Read at call time, so a listener set after the page loaded still gets later calls.
            // With no listener set, the call is dropped.
            if (jsMethodListener != null) {
                jsMethodListener.onCallMethod(method, jsonObject);
            }
        }
    }

    /**
     * Listener that turns three page method names into activity launches from the given activity.
     * The product string is added to every launched intent as the "product" extra.
     */
    static public class EquipDetailJsMethodListener implements ClientWebView.OnJsMethodListener {
        public static Thunder thunder;
        private Activity activity;
        private String product;

        public EquipDetailJsMethodListener(Activity activity, String product) {
            this.activity = activity;
            this.product = product;
        }

        /**
         * All three go methods follow the same steps: copy every extra from the bundle built by
         * dispatchCall, add product, and start the target activity from the stored activity.
         */
        public void goEquipDescScrollView(Bundle bundle) {
            if (thunder != null) {
                Class[] types = new Class[]{Bundle.class};
                if (ThunderUtil.canDrop(new Object[]{bundle}, types, this, thunder, false, 2191)) {
                    ThunderUtil.dropVoid(new Object[]{bundle}, types, this, thunder, false, 2191);
                    return;
                }
            }
            Intent intent = new Intent(activity, EquipDescScrollView.class);
            intent.putExtras(bundle);
            intent.putExtra("product", product);
            activity.startActivity(intent);
        }

        public void goEquipDescItemView(Bundle bundle) {
            if (thunder != null) {
                Class[] types = new Class[]{Bundle.class};
                if (ThunderUtil.canDrop(new Object[]{bundle}, types, this, thunder, false, 2192)) {
                    ThunderUtil.dropVoid(new Object[]{bundle}, types, this, thunder, false, 2192);
                    return;
                }
            }
            Intent intent = new Intent(activity, EquipDescItemActivity.class);
            intent.putExtras(bundle);
            intent.putExtra("product", product);
            activity.startActivity(intent);
        }

        public void goSinglePageView(Bundle bundle) {
            if (thunder != null) {
                Class[] types = new Class[]{Bundle.class};
                if (ThunderUtil.canDrop(new Object[]{bundle}, types, this, thunder, false, 2193)) {
                    ThunderUtil.dropVoid(new Object[]{bundle}, types, this, thunder, false, 2193);
                    return;
                }
            }
            Intent intent = new Intent(activity, SinglePageActivity.class);
            intent.putExtras(bundle);
            intent.putExtra("product", product);
            activity.startActivity(intent);
        }

        /**
         * Any JSONException from dispatchCall, such as a missing required key, is swallowed here.
         * A malformed call therefore launches nothing and reports nothing back to the page.
         */
        @Override
        public void onCallMethod(String method, JSONObject parameters) {
            if (thunder != null) {
                Class[] types = new Class[]{String.class, JSONObject.class};
                if (ThunderUtil.canDrop(new Object[]{method, parameters}, types, this, thunder, false, 2194)) {
                    ThunderUtil.dropVoid(new Object[]{method, parameters}, types, this, thunder, false, 2194);
                    return;
                }
            }
            try {
                dispatchCall(method, parameters);
            } catch (JSONException ignore) {
            }
        }

        @SuppressWarnings("unchecked")
        private void dispatchCall(String method, JSONObject parameters) throws JSONException {
            if (thunder != null) {
                Class[] types = new Class[]{String.class, JSONObject.class};
                if (ThunderUtil.canDrop(new Object[]{method, parameters}, types, this, thunder, false, 2195)) {
                    ThunderUtil.dropVoid(new Object[]{method, parameters}, types, this, thunder, false, 2195);
                    return;
                }
            }
            // show_equips_desc expects a descs array whose entries each carry title, file and
            // desc, plus an integer index. create_time is optional and defaults to an empty
            // string. Example: three descs with index 1 give items whose index values are "0", "1"
            // and "2", and currentIdx is 1.
            if (method.equals("show_equips_desc")) {
                List<Map<String, String>> data_list = new ArrayList<Map<String, String>>();
                // getJSONArray throws if descs is absent, which ends the dispatch before any
                // activity starts.
                JSONArray descs = parameters.getJSONArray("descs");
                for (int i = 0; i < descs.length(); i++) {
                    JSONObject desc = descs.getJSONObject(i);
                    Map<String, String> item = new HashMap<String, String>();
                    item.put("index", String.valueOf(i));
                    item.put("title", desc.getString("title"));
                    item.put("file", desc.getString("file"));
                    item.put("desc", desc.getString("desc"));
                    String create_time = "";
                    try {
                        create_time = desc.getString("create_time");
                    } catch (JSONException ignore) {
                    }
                    item.put("create_time", create_time);
                    data_list.add(item);
                }
                int currentIdx = parameters.getInt("index");
                Bundle bundle = new Bundle();
                bundle.putInt("currentIdx", currentIdx);
                // The cast holds because ArrayList and HashMap are both Serializable. The whole
                // list travels as one extra under data_list.
                bundle.putSerializable("data_list", (Serializable) data_list);
                goEquipDescScrollView(bundle);
            } else if (method.equals("show_equip_desc")) {
                Bundle bundle = new Bundle();
                Map<String, String> item = new HashMap<String, String>();
                item.put("file", parameters.getString("file"));
                item.put("desc", parameters.getString("desc"));
                item.put("title", parameters.optString("title"));
                String create_time = "";
                try {
                    create_time = parameters.getString("create_time");
                } catch (Exception ignore) {
                }
                item.put("create_time", create_time);
                bundle.putSerializable("data", (Serializable) item);
                bundle.putInt("currentIdx", -1);
                goEquipDescItemView(bundle);
            } else if (method.equals("show_single_page")) {
                Bundle bundle = new Bundle();
                Map<String, String> item = new HashMap<String, String>();
                item.put("file", parameters.getString("file"));
                item.put("param", parameters.getString("param"));
                item.put("title", parameters.optString("title"));
                bundle.putSerializable("data", (Serializable) item);
                goSinglePageView(bundle);
            }
        }
    }

    /**
     * Static hook checked at the start of the guarded methods of the outer class. While it is
     * null, every method runs its own body.
     */
    public static Thunder thunder;

    /**
     * Every constructor runs the same initWebView setup once the WebView superclass is built.
     */
    public ClientWebView(Context context, boolean hasAnimation) {
        super(context);
        initWebView(context);
    }

    public ClientWebView(Context context) {
        super(context);
        initWebView(context);
    }

    public ClientWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebView(context);
    }

    private void initWebView(Context context) {
        if (thunder != null) {
            Class[] types = new Class[]{Context.class};
            if (ThunderUtil.canDrop(new Object[]{context}, types, this, thunder, false, 2197)) {
                ThunderUtil.dropVoid(new Object[]{context}, types, this, thunder, false, 2197);
                return;
            }
        }

        this.appContext = context;
        setLayerType(View.LAYER_TYPE_NONE, null);
        // 启用javascript
        getSettings().setJavaScriptEnabled(true);

        // The bridge is registered before any loadFile call, so scripts on the first page can
        // already call Android.loadMethod.
        WebViewJsInterface jsInterface = new WebViewJsInterface();
        addJavascriptInterface(jsInterface, "Android");
        // 网页加载监听器
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (thunder != null) {
                    Class[] types = new Class[]{WebView.class, String.class};
                    if (ThunderUtil.canDrop(new Object[]{view, url}, types, this, thunder, false, 2190)) {
                        ThunderUtil.dropVoid(new Object[]{view, url}, types, this, thunder, false, 2190);
                        return;
                    }
                }

                // Order matters: the loaded script runs first, then the spinner is hidden and the
                // view made visible, and only then is the external listener told the page
                // finished.
                super.onPageFinished(view, url);
                if (loadedJsGetter != null) {
                    runJavascript(loadedJsGetter.getLoadedJS());
                }
                if (progressBar != null) {
                    progressBar.setVisibility(View.INVISIBLE);
                }
                // Undoes the INVISIBLE state set in initRootLayout; without this line a wrapped
                // view would stay hidden.
                setVisibility(View.VISIBLE);

                if (pageFinishedListener != null) {
                    pageFinishedListener.onPageFinished(view, url);
                }
            }
        });

        // Called last, once JavaScript, the bridge and the client are in place, so it receives a
        // fully configured view.
        new UAWebHook().onWebInit(this);
    }

    /**
     * 运行js
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void runJavascript(String js) {
        if (thunder != null) {
            Class[] types = new Class[]{String.class};
            if (ThunderUtil.canDrop(new Object[]{js}, types, this, thunder, false, 2198)) {
                ThunderUtil.dropVoid(new Object[]{js}, types, this, thunder, false, 2198);
                return;
            }
        }
        // evaluateJavascript exists from KitKat on. Older releases hand the same string to loadUrl
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            evaluateJavascript(js, null);
        } else {
            loadUrl(js);
        }
    }

    private void initRootLayout() {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[]{}, null, this, thunder, false, 2199)) {
                ThunderUtil.dropVoid(new Object[]{}, null, this, thunder, false, 2199);
                return;
            }
        }

        // This view must not already have a parent, because adding a child that already has one
        // throws IllegalStateException.
        rootLayout = new FrameLayout(appContext);
        progressBar = new ProgressBar(appContext);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        progressBar.setLayoutParams(layoutParams);
        // The spinner is added first and the WebView second, so the WebView draws above the
        // spinner once it becomes visible.
        rootLayout.addView(progressBar);

        // hidden until the page has finished loading
        setVisibility(View.INVISIBLE);
        rootLayout.addView(this);
    }

    public View getClientRootView() {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[]{}, null, this, thunder, false, 2200)) {
                return (View) ThunderUtil.drop(new Object[]{}, null, this, thunder, false, 2200);
            }
        }

        // The frame is built once, on the first call, and the same instance is returned
        // afterwards. Callers place this root in their layout instead of the WebView itself.
        if (rootLayout == null) {
            initRootLayout();
        }
        return rootLayout;
    }

    /**
     * Each setter only stores the reference. The stored value is read at the moment its event
     * fires.
     */
    public void setLoadeJSGetter(LoadedJavascriptGetter jsGetter) {
        this.loadedJsGetter = jsGetter;
    }

    public void setOnJsMethodListener(OnJsMethodListener jsMethodListener) {
        this.jsMethodListener = jsMethodListener;
    }

    public void setOnPageFinished(OnPageFinishedListener listener) {
        pageFinishedListener = listener;
    }

    /**
     * 加载静态文件更新目录下的文件
     */
    public void loadFile(String fileName) {
        if (thunder != null) {
            Class[] types = new Class[]{String.class};
            if (ThunderUtil.canDrop(new Object[]{fileName}, types, this, thunder, false, 2201)) {
                ThunderUtil.dropVoid(new Object[]{fileName}, types, this, thunder, false, 2201);
                return;
            }
        }

        loadFile(fileName, null);
    }

    public void loadFile(String fileName, String extra) {
        if (thunder != null) {
            Class[] types = new Class[]{String.class, String.class};
            if (ThunderUtil.canDrop(new Object[]{fileName, extra}, types, this, thunder, false, 2202)) {
                ThunderUtil.dropVoid(new Object[]{fileName, extra}, types, this, thunder, false, 2202);
                return;
            }
        }
        String url;
        if (!TextUtils.isEmpty(DefaultSetting.getInstance().mString_TestHtmlUrl.value()) && !BuildCheck.isRelease()) {
            url = String.format("%s/%s",
                    DefaultSetting.getInstance().mString_TestHtmlUrl.value(), fileName);
            url = StringUtil.appendUrlParams(url, "v_s_t=" + System.currentTimeMillis());
        } else {
            url = "file://" + StaticFileManager.getInstance().getUpdateDir() + File.separatorChar + fileName;
        }

        // The separator depends on whether a "?" already appears after the first character. A file
        // URL with no query gains "?platform=android&...", while a URL that already has a query
        // gains "&platform=android&...".
        url += (url.indexOf("?") > 0 ? "&" : "?");
        url += "platform=android&version=" + AppUtil.getVersionName(appContext)
                + "&app_type=" + AppType.getInstance().getName();
        loadUrl(url);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (thunder != null) {
            Class[] types = new Class[]{MotionEvent.class};
            if (ThunderUtil.canDrop(new Object[]{ev}, types, this, thunder, false, 2203)) {
                return (boolean) ThunderUtil.drop(new Object[]{ev}, types, this, thunder, false, 2203);
            }
        }
        // On each touch-down, onScrollChanged is called with old and new offsets both equal to the
        // current scroll. Anything hooked to that callback hears the position before the gesture
        // moves.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            onScrollChanged(getScrollX(), getScrollY(), getScrollX(), getScrollY());
        }
        return super.onTouchEvent(ev);
    }
}
