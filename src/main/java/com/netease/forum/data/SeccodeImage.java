/*
 * Pairs raw image bytes with a NameValue cookie in two public fields, both null until assigned.
 */
package com.netease.forum.data;

import com.netease.forum.http.NameValue;

public class SeccodeImage {
	public NameValue seccodeCookie;
	public byte[] image_datas;
}
