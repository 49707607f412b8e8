/*
 * Points at a field or method of a class by name and resolves it through NameMatchUtil. matcher
 * tests whether an intercepted call hits the named method. getFieldObject reads the named field's
 * value from a target, and returns null when no field matches or the read fails.
 */
package com.netease.cbg.kylin;

import com.netease.cbg.kylin.util.NameMatchUtil;

import java.lang.reflect.Field;

/**
 * 按原始名称指向一个（可能被混淆的）方法或字段，名称通过 NameMatchUtil 登记的映射还原
 */
public class NameMatcher {

    public static final int TYPE_FIELD = 1;
    public static final int TYPE_METHOD = 2;

    public final Class<?> cls;

    /**
     * The runtime name of cls, which may be the obfuscated one.
     */
    public final String className;

    /**
     * A bare name, or for a method a name with parameters like onCreate(android.os.Bundle).
     */
    public final String name;

    public final int type;

    public NameMatcher(Class<?> cls, String name, int type) {
        this.cls = cls;
        this.className = cls.getName();
        this.name = name;
        this.type = type;
    }

    /**
     * Returns false for field matchers and for a null info, without calling NameMatchUtil.
     */
    public boolean matcher(MethodInfo methodInfo) {
        return type == TYPE_METHOD && methodInfo != null
                && NameMatchUtil.matchMethod(this, methodInfo.targetMethod);
    }

    public Object getFieldObject(Object target) {
        try {
            Field field = NameMatchUtil.matchField(this);
            if (field == null) {
                KylinLog.e("field not match:" + this);
                return null;
            }
            // Lets private fields be read. A null target reads a static field; for an instance
            // field the read fails and null is returned.
            field.setAccessible(true);
            return field.get(target);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String toString() {
        return "NameMatcher{" + className + (type == TYPE_FIELD ? ":" : "#") + name + ", type=" + type + "}";
    }
}
