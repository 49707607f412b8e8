/*
 * Intercepts two SettingActivity methods. A click on the about row is handled inside canDrop by
 * starting AboutActivity. initAbout is taken over by drop, which runs the original method and then
 * makes that row visible. isFixingMethod keeps drop's own call to the original from being
 * intercepted again.
 */
package com.netease.cbg.kylin.internal;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.netease.cbg.R;
import com.netease.cbg.activities.AboutActivity;
import com.netease.cbg.activities.SettingActivity;
import com.netease.cbg.kylin.MethodInfo;
import com.netease.cbg.kylin.NameMatcher;
import com.netease.cbg.kylin.Thunder;

import java.lang.reflect.InvocationTargetException;

public class SettingActivityThunder implements Thunder {

    public static final NameMatcher onClick = new NameMatcher(SettingActivity.class, "onClick", 2);
    public static final NameMatcher initEvents = new NameMatcher(SettingActivity.class, "initAbout", 2);

    /**
     * True only while drop invokes the original initAbout, so canDrop declines that nested call.
     */
    private boolean isFixingMethod = false;

    @Override
    public Object drop(MethodInfo methodInfo) {
        // The cast comes before any matching, so every call that reaches drop must target an
        // Activity.
        final Activity activity = (Activity) methodInfo.target;
        if (initEvents.matcher(methodInfo)) {
            isFixingMethod = true;
            try {
                // 调用原来的方法
                methodInfo.targetMethod.setAccessible(true);
                // Invocation errors are only printed, and the about row below is still made
                // visible.
                methodInfo.targetMethod.invoke(methodInfo.target, methodInfo.paramArray);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
            final View viewById = activity.findViewById(R.id.ll_about);
            viewById.setVisibility(View.VISIBLE);
            isFixingMethod = false;
        }
        return null;
    }

    @Override
    public boolean canDrop(MethodInfo methodInfo) {
        if (isFixingMethod) return false;

        // drop has no onClick branch, so starting AboutActivity here is the whole handling of the
        // click.
        if (onClick.matcher(methodInfo)) {
            // 第一个参数为 view
            final View view = (View) methodInfo.paramArray[0];
            final Activity activity = (Activity) methodInfo.target;
            if (view.getId() == R.id.ll_about) {
                activity.startActivity(new Intent(activity, AboutActivity.class));
                return true;
            }
        } else if (initEvents.matcher(methodInfo)) {
            return true;

        }
        // Clicks on any other view, and all other methods, are declined.
        return false;
    }
}
