/*
 * Button whose background, when theming is enabled, is built from the theme's button color: the
 * full color normally, and a more transparent copy while pressed or disabled.
 */
package com.netease.mpay.app.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.netease.mpay.app.ThemeProvider;

public class ThemedButton extends Button {
    public ThemedButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        if(ThemeProvider.isThemeEnabled()) {
            int color = ThemeProvider.getConfig(context).mButtonColor;
            // same color with its alpha scaled by 153/256
            color = color << 8 >>> 8 | (color >>> 24) * 153 >> 8 << 24;
            // A StateListDrawable uses the first matching state, so the empty catch-all set must
            // come last.
            StateListDrawable background = new StateListDrawable();
            background.addState(
                    new int[]{android.R.attr.state_pressed},
                    new ColorDrawable(color));
            // A negated attribute matches when the view is not enabled.
            background.addState(
                    new int[]{-android.R.attr.state_enabled},
                    new ColorDrawable(color));
            background.addState(
                    new int[]{},
                    new ColorDrawable(ThemeProvider.getConfig(context).mButtonColor));
            setBackgroundDrawable(background);
        }
    }
}
