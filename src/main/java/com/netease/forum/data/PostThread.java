/*
 * Wraps the single forum id used by ForumConfig.post_thread.
 */
package com.netease.forum.data;

public class PostThread {
    public int fid;
}
