/*
 * Converts between a Bundle and a query string of the form "k=v&k=v", and runs blocking GET and
 * HEAD requests. Each request uses a fresh DefaultHttpClient and returns a map with the body, the
 * cookies and the headers. A checked IOException from execute is rethrown unchecked through
 * sneakyThrow.
 */
package com.netease.cbg.util;

import android.os.Bundle;

import com.netease.cbgbase.utils.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

public class NetUtils
{
    public static Bundle decodeParams(String params)
    {
        // Keys and values are decoded after splitting, so "%26" and "%3D" in the input stay
        // literal characters.
        String[] keyValueArr = params.split("&");
        // Duplicate keys overwrite each other, so the last pair wins. An empty input yields one
        // entry with an empty key and an empty value.
        Bundle bundle = new Bundle();
        for (int i = 0; i < keyValueArr.length; i++)
        {
            String[] keyValue = keyValueArr[i].split("=", -1);
            // A pair without "=" gets an empty value; for "a=b=c" only "b" is kept.
            bundle.putString(URLDecoder.decode(keyValue[0]),
                    keyValue.length > 1 ? URLDecoder.decode(keyValue[1]) : "");
        }
        return bundle;
    }

    /**
     * Keys are never URL-encoded; only values are. The order of pairs follows the iteration order
     * of the Bundle's key set.
     */
    public static String encodeParams(Bundle params)
    {
        List<String> values = new ArrayList<String>();
        for (String key : params.keySet())
        {
            Object value = params.get(key);
            if (value instanceof String[])
            {
                String[] valueArr = (String[])value;
                for (int i = 0; i < valueArr.length; i++)
                {
                    // Each array element becomes its own pair under the same key. For example, key
                    // "t" with {"a b", "c"} gives "t=a+b&t=c".
                    values.add(StringUtil.join(key, "=", URLEncoder.encode(valueArr[i])));
                }
            }
            else
            {
                // Any non-array value goes through String.valueOf, so the number 5 becomes "5" and
                // a null value becomes "null".
                String eValue = String.valueOf(params.get(key));
                try
                {
                    eValue = URLEncoder.encode(eValue, "utf-8");
                } catch (UnsupportedEncodingException ignore)
                {
                    // If UTF-8 encoding is unavailable, the key is still emitted, with an empty
                    // value.
                    eValue = "";
                }
                values.add(StringUtil.join(key, "=", eValue));
            }
        }
        return StringUtil.join(values, "&");
    }

    public static Map<String, Object> doGet(String url)
    {
        HttpGet get = new HttpGet(url);
        return executeRequest(get);
    }

    public static Map<String, Object> doHead(String url)
    {
        HttpHead head = new HttpHead(url);
        return executeRequest(head);
    }

    private static Map<String, Object> executeRequest(HttpUriRequest request)
    {
        HttpClient client = new DefaultHttpClient();
        HttpResponse response;
        try
        {
            response = client.execute(request);
        }
        catch (IOException e)
        {
            // The client is shut down before rethrowing, because the normal shutdown further down
            // is not reached on this path.
            client.getConnectionManager().shutdown();
            throw sneakyThrow(e);
        }

        Header[] headers = response.getAllHeaders();
        Bundle headerMap = new Bundle();
        for (int i = 0; i < headers.length; i++)
        {
            // Names are lowercased and values are grouped per name in the order they arrive. For
            // example, two "Set-Cookie" headers give "set-cookie" mapped to a list of both values.
            String key = headers[i].getName().toLowerCase(Locale.getDefault());
            ArrayList<String> v = headerMap.getStringArrayList(key);
            if (v == null)
                v = new ArrayList<String>();
            v.add(headers[i].getValue());
            headerMap.putStringArrayList(key, v);
        }

        // The client is new for each request, so this list holds only the cookies stored during
        // this request. It is read before the client is shut down.
        List<Cookie> cookies = ((AbstractHttpClient)client).getCookieStore().getCookies();

        String body = "";
        // The body is read only for status 200, so every other status leaves it as "". A missing
        // entity, such as on a HEAD reply, raises a NullPointerException that is caught and also
        // leaves "".
        if (response.getStatusLine().getStatusCode() == 200)
        {
            try {
                InputStream in = response.getEntity().getContent();
                StreamReader reader = new StreamReader(in);
                body = reader.read();
            }catch(java.lang.IllegalStateException e){
            }catch(java.io.IOException e){
            }
            catch(java.lang.NullPointerException e){
            }
        }
        // Shutdown comes after the body is read, because releasing the connections earlier would
        // cut off the entity stream.
        client.getConnectionManager().shutdown();
        Map<String, Object> res = new HashMap<String, Object>();
        res.put("body", body);
        res.put("cookies", cookies);
        res.put("headers", headerMap);

        return res;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // T is inferred as an unchecked type at each call site, so the checked exception escapes
        // undeclared. The RuntimeException return type lets callers write "throw sneakyThrow(e)".
        throw (T) thrown;
    }
}
