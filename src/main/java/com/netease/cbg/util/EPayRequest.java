/*
 * Obtains an id and key from a remote init service and keeps them in ClientSetting. initEpay skips
 * the request when both values are already stored. Otherwise it collects device details into a
 * Bundle and sends them with a blocking GET. It stores the id and key only when the reply's first
 * line is "201". The two getters read back the same settings.
 */
package com.netease.cbg.util;

import android.app.Activity;
import android.os.Bundle;

import com.netease.cbg.setting.ClientSetting;
import com.netease.cbgbase.utils.AppUtil;
import com.netease.cbgbase.utils.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class EPayRequest
{
    /**
     * Used as both the connect timeout and the socket read timeout, so a call can block for a
     * while on each.
     */
    private static int timeoutMillis = 10000; // 10seconds

    /**
     * Builds the request URL from its fixed service address plus the encoded params. Returns the
     * whole response body as a string and throws IOException on network failure.
     */
    private static String fetchResponse(String uri, Bundle params) throws IOException
    {
        String queryString = NetUtils.encodeParams(params);
        HttpGet httpGet = new HttpGet("https://account.example/services/initMobApp?" + queryString);

        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, timeoutMillis);
        HttpConnectionParams.setSoTimeout(httpParams, timeoutMillis);
        // A new client is created for every call and is shut down in the finally block below.
        HttpClient client = new DefaultHttpClient(httpParams);
        InputStream in = null;
        try
        {
            HttpResponse response;
            response = client.execute(httpGet);
            in = response.getEntity().getContent();
            StreamReader reader = new StreamReader(in);
            return reader.read();
        }
        finally
        {
            // The nested finally makes the connection manager shut down even if closing the stream
            // throws.
            try
            {
                if (in != null)
                {
                    in.close();
                }
            }
            finally
            {
                client.getConnectionManager().shutdown();
            }
        }
    }

    public static void initEpay(Activity activity)
    {
        String epayId = ClientSetting.getInstance().mEpayId.value();
        String epayKey = ClientSetting.getInstance().mEpayKey.value();
        // Both values must be present to skip the request. If either is missing, both are fetched
        // again and overwritten.
        if (epayId != null && epayKey != null)
        {
            return;
        }
        try
        {
            Bundle params = new Bundle();
            Map resolution = CbgAppUtil.getResolution(activity);
            // Produces a string such as "1080*1920" from the map's width and height entries.
            String strResolution = resolution.get("width") + "*" + resolution.get("height");
            params.putString("product", "cbg");
            params.putString("pdtVersion", AppUtil.getVersionName(activity));
            params.putString("mac", CbgAppUtil.getMacAddress(activity));
            params.putString("deviceType", AppUtil.getDeviceType());
            params.putString("systemName", AppUtil.getProductName());
            params.putString("systemVersion", AppUtil.getSystemVersion());
            params.putString("resolution", strResolution);

            String responseString = fetchResponse("https://account.example/services/initMobApp", params);

            // init the epay id and key
            String[] responseStr = responseString.split("\n");
            // The reply is split on newlines. A first line of "201" means success, and the id and
            // key are read as query parameters from the fourth line. For example, a fourth line of
            // "id=abc&key=xyz" gives "abc" and "xyz". A shorter reply or any failure is swallowed
            // below, and the settings stay unchanged.
            if (responseStr[0].equals("201"))
            {
                epayId = StringUtil.getValueFromQueryString("id", responseStr[3]);
                epayKey = StringUtil.getValueFromQueryString("key", responseStr[3]);

                ClientSetting.getInstance().mEpayId.setValue(epayId);
                ClientSetting.getInstance().mEpayKey.setValue(epayKey);
            }
        }
        catch (Exception ignore){}
    }

    /**
     * Reads the same setting that initEpay writes.
     */
    public static String getEpayID(Activity activity)
    {
        return ClientSetting.getInstance().mEpayId.value();
    }

    public static String getEpayKey(Activity activity)
    {
        return ClientSetting.getInstance().mEpayKey.value();
    }
}
