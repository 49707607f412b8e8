/*
 * Helpers that hand a call to a Thunder by building a MethodInfo for the method that invoked them.
 * getMethodInfo reads the stack to find that caller's class and method name, looks the method up
 * with the given parameter types, and records the target and arguments. canDrop, drop and dropVoid
 * then pass that MethodInfo to the Thunder. checkChildClass separately tests inheritance between
 * classes.
 */
package com.netease.cbg.kylin;

import java.lang.reflect.Method;

public class ThunderUtil {

    /**
     * Returns false when the Thunder is null, when the method cannot be resolved, or when the
     * Thunder's canDrop throws.
     */
    public static boolean canDrop(Object[] array, Class[] classes, Object target, Thunder thunder, boolean isStatic, int sdkThreshold) {
        boolean bool = false;
        if (thunder != null) {
            MethodInfo mi = getMethodInfo(target, array, classes, isStatic);
            if (mi != null) {
                try {
                    bool = thunder.canDrop(mi);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        }
        return bool;
    }

    /**
     * Unlike canDrop, exceptions from the Thunder's drop are not caught here and reach the caller.
     */
    public static Object drop(Object[] array, Class[] classes, Object target, Thunder thunder, boolean isStatic, int sdkThreshold) {
        if (thunder == null) {
            return null;
        }
        MethodInfo mi = getMethodInfo(target, array, classes, isStatic);
        if (mi == null) {
            return false;
        }
        return thunder.drop(mi);
    }

    public static void dropVoid(Object[] array, Class[] classes, Object target, Thunder thunder, boolean isStatic, int sdkThreshold) {
        if (thunder != null) {
            MethodInfo mi = getMethodInfo(target, array, classes, isStatic);
            if (mi != null) {
                thunder.drop(mi);
            }
        }
    }

    private static MethodInfo getMethodInfo(Object target, Object[] array, Class[] classes, boolean isStatic) {
        MethodInfo mi;
        try {
            StackTraceElement[] stack = new Throwable().getStackTrace();
            // 方法的名字
            StackTraceElement stackTraceElement = stack[2];
            // Index 0 is getMethodInfo and index 1 is the ThunderUtil helper, so index 2 is the
            // patched method; this holds only when getMethodInfo is called straight from canDrop,
            // drop or dropVoid.
            String methodName = stackTraceElement.getMethodName();
            String className = stackTraceElement.getClassName();

            mi = new MethodInfo(className, methodName);
            mi.target = target;
            mi.paramArray = array;
            // getDeclaredMethod needs the exact declared parameter types, so the classes array
            // must match the caller's signature. Any failure here, including an unresolvable class
            // name, yields null.
            Class clazz = Class.forName(className);
            mi.targetClass = clazz;

            // 获取这个方法
            Method method = clazz.getDeclaredMethod(methodName, classes);
            KylinLog.log("getMethodInfo:" + method);
            mi.targetMethod = method;
        } catch (Throwable e) {
            e.printStackTrace();
            mi = null;
        }
        return mi;
    }

    /**
     * Walks superclasses first, then interfaces, recursively. A null class, or Object as the
     * parent, returns false, so checking String against Object is false while checking it against
     * CharSequence is true.
     */
    public static boolean checkChildClass(Class<?> child, Class<?> parent) {
        if (null == child || null == parent || parent == Object.class) {
            return false;
        }
        if (child == parent) {
            return true;
        }
        if (checkChildClass(child.getSuperclass(), parent)) {
            return true;
        } else {
            if (child.getInterfaces() != null) {

                for (Class<?> classes : child.getInterfaces()) {
                    if (checkChildClass(classes, parent)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
