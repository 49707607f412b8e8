/*
 * Game center screen that replaces the inherited action bar content with a themed custom toolbar,
 * tints the status bar from the current product's configured color, and adds slide transitions to
 * every activity start and to finish. Game details are routed to CbgGameDetailsActivity through
 * getDetailActivityClass.
 */
package com.netease.cbg;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.cbg.common.CbgIntent;
import com.netease.cbg.common.SettingData;
import com.netease.cbg.config.AutoConfig;
import com.netease.cbg.config.GlobalConfig;
import com.netease.cbg.util.CbgGameCenterUpdateChecker;
import com.netease.cbg.widget.ThemeToolbar;
import com.netease.ps.gamecenter.GameCenterActivity;
import com.netease.ps.gamecenter.GameDetailsActivity;

public class CbgGameCenterActivity extends GameCenterActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        ThemeToolbar customView = (ThemeToolbar) LayoutInflater.from(this).inflate(R.layout.include_theme_toolbar, null);
        actionBar.setCustomView(customView, new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        customView.setTitle("游戏中心");

        customView.setThemeColor(SettingData.getCurrentIdentifier());
        setProductStatusBar(SettingData.getCurrentIdentifier());

        customView.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // A pending update flag from CbgGameCenterUpdateChecker is consumed once: it is cleared,
        // then a local broadcast marks the login status invalid.
        if (CbgGameCenterUpdateChecker.mHasUpdate) {
            CbgGameCenterUpdateChecker.mHasUpdate = false;
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(CbgIntent.ACTION_LOGIN_STATUS_INVALID));
        }
    }

    @Nullable
    @Override
    public ActionBar getSupportActionBar() {
        return super.getSupportActionBar();
    }

    /**
     * Looks up the product's color string in AutoConfig's game map and prefixes '#' for
     * Color.parseColor; a null product leaves the status bar unchanged.
     */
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
     * Scales each RGB channel by 0.8 and floors it, returning an opaque color with the input alpha
     * dropped; for example r=255, g=51, b=102 becomes 204, 40, 81.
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

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    /**
     * Every activity started from this screen plays the left-slide transition.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    /**
     * Supplies CbgGameDetailsActivity as the detail activity class for the base
     * GameCenterActivity.
     */
    @Override
    protected Class<? extends GameDetailsActivity> getDetailActivityClass() {
        return CbgGameDetailsActivity.class;
    }
}
