/*
 * Compile-time constants shared across the client: timeouts, update intervals, file names and
 * prefixes, the encoding and thin-line color resource ids.
 */
package com.netease.cbg.config;

import com.netease.cbg.R;

public class ClientConfig {

    /**
     * A constant true, so any branch guarded only by DEBUG is always taken.
     */
    public static final boolean DEBUG = true;

    // CGI的请求超时时间（单位：秒）
    public static final int CGI_REQUEST_TIMEOUT_SECONDS = 10;

    // 静态文件更新的时间间隔（单位：分钟）
    public static final int STATIC_FILE_UPDATE_TIME_INTERVAL_IN_MINUTE = 10;

    public static final String ENCODING = "utf-8";

    // 全部的装备类型ID：0
    public static final int EQUIP_KIND_ID_ALL = 0;

    // 保存静态文件 MD5 值的文件
    public static final String MD5_FILE_NAME = "static_file_md5s.dat";

    // 保存设置数据的文件
    public static final String SETTING_FILE_NAME = "com.netease.cbg.setting";

    // 会话文件名前缀
    public static final String SESSION_FILE_NAME_PREFIX = "session_for_product_";

    // 界面的细线的颜色
    public static final int THIN_LINE_COLOR_RES = R.color.pre_grey2;
    public static final int DARK_THIN_LINE_COLOR_RES = R.color.pre_grey3;

    public static final String AD_DIR_NAME = "cbg_ad";
}
