/*
 * Response carrying a single prompt counter on top of the session fields.
 */
package com.netease.forum.data;

public class MyPromptCount extends BaseItem {
	public int myprompt;
}
