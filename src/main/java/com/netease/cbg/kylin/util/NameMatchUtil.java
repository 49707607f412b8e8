/*
 * Resolves NameMatcher descriptors to reflected methods (type 2) or fields (type 1), translating
 * class, method and field names through maps that the setters fill. getMatcherKey builds
 * "cls#name" or "cls:name" keys from the translated class name. matchMethod checks a result cache,
 * rejects bare names registered with more than one implementation, and may rewrite the key through
 * the method-name map. It then compares the key against a getMethodKey string for each declared
 * method of matcher.cls. All state is static and wrapped in synchronized maps shared by every
 * caller; resolved methods, including misses stored as null, are cached.
 */
package com.netease.cbg.kylin.util;

import android.text.TextUtils;

import com.netease.cbg.kylin.KylinLog;
import com.netease.cbg.kylin.NameMatcher;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NameMatchUtil {

    /**
     * Memoizes the signature string built by getMethodKey for each Method, so repeated comparisons
     * skip rebuilding it.
     */
    private static final Map<Method, String> mMethodCacheKeyMap = Collections
            .synchronizedMap(new HashMap<Method, String>());
    /**
     * Maps a matcher key to its resolved Method; a miss is stored as a null value, and containsKey
     * still reports it as cached.
     */
    private static final Map<String, Method> mMethodCacheMap = Collections
            .synchronizedMap(new HashMap<String, Method>());

    // 混淆后的名称为key，原来的名称为value
    private static Map<String, String> mClassNamesMap = Collections
            .synchronizedMap(new HashMap<String, String>());
    /**
     * Keyed by getMatcherKey type 1 ("translatedCls:name"); the value is the name passed to
     * getDeclaredField.
     */
    private static Map<String, String> mFieldNamesMap = Collections
            .synchronizedMap(new HashMap<String, String>());
    /**
     * Keyed by a "translatedCls#name" matcher key; the value replaces the whole key before the
     * declared-method scan, so it must be in getMethodKey form.
     */
    private static Map<String, String> mMethodNamesMap = Collections
            .synchronizedMap(new HashMap<String, String>());
    /**
     * Keyed by the parameter-less "translatedCls#name"; a count above 1 forces callers to give an
     * explicit parameter list.
     */
    private static Map<String, Integer> mMethodNamesCountMap = Collections
            .synchronizedMap(new HashMap<String, Integer>());

    /**
     * 用method比对NameMatcher
     */
    public static boolean matchMethod(NameMatcher nameMatcher, Method method) {
        Method callbackMethod = matchMethod(nameMatcher);
        return TextUtils.equals(getMethodKey(method), getMethodKey(callbackMethod));
    }

    /**
     * 获取Method对应的key，格式是这个样子：
     * cls#method_name(parameterType,parameterType)
     */
    private static String getMethodKey(Method method) {
        if (method == null) {
            return null;
        }
        if (mMethodCacheKeyMap.containsKey(method)) {
            return mMethodCacheKeyMap.get(method);
        }
        StringBuilder sb = new StringBuilder();
        sb.append(method.getDeclaringClass().getName());
        sb.append("#");
        sb.append(method.getName());
        sb.append("(");
        if (method.getParameterTypes() != null) {
            Class<?>[] arr = method.getParameterTypes();
            for (int i = 0; i < arr.length; ++i) {
                Class<?> clz = arr[i];
                sb.append(clz.getName());
                if (i < arr.length - 1) {
                    sb.append(",");
                }
            }
        }
        sb.append(")");
        String key = sb.toString();
        mMethodCacheKeyMap.put(method, key);
        return key;
    }
    
    public static void setClassOriginalName(String className, String originalName) {
    	mClassNamesMap.put(className, originalName);
	}
    
    public static void setMethodRealName(String key, String methodname) {
    	mMethodNamesMap.put(key, methodname);
	}
    
    public static void setMethodCount(String key, int count) {
    	mMethodNamesCountMap.put(key, count);
	}
    
    public static void setFieldRealName(String key, String fieldname) {
    	mFieldNamesMap.put(key, fieldname);
	}

    /**
     * Returns the input unchanged when no mapping was registered, so unmapped classes keep their
     * own names in every key.
     */
    public static String getOriginalClassName(String classname) {
    	return mClassNamesMap.containsKey(classname) ? mClassNamesMap.get(classname) : classname;
    }

    /**
     * 获取field MatcherKey对应的realName
     */
    public static String getRealFieldName(String cls, String name) {
        // With cls "a" mapped to "com.X" and name "c", the key is "com.X:c"; the mapped value is
        // returned if present, otherwise "c".
        String key = getMatcherKey(cls, name, 1);
        return mFieldNamesMap.containsKey(key) ? mFieldNamesMap.get(key) : name;
    }

    // type 1: field ("cls:name"), otherwise method ("cls#name")
    public static String getMatcherKey(String cls, String name, int type) {
        // The class part is always translated first, so keys given to the setters must already use
        // the translated class name.
        return type == 1 ? String.format("%s:%s", getOriginalClassName(cls), name)
                : String.format("%s#%s", getOriginalClassName(cls), name);
    }

    /**
     * "onCreate(android.content.Context)" becomes "translatedCls#onCreate", so every overload
     * shares one count entry.
     */
    private static String getMatchCountKey(String cls, String name) {
        // 去掉参数值,只保留计数值
        String tmp = !TextUtils.isEmpty(name) && name.contains("(") ? name.substring(0, name.indexOf("(")) : name;
        return getMatcherKey(cls, tmp, 2);
    }

    /**
     * 从 NameMatcher 中找到对应的 method
     */
    public static Method matchMethod(NameMatcher matcher) {
        // Only type 2 describes a method; any other type yields null without a lookup.
        if (matcher.type != 2) {
            return null;
        }
        // 先判是否混淆重名了
        String countKey = getMatchCountKey(matcher.className, matcher.name);
        String matcherKey = getMatcherKey(matcher.className, matcher.name, 2);
        KylinLog.log("countKey=" + countKey);
        KylinLog.log("matchKey=" + matcherKey);
        /*
         * 相同的method，不加参数（以及特定的参数）type,直接使用的话，会存在混乱的情况
         * 如果不指定参数，只能一对一， NameMatcher 与最终的method一一对应
         */
        if (mMethodCacheMap.containsKey(matcherKey)) {
            return mMethodCacheMap.get(matcherKey);
        }

        if (mMethodNamesCountMap.containsKey(countKey)) {
            // A bare name such as "onCreate" is ambiguous when more than one implementation is
            // registered. It is rejected without caching, so each later call logs again.
            if (mMethodNamesCountMap.get(countKey) > 1 && !matcherKey.contains("(")) {
                KylinLog.e("to much implements of this method,please edit name with params like:onCreate(android.content.Context)");
                return null;
            }
            // 有可能存在简写方法，这里先还原成正常模式
            if (mMethodNamesMap.containsKey(matcherKey)) {
                matcherKey = mMethodNamesMap.get(matcherKey);
            }
        }

        List<Method> methods = new ArrayList<Method>();
        // getDeclaredMethods covers only methods declared on this class, not inherited ones.
        Method[] declareMethods = matcher.cls.getDeclaredMethods();
        if (declareMethods != null) {
            for (Method method : declareMethods) {
                String methodKey = getMethodKey(method);
                // With a parameter list the signature must match exactly. Without one, a prefix
                // test on "key(" matches "cls#foo(int)" but not "cls#fooBar()".
                if (matcherKey.contains("(")) {
                    if (TextUtils.equals(methodKey, matcherKey)) {
                        methods.add(method);
                    }
                } else {
                    if (methodKey.startsWith(matcherKey + "(")) {
                        methods.add(method);
                    }
                }
            }
            Method method = null;
            // Several candidates, or none, leave method null; the error is logged and null is
            // cached like any miss.
            if (methods.size() > 1) {
                // 有可能代码中有相同的code方法，就需要加参数写了
                KylinLog.e("to much implements of this method,please edit name with params like:onCreate(android.content.Context) :"
                        + matcher);
            } else if (methods.size() == 0) {
                KylinLog.e("method not match:" + matcher);
            } else {
                method = methods.get(0);
            }
            if (method != null) {
                // Lets callers invoke private or otherwise inaccessible methods through the
                // returned Method.
                method.setAccessible(true);
            }
            // Cached under the key used for the scan, which may be the rewritten one from
            // mMethodNamesMap.
            mMethodCacheMap.put(matcherKey, method);
            return method;
        }
        return null;
    }

    /**
     * Only type 1 is looked up, and only among fields declared directly on matcher.cls. The name
     * is translated through mFieldNamesMap first; a missing field prints the stack trace and
     * returns null.
     */
    public static Field matchField(NameMatcher matcher) {
        Field field = null;
        if (matcher.type == 1) {
            try {
                field = matcher.cls.getDeclaredField(getRealFieldName(matcher.className, matcher.name));
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
        return field;
    }
}
