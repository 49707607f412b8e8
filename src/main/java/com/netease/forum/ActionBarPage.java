/*
 * Base page hosted by ForumSDKActivity, which forwards each lifecycle, back, result and
 * configuration callback to one page instance. The hooks here do nothing, so a subclass overrides
 * only those it needs. The page also edits the activity's shared action bar views: it sets the
 * title and inflates menu layouts. It can also colour the window's status bar from the current
 * theme.
 */
package com.netease.forum;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.netease.forum.widget.RIdentifier;

/**
 * {@link ForumSDKActivity}中各页面的基类，负责ActionBar和生命周期回调。
 */
public class ActionBarPage {
	protected Activity activity;
	protected String title;

	public ActionBarPage(Activity activity) {
		this.activity = activity;
		title = "";
	}

	public void onNewIntent() {}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {}

	protected void onFragmentCallback(int eventId, Bundle extras) {}

	public void onConfigurationChanged(Configuration newConfig) {}

	public void onCreate(Bundle savedInstanceState) {}

	protected void setTitle(String newTitle) {
		// Null becomes empty. If the action bar is not in the layout yet, only the field changes,
		// and ForumSDKActivity.inflateActionBar copies it into the title view later.
		title = newTitle == null ? "" : newTitle;
		View actionBar = activity.findViewById(RIdentifier.id.forum_sdk__actionbar);
		if (actionBar != null) {
			((TextView) actionBar.findViewById(RIdentifier.id.forum_sdk__action_title)).setText(title);
		}
	}

	/**
	 * 将菜单布局加载到ActionBar的菜单区域。
	 * @return 菜单区域不存在时返回false
	 */
	protected boolean inflateMenu(int layoutResId) {
		ViewGroup group = (ViewGroup) activity.findViewById(RIdentifier.id.forum_sdk__action_menu);
		boolean inflated;
		if (group == null) {
			inflated = false;
		} else {
			// The inflated views are attached to the menu group, so repeated calls add to the menu
			// rather than replace it.
			LayoutInflater.from(activity).inflate(layoutResId, group);
			inflated = true;
		}
		return inflated;
	}

	public void onResume() {}

	public void onStart() {}

	public void applyStatusBar(Bundle savedInstanceState) {
		// Window.setStatusBarColor exists only from API 21, and nothing changes unless a theme has
		// been set.
		if (ThemeManager.isThemeSet() && Build.VERSION.SDK_INT >= 21) {
			int statusBarColor = ThemeManager.getTheme(activity).mStatusBarColor;
			// -1 is ThemeConfig.THEME_CONFIG_VALUE_DEFAULT, which createDefaultTheme assigns, so a
			// default theme keeps the system status bar. Otherwise translucency is cleared and the
			// bar background is drawn in the theme colour.
			if (statusBarColor != -1) {
				Window window = activity.getWindow();
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				window.setStatusBarColor(statusBarColor);
			}
		}
	}

	public void onPostResume() {}

	public void onRestoreInstanceState(Bundle savedInstanceState) {}

	public void onSaveInstanceState(Bundle outState) {}

	public void onPause() {}

	public void onStop() {}

	public void onDestroy() {}

	/**
	 * Returning true tells ForumSDKActivity the press was handled, so the default back handling is
	 * skipped.
	 */
	public boolean onBackPressed() {
		return false;
	}

	/**
	 * ForumSDKActivity shows the action bar menu area only when this returns true.
	 */
	public boolean showsMenu() {
		return false;
	}

	public boolean onBackClick() {
		return false;
	}
}
