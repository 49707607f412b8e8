/*
 * Posting-form response holding permissions plus two check fields kept as strings.
 */
package com.netease.forum.data;

public class PostInfomation extends BaseItem {
	public AllowPermission allowperm;
	public String seccodecheck;
	public String secqaacheck;
}
