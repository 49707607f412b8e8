package com.netease.ps.gamecenter;

import com.netease.cbgbase.common.BaseActivity;

/**
 * Base of the game center screens. The toolbar comes from BaseActivity (a Toolbar with id
 * toolbar in the content view); the back icon and theme color come from GameCenterConfig.
 */
public class BaseGameCenterActivity extends BaseActivity {

    @Override
    protected void setupToolbar() {
        super.setupToolbar();
        mToolbar.setNavigationIcon(GameCenterConfig.getBackIcon());
        // -1 means no theme color was set, so the toolbar keeps the layout's background.
        if (GameCenterConfig.getThemeColor() != -1) {
            mToolbar.setBackgroundColor(GameCenterConfig.getThemeColor());
        }
    }
}
