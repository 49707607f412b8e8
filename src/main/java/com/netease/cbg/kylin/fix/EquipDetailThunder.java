/*
 * Intercepts matched getEquipDetailInfo calls on EquipInfoActivity, re-invokes the target method
 * reflectively and then shows a toast. A flag makes canDrop decline matches while that
 * re-invocation runs.
 */
package com.netease.cbg.kylin.fix;

import android.content.Context;

import com.netease.cbg.activities.EquipInfoActivity;
import com.netease.cbg.kylin.MethodInfo;
import com.netease.cbg.kylin.NameMatcher;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbgbase.utils.ToastUtils;

public class EquipDetailThunder implements Thunder {

    public static final NameMatcher initView = new NameMatcher(EquipInfoActivity.class, "getEquipDetailInfo", 2);

    /**
     * Set only around drop's reflective call; canDrop reads it so a matching call made during that
     * call is not claimed again.
     */
    private boolean isHandlerMethod;

    @Override
    public Object drop(MethodInfo info) {
        if (initView.matcher(info)) {
            isHandlerMethod = true;
            info.targetMethod.setAccessible(true);
            try {
                // Called with no arguments on the intercepted object; the cast below assumes that
                // object is a Context.
                info.targetMethod.invoke(info.target);
                ToastUtils.show((Context) info.target, "getEquipDetailInfo finish");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reset after the catch, so a failing invoke still clears the flag.
            isHandlerMethod = false;
        }
        return null;
    }

    @Override
    public boolean canDrop(MethodInfo info) {
        return !isHandlerMethod && initView.matcher(info);
    }
}
