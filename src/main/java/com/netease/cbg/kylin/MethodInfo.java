/*
 * Holds one intercepted call: class and method names fixed at construction, with target,
 * arguments, class and Method filled in afterwards.
 */
package com.netease.cbg.kylin;

import java.lang.reflect.Method;

/**
 * 被拦截的一次方法调用
 */
public class MethodInfo {

    public final String className;

    public final String methodName;

    /**
     * null for a static method.
     */
    public Object target;

    public Object[] paramArray;

    public Class<?> targetClass;

    /**
     * NameMatcher.matcher compares its name against this Method.
     */
    public Method targetMethod;

    public MethodInfo(String className, String methodName) {
        this.className = className;
        this.methodName = methodName;
    }
}
