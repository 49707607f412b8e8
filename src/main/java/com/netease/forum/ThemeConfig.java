/*
 * Theme values for the forum screens, created only through createDefaultTheme, whose public fields
 * can then be changed before the theme is passed to ForumApi.setTheme.
 */
package com.netease.forum;

import android.content.Context;

import com.netease.forum.widget.RIdentifier;

/**
 * 论坛界面的皮肤配置。
 */
public class ThemeConfig {

	/**
	 * Marks a field left at its default. applyStatusBar skips a status bar colour equal to it, and
	 * inflateActionBar falls back to the built-in back icon and background for it.
	 */
	public static final int THEME_CONFIG_VALUE_DEFAULT = -1;
	/*
	 * ActionBar 部分
	 */
	public int mActionBarColor;
	public int mActionBarTextColor;
	public int mActionBarHeight;
	public int mActionBarBackIconSize;
	public int mActionBarBackIcon;
	public int mActionBarBackIconBackground;

	/*
	 * 按钮颜色
	 */
	public int mButtonColor;

	/*
	 * 状态栏部分
	 */
	public int mStatusBarColor;

	private ThemeConfig() {

	}

	/**
	 * Height and icon size are read from SDK dimension resources in pixels, so they follow the
	 * device density.
	 */
	public static ThemeConfig createDefaultTheme(Context context) {
		ThemeConfig themeConfig = new ThemeConfig();
		themeConfig.mActionBarColor = -1;
		themeConfig.mActionBarTextColor = -13553359;
		themeConfig.mButtonColor = -3791570;
		themeConfig.mActionBarHeight = context.getResources().getDimensionPixelSize(
			RIdentifier.dimen.forum_sdk__actionbar_height);
		themeConfig.mActionBarBackIconSize = context.getResources().getDimensionPixelSize(
			RIdentifier.dimen.forum_sdk__actionbar_home_icon_size);
		themeConfig.mActionBarBackIcon = THEME_CONFIG_VALUE_DEFAULT;
		themeConfig.mStatusBarColor = THEME_CONFIG_VALUE_DEFAULT;
		themeConfig.mActionBarBackIconBackground = THEME_CONFIG_VALUE_DEFAULT;
		return themeConfig;
	}
}
