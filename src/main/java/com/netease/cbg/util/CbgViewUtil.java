/*
 * Adjusts shared views: fills a FlowLayout with highlight labels, styles equipment icons by
 * product config, sets alpha on several views, and corrects RatioFrameLayout height-to-width
 * ratios for the cover and banner below API 21. When thunder is set, each method first offers its
 * arguments to ThunderUtil and skips its body if canDrop accepts them.
 */
package com.netease.cbg.util;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.netease.cbg.R;
import com.netease.cbg.common.ProductFactory;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.widget.RoundedImageView;
import com.netease.cbgbase.utils.DimenUtil;
import com.netease.cbgbase.utils.ResourceUtil;
import com.netease.cbgbase.utils.ScreenUtil;
import com.netease.cbgbase.widget.FlowLayout;
import com.netease.cbgbase.widget.RatioFrameLayout;

public class CbgViewUtil {
    public static void setHighLightView(FlowLayout flowLayout, String[] feature) {
        if (thunder != null) {
            Class[] classes = {FlowLayout.class, String[].class};
            if (ThunderUtil.canDrop(new Object[]{flowLayout, feature}, classes, null, thunder, true, 1981)) {
                ThunderUtil.dropVoid(new Object[]{flowLayout, feature}, classes, null, thunder, true, 1981);
                return;
            }
        }

        // Loops over the larger of child count and feature count, so existing children are reused,
        // missing ones created and extras hidden. With 3 children and 5 features, children 0 to 2
        // are reused and 2 views are added; with 5 children and 2 features, children 2 to 4 are
        // hidden. A null array hides every child.
        int featureNum = feature == null ? 0 : feature.length;
        int childNum = flowLayout.getChildCount();
        int loopTime = Math.max(childNum, featureNum);

        for (int i = 0; i < loopTime; i++) {
            if (i >= featureNum) {
                View view = flowLayout.getChildAt(i);
                view.setVisibility(View.GONE);
                continue;
            }
            TextView tv;
            if (i >= childNum) {
                tv = createHighlightView(flowLayout.getContext());
                flowLayout.addView(tv);
            } else {
                // Existing children are cast to TextView, so the layout must hold only TextViews,
                // such as those made by createHighlightView.
                tv = (TextView) flowLayout.getChildAt(i);
                tv.setVisibility(View.VISIBLE);
            }
            tv.setText(feature[i]);
        }
    }

    public static TextView createHighlightView(Context context) {
        if (thunder != null) {
            Class[] classes = {Context.class};
            if (ThunderUtil.canDrop(new Object[]{context}, classes, null, thunder, true, 1982)) {
                return (TextView) ThunderUtil.drop(new Object[]{context}, classes, null, thunder, true, 1982);
            }
        }
        TextView tv = new TextView(context);
        // Text size is set in pixel units from the text_size_M dimension, and padding_S is applied
        // equally on all four sides.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimensionPixelSize(R.dimen.text_size_M));
        tv.setTextColor(ResourceUtil.getColor(R.color.textColor));
        tv.setBackgroundResource(R.drawable.bg_hightlight);
        int pad = ResourceUtil.getDimensionPixelSize(R.dimen.padding_S);
        tv.setPadding(pad, pad, pad, pad);
        return tv;
    }

    public static void fixEquipIcon(RoundedImageView iconView) {
        if (thunder != null) {
            Class[] classes = {RoundedImageView.class};
            if (ThunderUtil.canDrop(new Object[]{iconView}, classes, null, thunder, true, 1983)) {
                ThunderUtil.dropVoid(new Object[]{iconView}, classes, null, thunder, true, 1983);
                return;
            }
        }

        // With the border flag on, the icon gets 4dp corners and the border drawable as its
        // background, and on API 23 or later also as its foreground. Otherwise corners are square
        // and the background is transparent.
        if (ProductFactory.getCurrent().Config.mBoolean_ShowEquipIconBorder.isTrue()) {
            iconView.setCornerRadius(DimenUtil.getDpSize(iconView.getContext(), 4.0F));
            iconView.setBackgroundResource(R.drawable.icon_equip_border);
            if (Build.VERSION.SDK_INT >= 23) {
                iconView.setForeground(iconView.getResources().getDrawable(R.drawable.icon_equip_border));
            }
        } else {
            iconView.setCornerRadius(0);
            iconView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    public static void setViewAlpha(float alpha, View... view) {
        if (thunder != null) {
            Class[] classes = {float.class, View[].class};
            if (ThunderUtil.canDrop(new Object[]{alpha, view}, classes, null, thunder, true, 1984)) {
                ThunderUtil.dropVoid(new Object[]{alpha, view}, classes, null, thunder, true, 1984);
                return;
            }
        }

        // A null array returns early; otherwise every listed view receives the same alpha.
        if (view == null) {
            return;
        }
        for (View v : view) {
            v.setAlpha(alpha);
        }
    }

    public static void fixGameThemCover(RatioFrameLayout topLayout) {
        if (thunder != null) {
            Class[] classes = {RatioFrameLayout.class};
            if (ThunderUtil.canDrop(new Object[]{topLayout}, classes, null, thunder, true, 1985)) {
                ThunderUtil.dropVoid(new Object[]{topLayout}, classes, null, thunder, true, 1985);
                return;
            }
        }

        Context context = topLayout.getContext();
        int staticHeight = DimenUtil.getDpSize(context, 205.0F);
        // Below Lollipop the status bar height is added to the cover height
        if (Build.VERSION.SDK_INT < 21) {
            staticHeight += ScreenUtil.getStatusBarHeight(context);
        }
        // The ratio is cover height over screen width and is only ever raised. At density 3, 205dp
        // is 615px, and on a 1080px-wide screen that gives about 0.569. This replaces a smaller
        // existing ratio such as 0.5 but leaves a larger one in place.
        float staticRatio = staticHeight * 1f / ScreenUtil.getWidth(context);
        if (staticRatio > topLayout.getRatio()) {
            topLayout.setRatio(staticRatio);
        }
    }

    public static void fixHomeBanner(RatioFrameLayout topLayout) {
        if (thunder != null) {
            Class[] classes = {RatioFrameLayout.class};
            if (ThunderUtil.canDrop(new Object[]{topLayout}, classes, null, thunder, true, 1986)) {
                ThunderUtil.dropVoid(new Object[]{topLayout}, classes, null, thunder, true, 1986);
                return;
            }
        }

        if (Build.VERSION.SDK_INT < 21) {
            Context context = topLayout.getContext();
            int width = ScreenUtil.getWidth(context);
            int statusBarHeight = ScreenUtil.getStatusBarHeight(context);
            // Subtracts status bar height over screen width from the current ratio, e.g. 72px over
            // 1080px lowers it by about 0.067. Each call subtracts again, so repeated calls keep
            // shrinking the banner.
            topLayout.setRatio(topLayout.getRatio() - statusBarHeight * 1f / width);
        }
    }

    /**
     * Static hook consulted by every method here; while it is null, they run their own bodies.
     */
    public static Thunder thunder;

}
