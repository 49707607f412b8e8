/*
 * Sends synchronous HTTP requests with Apache HttpClient and wraps each reply in a
 * CbgSyncHttpResult. Every call builds a new client with 10-second connect and read timeouts, sets
 * the stored headers and one Cookie header, and sends params as a form body (POST) or a query
 * string (GET). Redirects are never followed, because the class is its own redirect handler. A 2xx
 * body is stored as bytes and text, the cookies are collected, a maintenance flag is checked, and
 * the body is parsed as JSON when mIsJsonReq is set. Other statuses and exceptions map to
 * user-facing error messages.
 */
package com.netease.cbg.network;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.RedirectHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class CbgSyncHttpClient implements RedirectHandler {
    private static boolean debugEnabled = false;
    public String mUrl = null;
    public Map<String, Object> mParams = null;
    /**
     * When true, a 2xx body that is not a JSON object ends as an error result.
     */
    public Boolean mIsJsonReq = true;
    public CbgSyncHttpResult mHttpResult = null;
    //GET POST
    public int mMethod = METHOD_GET;

    /**
     * Milliseconds, applied to each newly created client.
     */
    private static int connectTimeout = 10000;
    private static int socketTimeout= 10000;

    //给请求的带的头信息
    private Map<String, String> mHeaders = null;

    /**
     * Joined into a single Cookie request header by buildCookieString.
     */
    private Map<String, String> mCookies = null;

    public static int METHOD_GET = 0;
    public static int METHOD_POST = 1;


    /**
     * These helpers use a one-off instance, so no headers or cookies can be added to the request.
     */
    public static CbgSyncHttpResult doGet(String aUrl, Map<String, Object> aParams) {
        if (debugEnabled) {
            Log.d("CbgSyncHttpClient","doGet"+aUrl);
        }
        CbgSyncHttpClient httpClient = new CbgSyncHttpClient(aUrl);
        return httpClient.doGet(aParams);
    }

    public static CbgSyncHttpResult doGet(String aUrl, boolean aJsonResp, Map<String, Object> aParams) {
        if (debugEnabled) {
            Log.d("CbgSyncHttpClient","doGet"+aUrl);
        }
        CbgSyncHttpClient httpClient = new CbgSyncHttpClient(aUrl, aJsonResp);
        return httpClient.doGet(aParams);
    }

    public static CbgSyncHttpResult doPost(String aUrl, Map<String, Object> aParams) {
        if (debugEnabled) {
            Log.d("CbgSyncHttpClient","doPost"+aUrl);
        }
        CbgSyncHttpClient httpClient = new CbgSyncHttpClient(aUrl);
        return httpClient.doPost(aParams);
    }

    public static CbgSyncHttpResult doPost(String aUrl, boolean aJsonResp, Map<String, Object> aParams) {
        if (debugEnabled) {
            Log.d("CbgSyncHttpClient","doPost"+aUrl);
        }
        CbgSyncHttpClient httpClient = new CbgSyncHttpClient(aUrl, aJsonResp);
        return httpClient.doPost(aParams);
    }


    /**
     * mParams stays null, so sendReq on this instance sends a GET without parameters.
     */
    public CbgSyncHttpClient(String aUrl) {
        mUrl = aUrl;
        mIsJsonReq = true;
        mMethod = METHOD_GET;
    }

    public CbgSyncHttpClient(String aUrl, Boolean aJsonResp) {

        mUrl = aUrl;
        mIsJsonReq = aJsonResp;
        mMethod = METHOD_GET;
    }

    /**
     * Sets POST but leaves mIsJsonReq at its default true, so the reply must be JSON.
     */
    public CbgSyncHttpClient(String aUrl, Map<String, Object> aParams) {
        mUrl = aUrl;
        mParams = aParams;
        mMethod = METHOD_POST;
    }

    public CbgSyncHttpResult sendReq(){
        return  mMethod == METHOD_GET ? doGet(mParams) : doPost(mParams);
    }

    public void addHeader(String key, String value) {
        if (mHeaders == null) {
            mHeaders = new HashMap<String, String>();
        }
        mHeaders.put(key, value);
    }

    public void addCookie(String key, String value) {
        if (mCookies == null) {
            mCookies = new HashMap<String, String>();
        }
        mCookies.put(key, value);
    }

    /**
     * Gives "k=v" pairs joined by ";" in HashMap order, so {a:"1", b:null} yields "a=1;b=" or
     * "b=;a=1". An empty map returns null.
     */
    private String buildCookieString(Map<String, String> aCookieValues) {
        int cookieCount = aCookieValues.size();
        String tmpStr = null;
        if (cookieCount > 0) {
            StringBuilder cookieStr = new StringBuilder();
            Iterator<String> iter = aCookieValues.keySet().iterator();
            while (iter.hasNext()) {
                String key = iter.next();
                String val = aCookieValues.get(key);
                cookieStr.append(key);
                cookieStr.append("=");
                if (val != null) {
                    cookieStr.append(val);
                }
                if (iter.hasNext()) {
                    cookieStr.append(";");
                }
            }
            tmpStr = cookieStr.toString();
        }
        return tmpStr;
    }

    @SuppressWarnings("deprecation")
    private DefaultHttpClient createHttpClient() {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, connectTimeout);
        HttpConnectionParams.setSoTimeout(params, socketTimeout);
        DefaultHttpClient http = new DefaultHttpClient(params);

        return http;
    }

    public CbgSyncHttpResult doGet(Map<String, Object> aParams) {
        if (debugEnabled) {
            Log.d("CbgSyncHttpClient","doGet:" + mUrl);
        }
        return execute(mUrl, false, aParams);
    }

    public CbgSyncHttpResult doPost(Map<String, Object> aParams) {
        if (debugEnabled) {
            Log.d("CbgSyncHttpClient","doPost:" + mUrl);
        }

        return execute(mUrl, true, aParams);
    }

    /**
     * Each value goes through toString, so a null value throws NullPointerException, which execute
     * reports as the busy error. UTF-8 encoding turns {q:"a b"} into "q=a+b".
     */
    private UrlEncodedFormEntity toFormEntity(Map<String, Object> params) throws UnsupportedEncodingException {
        List<NameValuePair> list = new ArrayList<>();

        Set<String> sets = params.keySet();
        for (String set1 : sets) {
            Object value = params.get(set1);
            list.add(new BasicNameValuePair(set1, value.toString()));
        }
        return new UrlEncodedFormEntity(list, "utf-8");
    }

    /**
     * Copies in 4 KB chunks until read returns -1, then closes the input stream.
     */
    private byte[] readStream(InputStream in) throws IOException {
        byte[] buffer = new byte[4096];
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int len;
        while ((len = in.read(buffer)) != -1) {
            bos.write(buffer, 0, len);
        }
        in.close();
        byte[] data = bos.toByteArray();
        bos.close();
        return data;
    }

    protected CbgSyncHttpResult execute(String url, Boolean aPost, Map<String, Object> params) {
        DefaultHttpClient http = createHttpClient();
        HttpRequestBase request = aPost ? new HttpPost(url) : new HttpGet(url);

        //添加头文件
        if (mHeaders != null) {
            for (Map.Entry<String, String> entry : mHeaders.entrySet()) {
                request.setHeader(entry.getKey(), entry.getValue());
            }
        }
        /*
         * pack cookie string
         */
        if (mCookies != null) {
            // Set after the custom headers, so it replaces any "Cookie" header given through
            // addHeader.
            request.setHeader("Cookie", buildCookieString(mCookies));
        }

        CbgSyncHttpResult result = new CbgSyncHttpResult();
        try {
            if (params != null) {
                UrlEncodedFormEntity entity = toFormEntity(params);
                if (aPost) {
                    ((HttpPost) request).setEntity(entity);
                } else {
                    ((HttpGet) request).setURI(URI.create(url + "?" + EntityUtils.toString(entity)));
                }
            }
            //所有重新定向都不再自动定向，手动进行
            http.setRedirectHandler(this);

            HttpResponse response = http.execute(request);
            result.setResponse(response);
            int status = response.getStatusLine().getStatusCode();

            result.setHttpStatus(status);
            if(200 <= status && status < 300){
                //返回转换后的数据
                byte[] data = readStream(response.getEntity().getContent());
                result.setResponseByte(data);
                // Decoded with the platform default charset.
                String respStr = new String(data);
                result.setResponseBody(respStr);

                // The cookie store belongs to this request's new client, so it holds only cookies
                // set during this exchange.
                Map<String, String> cookie = new HashMap<>();
                List<Cookie> cookies = http.getCookieStore().getCookies();
                int count = cookies.size();
                for (int i = 0; i < count; i++) {
                    cookie.put(cookies.get(i).getName(), cookies.get(i).getValue());
                }

                result.setCookie(cookie);

                // A JSON body with status 0 and is_cbg_cbg_cbg_maintain true returns early as an
                // error, and the finally block still runs. A non-JSON body, or status 0 without
                // the flag, throws a JSONException that is ignored.
                try {

                    JSONObject json = new JSONObject(respStr);
                    if (json.getInt("status") == 0) {
                        if (json.getBoolean("is_cbg_cbg_cbg_maintain")) {
                            return result.error("系统维护中...");
                        }
                    }
                } catch (JSONException e) {
                }

                if (!mIsJsonReq) {
                    result = result.suc();
                } else {
                    // The body is parsed again here; a failure goes to the JSONException catch,
                    // but the status, bytes, body and cookies already set on the result stay.
                    JSONObject json = new JSONObject(respStr);
                    result.setJsonData(json);
                    result = result.suc();
                }
            }else{
                if (300 <= status && status < 400) {
                    result = result.error("服务器维护中，请稍候");
                }else {
                    result = result.error("系统繁忙，请稍后再试");

                }
            }
        } catch (IllegalStateException e) {//illegalStateEx
            result = result.error("网络连接不可用");
        } catch (ConnectTimeoutException |SocketTimeoutException e) {//ConnectTimeoutEx
            result = result.error("网络连接超时");
        } catch (SSLPeerUnverifiedException e) {
            result = result.error("HTTPS 验证失败");
        } catch (SSLException e) {//SSLEx
            result = result.error("HTTPS 验证失败");
        }catch (ClientProtocolException e) {
            e.printStackTrace();
            result = result.error("系统繁忙，请稍后再试");
        } catch (IOException e) {//IOEx
            result = result.error("网络连接不可用");
        } catch (NumberFormatException | JSONException e) {
            result = result.error("系统繁忙，请稍后再试");
        } catch (Exception e) {//Ex
            // Only this branch keeps the exception message, in mTraceback.
            result.error("系统繁忙，请稍后再试");
            if (e != null) {
                result.setTraceBack(e.getMessage());
            }
        } finally {
            // Runs on every path, including the early maintenance return.
            http.getConnectionManager().shutdown();
        }
        return result;
    }

    @Override
    public boolean isRedirectRequested(HttpResponse httpResponse, HttpContext httpContext) {
        return false;
    }

    @Override
    public URI getLocationURI(HttpResponse httpResponse, HttpContext httpContext) {
        return null;
    }
}
