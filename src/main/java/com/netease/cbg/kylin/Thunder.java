/*
 * Interface that patch code implements; each hook receives a MethodInfo.
 */
package com.netease.cbg.kylin;

/**
 * 补丁类需要实现的接口：canDrop 决定是否接管这次调用，drop 执行替换逻辑并返回结果
 */
public interface Thunder {

    public boolean canDrop(MethodInfo methodInfo);

    public Object drop(MethodInfo methodInfo);

}
