/*
 * Profile response combining the extended credit definitions with a SpaceItem.
 */
package com.netease.forum.data;

public class Profile extends BaseItem {
	
	public Extcredits extcredits;
	
	public SpaceItem space;
}
