/*
 * Small helpers for reading total RAM from /proc/meminfo, closing a Closeable while logging close
 * errors, and checking whether the active network is Wi-Fi.
 */
package com.netease.ps.gamecenter;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.netease.ps.widget.Logging;

import java.io.Closeable;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

    // 取 /proc/meminfo 首行中的最后一个数字, 出错时返回 null
    public static Long getTotalRAM() {
        RandomAccessFile rf = null;
        Long ram = null;
        try {
            rf = new RandomAccessFile("/proc/meminfo", "r");
            String load = rf.readLine();
            String digitPart = "";
            Pattern p = Pattern.compile("(\\d+)");
            Matcher matcher = p.matcher(load);
            // Keeps the last run of digits on the line. For MemTotal: 2048000 kB that is 2048000,
            // which times 1000 gives 2048000000.
            while (matcher.find()) {
                digitPart = matcher.group(1);
            }
            rf.close();
            // A line with no digits leaves digitPart empty, so parsing throws
            // NumberFormatException and null is returned.
            ram = Long.parseLong(digitPart) * 1000L;
        } catch (IOException e) {
            Logging.logStackTrace(e);
        } catch (NumberFormatException e) {
            Logging.logStackTrace(e);
        } finally {
            // Closes the file on the error paths as well as after a normal read.
            closeCloseable(rf);
        }
        return ram;
    }

    public static void closeCloseable(Closeable rf) {
        if (rf != null) {
            try {
                rf.close();
            } catch (IOException e) {
                Logging.logStackTrace(e);
            }
        }
    }

    public static boolean isNetworkWifi(Context context) {
        ConnectivityManager connmgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isWifi = false;
        // No active network gives false, as does any active network whose type is not Wi-Fi.
        NetworkInfo networkInfo = connmgr.getActiveNetworkInfo();
        if (networkInfo != null){
            isWifi = networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
        }
        return isWifi;
    }
}
