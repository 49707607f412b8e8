/*
 * Sends the app's HTTP requests along two paths. Calls with a CbgAsyncHttpResponseHandler go
 * through run, which builds the final URL and records it on the handler's NetRequestAction. run
 * then queues a Volley JSONRetRequest on AsyncHttp and routes the reply to success or error by its
 * status field, ending with onFinish and a trace. Calls with a loopj ResponseHandlerInterface go
 * to one lazily created AsyncHttpClient and receive the raw reply. Constructing the shared
 * instance restores persisted cookies into AsyncHttp when a setting flag asks for it.
 */
package com.netease.cbg.network;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.netease.cbg.common.NewActivityBase;
import com.netease.cbg.common.TrackerHelper;
import com.netease.cbg.models.RequestInfo;
import com.netease.cbg.setting.DefaultSetting;
import com.netease.cbgbase.CommApp;
import com.netease.cbgbase.common.LogHelper;
import com.netease.cbgbase.net.AsyncHttp;
import com.netease.cbgbase.net.HttpClient;
import com.netease.cbgbase.net.JSONRetRequest;
import com.netease.cbg.statis.NetRequestAction;
import com.netease.cbgbase.utils.AppUtil;
import com.netease.cbgbase.utils.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.cookie.Cookie;
import org.json.JSONException;
import org.json.JSONObject;

public class CbgAsyncHttpClient {
    /**
     * Read once when the class loads; it gates the URL, params and response logs below.
     */
    private static boolean debugEnabled = LogHelper.IS_DEBUG;
    private Context context;
    public static CbgAsyncHttpClient _instance = null;
    /**
     * Created on first use by the loopj overload and reused after that; the Volley path in run
     * never uses it.
     */
    private static AsyncHttpClient loopjClient = null;

    /**
     * Creates the shared instance on the first call, and the constructor then runs the cookie
     * restore.
     */
    public static CbgAsyncHttpClient getInstance() {
        if (_instance == null) {
            _instance = new CbgAsyncHttpClient();
        }
        return _instance;
    }

    /**
     * Static GET entry through run; formatUrl puts the params into the query string.
     */
    public static void getUrl(String url, Map<String, String> params, CbgAsyncHttpResponseHandler responseHandler) {
        CbgAsyncHttpClient.getInstance().requestGet(url, params, responseHandler);
    }

    /**
     * Plain GET whose raw answer goes to a loopj handler (no status check), for answers that are
     * not the CGI's {status, ...} JSON. Null params send none.
     */
    public static void getUrl(String url, Map<String, String> params, ResponseHandlerInterface responseHandler) {
        getUrl(url, null, params == null ? null : new RequestParams(params), responseHandler);
    }

    public static void getUrl(String url, Header[] headers, RequestParams params, ResponseHandlerInterface responseHandler) {
        if (loopjClient == null) {
            loopjClient = new AsyncHttpClient();
        }
        loopjClient.get(CommApp.getContext(), url, headers, params, responseHandler);
    }

    /**
     * Static POST entry through run; the params reach Volley through getParams rather than the
     * URL.
     */
    public static void postUrl(String url, Map<String, String> params, CbgAsyncHttpResponseHandler responseHandler) {
        CbgAsyncHttpClient.getInstance().requestPost(url, params, responseHandler);
    }

    public static void clearCookieStore() {
        CbgAsyncHttpClient.getInstance().clearCookies();
    }

    public CbgAsyncHttpClient() {
        this.context = CommApp.getContext();
        initCookies();
    }

    private void initCookies() {
        restoreCookies();
    }

