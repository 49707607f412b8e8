/*
 * Hosts many screens in one activity: the launch intent's action picks a PageHandler in onCreate,
 * and that handler then receives the activity's lifecycle, result, permission, back-press and
 * view-creation calls. setContentView wraps each screen's layout in a shared action-bar layout,
 * which inflateActionBar fills from the handler and, when theming is enabled, restyles from
 * ThemeProvider's config. The handler must be set before setContentView runs.
 */
package com.netease.mpay.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mpay.app.widget.R;

import unnamed.ActionBarBackListener;

public class MpayApiActivity extends FragmentActivity {
	PageHandler handler;

	public static final Intent getLaunchIntent(Context context, String uri,
			Bundle extras) {
		return getLaunchIntent(context, uri, extras, MpayApiActivity.class);
	}

	public static final Intent getLaunchIntent(Context context, String uri,
			Bundle extras, Class klass) {
		// A null class falls back to this activity; a subclass can be passed to launch it instead.
		Intent intent = new Intent(context, klass != null ? klass
				: MpayApiActivity.class);

		// The uri becomes the action that onCreate matches against names such as "login_new" to
		// choose the handler.
		intent.setAction(uri);

		if (extras != null) {
			intent.putExtras(extras);
		}

		return intent;
	}

	public void inflateActionBar(PageHandler handler) {
		Activity _this = handler.activity;
		TextView titleView = (TextView) _this
				.findViewById(R.id.netease_mpay__action_title);
		titleView.setText(handler.title);
		View backBt = _this
				.findViewById(R.id.netease_mpay__action_bar_back_bt);
		backBt.setOnClickListener(
				new ActionBarBackListener(this, handler));

		View menu = _this.findViewById(R.id.netease_mpay__action_menu);
		menu.setVisibility(handler.hasMenu() ? View.VISIBLE : View.GONE);

		if(ThemeProvider.isThemeEnabled()) {
			View bar = _this.findViewById(R.id.netease_mpay__actionbar);

			ViewGroup.LayoutParams lp = bar.getLayoutParams();
			// The bar height is reused for the back button's square size and, by default, for the
			// icon size below.
			int height  = ThemeProvider.getConfig(this).mActionBarHeight;
			lp.height = height;
			bar.setLayoutParams(lp);
			bar.setBackgroundColor(ThemeProvider.getConfig(this).mActionBarColor);

			titleView.setTextColor(ThemeProvider.getConfig(this).mActionBarTextColor);

			ViewGroup.LayoutParams backBtLp = backBt.getLayoutParams();
			backBtLp.height = height;
			backBtLp.width = height;
			backBt.setLayoutParams(backBtLp);

			// Only positive resource ids are applied; the -1 that ThemeConfig.create stores leaves
			// the layout's own background.
			if(ThemeProvider.getConfig(this).mActionBarBackIconBackground > 0 ) {
				backBt.setBackgroundResource(
						ThemeProvider.getConfig(this).mActionBarBackIconBackground);
			}

			int backIcon = ThemeProvider.getConfig(this).mActionBarBackIcon;
			ImageView backIconView = (ImageView) _this.findViewById(R.id.netease_mpay__action_bar_back_icon);
			// With no custom icon (id zero or less), the bundled back bitmap is tinted with the
			// bar text color; SRC_IN keeps the bitmap's shape but takes the tint's color.
			if(backIcon <= 0) {
				Drawable drawable = new BitmapDrawable(
						BitmapFactory.decodeResource(
								_this.getResources(),
								R.drawable.netease_mpay__menu_back));
				int color = ThemeProvider.getConfig(this).mActionBarTextColor;
				drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);

				backIconView.setImageDrawable(drawable);

			} else {
				backIconView.setImageResource(backIcon);
			}
			ViewGroup.LayoutParams backIconLp = backIconView.getLayoutParams();
			// The default value means fit the bar: a bar height of 96 px gives a 96 by 96 icon,
			// while a configured size of 48 gives 48 by 48.
			switch(ThemeProvider.getConfig(this).mActionBarBackIconSize) {
				case ThemeConfig.THEME_CONFIG_VALUE_DEFAULT:
					backIconLp.height = height;
					break;
				default:
					backIconLp.height = ThemeProvider.getConfig(this).mActionBarBackIconSize;
					break;
			}
			backIconLp.width = backIconLp.height;

			backIconView.setLayoutParams(backIconLp);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		this.handler.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The handler returns true when it consumed the press; only otherwise does the default
		// back behaviour run.
		if (!this.handler.handleBackPressed())
			super.onBackPressed();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		handler.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityHelper.initialize(this, savedInstanceState);

		Intent intent = getIntent();
		if (intent == null) {
			return;
		}
		String action = intent.getAction();
		// Each known action maps to one handler; "urs_register_loader" also passes the fixed
		// argument "2".
		if (action.equals("login_new")) {
			this.handler = new LoginNewHandler(this);
		} else if (action.equals("login_kept")) {
			this.handler = new KeptLoginHandler(this);
		} else if (action.equals("urs_login")) {
			this.handler = new UrsLoginHandler(this);
		} else if (action.equals("urs_register")) {
			this.handler = new UrsRegisterHandler(this);
		} else if (action.equals("web_links")) {
			this.handler = new WebLinksHandler(this);
		} else if (action.equals("weibo_sso_login")) {
			this.handler = new WeiboSsoLoginHandler(this);
		} else if (action.equals("mobile_login")) {
			this.handler = new MobileLoginHandler(this);
		} else if (action.equals("weibo_login")) {
			this.handler = new WeiboLoginHandler(this);
		} else if (action.equals("urs_register_loader")) {
			this.handler = new UrsRegisterLoaderHandler(this, "2");
		}

		// The handler's onCreate runs before the superclass's, so it exists before fragment
		// restoration; shouldFinish then decides from the saved state whether to close at once or
		// continue to onPostCreate.
		this.handler.onCreate(savedInstanceState);
		super.onCreate(savedInstanceState);
		if(ActivityHelper.shouldFinish(savedInstanceState)) {
			super.finish();
		} else {
			this.handler.onPostCreate(savedInstanceState);
		}

	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		// The handler gets first chance at every inflated view; null falls back to standard
		// creation.
		View view = this.handler.onCreateView(name, context, attrs);
		if (view == null) {
			view = super.onCreateView(name, context, attrs);
		}

		return view;
	}

