package unnamed;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;

/**
 * <p>Encapsulates metrics quantifying the screen and dimensions of pixels
 * adjacent to the screen, such as the status bar and navigation bar.</p>
 * <p/>
 * Instances of this class are immutable.
 *
 */
public class ScreenMetrics {

    private final boolean isPortrait;

    /*
     * The smaller of the screen's width and height, in dp.
     */
    private final float smallestWidthDp;

    private final int statusBarHeight;

    private final int actionBarHeight;

    private final int navigationBarHeight;

    private final int navigationBarWidth;

    private final boolean hasNavigationBar;

    /**
     * 通过Activity引用构造ScreenMetrics实例
     *
     * @param activity Activity 引用
     */
    public ScreenMetrics(Activity activity) {
        Resources res = activity.getResources();

        // This must be set before the navigation bar sizes are read, because
        // getNavigationBarHeight picks its resource key from isPortrait.
        isPortrait = res.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        smallestWidthDp = getSmallestWidthDp(activity);

        statusBarHeight = getSystemDimen(res, "status_bar_height");
        actionBarHeight = getActionBarHeight(activity);

        // Navigation bar dimensions change according to screen orientation.
        navigationBarHeight = getNavigationBarHeight(activity);
        navigationBarWidth = getNavigationBarWidth(activity);
        // This is derived only from the height. Both sizes are 0 when the real and usable display
        // sizes are equal.
        hasNavigationBar = navigationBarHeight > 0;
    }

    @TargetApi(14)
    private int getActionBarHeight(Context context) {
        int result = 0;
        int apiLevel = Build.VERSION.SDK_INT;

        if (apiLevel >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            TypedValue tv = new TypedValue();
            context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
            result = TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
        }

        return result;
    }

    @TargetApi(14)
    private int getNavigationBarHeight(Context context) {
        Resources res = context.getResources();
        int result = 0;

        int apiLevel = Build.VERSION.SDK_INT;
        // The context must be an Activity, or the cast throws ClassCastException.
        if (apiLevel >= 14 && hasNavigationBarOnDisplay((Activity) context)) {
            final String key = isPortrait ? "navigation_bar_height" : "navigation_bar_height_landscape";
            result = getSystemDimen(res, key);
        }

        return result;
    }

    @TargetApi(14)
    private int getNavigationBarWidth(Context context) {
        Resources res = context.getResources();
        int result = 0;

        int apiLevel = Build.VERSION.SDK_INT;
        if (apiLevel >= 14 && hasNavigationBarOnDisplay((Activity) context)) {
            // The same key is used in both orientations.
            final String key = "navigation_bar_width";
            result = getSystemDimen(res, key);
        }

        return result;
    }

    /**
     * Answers whether the current device screen shows a navigation bar by
     * comparing the real display size with the size available to the app.
     */
    @TargetApi(14)
    private static boolean hasNavigationBarOnDisplay(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics realDisplayMetrics = new DisplayMetrics();

        int apiLevel = Build.VERSION.SDK_INT;
        // Below API 17 the real metrics stay 0×0. The differences below are then negative, and the
        // method returns false.
        if (apiLevel >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            display.getRealMetrics(realDisplayMetrics);

        int realWidth = realDisplayMetrics.widthPixels;
        int realHeight = realDisplayMetrics.heightPixels;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);

        int displayWidth = displayMetrics.widthPixels;
        int displayHeight = displayMetrics.heightPixels;

        // For example, a real size of 1080×1920 against a usable size of 1080×1794 leaves 126 px,
        // which gives true.
        return (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
    }

    /**
     * Answers the value of the specified system dimension resource.
     */
    private int getSystemDimen(Resources res, String key) {
        int result = 0;
        // getIdentifier returns 0 for an unknown name, and the dimension is then 0.
        int resId = res.getIdentifier(key, "dimen", "android");

        if (resId > 0) {
            result = res.getDimensionPixelSize(resId);
        }

        return result;
    }

    /**
     * Answers the minimum of the screen's width and height, in dp units.
     */
    @SuppressLint("NewApi")
    private float getSmallestWidthDp(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        int apiLevel = Build.VERSION.SDK_INT;
        if (apiLevel >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // full display size, including system decorations
            activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        } else {
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        }

        // For example, 1080×1920 px at density 3.0 is 360×640 dp, so the result is 360.
        return Math.min(metrics.widthPixels  / metrics.density, metrics.heightPixels  / metrics.density);
    }

    /**
     * Returns whether the smallest screen width is at least 600dp or the
     * screen is in portrait orientation.
     */
    public boolean isTablet() {
        return smallestWidthDp >= 600f || isPortrait;
    }

    /**
     * Returns the height of the status bar, in pixels.
     */
    public int getStatusBarHeight() {
        return statusBarHeight;
    }

    /**
     * Returns the height of the action bar, in pixels.
     */
    public int getActionBarHeight() {
        return actionBarHeight;
    }

    /**
     * Returns whether the device has a navigation bar.
     */
    public boolean hasNavigationBar() {
        return hasNavigationBar;
    }

    /**
     * Returns the height of the navigation bar when its position is bottom, in
     * pixels.
     */
    public int getNavigationBarHeight() {
        return navigationBarHeight;
    }

    /**
     * Returns the width of the navigation bar when its position is right, in
     * pixels.
     */
    public int getNavigationBarWidth() {
        return navigationBarWidth;
    }
}
