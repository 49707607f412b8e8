/*
 * Holds fixed file name, folder, channel and flag constants; RootConfig uses
 * STATIC_FILE_FOLDER_NAME as the folder segment of static file URLs.
 */
package com.netease.cbg.config;

public class ServerConfig {
    public static final String GLOBAL_CONFIG_AUTO = "global_auto_android2.json";
    public static final String GLOBAL_CONFIG_MANAUL = "global_manual_center.json";
    public static final String STATIC_FILE_FOLDER_NAME = "updatable";
    public static final String CHANNEL = "3";
    public static final boolean MPAY_IS_TEST_ENVIRONMENT = false;
}
