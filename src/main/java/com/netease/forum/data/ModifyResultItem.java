/*
 * Holds a status code and status text, both kept as strings.
 */
package com.netease.forum.data;

public class ModifyResultItem {
	public String status_str;
	public String status;
}
