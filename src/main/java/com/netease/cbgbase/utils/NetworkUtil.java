/*
 * Reports the device's connectivity and DNS setup. getNetType maps the active network to one of
 * the NET_TYPE codes, and getNetTypeString, isNetworkAvailable and isWifi all derive their answers
 * from it. DNS servers come from the net.dnsN system properties, read through reflection, or on
 * API 21 and up from the link properties of a network matching the active one's type. Both DNS
 * paths filter addresses with isIpV4 and isIpV6. getIp resolves a URL's host to an address string.
 */
package com.netease.cbgbase.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NetworkUtil {
    /**
     * NET_TYPE_UNAVAILABLE means there is no usable active network, while NET_TYPE_UNKNOWN means
     * connected but of a kind not classified here.
     */
    public static final int NET_TYPE_UNKNOWN = 0;
    public static final int NET_TYPE_2G = 1;
    public static final int NET_TYPE_3G = 2;
    public static final int NET_TYPE_4G = 3;
    public static final int NET_TYPE_WIFI = 4;
    public static final int NET_TYPE_UNAVAILABLE = -1;

    /**
     * Wi-Fi is detected by network type, and mobile networks are grouped by radio subtype; for
     * example HSPA gives NET_TYPE_3G and LTE gives NET_TYPE_4G. Any other connected type falls
     * through to NET_TYPE_UNKNOWN.
     */
    public static int getNetType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = manager.getActiveNetworkInfo();
        // A missing active network, or one reported as not available, both give
        // NET_TYPE_UNAVAILABLE.
        if (info != null && info.isAvailable()) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return NET_TYPE_WIFI;
            }

            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                switch (info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        return NET_TYPE_2G;
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        return NET_TYPE_3G;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return NET_TYPE_4G;
                    case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                    default:
                        return NET_TYPE_UNKNOWN;
                }
            }

            return NET_TYPE_UNKNOWN;
        }

        return NET_TYPE_UNAVAILABLE;
    }

    /**
     * Maps each code to a short lowercase label; any code outside the known set is also reported
     * as "unknown".
     */
    public static String getNetTypeString(Context context) {
        int type = getNetType(context);
        switch (type) {
            case NET_TYPE_UNAVAILABLE:
                return "none";
            case NET_TYPE_UNKNOWN:
                return "unknown";
            case NET_TYPE_WIFI:
                return "wifi";
            case NET_TYPE_2G:
                return "2g";
            case NET_TYPE_3G:
                return "3g";
            case NET_TYPE_4G:
                return "4g";
            default:
                return "unknown";
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        // Connected but unclassified networks count as available, because only
        // NET_TYPE_UNAVAILABLE is excluded.
        return getNetType(context)!=NET_TYPE_UNAVAILABLE;
    }

    /**
     * Resolves the URL's host with a blocking lookup. InetAddress.toString gives "name/address",
     * so only the text after the slash is kept.
     */
    public static String getIp(String httpUrl) throws MalformedURLException, UnknownHostException {
        URL url = new URL(httpUrl);
        String host = url.getHost();
        String hostAddress = InetAddress.getByName(host).toString();
        return hostAddress.substring(hostAddress.indexOf("/") + 1);
    }

    /**
     * Returns an empty list below API 21; from API 21 on it may return null when there is no
     * active network or no matching network lists a DNS server.
     */
    public static List<String> getDnsServerList_0(Context context) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            return getDnsServerList_API_21(context);
        }
        return new ArrayList<>();
    }

    public static boolean isIpV4(String str) {
        return str != null && str.matches("^\\d+(\\.\\d+){3}$");
    }

    // 根据IPV6的规则匹配得到的正则表达式.
    public static boolean isIpV6(String str) {
        // Only lowercase hex digits match, and the text must start and end with a hex group, so
        // "::1" and uppercase forms are rejected.
        return str != null && str.matches("^[0-9a-f]+(:[0-9a-f]*)+:[0-9a-f]+$");
    }

    /**
     * Reads net.dns1 through net.dns4 through the hidden SystemProperties.get method, keeping
     * valid IPv4 or IPv6 values in order without duplicates. Any reflection failure gives an empty
     * list.
     */
    public static List<String> getDnsServerList() {
        List<String> DNS_NameServer = null;
        try {
            Method mtd_get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            DNS_NameServer = new ArrayList<>();
            String ns1 = "net.dns%d";
            String ip;
            for (int i = 1; i <= 4; i++) {
                // Produces keys such as net.dns1; Locale.ENGLISH keeps the digit ASCII whatever
                // the device locale is.
                ip = (String) mtd_get.invoke(null, String.format(Locale.ENGLISH, ns1, i));
                if (ip != null && (isIpV4(ip) || isIpV6(ip)) && !DNS_NameServer.contains(ip))
                    DNS_NameServer.add(ip);
            }
            return DNS_NameServer;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return new ArrayList<>();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static List<String> getDnsServerList_API_21(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if (activeNetwork == null) {
            return null;
        }
        for (Network network : connectivityManager.getAllNetworks()) {
            // Networks are matched by type only, so the result comes from the first network with
            // the active network's type that lists at least one DNS server.
            if (connectivityManager.getNetworkInfo(network).getType() == activeNetwork.getType()) {
                // Only the first DNS server of the matching network is returned
                for(InetAddress address : connectivityManager.getLinkProperties(network).getDnsServers()){
                    List<String> DNS_NameServer = new ArrayList<>();
                    String ip = address.getHostAddress();
                    if(ip!=null && (isIpV6(ip) || isIpV4(ip)) && !DNS_NameServer.contains(ip)){
                        DNS_NameServer.add(ip);
                    }
                    return DNS_NameServer;
                }
            }
        }
        return null;
    }

    public static boolean isWifi(Context context) {
        return getNetType(context) == NET_TYPE_WIFI;
    }

}
