/*
 * Shows one overlay view at a time over an activity. It inflates a layout and adds it directly to
 * the window manager as an application panel, offset by the top edge of the visible frame.
 * showHint removes any current overlay before adding a new one, and removeHint removes it. The
 * static helpers add, measure and remove views without touching the hintView field.
 */
package com.netease.ps.widget;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

public class ActivityOverlay {
    private Activity mActivity;

    public ActivityOverlay(Activity a) {
        mActivity = a;
    }

    /*
     * Adds an overlay view inflated from the layout, placed right below the status bar.
     */
    protected static View addOverlayView(Activity activity, int layout, boolean fullscreen) {
        // Inflated without a parent, because addView makes the window manager its parent.
        View view = activity.getLayoutInflater().inflate(layout, null);

        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);

        // The top of the visible display frame is treated as the status bar height, and the
        // overlay is placed at that offset.
        int statusBarHeight = frame.top;
        int contentTop = frame.top;

        int height = WindowManager.LayoutParams.MATCH_PARENT;
        if (fullscreen) {
            // For fullscreen, the height is the display height minus the top offset, e.g. 1920 -
            // 75 = 1845 pixels, so the panel ends at the screen bottom; otherwise it is
            // MATCH_PARENT.
            int screenHeight = getScreenSize(activity).y - statusBarHeight;
            height = screenHeight;
        }
        @SuppressWarnings("deprecation")
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.FILL_PARENT, height, WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR, PixelFormat.TRANSLUCENT);

        params.x = 0;
        params.y = contentTop;
        params.gravity = Gravity.TOP;
        // The layout params are kept as the view tag so callers can reach them from the returned
        // view.
        view.setTag(params);

        activity.getWindowManager().addView(view, params);

        return view;
    }

    /**
     * Width and height in pixels of the default display, returned as Point(x=width, y=height).
     */
    public static Point getScreenSize(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;
        return new Point(width, height);
    }

    protected static void removeOverlay(Activity activity, View view) {
        activity.getWindowManager().removeView(view);
    }

    /**
     * The overlay currently shown by this instance, or null.
     */
    private View hintView;

    public View showHint(int layoutID, boolean fullscreen) {
        // Keeps at most one overlay per instance attached.
        ensureNoHint();
        hintView = addOverlayView(mActivity, layoutID, fullscreen);
        return hintView;
    }

    /**
     * Detaches the current overlay, if there is one, and clears the field, so repeated calls do
     * nothing further.
     */
    protected void ensureNoHint() {
        if (hintView != null) {
            removeOverlay(mActivity, hintView);
            hintView = null;
        }
    }

    public void removeHint() {
        ensureNoHint();
    }
}
