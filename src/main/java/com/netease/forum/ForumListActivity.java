/*
 * Presents a board list as a scrolling row of radio tabs, one per ForumItem, kept in step with a
 * ViewPager that shows one ForumDetailView per board. applyStatusBar reads fid, forum_list and
 * title from the launching intent and then builds the views. Each tab's view id is its board's
 * fid, so tab and page are matched through the list index. The action-bar post button opens the
 * post page when the config mode is above zero; otherwise it asks the host for a ticket and logs
 * in. onLoginSuccess then reattaches the adapter so the pages are rebuilt.
 */
package com.netease.forum;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.forum.data.ForumItem;
import com.netease.forum.view.ScreenUtils;
import com.netease.forum.widget.RIdentifier;

import java.util.ArrayList;

public class ForumListActivity extends LoginPresenter {

	private ArrayList<ForumItem> forums;
	/**
	 * Fid of the board to show first; the intent gives -1 when none is named, and that is replaced
	 * by the first board's fid.
	 */
	private int selectedFid;
	private String title3;

	private RadioGroup tabGroup;
	private ViewPager pager;
	private HorizontalScrollView tabScroll;
	private ForumPagerAdapter adapter;

	public ForumListActivity(Activity activity) {
		super(activity);
	}

	private void setupViews() {
		setTitle(title3);
		activity.setContentView(RIdentifier.layout.forum_sdk__forum_main_page);

		tabScroll = (HorizontalScrollView) activity
				.findViewById(RIdentifier.id.forum_sdk__forum_scrollview);
		tabScroll.setSmoothScrollingEnabled(true);

		pager = (ViewPager) activity
				.findViewById(RIdentifier.id.forum_sdk__forum_viewpager);
		adapter = new ForumPagerAdapter();
		pager.setAdapter(adapter);
		pager.setCurrentItem(0);
		pager.setOffscreenPageLimit(0);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The page listener and the tab listener each move the other only when the two
				// disagree, so they do not keep triggering each other.
				if (tabGroup.getCheckedRadioButtonId() != forums.get(position).fid) {
					tabGroup.check(forums.get(position).fid);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		// tabGroup must be assigned before the loop below moves the pager, because the page
		// listener reads it.
		tabGroup = (RadioGroup) activity
				.findViewById(RIdentifier.id.forum_sdk__main_radio);
		if (forums != null && forums.size() > 0) {

			// 根据分版列表，动态创建RadioButton，添加到RadioGroup，并和ViewPager里的页面关联
			LayoutInflater inflater = LayoutInflater.from(activity);
			for (ForumItem forum : forums) {
				RadioButton radioButton = (RadioButton) inflater.inflate(
						RIdentifier.layout.forum_sdk__forum_radiobutton,
						tabGroup, false);
				radioButton.setText(forum.name);
				// Using the fid as the view id lets check(selectedFid) and the page listener
				// select tabs by fid.
				radioButton.setId(forum.fid);
				tabGroup.addView(radioButton);
				if (selectedFid == forum.fid) {
					pager.setCurrentItem(forums.indexOf(forum));
				}
			}
			// The tab is checked before its listener is attached, so this first selection does not
			// move the pager, which the loop has already placed.
			tabGroup.check(selectedFid);

			// 给RadioGroup添加监听器，和ViewPager互动
			tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					final View checkedView = tabGroup.findViewById(checkedId);
					// Tabs were added in list order, so the child index equals the page index.
					int childIndex = group.indexOfChild(checkedView);
					// menu的滚动效果
					tabScroll.post(new Runnable() {
						@Override
						public void run() {
							int left = checkedView.getLeft();
							int halfWidth = checkedView.getWidth() / 2;
							// Centres the tab on screen; for a tab at left 400 with width 200 on a
							// 1080-pixel screen, 400 + 100 - 540 gives -40.
							int scrollToPixel = left + halfWidth
									- ScreenUtils.getScreenWidth(activity) / 2;
							tabScroll.smoothScrollTo(scrollToPixel, 0);
						}
					});

					// pager随着menu滚动
					if (pager.getCurrentItem() != childIndex) {
						pager.setCurrentItem(childIndex, true);
					}

				}
			});
		} else {
			tabGroup.setVisibility(View.GONE);
		}

	}

	private void openPostPage() {
		final ForumConfig2 config = ForumApi.getInstance().getConfig();
		// A mode above zero means the member can post right away; otherwise a ticket must be
		// obtained first.
		if (config.getMode() > 0) {
			Bundle bundle = new Bundle();
			bundle.putInt("fid", forums.get(pager.getCurrentItem()).fid);
			bundle.putParcelableArrayList("forum_list", forums);
			bundle.putInt("type", 2);
			bundle.putString("hint", "发表新帖");
			Intent intent = ForumSDKActivity.createIntent(activity, "post",
					bundle);
			activity.startActivityForResult(intent, 0);
			return;
		}
		// If no callback is registered, the button does nothing.
		ForumApiCallback fc = ForumApi.getInstance().getApiCallback();
		if (null != fc) {
			fc.onRequestTicket(new ForumApiCallback.OnTicketGotCallback() {

				@Override
				public void onFail() {
					Toast.makeText(activity, "尚未登录论坛，无法发帖。",
							Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess(String newTicket) {
					// The ticket is stored before login() runs, and login success ends in
					// onLoginSuccess.
					config.setTicket(newTicket);
					login();
				}
			});
		}
	}

	@Override
	public void applyStatusBar(Bundle savedInstanceState) {
		super.applyStatusBar(savedInstanceState);

		Intent intent = activity.getIntent();
		if (intent == null) {
			activity.finish();
			return;
		}

		selectedFid = intent.getIntExtra("fid", -1);
		forums = intent.getParcelableArrayListExtra("forum_list");
		// Finishes only when there is neither a board list nor a fid; with a fid but no list,
		// setupViews hides the tabs.
		if ((forums == null || forums.size() <= 0) && selectedFid < 0) {
			activity.finish();
			return;
		}

		// Reached only when the list is non-empty, so forums.get(0) has an element to return.
		if (selectedFid < 0)
			selectedFid = forums.get(0).fid;

		title3 = intent.getStringExtra("title");
		if (TextUtils.isEmpty(title3)) {
			title3 = "版块详情";
		}
		setupViews();
	}

	@Override
	protected void onLoginFailed(String errorMsg) {
		Toast.makeText(activity, "登录论坛失败，请稍后重试。", Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onShowError(String msg) {

	}

	@Override
	public boolean showsMenu() {
		if (!inflateMenu(RIdentifier.layout.forum_sdk__actionbar_menu_textview)) {
			return false;
		}
		TextView txtPost = (TextView) activity
				.findViewById(RIdentifier.id.netease_mpay__actionbar_manage);
		txtPost.setText("发帖");
		txtPost.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openPostPage();
			}
		});
		return true;
	}

	@Override
	public boolean onBackClick() {
		activity.finish();
		return true;
	}

	@Override
	protected void onLoginSuccess() {
		Toast.makeText(activity, "登录论坛成功。", Toast.LENGTH_SHORT).show();
		int current = pager.getCurrentItem();
		// Setting the same adapter again makes the pager build every page anew, so the detail
		// views are recreated after login; setAdapter resets the position, so the current index is
		// put back.
		pager.setAdapter(adapter);
		pager.setCurrentItem(current);
	}

	@Override
	protected void onDialogDismissed() {
		Toast.makeText(activity, "注册论坛成功。", Toast.LENGTH_SHORT).show();
	}

	// 版块详情页面作为容器，有多个页面切换
	class ForumPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return forums == null ? 0 : forums.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ForumDetailView forumDetailView = new ForumDetailView(activity,
					forums.get(position).fid);
			container.addView(forumDetailView);
			return forumDetailView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);			
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}
	}

}
