/*
 * Holds the server's posting and replying permission flags and an upload hash.
 */
package com.netease.forum.data;

public class AllowPermission {
    public int allowpost;
    public int allowreply;
    public String uploadhash;
}
