/*
 * Holds one patch: the jar path, the entry class to load, and whether it has been applied.
 */
package com.netease.cbg.kylin;

/**
 * 一个补丁：dex jar 的路径、入口类名，以及是否已经应用
 */
public class Patch {

    private String mPath;

    private String mPatchEntranceClassName;

    /**
     * Volatile, so a write from one thread is seen by isApply on another.
     */
    private volatile boolean mApply;

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        mPath = path;
    }

    public String getPatchEntranceClassName() {
        return mPatchEntranceClassName;
    }

    public void setPatchEntranceClassName(String patchEntranceClassName) {
        mPatchEntranceClassName = patchEntranceClassName;
    }

    public boolean isApply() {
        return mApply;
    }

    public void setApply(boolean apply) {
        mApply = apply;
    }
}
