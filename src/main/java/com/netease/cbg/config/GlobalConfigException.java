/*
 * Checked exception with no message, thrown by GlobalConfig when its manual config fails to parse.
 */
package com.netease.cbg.config;

public class GlobalConfigException extends Exception {

    private static final long serialVersionUID = 2L;

    public GlobalConfigException() {
        super();
    }
}
