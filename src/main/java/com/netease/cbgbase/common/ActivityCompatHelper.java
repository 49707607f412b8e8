/*
 * Static helpers that start an activity with a transition animation. Each goto method builds an
 * ActivityOptionsCompat, turns it into a Bundle and hands it with the intent to
 * ActivityCompat.startActivity. isDestroyed reports whether an activity is finishing or, from API
 * 17 on, already destroyed.
 */
package com.netease.cbgbase.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.view.View;

/** 封装一下android的{@link android.support.v4.app.ActivityCompat} */
public class ActivityCompatHelper {

    /**
     * Throwing an Error means even a reflective call to this constructor fails, so the class stays
     * a holder of static methods only.
     */
    private ActivityCompatHelper() {
        throw new Error("禁止实例化");
    }

    public static boolean isDestroyed(Activity activity) {
        // Activity.isDestroyed() exists only from API 17, so older versions check isFinishing
        // alone; the non-short-circuit | evaluates both calls.
        return Build.VERSION.SDK_INT < 17 ?
                activity.isFinishing() : activity.isFinishing() | activity.isDestroyed();
    }

    public static void gotoCustomAnimActivity(Activity activity, int enterAnim, int exitAnim,
                                              Intent intent) {
        ActivityCompat.startActivity(activity, intent,
                ActivityOptionsCompat.makeCustomAnimation(activity, enterAnim, exitAnim).toBundle());
    }

    /**
     * 中心点放大
     */
    public static void gotoScaleUpAnimActivity(Activity activity, View view, Intent intent) {
        // The animation grows from the view's centre at an initial size of 0x0; for a 200x100 view
        // it starts at (100, 50) in the view's coordinates.
        ActivityCompat.startActivity(activity, intent,
                ActivityOptionsCompat.makeScaleUpAnimation(view, view.getWidth() / 2, view.getHeight() / 2, 0, 0).toBundle());
    }

    /**
     * @param startX 左上角为0
     * @param startY 左上角为0
     */
    public static void gotoScaleUpAnimActivity(Activity activity, View view, int startX, int startY, Intent intent) {
        ActivityCompat.startActivity(activity, intent,
                ActivityOptionsCompat.makeScaleUpAnimation(view, startX, startY, 0, 0).toBundle());
    }

    /**
     * @param startX 左上角为0
     * @param startY 左上角为0
     */
    public static void gotoThumbnailScaleUpAnimActivity(Activity activity, View  view, Bitmap thumbnail,
                                                        int startX, int startY, Intent intent){
        // The thumbnail bitmap is scaled up into the new activity starting at (startX, startY),
        // measured from the view's top-left corner.
        ActivityCompat.startActivity(activity, intent,
                ActivityOptionsCompat.makeThumbnailScaleUpAnimation(view, thumbnail, startX, startY).toBundle());
    }

    public static void gotoSceneTransitionAnimActivity(
            Activity activity, View view, String transitionName, Intent intent) {
        ActivityCompat.startActivity(activity, intent, ActivityOptionsCompat
                .makeSceneTransitionAnimation(activity, view, transitionName).toBundle());
    }

    /**
     * Each pair links a shared view in this activity to the transition name it is matched by in
     * the started activity.
     */
    public static void gotoSceneTransitionAnimActivity(Activity activity, Intent intent,
                                                       final Pair<View, String>... sharedElements) {
        ActivityCompat.startActivity(activity, intent,
                ActivityOptionsCompat.makeSceneTransitionAnimation(activity, sharedElements)
                        .toBundle());
    }

}
