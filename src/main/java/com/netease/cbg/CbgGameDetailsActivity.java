/*
 * Game detail screen with the same themed custom toolbar and darkened status bar as
 * CbgGameCenterActivity, titled with a shortened form of the activity title; the toolbar's
 * navigation button goes back, and finishing plays the right-slide transition.
 */
package com.netease.cbg;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.cbg.common.SettingData;
import com.netease.cbg.config.AutoConfig;
import com.netease.cbg.config.GlobalConfig;
import com.netease.cbg.widget.ThemeToolbar;
import com.netease.ps.gamecenter.GameDetailsActivity;

public class CbgGameDetailsActivity extends GameDetailsActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();

        // This single call sets the whole display-options mask, so only the custom view is shown
        // and the default title, home and logo options are cleared.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        ThemeToolbar customView = (ThemeToolbar) LayoutInflater.from(this).inflate(R.layout.include_theme_toolbar, null);
        actionBar.setCustomView(customView, new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        customView.setTitle(getShortTitle());

        customView.setThemeColor(SettingData.getCurrentIdentifier());
        setProductStatusBar(SettingData.getCurrentIdentifier());

        customView.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    protected void setProductStatusBar(String productNum) {
        if (productNum != null) {
            String color = "#" + AutoConfig.get().mGameMap.get(productNum).color;
            changeStatusBarColor(Color.parseColor(color));
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void changeStatusBarColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(darkenColor(color));
        }
    }

    /**
     * Same 0.8 per-channel darkening as the game center screen, floored and returned opaque.
     */
    private int darkenColor(int originColor) {
        float r = (originColor >> 16) & 0xff;
        float g = (originColor >> 8) & 0xff;
        float b = (originColor) & 0xff;
        float factor = 0.8f;
        int resultR = (int) Math.floor(r * factor);
        int resultG = (int) Math.floor(g * factor);
        int resultB = (int) Math.floor(b * factor);
        return Color.rgb(resultR, resultG, resultB);
    }

    /**
     * Titles longer than 10 characters are cut to their first 9 plus '...': a 12-character title
     * becomes 9 + 3 characters, while a 10-character title is kept whole.
     */
    private String getShortTitle() {
        String title = getTitle().toString();
        return title.length() > 10 ? (title.substring(0, 9) + "...") : title;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

}
