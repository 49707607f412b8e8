/*
 * Wraps OkHttp behind two lazily created shared clients. The default client retries on connection
 * failure and uses 15-second timeouts (30 in debug builds); the other does not retry and doubles
 * each timeout. Both use the shared cookie manager as their cookie jar. HttpRequest objects run
 * either blocking or through OkHttp's queue, and report their result or exception back to the
 * request before dispatchFinish is called. Queued calls can be cancelled by tag.
 */
package com.netease.cbgbase.net;

import com.netease.cbgbase.CbgBase;
import com.netease.cbgbase.net.cookie.HttpCookieManager;
import com.netease.cbgbase.net.request.HttpRequest;
import com.netease.cbgbase.utils.Singleton;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpClient {
    public enum Method {
        GET, POST, HEAD, PUT
    }

    public static final String TAG = "HttpClient";

    /**
     * Debug builds get 30 seconds and others 15, fixed once when the class is loaded.
     */
    public static final int CONNECTION_TIME_OUT = CbgBase.isDebug() ? 30 : 15; //seconds
    public static final int READ_TIME_OUT = CbgBase.isDebug() ? 30 : 15; //seconds
    public static final int WRITE_TIME_OUT = CbgBase.isDebug() ? 30 : 15; //seconds

    /**
     * Default shared instance, whose init() builds the retrying client through the private
     * constructor.
     */
    private static Singleton<HttpClient> singleton = new Singleton<HttpClient>() {
        @Override
        protected HttpClient init() {
            return createInstance();
        }

        protected HttpClient createInstance() {
            return new HttpClient();
        }
    };

    /**
     * Shared instance with retryOnConnectionFailure off, so OkHttp does not re-attempt a request
     * after a connection failure, and with doubled timeouts: 15 s becomes 30 s, or 60 s in debug
     * builds.
     */
    private static Singleton<HttpClient> notRetrySingleton = new Singleton<HttpClient>() {
        @Override
        protected HttpClient init() {
            return createNotRetryInstance();
        }

        protected HttpClient createNotRetryInstance() {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(HttpClient.CONNECTION_TIME_OUT * 2, TimeUnit.SECONDS);
            builder.readTimeout(HttpClient.READ_TIME_OUT * 2, TimeUnit.SECONDS);
            builder.writeTimeout(HttpClient.WRITE_TIME_OUT * 2, TimeUnit.SECONDS);
            builder.retryOnConnectionFailure(false);
            builder.cookieJar(HttpCookieManager.getInstance());
            return new HttpClient(builder);
        }
    };

    public static HttpClient getInstance() {
        return singleton.get();
    }

    public static HttpClient getNotRetryInstance() {
        return notRetrySingleton.get();
    }

    private OkHttpClient client;

    private HttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(CONNECTION_TIME_OUT, TimeUnit.SECONDS);
        builder.readTimeout(READ_TIME_OUT, TimeUnit.SECONDS);
        builder.writeTimeout(WRITE_TIME_OUT, TimeUnit.SECONDS);
        builder.retryOnConnectionFailure(true);
        builder.cookieJar(HttpCookieManager.getInstance());
        client = builder.build();
    }

    /**
     * Builds from a caller-supplied builder, so timeouts, retry and cookie settings are whatever
     * the caller configured; the non-retrying instance is made this way.
     */
    public HttpClient(OkHttpClient.Builder builder) {
        client = builder.build();
    }

    /**
     * Blocking GET that returns the whole response body as text. Network errors surface as
     * IOException, and the status code is not checked, so an error page comes back like any other
     * body.
     */
    public String get(String url) throws IOException {
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();

        return client.newCall(request).execute().body().string();
    }

    /**
     * Queues the call and returns at once; the callback runs later on an OkHttp worker thread.
     * Both paths deliver the result or exception first and then call dispatchFinish.
     */
    public void request(final HttpRequest request) {
        client.newCall(request.getRequest()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                request.onException(e);
                request.dispatchFinish();
            }

            @Override
            public void onResponse(Call call, Response response) {
                request.dispatchResponse(response);
                request.dispatchFinish();
            }
        });
    }

    /**
     * Blocking counterpart of request that runs on the caller's thread and reports through the
     * same dispatch methods, with an IOException routed to onException.
     */
    public void syncRequest(HttpRequest request) {
        try {
            request.dispatchResponse(client.newCall(request.getRequest()).execute());
            request.dispatchFinish();
        } catch (IOException e) {
            e.printStackTrace();
            request.onException(e);
            request.dispatchFinish();
        }
    }

    /**
     * Cancels only calls still waiting in the dispatcher queue whose request tag is the same
     * object (identity, not equals); calls that are already running are left alone.
     */
    public void cancel(Object tag) {
        List<Call> calls = client.dispatcher().queuedCalls();
        if (calls != null && calls.size() > 0) {
            for(Call call: calls) {
                Request request = call.request();
                if (request != null && request.tag() == tag && !call.isCanceled()) {
                    call.cancel();
                }
            }
        }
    }

    /**
     * Releases the shared default instance only when called on it; on the non-retrying instance or
     * any separately built client it does nothing.
     */
    public void release() {
        if (this == singleton.get()) {
            singleton.release();
        }
    }
}
