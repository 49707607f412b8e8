/*
 * Abstract entry that a patch jar subclasses to list its target and replacement class pairs.
 */
package com.netease.cbg.kylin;

import java.util.List;

/**
 *
 * 补丁入口
 */
public abstract class AbsPatchEntrance {


    public abstract List<PatchedClassInfo> getPatchedClassesInfo();

}
