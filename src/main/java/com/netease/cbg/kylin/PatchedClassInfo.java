/*
 * Pairs a target class with its patch class, storing both as names read once at construction.
 */
package com.netease.cbg.kylin;

/**
 * 要打补丁的类与对应的 Thunder 补丁类，保存的是 Class.getName() 形式的类名（如 Outer$1）
 */
public class PatchedClassInfo {

    public final String targetClassName;

    public final String patchClassName;

    public PatchedClassInfo(Class<?> targetClass, Class<?> patchClass) {
        targetClassName = targetClass.getName();
        patchClassName = patchClass.getName();
    }
}
