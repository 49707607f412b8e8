/*
 * Builds and sends JSON HTTP requests and routes their results to a CbgAsyncHttpResponseHandler.
 * Each request starts from a copy of COMM_URL_PARAMS, filled once with device and app data, merged
 * with the caller's params, and registers itself on the handler so runAgain can resend it. run
 * calls handler.onStart, records URL and params on the handler's NetRequestAction, puts params in
 * the query for GET or the body for POST, and passes a JSONHttpRequest to HttpClient. The
 * response, exception and cancel callbacks each post to the UI handler, where the handler gets a
 * dispatch or onCancel call followed by onFinish.
 */
package com.netease.cbg.network;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.netease.cbg.CbgApp;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.statis.NetRequestAction;
import com.netease.cbg.util.CbgAppUtil;
import com.netease.cbgbase.common.LogHelper;
import com.netease.cbgbase.net.HttpClient;
import com.netease.cbgbase.net.request.JSONHttpRequest;
import com.netease.cbgbase.utils.AppUtil;
import com.netease.cbgbase.utils.HandlerUtil;
import com.netease.cbgbase.utils.JsonUtil;
import com.netease.cbgbase.utils.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CbgHttpRequest {

    // 获取网络请求返回结果
    public static final int RESPONSE_OK = 1;                        // 成功
    /**
     * onResponse treats only status 1 as success; CbgAsyncHttpResponseHandler.onError switches on
     * the other values.
     */
    public static final int RESPONSE_ERROR = 0;                     // 失败
    public static final int RESPONSE_SESSION_TIME_OUT = 2;          // 登录超时
    public static final int RESPONSE_NEED_CAPTCHA = 3;              // 请求太频繁
    public static final int RESPONSE_SHOW_LICENCE_DIALOG = 4;       // 展示协议弹窗
    public static final int RESPONSE_MIMBAO = 5;                    // 需要输入密保

    // 非空时，各方法先交由其判断是否拦截调用
    public static Thunder thunder;

    // 通用参数
    public static Map<String, String> COMM_URL_PARAMS = new HashMap<>();
    /**
     * Copied from LogHelper.IS_DEBUG in the static block; gates logging of request URLs and
     * response bodies.
     */
    private static boolean debug=false;

    static {
        // Runs on first use of the class, so CbgApp.getContext must already return a context; the
        // values then stay fixed for the life of the process.
        Context context = CbgApp.getContext();

        COMM_URL_PARAMS.put("device_id", CbgAppUtil.getPhoneSerial(context));
        COMM_URL_PARAMS.put("platform", "android");
        COMM_URL_PARAMS.put("app_version", AppUtil.getVersionName(context));
        COMM_URL_PARAMS.put("app_version_code", String.valueOf(AppUtil.getVersionCode(context)));
        COMM_URL_PARAMS.put("device_name", AppUtil.getDeviceType());
        COMM_URL_PARAMS.put("os_name", AppUtil.getProductName());
        COMM_URL_PARAMS.put("os_version", AppUtil.getSystemVersion());
        COMM_URL_PARAMS.put("sdk_version", AppUtil.getSystemVersionCode());
        COMM_URL_PARAMS.put("package_name", context.getPackageName());
        // Sent with every request unless the caller passes the same key, since caller params are
        // added after these.
        COMM_URL_PARAMS.put("need_check_license", "1");

        debug = LogHelper.IS_DEBUG;
    }

    /**
     * 获取一个url链接
     */
    public static void getUrl(String url, Map<String, String> httpParams,
                              CbgAsyncHttpResponseHandler httpResponseHandler) {
        // Static entry points pass null as the target instance and true as the flag, unlike the
        // instance methods.
        if (thunder != null) {
            Class[] paramTypes = {String.class, Map.class, CbgAsyncHttpResponseHandler.class};
            if (ThunderUtil.canDrop(new Object[]{url, httpParams, httpResponseHandler}, paramTypes, null, thunder, true, 1868)) {
                ThunderUtil.dropVoid(new Object[]{url, httpParams, httpResponseHandler}, paramTypes, null, thunder, true, 1868);
                return;
            }
        }
        // Builds a GET request and sends it at once.
        new CbgHttpRequest(url, httpParams, httpResponseHandler).run();
    }

    /**
     * 以POST方式请求一个url链接
     */
    public static void postUrl(String url, Map<String, String> httpParams,
                               CbgAsyncHttpResponseHandler httpResponseHandler) {
        if (thunder != null) {
            Class[] paramTypes = {String.class, Map.class, CbgAsyncHttpResponseHandler.class};
            if (ThunderUtil.canDrop(new Object[]{url, httpParams, httpResponseHandler}, paramTypes, null, thunder, true, 1869)) {
                ThunderUtil.dropVoid(new Object[]{url, httpParams, httpResponseHandler}, paramTypes, null, thunder, true, 1869);
                return;
            }
        }
        // Same as getUrl but with POST, so params go in the body rather than the query.
        new CbgHttpRequest(url, HttpClient.Method.POST, httpParams, httpResponseHandler).run();
    }

    private CbgAsyncHttpResponseHandler handler;
    private HttpClient.Method method;
    /**
     * The copy is made before the constructor body runs, so putAll there overrides common keys,
     * e.g. passing platform=x replaces "android".
     */
    private Map<String, String> params = new HashMap<>(COMM_URL_PARAMS);
    private String url;
    /**
     * The application context, used as the request tag only when handler is null.
     */
    private Context context;

    public CbgHttpRequest(String url, Map<String, String> httpParams,
                          CbgAsyncHttpResponseHandler httpResponseHandler) {
        this(url, HttpClient.Method.GET, httpParams, httpResponseHandler);
    }

    /**
     * handler must not be null, because setCbgHttpRequest is called on it below.
     */
    public CbgHttpRequest(String url, HttpClient.Method method, Map<String, String> httpParams,
                          CbgAsyncHttpResponseHandler handler) {
        this.url = url;
        this.context = CbgApp.getContext();
        this.method = method;
        if (httpParams != null) {
            params.putAll(httpParams);
        }
        this.handler = handler;
        // Back-link that lets the handler's runAgain call run on this object.
        this.handler.setCbgHttpRequest(this);
    }

    public void run() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1870)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1870);
            return;
        }
        // onStart comes before the request is queued, so the progress dialog is showing first.
        handler.onStart();

        // For GET this includes the query string; for POST it is the plain URL and params are
        // posted below.
        String realUrl = formatUrl(url, method, params);

        NetRequestAction netRequestAction = handler.getNetRequestAction();
        netRequestAction.setUrl(realUrl);
        netRequestAction.setRequestParams(params);
        handler.getNetRequestAction().onStart();

        if (debug) {
            Log.d("CbgHttpRequest", "getUrl=" + realUrl);
        }

        // With thunder set, buildJsonRequest may return a request supplied by it instead of the
        // one built here.
        JSONHttpRequest httpRequest = buildJsonRequest(realUrl);
        if (method == HttpClient.Method.POST) {
            httpRequest.post(params);
        }
        // The activity from handler.getContext becomes the request tag.
        httpRequest.tag(handler == null ? context : handler.getContext());
        HttpClient.getInstance().request(httpRequest);
    }

    /**
     * 构建请求request
     */
    private JSONHttpRequest buildJsonRequest(String realUrl) {
        if (thunder != null) {
            Class[] paramTypes = {String.class};
            if (ThunderUtil.canDrop(new Object[]{realUrl}, paramTypes, this, thunder, false, 1871)) {
                return ((JSONHttpRequest) ThunderUtil.drop(new Object[]{realUrl}, paramTypes, this, thunder, false, 1871));
            }
        }
        // The callbacks below use the outer handler field; each one posts its work to the UI
        // thread before touching the handler.
        return new JSONHttpRequest(realUrl) {
            public static Thunder thunder;

            @Override
            public void onResponse(final JSONObject response) {
                if (thunder != null) {
                    Class[] paramTypes = {JSONObject.class};
                    if (ThunderUtil.canDrop(new Object[]{response}, paramTypes, this, thunder, false, 1865)) {
                        ThunderUtil.dropVoid(new Object[]{response}, paramTypes, this, thunder, false, 1865);
                        return;
                    }
                }
                if (debug) {
                    String strResponse = response.toString();
                    Log.d("CbgHttpRequest", "responseSize=" + strResponse.length());
                    Log.d("CbgHttpRequest", "response=" + strResponse);
                }

                // The response goes through JsonUtil.clearNull on the callback's own thread,
                // before it is posted.
                JsonUtil.clearNull(response);

                HandlerUtil.getUIHandler().post(new Runnable() {
                    public static Thunder thunder;

                    @Override
                    public void run() {
                        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1862)) {
                            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1862);
                            return;
                        }
                        // A missing status reads as 0, so the reply goes down the error path as
                        // RESPONSE_ERROR and onInvalidResult shows its "msg".
                        int status = response.optInt("status", 0);
                        if (status == 1) {
                            handler.dispatchSuccess(response);
                        } else {
                            // 1：返回状态错误
                            handler.dispatchErrorInfo(ErrorInfo.build(1,
                                    status, response));
                        }
                        // onFinish follows the dispatch on the UI thread, so tracing and dialog
                        // dismissal come after the result is handled.
                        handler.onFinish();
                    }
                });
            }

            @Override
            public void onException(final Throwable error) {
                if (thunder != null) {
                    Class[] paramTypes = {Throwable.class};
                    if (ThunderUtil.canDrop(new Object[]{error}, paramTypes, this, thunder, false, 1866)) {
                        ThunderUtil.dropVoid(new Object[]{error}, paramTypes, this, thunder, false, 1866);
                        return;
                    }
                }
                // The base request's own handling runs first; the handler is then told on the UI
                // thread with error code 2.
                super.onException(error);
                HandlerUtil.getUIHandler().post(new Runnable() {
                    public static Thunder thunder;

                    @Override
                    public void run() {
                        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1863)) {
                            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1863);
                            return;
                        }
                        // 2：请求异常
                        handler.dispatchErrorInfo(ErrorInfo.build(2,
                                error));
                        // Called after every error dispatch, as in the success path, so the dialog
                        // never stays up.
                        handler.onFinish();
                    }
                });
            }

            @Override
            public void onCancel() {
                if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1867)) {
                    ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1867);
                    return;
                }

                // A network-layer cancel is traced through onCancel and then finished like any
                // other outcome.
                HandlerUtil.getUIHandler().post(new Runnable() {
                    public static Thunder thunder;

                    @Override
                    public void run() {
                        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1864)) {
                            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1864);
                            return;
                        }
                        handler.onCancel();
                        handler.onFinish();
                    }
                });
            }
        };
    }


    /**
     * Returns url unchanged for POST or null params. For GET it appends key=value pairs joined by
     * "&" in HashMap order, not insertion order, e.g. platform=android&need_check_license=1.
     */
    public String formatUrl(String url, HttpClient.Method method, Map<String, String> params) {
        if (thunder != null) {
            Class[] paramTypes = {String.class, HttpClient.Method.class, Map.class};
            if (ThunderUtil.canDrop(new Object[]{url, method, params}, paramTypes, this, thunder, false, 1872)) {
                return ((String) ThunderUtil.drop(new Object[]{url, method, params}, paramTypes, this, thunder, false, 1872));
            }
        }
        if (method == HttpClient.Method.GET && params != null) {
            List<String> paramList = new ArrayList<>();
            for (String key : params.keySet()) {
                try {
                    // TextUtils.isEmpty is true for both null and "", so those keys are left out
                    // of the query with a debug log.
                    if (TextUtils.isEmpty(params.get(key))) {
                        LogHelper.d("suntest", "emptyKey=" + key);
                        continue;
                    }
                    // Only the value is URL-encoded as UTF-8, e.g. "a b" becomes "a+b"; the key
                    // goes in as given.
                    paramList.add(String.format("%s=%s", key, URLEncoder.encode(params.get(key), "UTF-8")));
                } catch (UnsupportedEncodingException e) {

                }
            }
            // When every value was empty, nothing is appended and the URL is returned as it was.
            if (paramList.size() > 0) {
                url = StringUtil.appendUrlParams(url, StringUtil.join(paramList, "&"));
            }
        }
        return url;
    }
}
