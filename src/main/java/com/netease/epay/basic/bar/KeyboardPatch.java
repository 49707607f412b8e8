/*
 * Keeps a content view's padding in step with the soft keyboard. Bottom padding follows the
 * keyboard's height and, in some cases, the navigation bar's height. A factory method picks the
 * window and content view, and the bar parameters come either from the caller or from
 * ImmersionBar. enable() sets the soft input mode and registers a global layout listener on the
 * decor view. On each layout pass the listener measures the keyboard as screen height minus the
 * bottom of the visible frame, then resets the padding. disable() must be called on the same
 * instance to remove that listener.
 */
package com.netease.epay.basic.bar;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

/**
 * 软键盘弹出时调整内容布局的底部padding，兼容导航栏
 */
public class KeyboardPatch {

    /**
     * Supplies the status and navigation bar heights, and its window receives the soft input mode
     * in enable and disable.
     */
    private Activity activity;
    private View contentView;
    private View decorView;

    /**
     * True when the padded view is not the android.R.id.content view; the navigation bar height is
     * then never added to the padding.
     */
    private boolean isNotContentView = false;
    private BarParams barParams;

    /**
     * Example: with heightPixels 1920 and a visible-frame bottom of 1200, the keyboard height is
     * 720, so the bottom padding becomes 720, or 720 plus the navigation bar height in the first
     * branch.
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Rect r = new Rect();
                    //获取当前页面可见区域
                    decorView.getWindowVisibleDisplayFrame(r);
                    //键盘占用的高度 = 整个屏幕的高度 - 可见区域的底部
                    int usableHeightNow = decorView.getContext().getResources().getDisplayMetrics().heightPixels - r.bottom;
                    // Zero or a negative value is treated as the keyboard being hidden.
                    if (usableHeightNow > 0) { //虚拟键盘弹出
                        //如果虚拟键盘的显示状态发生了变化，则重新计算布局
                        if (contentView.getPaddingBottom() != usableHeightNow) {
                            // Adds the navigation bar height only for the real content view, below
                            // Lollipop or when OSUtils.isEMUI3_1() holds, and when both navigation
                            // bar flags in barParams are set.
                            if (!isNotContentView && (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || OSUtils.isEMUI3_1()) && barParams.navigationBarEnable && barParams.navigationBarWithKitkatEnable) {//设置底部padding 为当键盘弹出的高度
                                // When fits is set, the top padding keeps room for the status bar;
                                // left and right padding are always reset to zero.
                                if (barParams.fits) {
                                    contentView.setPadding(0, ImmersionBar.getStatusBarHeight(activity), 0, usableHeightNow + ImmersionBar.getNavigationBarHeight(activity));
                                } else {
                                    contentView.setPadding(0, 0, 0, usableHeightNow + ImmersionBar.getNavigationBarHeight(activity));
                                }
                            } else {
                                if (barParams.fits) {
                                    contentView.setPadding(0, ImmersionBar.getStatusBarHeight(activity), 0, usableHeightNow);
                                } else {
                                    contentView.setPadding(0, 0, 0, usableHeightNow);
                                }
                            }
                        }
                    } else {
                        // Keyboard hidden: the padding is rewritten only if some bottom padding is
                        // still left over.
                        if (contentView.getPaddingBottom() != 0) {
                            // Only the navigation bar height stays as bottom padding, with the
                            // same conditions as the shown-keyboard branch.
                            if (!isNotContentView && (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || OSUtils.isEMUI3_1()) && barParams.navigationBarEnable && barParams.navigationBarWithKitkatEnable) {//底部padding 为导航栏高度
                                if (barParams.fits) {
                                    contentView.setPadding(0, ImmersionBar.getStatusBarHeight(activity), 0, ImmersionBar.getNavigationBarHeight(activity));
                                } else {
                                    contentView.setPadding(0, 0, 0, ImmersionBar.getNavigationBarHeight(activity));
                                }
                            } else {
                                if (barParams.fits) {
                                    contentView.setPadding(0, ImmersionBar.getStatusBarHeight(activity), 0, 0);
                                } else {
                                    contentView.setPadding(0, 0, 0, 0);
                                }
                            }

                        }
                    }
                }
            };

    private KeyboardPatch(Activity activity, Dialog dialog) {
        // Pads the dialog window's content view, but bar parameters still come from the activity.
        this(activity, dialog.getWindow());
    }

    private KeyboardPatch(Activity activity) {
        this(activity, activity.getWindow());
    }

    private KeyboardPatch(Activity activity, Window window) {
        this(activity, window, ImmersionBar.with(activity).getBarParams());
    }

    private KeyboardPatch(Activity activity, Window window, BarParams barParams) {
        this.activity = activity;
        // The visible frame is measured on the decor view of the window that holds the padded
        // content.
        decorView = window.getDecorView();
        // Looked up once, so a content view replaced later is not tracked.
        contentView = decorView.findViewById(android.R.id.content);
        this.barParams = barParams;
    }

    private KeyboardPatch(Activity activity, View contentView) {
        this.activity = activity;
        decorView = activity.getWindow().getDecorView();
        this.contentView = contentView;
        // The view counts as the real content view only if it matches the lookup through both the
        // activity and the decor view.
        if (!this.contentView.equals(activity.findViewById(android.R.id.content)) || !this.contentView.equals(decorView.findViewById(android.R.id.content))) {
            isNotContentView = true;
        }
        barParams = ImmersionBar.with(this.activity).getBarParams();
    }

    public static KeyboardPatch patch(Activity activity) {
        return new KeyboardPatch(activity);
    }

    public static KeyboardPatch patch(Activity activity, Window window) {
        return new KeyboardPatch(activity, window);
    }

    public static KeyboardPatch patch(Activity activity, View contentView) {
        return new KeyboardPatch(activity, contentView);
    }

    public static KeyboardPatch patch(Activity activity, Window window, BarParams barParams) {
        return new KeyboardPatch(activity, window, barParams);
    }

    public static KeyboardPatch patch(Activity activity, Dialog dialog) {
        return new KeyboardPatch(activity, dialog);
    }

    public void enable() {
        // Resize mode is what shrinks the visible frame when the keyboard opens, which the
        // listener relies on to measure the keyboard.
        enable(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    public void enable(int softInputMode) {
        activity.getWindow().setSoftInputMode(softInputMode);
        // Below KitKat only the soft input mode changes and no padding is adjusted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            decorView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        }
    }

    public void disable() {
        // Pan mode stops the window resizing, so the visible frame no longer reports the keyboard.
        disable(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN |
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
        );
    }

    public void disable(int softInputMode) {
        activity.getWindow().setSoftInputMode(softInputMode);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Removal matches by listener instance, which belongs to this object, so disable has
            // to be called on the same KeyboardPatch that was enabled.
            decorView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        }
    }
}
