/*
 * Runs an image preview screen: it reads an image URL list, a start index, an edit flag and a
 * title from the launching intent, then shows the images in a swipeable pager with an "n/total"
 * indicator. In edit mode a menu action deletes the current image. Leaving by back always returns
 * the remaining URL list as an OK result.
 */
package com.netease.forum;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.netease.forum.view.GestureImageViewPager;
import com.netease.forum.widget.RIdentifier;

import java.util.ArrayList;

public class ImagePreviewActivityPresenter extends ActionBarPage {

    GestureImageViewPager viewPager;
    TextView indexView;
    /**
     * Zero-based selected page, updated by the page listener and by deletes.
     */
    int currentIndex = 0;
    boolean editMode = false;
	public ImagePreviewActivityPresenter(Activity activity) {
		super(activity);
	}
	
	ImagePagerAdapter imageAdapter;
	@Override
	public void applyStatusBar(Bundle savedInstanceState) {
		super.applyStatusBar(savedInstanceState);
		Intent intent = activity.getIntent();
		if (null == intent) {
			activity.finish();
			return;
		}
		ArrayList<String> urls = intent.getStringArrayListExtra("image_urls");
		// A missing or empty list closes the screen before any layout is set.
		if (null == urls || urls.size() <= 0) {
			activity.finish();
			return;
		}
		currentIndex = intent.getIntExtra("current_index", 0);
		editMode = intent.getBooleanExtra("edit", false);
		// title bar
		activity.setContentView(RIdentifier.layout.forum_sdk__image_pager);
		String title = intent.getStringExtra("title");
		if (TextUtils.isEmpty(title)) {
			title = "图片预览";
		}
		this.setTitle(title);
		// image list
		viewPager = (GestureImageViewPager) activity.findViewById(RIdentifier.id.forum_sdk__activity_pager);
		imageAdapter = new ImagePagerAdapter(activity, urls);
		viewPager.setAdapter(imageAdapter);
		viewPager.setCurrentItem(currentIndex);
		// Keeps two pages on each side loaded.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				currentIndex = position;
				// indexView is only assigned after this listener is attached, hence the null
				// check.
				if (null != indexView) {
					
					// Positions are zero-based but shown from one, so position 0 of 5 reads "1/5".
					indexView.setText((position + 1) + "/" + viewPager.getAdapter().getCount());
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		// index
		indexView = (TextView)activity.findViewById(RIdentifier.id.forum_sdk__activity_index);
		// The indicator is set here because the earlier setCurrentItem ran before the listener was
		// attached.
		indexView.setText((currentIndex + 1) + "/" + viewPager.getAdapter().getCount());
	}
	
	@Override
	public boolean onBackPressed() {
		Intent data = new Intent();
		// Reads the adapter's current URLs, so deletions made in edit mode reach the caller.
		data.putStringArrayListExtra("pics", imageAdapter.getUrls());
		activity.setResult(Activity.RESULT_OK, data);
		activity.finish();
		return true;
	}
	
	@Override
	public boolean onBackClick() {
		onBackPressed();
		return super.onBackClick();
	}
	
	@Override
	public boolean showsMenu() {
		super.showsMenu();
		if (editMode) {
			if (inflateMenu(RIdentifier.layout.forum_sdk__actionbar_menu_textview)) {
				TextView textView = (TextView) activity.findViewById(RIdentifier.id.netease_mpay__actionbar_manage);
				textView.setText("删除");
				textView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						imageAdapter.removeItem(currentIndex);
						// Keeps the index inside the shorter list: deleting index 2 of 3 leaves 2
						// items and moves to index 1, while deleting a middle image keeps the
						// index and shows the next one.
						currentIndex = Math.min(currentIndex, imageAdapter.getCount() - 1);
						// Deleting the last image finishes the screen and returns an empty list.
						if (imageAdapter.getCount() <= 0) {
							onBackPressed();
						}
						// The adapter is set again so the pager rebuilds its pages after the
						// removal.
						viewPager.setAdapter(imageAdapter);
						viewPager.setCurrentItem(currentIndex);
						indexView.setText((currentIndex + 1) + "/" + viewPager.getAdapter().getCount());
					}
				});
				return true;
			}
		}
		return false;
	}

}