	@Override
	protected void onDestroy() {
		// Teardown callbacks (destroy, pause, stop, save state) reach the handler before the
		// superclass; setup callbacks (start, resume, post-resume, restore) reach it after.
		this.handler.onDestroy();
		super.onDestroy();
	}

	public void onFragmentCallback(int id, Bundle args) {
		this.handler.onFragmentCallback(id, args);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		this.handler.onNewIntent();
		super.onNewIntent(intent);
	}

	@Override
	protected void onPause() {
		this.handler.onPause();
		super.onPause();
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		this.handler.onPostResume();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		this.handler.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		this.handler.onRestoreState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.handler.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// ActivityHelper gets the outgoing bundle first; Android returns this bundle to onCreate
		// on recreation, where shouldFinish examines it.
		ActivityHelper.saveState(outState);
		this.handler.onSaveState(outState);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		this.handler.onStart();
	}

	@Override
	protected void onStop() {
		this.handler.onStop();
		super.onStop();
	}

	@Override
	public void setContentView(int layoutResID) {
		// The requested layout is not the root: the shared action-bar layout is, and the requested
		// one is inflated into its content container, so every screen gets the same bar.
		super.setContentView(R.layout.netease_mpay__actionbar_activity);
		LayoutInflater.from(this).inflate(
				layoutResID,
				(ViewGroup) this.findViewById(R.id.netease_mpay__activity_content));
		this.inflateActionBar(this.handler);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		// Same wrapping for a ready-made view, inserted at index 0 with the caller's layout
		// params.
		super.setContentView(R.layout.netease_mpay__actionbar_activity);
		((ViewGroup) this
				.findViewById(R.id.netease_mpay__activity_content)).addView(view, 0,
						params);
		this.inflateActionBar(this.handler);
	}

}
