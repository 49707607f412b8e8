/*
 * Single activity hosting every SDK screen. onCreate maps the intent action to one ActionBarPage,
 * then forwards each lifecycle, back, result and configuration callback to it. setContentView is
 * overridden to wrap a page's layout in a shared action bar frame, then style that bar from the
 * page and the current theme. Saving state marks the bundle, and an activity recreated from such a
 * bundle finishes instead of carrying on.
 */
package com.netease.forum;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.forum.view.KeyboardUtil;
import com.netease.forum.widget.RIdentifier;

/**
 * SDK中承载所有功能的Activity。
 */
public class ForumSDKActivity extends Activity {
	/**
	 * Set in onCreate from the intent action; every forwarding method dereferences it.
	 */
	ActionBarPage page;
	
	/**
	 * 创建一个启动{@link ForumSDKActivity}需要带到intent。有的时候里面的内容需要自行定制，
	 * 则可以使用其他子类传递自己的值。
	 * @param context 上下文
	 * @param action action
	 * @param extras 携带的数据
	 * @param cls 目标activity class
	 * @return 构造完成的intent
	 */
	final static Intent createIntent(Context context, String action, Bundle extras, Class<? extends ForumSDKActivity> cls) {
		// A null class falls back to ForumSDKActivity, so a subclass can reuse the same action
		// names with its own activity.
		Intent intent = new Intent(context, cls == null ? ForumSDKActivity.class : cls);
		intent.setAction(action);
		if (extras != null) {
			intent.putExtras(extras);
		}
		return intent;
	}

	final static Intent createIntent(Context context, String action, Bundle extras) {
		return createIntent(context, action, extras, ForumSDKActivity.class);
	}

	private void markRebuild(Bundle outState) {
		// Written on every save so needsRebuild can tell a recreated activity from a fresh launch.
		outState.putBoolean("need_rebuild", true);
	}

	private boolean needsRebuild(Bundle savedInstanceState) {
		return savedInstanceState != null && savedInstanceState.getBoolean("need_rebuild", false);
	}

