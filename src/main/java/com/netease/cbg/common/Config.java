package com.netease.cbg.common;

/**
 * Switches of the older "my" tab.
 */
public class Config {
    /**
     * Whether sellers can appoint the current role as buyer, which shows the "appointed to me"
     * row.
     */
    public static boolean appointEnabled = false;
}
