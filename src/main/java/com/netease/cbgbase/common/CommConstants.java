/*
 * Holds shared constants; ENCODING names the UTF-8 character set.
 */
package com.netease.cbgbase.common;

public class CommConstants {

    public static final String ENCODING = "UTF-8";
}
