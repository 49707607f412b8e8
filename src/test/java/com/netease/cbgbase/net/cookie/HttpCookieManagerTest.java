/*
 * Checks that HttpCookieManager, used as an OkHttp cookie jar, sends back a cookie set by a reply.
 * It also checks that the cookie survives into a new client built on the same Context. The mock
 * server answers from its queue in order, and takeRequest hands back the recorded requests in that
 * same order.
 */
package com.netease.cbgbase.net.cookie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.netease.cbgbase.net.HttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class HttpCookieManagerTest {

    private static HttpClient newClient(Context context) {
        return new HttpClient(new OkHttpClient.Builder().cookieJar(new HttpCookieManager(context)));
    }

    @Test
    public void cookieOfAReplyComesBackAndOutlivesTheClient() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().addHeader("Set-Cookie", "sid=abc; Path=/").setBody("login"));
        server.enqueue(new MockResponse().setBody("next"));
        server.enqueue(new MockResponse().setBody("after restart"));
        server.start();
        try {
            Context context = RuntimeEnvironment.getApplication();
            HttpClient client = newClient(context);
            client.get(server.url("/login").toString());
            client.get(server.url("/next").toString());
            // The /login request went out before the cookie existed, so it carries none; the next
            // one sends only sid=abc, without the Path attribute.
            assertNull(server.takeRequest().getHeader("Cookie"));
            assertEquals("sid=abc", server.takeRequest().getHeader("Cookie"));

            // A new client and cookie jar, as after a restart, read the cookie from storage.
            newClient(context).get(server.url("/again").toString());
            assertEquals("sid=abc", server.takeRequest().getHeader("Cookie"));
        } finally {
            server.shutdown();
        }
    }
}