    public void restoreCookies() {
        // The flag is cleared before the store is read, so the restore runs at most once until
        // something sets the flag again, even if reading the cookies fails.
        if (!DefaultSetting.getInstance().mCookieRestoreNeeded.isTrue()){
            return;
        }else{
            DefaultSetting.getInstance().mCookieRestoreNeeded.setFalse();
        }
        PersistentCookieStore persistentCookieStore = new PersistentCookieStore(context);
        List<Cookie> cookieList = persistentCookieStore.getCookies();
        if (cookieList == null) {
            return;
        }

        for (Cookie mCookie: cookieList){
            HttpCookie cookie = new HttpCookie(mCookie.getName(), mCookie.getValue());
            cookie.setDomain(mCookie.getDomain());
            cookie.setVersion(mCookie.getVersion());
            cookie.setComment(mCookie.getComment());
            cookie.setCommentURL(mCookie.getCommentURL());
            cookie.setValue(mCookie.getValue());
            try {
                // Remaining lifetime in seconds: an expiry 90000 ms ahead gives 90. A cookie
                // without an expiry date throws here and gets -1, which HttpCookie treats as a
                // session cookie.
                cookie.setMaxAge((mCookie.getExpiryDate().getTime() - System.currentTimeMillis())/ 1000);
            }catch (Exception ex){
                cookie.setMaxAge(-1);
            }
            cookie.setPath(mCookie.getPath());
            cookie.setSecure(mCookie.isSecure());
            LogHelper.d("devtest", "addCookie="+cookie.toString());
            try{
                // A failing add is printed, and the loop goes on with the next cookie.
                AsyncHttp.getInstance(CommApp.getContext()).addCookie(URI.create("http://"+cookieList.get(0).getDomain()).toString(), cookie);
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }

    }

    private void requestGet(String url, Map<String, String> params, CbgAsyncHttpResponseHandler responseHandler) {
        run(url, Request.Method.GET, params, responseHandler);
    }

    /**
     * onStart and the NetRequestAction setup run before the request is queued, so the URL and
     * params are recorded before any of the three callbacks below calls trace.
     */
    public void run(final String url, final int method, final Map<String, String> params, final CbgAsyncHttpResponseHandler handler) {
        handler.onStart();
        String finalUrl = formatUrl(url, method, params);
        NetRequestAction netRequestAction = handler.getNetRequestAction();
        netRequestAction.setUrl(finalUrl);
        netRequestAction.setRequestParams(params);
        handler.getNetRequestAction().onStart();

        if (debugEnabled) {
            Log.d("CbgAsyncHttpClient", "getUrl=" + finalUrl);
        }

        JSONRetRequest ret = new JSONRetRequest(method, finalUrl, new JSONRetRequest.ResponseListener() {
            @Override
            public void onResponse(Object response) {
                handleResponse((JSONObject) response);
            }

            public void handleResponse(JSONObject response) {
                if (debugEnabled) {
                    Log.d("CbgAsyncHttpClient", "response=" + response);
                }
                // Runs before the status branch, so the activity hears of a status of 2 before the
                // handler's error callback fires.
                handleTimeout(url, method, params, handler, response);
                // A reply with no status field reads as 0 here.
                int status = response.optInt("status", 0);
                if (status == CbgHttpRequest.RESPONSE_OK) {
                    handler.dispatchSuccess(response);
                } else {
                    // A status other than RESPONSE_OK reaches the handler as error info carrying
                    // the whole reply.
                    handler.dispatchErrorInfo(ErrorInfo.build(1, status, response));
                }
                handler.onFinish();
                TrackerHelper.get().trace(handler.getNetRequestAction());
            }

            @Override
            public void onCancel() {
                // Cancellation also ends with onFinish, like the success and error callbacks, so
                // callers get onFinish on each of these outcomes.
                handler.onCancel();
                handler.onFinish();
                handler.getNetRequestAction().traceNet(4, -1, "user cancel");
                TrackerHelper.get().trace(handler.getNetRequestAction());
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                handler.dispatchErrorInfo(ErrorInfo.build(2, error));
                handler.onFinish();
                TrackerHelper.get().trace(handler.getNetRequestAction());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        // Tagging with the handler's context lets requests queued for one context be found by it.
        ret.setTag(handler.getContext());
        AsyncHttp.getInstance(this.context).addRequest(ret);

    }

    /**
     * Passes a reply whose status is 2 to the handler's activity, and only when that activity is a
     * NewActivityBase. The RequestInfo it sends holds the URL, method, params and handler. A
     * missing or non-integer status throws JSONException, which is printed and ignored.
     */
    private void handleTimeout(String url, int method, Map<String, String> params, CbgAsyncHttpResponseHandler handler, JSONObject response){
        try {
            int status = response.getInt("status");
            if(status == 2){
                if(handler.mActivity instanceof NewActivityBase){
                    RequestInfo requestInfo = new RequestInfo();
                    requestInfo.mUrl = url;
                    // Any method other than POST maps to GET.
                    requestInfo.mMethod = method == Request.Method.POST ? HttpClient.Method.POST : HttpClient.Method.GET;
                    requestInfo.mParams = params;
                    requestInfo.mCbgAsyncHttpResponseHandler = handler;
                    ((NewActivityBase)handler.mActivity).onTimeOutData(requestInfo);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A '?' after the first character means a query already exists, so '&' is appended; otherwise
     * '?' is. Example: GET "p/q" with {a: "x y", b: ""} gives "p/q?a=x+y", and b is skipped
     * because it is empty. Non-GET URLs keep the trailing separator, and AppUtil then adds the
     * common parameters.
     */
    public String formatUrl(String url, int method, Map<String, String> params) {
        String finalUrl = null;
        if (url.indexOf("?") > 0) {
            finalUrl = url + "&";
        } else {
            finalUrl = url + "?";
        }

        if (method == Request.Method.GET) {
            if (params != null) {
                Set<String> paramKeySet = params.keySet();
                List<String> list = new ArrayList<String>();
                for (String key : paramKeySet) {
                    try {
                        if (TextUtils.isEmpty(params.get(key))) {
                            LogHelper.d("devtest", "emptyKey=" + key);
                            continue;
                        }
                        // UTF-8 is always supported in Java, so the empty catch is not expected to
                        // run.
                        list.add(String.format("%s=%s", key, URLEncoder.encode(params.get(key), "UTF-8")));
                    } catch (UnsupportedEncodingException ignore) {
                    }
                }
                // Parts follow the map's key iteration order, so a HashMap gives no fixed
                // parameter order.
                finalUrl += StringUtil.join(list, "&");
            }
        }

        return AppUtil.appendUrlCommParams(context, finalUrl);
    }

    private void requestPost(String url, Map<String, String> params, CbgAsyncHttpResponseHandler responseHandler) {
        if (debugEnabled) {
            Log.d("CbgAsyncHttpClient", "sendPost:" + url + "#params=" + params);
        }
        run(url, Request.Method.POST, params, responseHandler);
    }

    private void clearCookies() {
        // Clears AsyncHttp's cookies. restoreCookies will not refill them unless the setting flag
        // is set again.
        AsyncHttp.getInstance(CommApp.getContext()).clearCookie();
    }

}
