/*
 * Singleton that collects Patch entries and applies them on a background thread by loading each
 * jar through a DexClassLoader. init must run first: it sets the context whose files directory
 * receives optimized dex, the callback that fly requires, and the list that addPatch appends to.
 * apply walks the list and skips patches already flagged. For each remaining patch, into
 * instantiates the jar's entrance class. Then, for each listed pair, it finds a static Thunder
 * field on the target class and sets it to a ProxyThunder wrapping a new instance of the
 * replacement class. Outcomes reach the callback as numeric codes.
 */
package com.netease.cbg.kylin;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class Kylin {

    private Context mContext;

    private AbsLogCallBack mLogCallBack;

    private List<Patch> mPatches;

    private Kylin() {
    }

    /**
     * Replaces the patch list with an empty one, so calling init again discards any queued
     * patches.
     */
    public void init(Context context, AbsLogCallBack asbLog) {
        mContext = context;
        mLogCallBack = asbLog;
        mPatches = new ArrayList<Patch>();
    }

    public static Kylin get() {
        return KylinHolder.kylin;
    }

    /**
     * The holder class defers creating the instance until get first touches it, and class
     * initialization makes that creation happen once.
     */
    static class KylinHolder {
        private static Kylin kylin = new Kylin();

        private KylinHolder() {
        }
    }

    public void addPatch(Patch patch) {
        mPatches.add(patch);
    }

    /**
     * Throws at once if init has not supplied a callback. Otherwise each call starts a new thread,
     * and any exception thrown by apply is reported as code 1000.
     */
    public void fly() {
        if (mLogCallBack == null) {
            throw new RuntimeException("you must realize the AbsLogCallBack class");
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    apply();
                } catch (Exception e) {
                    KylinLog.log("补丁异常");
                    mLogCallBack.error(1000, "补丁异常（1000）");
                }
            }
        }).start();
    }

    /**
     * A patch is flagged applied only when into returns true, so a failed patch is tried again on
     * the next fly call. into returns true once the entrance yields a non-empty list, even if
     * individual classes fail.
     */
    private void apply() {
        if (mPatches != null && mPatches.size() > 0) {
            for (Patch patch : mPatches) {
                if (!patch.isApply()) {
                    if (into(patch)) {
                        KylinLog.log("patch success !");
                        mLogCallBack.apply(2000, "补丁类应用加载成功(2000)");
                        patch.setApply(true);
                    } else {
                        mLogCallBack.apply(2001, "补丁类应用加载失败(2001)");
                    }
                }
            }
        }
    }

    /**
     * Returns false with codes 1001 to 1004 for an empty path, a missing file, an unloadable
     * entrance class, or an empty class list.
     */
    private boolean into(Patch patch) {
        String patchPath = patch.getPath();
        KylinLog.log("补丁路径---->" + patchPath);
        if (TextUtils.isEmpty(patchPath)) {
            mLogCallBack.error(1001, "补丁路径为空（1001）");
            return false;
        }
        File f = new File(patchPath);
        if (!f.exists()) {
            mLogCallBack.error(1002, "补丁路径文件不存在（1002）");
            return false;
        }

        /**  得到一个目录补丁的dex类的加载器 **/
        DexClassLoader cl = new DexClassLoader(patchPath, mContext.getFilesDir().getAbsolutePath(), null, getClass().getClassLoader());

        Class<?> clazz = null;

        AbsPatchEntrance absPatchEntrance = null;

        try {
            KylinLog.log("补丁列表的类是---->" + patch.getPatchEntranceClassName());
            clazz = cl.loadClass(patch.getPatchEntranceClassName()); //载入dex
            // newInstance needs an accessible no-argument constructor. Any Throwable, including a
            // failed cast, leaves absPatchEntrance null and reports 1003.
            absPatchEntrance = (AbsPatchEntrance) clazz.newInstance();
        } catch (Throwable e) {
            mLogCallBack.error(1003, "补丁列表的类(1003):" + Log.getStackTraceString(e));

            e.printStackTrace();
        }

        if (absPatchEntrance == null) {
            return false;
        }

        List<PatchedClassInfo> patchedClasses = absPatchEntrance.getPatchedClassesInfo();
        if (null == patchedClasses || patchedClasses.isEmpty()) {

            mLogCallBack.error(1004, "补丁列表的类为空(1004)");
            return false;
        }

        for (PatchedClassInfo patchedClass : patchedClasses) {
            String oldClassName = patchedClass.targetClassName;
            String newClassName = patchedClass.patchClassName;
            KylinLog.log("要补丁的类是---->" + oldClassName);
            KylinLog.log("补丁类是---->" + newClassName);
            // Pairs with an empty name on either side are skipped without any report.
            if (!TextUtils.isEmpty(oldClassName) && !TextUtils.isEmpty(newClassName)) {
                try {
                    // The target class is resolved through the patch loader, whose parent is this
                    // class's loader, so app classes resolve to the ones already loaded.
                    Class<?> oldClazz = cl.loadClass(oldClassName.trim());
                    Field patchField = null;
                    Field[] fields = oldClazz.getDeclaredFields();
                    for (Field field : fields) {
                        // Only a field whose type is exactly Thunder and that the target class
                        // itself declares is picked. The first match wins, and a class with no
                        // such field is skipped without any report.
                        if (TextUtils.equals(field.getType().getCanonicalName(), Thunder.class.getCanonicalName())
                                && TextUtils.equals(field.getDeclaringClass().getCanonicalName(), oldClazz.getCanonicalName())) {
                            patchField = field;
                            break;
                        }
                    }
                    if (patchField != null) {
                        KylinLog.log("current path:" + oldClassName + " find:thunder " + newClassName);
                        try {
                            Object thunder = cl.loadClass(newClassName).newInstance();
                            patchField.setAccessible(true);
                            // The null receiver requires the field to be static; the new instance
                            // is wrapped in ProxyThunder before assignment.
                            patchField.set(null, new ProxyThunder((Thunder) thunder));
                            KylinLog.log("thunder set sucess " + newClassName);
                        } catch (Throwable e) {
                            KylinLog.log("补丁类加载失败!!");
                            mLogCallBack.error(1005, "补丁异常(1005)：" + Log.getStackTraceString(e));
                            e.printStackTrace();
                        }
                    }
                } catch (Throwable e) {
                    KylinLog.log("补丁类加载失败!!!");
                    mLogCallBack.error(1006, "补丁异常(1006)：" + Log.getStackTraceString(e));

                    e.printStackTrace();
                }
            }
        }
        KylinLog.log("补丁类加载完毕");
        return true;
    }

    /**
     * Forwards to the callback and does nothing if init has not set one.
     */
    public void onException(Exception e) {
        if (mLogCallBack != null) {
            mLogCallBack.onException(e);
        }
    }
}
