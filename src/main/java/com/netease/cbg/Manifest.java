/*
 * Declares the app's custom MIPUSH_RECEIVE permission name as a string constant.
 */
package com.netease.cbg;

public final class Manifest {
  public static final class permission {
    public static final String MIPUSH_RECEIVE = "com.netease.tx2cbg.permission.MIPUSH_RECEIVE";
  }
}
