/*
 * Callback contract receiving patch outcome codes, error codes with messages, and exceptions.
 */
package com.netease.cbg.kylin;

public interface AbsLogCallBack {

    public void apply(int errorCode, String message);

    public void error(int errorCode, String message);

    public void onException(Exception e);

}
