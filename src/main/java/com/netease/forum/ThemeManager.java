/*
 * Holds one app-wide theme, built lazily from defaults on first read; passing null to setTheme
 * only clears the set flag and keeps the current theme.
 */
package com.netease.forum;

import android.content.Context;

public class ThemeManager {

	private static ThemeConfig theme;
	private static boolean themeSet = false;

	public static ThemeConfig getTheme(Context context) {
		if (theme == null) {
			theme = ThemeConfig.createDefaultTheme(context);
		}
		return theme;
	}

	public static void setTheme(ThemeConfig theme) {
		if (theme == null) {
			themeSet = false;
		} else {
			ThemeManager.theme = theme;
			themeSet = true;
		}
	}

	public static boolean isThemeSet() {
		return themeSet;
	}

}
