package com.netease.forum;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.netease.forum.widget.RIdentifier;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class PhotoWallAdapter extends BaseAdapter {
	public static interface OnSelectCountListener {
		void onCountChanged(int count);
	}

	private Activity activity;
	private ArrayList<String> photoPaths = null;
	/**
	 * Holds only checked positions, because unchecking deletes the key, so size() is the number
	 * picked.
	 */
	private SparseBooleanArray checkedStates;
	private DisplayImageOptions displayOptions;

	private int maxCount = 1;
	private OnSelectCountListener countListener;

	public PhotoWallAdapter(Activity activity, ArrayList<String> paths) {
		this.activity = activity;
		this.photoPaths = paths;
		checkedStates = new SparseBooleanArray();
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(RIdentifier.drawable.forum_sdk__picselector_empty_photo).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public SparseBooleanArray getCheckedStates() {
		return checkedStates;
	}

	public void setMaxCount(int max) {
		maxCount = max;
	}

	public void setCountListener(OnSelectCountListener listener) {
		countListener = listener;
	}

	public void clearSelection() {
		checkedStates.clear();
		if (countListener != null) {
			countListener.onCountChanged(0);
		}
	}

	public int getMaxCount() {
		return maxCount;
	}

	@Override
	public int getCount() {
		return photoPaths == null ? 0 : photoPaths.size();
	}

	@Override
	public Object getItem(int position) {
		return photoPaths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final String url = (String) getItem(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(RIdentifier.layout.forum_sdk__picselector_photo_wall_item, parent,
					false);
			holder = new ViewHolder();
			holder.photoView = (ImageView) convertView.findViewById(RIdentifier.id.photo_wall_item_photo);
			holder.checkBox = (CheckBox) convertView.findViewById(RIdentifier.id.photo_wall_item_cb);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The position and the image view ride on the checkbox tags, so the listener acts on the
		// row now bound and not on the one the recycled view first showed.
		holder.checkBox.setTag(RIdentifier.id.tag_first, position);
		holder.checkBox.setTag(RIdentifier.id.tag_second, holder.photoView);
		holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				int p = (Integer) buttonView.getTag(RIdentifier.id.tag_first);
				ImageView iv = (ImageView) buttonView.getTag(RIdentifier.id.tag_second);
				if (isChecked) {
					// A new check made when the limit is already reached is undone. The
					// setChecked(false) call re-enters this listener on the unchecked branch,
					// which deletes nothing and clears the tint.
					if (!checkedStates.get(p) && checkedStates.size() == getMaxCount()) {
						String tip = activity.getString(RIdentifier.string.forum_sdk__picselector_count_limit);
						Toast.makeText(activity, String.format(tip, getMaxCount()), Toast.LENGTH_SHORT).show();
						buttonView.setChecked(false);
					} else {
						checkedStates.put(p, isChecked);
						iv.setColorFilter(activity.getResources().getColor(RIdentifier.color.forum_sdk__color_gray_half));
					}
				} else {
					checkedStates.delete(p);
					iv.setColorFilter(null);
				}
				if (countListener != null) {
					countListener.onCountChanged(checkedStates.size());
				}
			}
		});
		// In single-pick mode the box is hidden and the grid's item click handles taps.
		if (getMaxCount() <= 1) {
			holder.checkBox.setVisibility(View.GONE);
		}
		// Runs after the new listener is set. When the recycled box's state differs from this
		// position's, the listener fires and brings the tint in line; when it matches, the tint
		// left on the recycled view already fits.
		holder.checkBox.setChecked(checkedStates.get(position));
		holder.photoView.setTag(url);
		ImageLoader.getInstance().displayImage("file://" + url, holder.photoView, displayOptions);
		return convertView;
	}

	class ViewHolder {
		CheckBox checkBox;
		ImageView photoView;
	}
}
