/*
 * BaseItem response that wraps a ModifyResultItem status result.
 */
package com.netease.forum.data;

public class ModifyProfileItem extends BaseItem {
	public ModifyResultItem ModifyResult;
}
