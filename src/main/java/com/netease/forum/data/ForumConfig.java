/*
 * Site configuration with a name, type, base domain and aliases, post-thread target and status.
 */
package com.netease.forum.data;

public class ForumConfig {
	public String name;
	public int type;
	public String[] domain_aliases;
	public String base_domain;
	public PostThread post_thread;
	public int status;
}
