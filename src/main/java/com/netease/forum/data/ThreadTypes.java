/*
 * Wraps one string-to-string map; the field is null until something assigns it.
 */
package com.netease.forum.data;

import java.util.HashMap;

public class ThreadTypes {
	public HashMap<String, String> types;

}
