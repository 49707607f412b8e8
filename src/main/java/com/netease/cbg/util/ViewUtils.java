/*
 * Static view helpers: a shared toast, list height sizing, a spinning loading image, dp-to-pixel
 * conversion, color filters and color blending. It also holds a click listener base class that
 * ignores repeat clicks within one second.
 */
package com.netease.cbg.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.netease.cbg.R;
import com.netease.cbgbase.CommApp;

public class ViewUtils
{
    /**
     * A single Toast is created from the first non-null context and then reused. Later calls
     * change only its text, so their duration and context are ignored, and the center gravity is
     * set only once.
     */
    private static Toast toast = null;

    public static void showToast(Context context, String msg)
    {
        showToast(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, String msg, int duration)
    {
        if (null != context)
        {
            if (toast == null)
            {
                toast = Toast.makeText(context, msg, duration);
                toast.setGravity(Gravity.CENTER, 0, 0);
            }
            else
            {
                toast.setText(msg);
            }

            toast.show();
        }
    }

    /**
     * Sums the measured height of each item plus one divider between each pair of items. For
     * example, 3 rows of 40px with a 2px divider give 120 + 2*2 = 124. An empty adapter gives 0.
     */
    public static void resetListViewHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null)
            return;
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // A fresh view is built for each item by passing a null convertView, then measured
            // with unspecified specs, so it reports its natural height.
            View view = adapter.getView(i, null, listView);
            view.measure(0, 0);
            totalHeight += view.getMeasuredHeight();
        }

        ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
        // If no params exist, MATCH_PARENT params are created and their height is replaced by the
        // computed total.
        if (layoutParams == null)
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.height = totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(layoutParams);
    }

    public static ImageView createRotateImageView(Context context) {
        Animation loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.infinit_rotate);
        LinearInterpolator lin = new LinearInterpolator();
        // The linear interpolator keeps the rotation speed constant.
        loadingAnimation.setInterpolator(lin);
        ImageView imageView = new ImageView(context);
        Drawable loadingDrawable = context.getResources().getDrawable(R.drawable.loading);
        imageView.setImageDrawable(loadingDrawable);
        imageView.startAnimation(loadingAnimation);
        return imageView;
    }

    public static int dp2px(Context context, int dp) {
        // The added 0.5 makes the int cast round to the nearest pixel. For example, 3dp at density
        // 1.5 gives 4.5 + 0.5 = 5.0, so the result is 5.
        float raw = 0.5f + dp
                * context.getResources().getDisplayMetrics().density;
        return (int) raw;
    }

    public static void addGameTopicColorFilterInImageView(ImageView imageView) {
    }

    public static void addGameTopicColorFilterInImageViewDrawable(ImageView imageView) {
    }

    /**
     * The color is given without "#", for example "FF0000". A string that fails to parse leaves
     * the view unchanged. SRC_ATOP tints only pixels that are not transparent.
     */
    public static void setColorFilter(ImageView imageView, String color) {
        int colorInt = 0;
        try {
            colorInt = Color.parseColor("#" + color);
        } catch (Exception e) {
            return;
        }
        imageView.setColorFilter(colorInt, PorterDuff.Mode.SRC_ATOP);
    }

    public static void setColorFilter(Drawable drawable, String color) {
        int colorInt = 0;
        try {
            colorInt = Color.parseColor("#" + color);
        } catch (Exception e) {
            return;
        }
        drawable.setColorFilter(colorInt, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Both the view filter and the drawable filter are cleared, because the setColorFilter
     * overloads can set either one. The view must have a drawable.
     */
    public static void clearColorFilter(ImageView imageView) {
        imageView.clearColorFilter();
        imageView.getDrawable().clearColorFilter();
    }

    public static void clearGameTopicColorFilter(ImageView imageView) {
        imageView.clearColorFilter();
        imageView.getDrawable().clearColorFilter();
    }

    /**
     * ratio is the weight of "from": 1 gives from, and 0 gives to. Red blended into blue at 0.25
     * gives (63, 0, 191) after truncation. Alpha is dropped, so the result is opaque.
     */
    public static int blendColors(int from, int to, float ratio) {
        float l1 = 1 - ratio;
        float newRed = l1 * Color.red(to) + ratio * Color.red(from);
        float newGreen = l1 * Color.green(to) + ratio * Color.green(from);
        float newBlue = l1 * Color.blue(to) + ratio * Color.blue(from);
        return Color.rgb((int) newRed, (int) newGreen, (int) newBlue);
    }

    /**
     * Truncates instead of rounding, unlike dp2px, and uses the context from CommApp instead of a
     * caller's context.
     */
    public static int getDpSize(float dp) {
        return (int) getRawSize(TypedValue.COMPLEX_UNIT_DIP, dp);
    }

    public static float getRawSize(int unit, float size) {
        Context c = CommApp.getContext();
        return TypedValue.applyDimension(unit, size, c.getResources().getDisplayMetrics());
    }

    /**
     * Each instance remembers when it last accepted a click. A click less than 1000 ms later is
     * dropped: with an accepted click at 5000, a click at 5800 is ignored and one at 6000 passes.
     * elapsedRealtime is unaffected by wall clock changes.
     */
    public static abstract class OnUnShiveringClickListener implements View.OnClickListener
    {
        private long lastClickTime = 0;

        @Override
        public void onClick(View v)
        {
            long currTime = SystemClock.elapsedRealtime();
            if (currTime - lastClickTime < 1000)
                return;
            lastClickTime = SystemClock.elapsedRealtime();
            onUnShiveringClick(v);
        }

        /**
         * Subclasses put their click handling here; it runs only for clicks that pass the
         * one-second filter.
         */
        protected abstract void onUnShiveringClick(View v);
    }
}
