/*
 * Adds three string fields and a NameValue cookie to BaseItem; each stays null until assigned.
 */
package com.netease.forum.data;

import com.netease.forum.http.NameValue;

public class SecureItem extends BaseItem {
	public String seccode;
	public String sechash;
	public String secqaa;
	public NameValue secqaaCookie;
}
