/*
 * Read-only name and value pair used by the HTTP encoding helpers.
 */
package com.netease.forum.http;

public interface NameValue {
	String getName();
	String getValue();
}