	/**
	 * Needs the action bar frame from setContentView to be in place. The title, back button and
	 * menu visibility always come from the page, while bar height, colours and back icon are
	 * applied only when a theme is set.
	 */
	public void inflateActionBar(final ActionBarPage page) {
		final Activity activity = page.activity;
		TextView tvActionTitle = (TextView) activity.findViewById(RIdentifier.id.forum_sdk__action_title);
		tvActionTitle.setText(page.title);
		activity.findViewById(RIdentifier.id.forum_sdk__action_bar_back_bt).setOnClickListener(new KeyboardUtil.OnViewClickListener() {
			@Override protected void onViewClick(View v) {
				// Clicks on the bar's back button go to onBackClick, not to onBackPressed.
				page.onBackClick();
			}
		});
		boolean showMenu = page.showsMenu();
		View menuView = activity.findViewById(RIdentifier.id.forum_sdk__action_menu);
		menuView.setVisibility(showMenu ? View.VISIBLE : View.GONE);
		if (ThemeManager.isThemeSet()) {
			if (showMenu) {
				TextView manageView = (TextView) activity.findViewById(RIdentifier.id.netease_mpay__actionbar_manage);
				manageView.setTextColor(ThemeManager.getTheme(activity).mActionBarTextColor);
			}

			View actionBar = activity.findViewById(RIdentifier.id.forum_sdk__actionbar);
			ViewGroup.LayoutParams params = actionBar.getLayoutParams();
			// The bar height also sizes the square back button, and it sizes the back icon unless
			// the theme gives the icon its own size.
			int barHeight = ThemeManager.getTheme(this).mActionBarHeight;
			params.height = barHeight;
			actionBar.setLayoutParams(params);
			actionBar.setBackgroundColor(ThemeManager.getTheme(this).mActionBarColor);
			tvActionTitle.setTextColor(ThemeManager.getTheme(this).mActionBarTextColor);

			View view = activity.findViewById(RIdentifier.id.forum_sdk__action_bar_back_bt);
			ViewGroup.LayoutParams btParams = view.getLayoutParams();
			btParams.height = btParams.width = barHeight;
			view.setLayoutParams(btParams);

			if (ThemeManager.getTheme(this).mActionBarBackIconBackground > 0) {
				view.setBackgroundResource(ThemeManager.getTheme(this).mActionBarBackIconBackground);
			}

			ImageView ivBackIcon = (ImageView) activity.findViewById(RIdentifier.id.forum_sdk__action_bar_back_icon);
			int backIconRes = ThemeManager.getTheme(this).mActionBarBackIcon;
			// With no custom icon (0 or below, such as the default -1), the built-in back bitmap
			// is tinted with the bar text colour using SRC_IN. That keeps the bitmap's shape but
			// replaces its colour.
			if (backIconRes <= 0) {
				Drawable drawable = new BitmapDrawable(BitmapFactory.decodeResource(
						activity.getResources(), RIdentifier.drawable.forum_sdk__menu_back));
				drawable.setColorFilter(ThemeManager.getTheme(this).mActionBarTextColor, PorterDuff.Mode.SRC_IN);
				ivBackIcon.setImageDrawable(drawable);
			} else {
				ivBackIcon.setImageResource(backIconRes);
			}

			params = ivBackIcon.getLayoutParams();
			// MATCH_PARENT keeps the icon as large as the bar; any other value becomes the side
			// length. For example, a 120 px bar with a 60 px size gives a 60x60 icon.
			switch (ThemeManager.getTheme(this).mActionBarBackIconSize) {
				case ViewGroup.LayoutParams.MATCH_PARENT:
					break;
				default:
					barHeight = ThemeManager.getTheme(this).mActionBarBackIconSize;
			}
			params.height = params.width = barHeight;
			ivBackIcon.setLayoutParams(params);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		page.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		if (!page.onBackPressed()) {
			super.onBackPressed();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		page.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		if (intent != null) {
			// The theme is set before super.onCreate so that views created afterwards use it.
			setTheme(RIdentifier.style.ForumSDK_AppTheme);
			String action = intent.getAction();
			// Each action string from createIntent selects one page class. page is assigned before
			// page.onCreate, so a page that calls setContentView there already has this.page in
			// place for inflateActionBar.
			if (action.equals("game_forum")) {
				page = new ForumCategoryPage(this);
			} else if (action.equals("forum_detail")) {
				page = new ForumListActivity(this);
			} else if (action.equals("thread_detail")) {
				page = new ThreadDetailFragment(this);
			} else if (action.equals("post")) {
				page = new PostPage(this);
			} else if (action.equals("picture")) {
				page = new PhotoPicker(this);
			} else if (action.equals("web_link")) {
				page = new WebPageActivity(this);
			} else if (action.equals("image_pager")) {
				page = new ImagePreviewActivityPresenter(this);
			} else if (action.equals("verify")) {
				page = new VerifyDialog(this);
			}

			page.onCreate(savedInstanceState);
			super.onCreate(savedInstanceState);
			// A bundle carrying need_rebuild means the system recreated this activity after saving
			// it. The activity then closes instead of continuing, and the status bar setup is
			// skipped.
			if (needsRebuild(savedInstanceState)) {
				finish();
			} else {
				page.applyStatusBar(savedInstanceState);
			}
		}
	}

	@Override protected void onDestroy() {
		page.onDestroy();
		super.onDestroy();
	}

	public void onFragmentCallback(int eventId, Bundle extras) {
		page.onFragmentCallback(eventId, extras);
	}

	@Override protected void onNewIntent(Intent intent) {
		page.onNewIntent();
		super.onNewIntent(intent);
	}

	@Override protected void onPause() {
		// Pause, stop and destroy reach the page before super, while start, resume and post-resume
		// reach it after super.
		page.onPause();
		super.onPause();
	}

	@Override protected void onPostResume() {
		super.onPostResume();
		page.onPostResume();
	}

	@Override protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		page.onRestoreInstanceState(savedInstanceState);
	}

	@Override protected void onResume() {
		super.onResume();
		page.onResume();
	}

	@Override protected void onSaveInstanceState(Bundle outState) {
		// The marker is written before the page adds its own state and before super saves the
		// bundle.
		markRebuild(outState);
		page.onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}

	@Override protected void onStart() {
		super.onStart();
		page.onStart();
	}

	@Override protected void onStop() {
		page.onStop();
		super.onStop();
	}

	/**
	 * 将内容放入带ActionBar的布局中。
	 */
	@Override
	public void setContentView(int layoutResID) {
		// Both overloads first set the frame layout and place the content inside
		// forum_sdk__activity_content, then style the bar, so the page's views exist before the
		// bar is set up.
		super.setContentView(RIdentifier.layout.forum_sdk__actionbar_activity);
		LayoutInflater inflater = LayoutInflater.from(this);
		inflater.inflate(layoutResID, (ViewGroup)findViewById(RIdentifier.id.forum_sdk__activity_content));
		inflateActionBar(page);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		// The view goes in at index 0, ahead of any children the content area already has.
		super.setContentView(RIdentifier.layout.forum_sdk__actionbar_activity);
		((ViewGroup)findViewById(RIdentifier.id.forum_sdk__activity_content)).addView(view, 0, params);
		inflateActionBar(page);
	}
}
