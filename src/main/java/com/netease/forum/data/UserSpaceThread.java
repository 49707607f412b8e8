/*
 * Extends BaseItem with a list of UserSpaceThreadItem entries, null until assigned.
 */
package com.netease.forum.data;

import java.util.ArrayList;

public class UserSpaceThread extends BaseItem {

	public ArrayList<UserSpaceThreadItem> list;
}
