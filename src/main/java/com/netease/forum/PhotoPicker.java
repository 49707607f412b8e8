/*
 * Runs a photo-picking page that fills a grid with image paths from the device media store, lets
 * the user switch between folders of images and a list of the most recent ones, and returns the
 * chosen paths to the calling activity. applyStatusBar reads the "count" extra, builds the album
 * list, then wires the views. The grid adapter gets the same photoPaths list object, so showAlbum
 * refills that list in place and then notifies the adapter. With a count of 1 a tap returns the
 * photo at once; with more, checkboxes track picks and the action-bar button returns them. A
 * camera shortcut saves a new JPEG and returns its path as the only result.
 */
package com.netease.forum;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.forum.widget.RIdentifier;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

public class PhotoPicker extends ActionBarPage implements PhotoWallAdapter.OnSelectCountListener {

	private ArrayList<String> photoPaths;
	private ArrayList<AlbumInfo> albums = new ArrayList<AlbumInfo>();
	private GridView photoGrid;
	private View albumContainer;
	private View albumMask;
	private ListView albumListView;
	private TextView albumNameView;
	private TextView doneButton;

	private PhotoWallAdapter photoAdapter;
	/**
	 * Destination of the pending camera capture, kept from the capture request until
	 * onActivityResult reads it.
	 */
	private Uri cameraUri;
	/**
	 * Starts null, so the first album choice, the recent-images entry included, reloads the grid.
	 */
	private String selectedAlbumPath = null;
	/**
	 * Upper limit of picks, read from the "count" intent extra; 0 or less closes the page before
	 * any view is built.
	 */
	private int maxCount = 0;

	public PhotoPicker(Activity activity) {
		super(activity);
	}

	/**
	 * Builds a timestamped path of the form IMG_yyyyMMdd_HHmmss.jpg under netease/forumsdk/photo
	 * on external storage, creating the folders if needed. Returns null when the folder can
	 * neither be found nor made. The image file itself is not created here.
	 */
	public static File createCameraFile() {
		File imageStorageDir = null;
		try {
			imageStorageDir = new File(Environment.getExternalStorageDirectory(), "netease"
					+ File.separator + "forumsdk" + File.separator + "photo");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (imageStorageDir.exists() || imageStorageDir.mkdirs()) {
			@SuppressLint("SimpleDateFormat")
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
			return new File(imageStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
		}
		return null;
	}

	/**
	 * Slides the album list up from its own height to 0 when showing, or down to its height when
	 * hiding, and fades the mask in step. The container is made visible first so the hide
	 * animation can be seen; it is set INVISIBLE only once the slide ends.
	 */
	private void animateAlbumList(final boolean show) {
		albumContainer.setVisibility(View.VISIBLE);
		int startY = show ? albumListView.getHeight() : 0;
		int endY = show ? 0 : albumListView.getHeight();
		TranslateAnimation animation = new TranslateAnimation(0, 0, startY, endY);
		animation.setDuration(300);
		albumListView.startAnimation(animation);

		int startAlpha = show ? 0 : 1;
		int endAlpha = show ? 1 : 0;
		AlphaAnimation alphaAnimation = new AlphaAnimation(startAlpha, endAlpha);
		alphaAnimation.setDuration(300 - 10);
		albumMask.startAnimation(alphaAnimation);

		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (!show) {
					albumContainer.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	/**
	 * Counts entries in dir whose names end in .jpg, .jpeg or .png; an unreadable dir gives 0.
	 */
	private int countImages(File dir) {
		int count = 0;
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (isImageFile(file.getName())) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * Walks the directory listing from its last entry back and returns the first image it meets.
	 * The cover is therefore the last image in listing order, which need not be the newest;
	 * returns null when there is none.
	 */
	private String findFirstImagePath(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (int i = files.length - 1; i >= 0; --i) {
				File file = files[i];
				if (isImageFile(file.getName())) {
					if (file.getAbsolutePath() != null) {
						return file.getAbsolutePath();
					}
				}
			}
		}
		return null;
	}

	/**
	 * Queries JPEG and PNG rows sorted by modification time ascending and walks them from the last
	 * row back, so folders are met newest first. Each parent folder is added once, tracked in the
	 * set, with its image count and a cover. Returns null when the query fails or finds no rows.
	 */
	private ArrayList<AlbumInfo> scanAlbums() {
		ArrayList<AlbumInfo> albums = null;
		Uri IMAGE_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		String[] projection = { MediaStore.Images.Media.DATA };
		String[] imageFilterParams = { "image/jpg", "image/jpeg", "image/png" };
		String selection = MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=? or "
				+ MediaStore.Images.Media.MIME_TYPE + "=?";
		String orderBy = MediaStore.Images.Media.DATE_MODIFIED;

		ContentResolver resolver = activity.getContentResolver();
		Cursor cursor = resolver.query(IMAGE_URI, projection, selection, imageFilterParams, orderBy);
		if (cursor != null) {
			if (cursor.moveToLast()) {
				HashSet<String> album_first = new HashSet<String>();
				albums = new ArrayList<AlbumInfo>();
				do {
					String path = cursor.getString(0);
					File file = new File(path);
					File parent = file.getParentFile();
					String parentPath = parent.getAbsolutePath();
					// A folder whose own listing yields no image is skipped but stays out of the
					// set, so it is checked again for each later row inside it.
					if (!album_first.contains(parentPath)) {
						int count = countImages(parent);
						String imagePath = findFirstImagePath(parent);
						if (count > 0 && imagePath != null) {
							albums.add(new AlbumInfo(parentPath, count, imagePath));
							album_first.add(parentPath);
						}
					}
				} while (cursor.moveToPrevious());
			}
			cursor.close();
		}
		return albums;
	}

	/**
	 * Returns up to max existing image paths, newest modification first, by walking the ascending
	 * query from its end. Rows whose file no longer exists are skipped and do not count towards
	 * max. Gives an empty list, not null, when nothing is found.
	 */
	private ArrayList<String> loadRecentImages(int max) {
		final String[] projection = new String[] { MediaStore.Images.Media.DATA };
		String orderBy = MediaStore.Images.Media.DATE_MODIFIED;
		String[] imageFilterParams = { "image/jpg", "image/jpeg", "image/png" };
		String selection = MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=? or "
				+ MediaStore.Images.Media.MIME_TYPE + "=?";
		final Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				projection, selection, imageFilterParams, orderBy);
		ArrayList<String> recent = new ArrayList<String>();
		if (cursor != null) {
			if (cursor.moveToLast()) {
				recent = new ArrayList<String>();
				do {
					final String data = cursor.getString(0);
					File file = new File(data);
					if (file.exists()) {
						recent.add(data);
					}
					// Checked after each row, so with max 100 the loop stops as soon as the
					// hundredth existing file is added.
					if (recent.size() >= max) {
						break;
					}
				} while (cursor.moveToPrevious());

			}
			cursor.close();
		}
		return recent;
	}

	/**
	 * Returns full paths of the image files in a folder, in reverse listing order. An unreadable
	 * or empty folder gives null, but a folder holding only non-images gives an empty list.
	 */
	private ArrayList<String> listImagesInDir(String path) {
		File dir = new File(path);
		String[] names = dir.list();
		if (names == null || names.length == 0) {
			return null;
		} else {
			ArrayList<String> images = new ArrayList<String>();
			for (int i = names.length - 1; i >= 0; --i) {
				String name = names[i];
				if (isImageFile(name)) {
					images.add(path + File.separator + name);
				}
			}
			return images;
		}
	}

	/**
	 * The recent-images entry stores its display label in the path slot; showAlbum later
	 * recognises it by comparing against that same label.
	 */
	private void initAlbums() {
		// 获取最新图片作为虚拟最新相簿
		photoPaths = loadRecentImages(100);
		if (photoPaths.size() > 0) {
			String name = activity.getString(RIdentifier.string.forum_sdk__picselector_latest_image);
			albums.add(new AlbumInfo(name, photoPaths.size(), photoPaths.get(0)));
		}
		// 扫描SDCard上可用的相簿
		ArrayList<AlbumInfo> albums = scanAlbums();
		if (albums != null && albums.size() > 0) {
			this.albums.addAll(albums);
		}
	}

	/**
	 * Must run after initAlbums, because the photo adapter keeps the photoPaths list it is given
	 * and the album adapter keeps the albums list.
	 */
	private void initViews() {
		setTitle("选择照片");
		photoGrid = (GridView) activity.findViewById(RIdentifier.id.photo_wall_grid);
		photoAdapter = new PhotoWallAdapter(activity, photoPaths);
		photoAdapter.setMaxCount(maxCount);
		photoAdapter.setCountListener(this);
		photoGrid.setAdapter(photoAdapter);

		photoGrid.setSelector(RIdentifier.drawable.forum_sdk__listview_item_bg);
		// Pauses image loading during flings but not during slow scrolls.
		photoGrid.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
		photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only single-pick mode returns on a tap; in multi-pick mode the checkboxes handle
				// selection.
				if (maxCount == 1) {
					ArrayList<String> single = new ArrayList<String>();
					single.add(photoPaths.get(position));
					finishWithResult(single);
				}
			}
		});

		albumListView = (ListView) activity.findViewById(RIdentifier.id.select_img_listView);
		PhotoAlbumAdapter adapter = new PhotoAlbumAdapter(activity, albums);
		albumListView.setAdapter(adapter);
		albumListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Hides the list at once, without the slide animation, and reloads only when a
				// different album is picked.
				albumContainer.setVisibility(View.INVISIBLE);
				String path = albums.get(position).getPath();
				if (!path.equals(selectedAlbumPath)) {
					selectedAlbumPath = path;
					showAlbum(selectedAlbumPath); // switch album
				}
			}
		});

		albumMask = activity.findViewById(RIdentifier.id.forum_sdk__picselector_all_album_bg);
		albumContainer = activity.findViewById(RIdentifier.id.forum_sdk__picselector_all_albums);
		albumNameView = (TextView) activity.findViewById(RIdentifier.id.forum_sdk_pic_select_album_name);
		View switchButton = activity.findViewById(RIdentifier.id.forum_sdk__picselector_switch_albums);
		switchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int visibility = albumContainer.getVisibility();
				// Toggles the list: a visible list is hidden and an invisible one is shown.
				animateAlbumList(visibility != View.VISIBLE);
			}
		});
		activity.findViewById(RIdentifier.id.forum_sdk__pic_select_camera).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				File cameraFile = createCameraFile();
				if (cameraFile == null) {
					Toast.makeText(activity.getApplicationContext(), "拍照失败", Toast.LENGTH_SHORT).show();
					return;
				}
				cameraUri = Uri.fromFile(cameraFile);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
				// Request code 1 is the one onActivityResult handles as a camera result.
				activity.startActivityForResult(intent, 1);
			}
		});
	}

	private boolean isImageFile(String name) {
		return name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			// Registers the new photo in the media store so later queries list it, asks the
			// scanner to index the file, and returns its path as the only result. The modification
			// time is stored in seconds, so a 5,250 ms clock value stores 5.
			if (resultCode == Activity.RESULT_OK && cameraUri != null) {
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.DATE_MODIFIED, new Date().getTime() / 1000);
				values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
				values.put(MediaStore.Images.Media.DATA, cameraUri.getPath());
				ContentResolver resolver = activity.getContentResolver();
				Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, cameraUri));
				ArrayList<String> single = new ArrayList<String>();
				single.add(cameraUri.getPath());
				finishWithResult(single);
			} else {
				Toast.makeText(activity.getApplicationContext(), "拍照失败", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCountChanged(int count) {
		// With 2 checked and a limit of 9 the label reads 完成(2/9). doneButton is only assigned in
		// showsMenu.
		doneButton.setText("完成(" + count + "/" + maxCount + ")");
	}

	@Override
	public void applyStatusBar(Bundle savedInstanceState) {
		super.applyStatusBar(savedInstanceState);
		Intent intent = activity.getIntent();
		if (intent != null) {
			maxCount = intent.getIntExtra("count", 0);
		}
		if (maxCount <= 0) {
			activity.finish();
		} else {
			// The layout must be set before initViews looks up its views.
			activity.setContentView(RIdentifier.layout.forum_sdk__picselector_photo_wall);
			initAlbums();
			initViews();
		}
	}

	@Override
	public boolean onBackPressed() {
		// Back first closes an open album list and is consumed; otherwise the base page handles
		// it.
		if (albumContainer.getVisibility() == View.VISIBLE) {
			animateAlbumList(false);
			return true;
		} else {
			return super.onBackPressed();
		}
	}

	/**
	 * Returns null when nothing is checked. Otherwise walks photoPaths in order, so the result
	 * follows grid order: picks made at position 5 and then position 2 come back as path 2, then
	 * path 5.
	 */
	private ArrayList<String> getSelectedPaths() {
		SparseBooleanArray states = photoAdapter.getCheckedStates();
		if (states.size() == 0) {
			return null;
		}
		ArrayList<String> paths = new ArrayList<String>();
		for (int i = 0; i < photoPaths.size(); ++i) {
			if (states.get(i)) {
				paths.add(photoPaths.get(i));
			}
		}
		return paths;
	}

	private void finishWithResult(ArrayList<String> selected) {
		Intent intent = new Intent();
		// The ArrayList travels as a Serializable "selected" extra; it is null when the done
		// button is pressed with nothing picked.
		intent.putExtra("selected", selected);
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
	}

	/**
	 * Empties the grid and the selection before loading, so a folder with no images leaves the
	 * grid empty with only its name updated. The shown name is the text after the last separator,
	 * so /sdcard/DCIM/Camera shows as Camera.
	 */
	private void showAlbum(String albumPath) {
		if (albumPath != null) {
			photoPaths.clear();
			// clearSelection also reports a count of 0 to the done button.
			photoAdapter.clearSelection();
			photoAdapter.notifyDataSetChanged();
			if (albumPath.equals(activity.getString(RIdentifier.string.forum_sdk__picselector_latest_image))) {
				albumNameView.setText(RIdentifier.string.forum_sdk__picselector_latest_image);
				ArrayList<String> temp = loadRecentImages(100);
				photoPaths.addAll(temp);
			} else {
				int index = albumPath.lastIndexOf(File.separator);
				String albumName = albumPath.substring(index + 1);
				albumNameView.setText(albumName);
				ArrayList<String> temp = listImagesInDir(albumPath);
				if (temp != null && temp.size() > 0) {
					photoPaths.addAll(temp);
				} else
					return;
			}
			photoAdapter.notifyDataSetChanged();
			if (photoPaths.size() > 0) {
				// Scrolls back to the top only when the grid has moved away from it.
				if (photoGrid.getFirstVisiblePosition() != 0) {
					photoGrid.smoothScrollToPosition(0);
				}
			}
		}
	}

	/**
	 * Shows no menu when the limit is below 1. Otherwise the inflated text view becomes the done
	 * button, starting at 完成(0/N).
	 */
	@Override
	public boolean showsMenu() {
		if (maxCount < 1) {
			return false;
		}
		if (!inflateMenu(RIdentifier.layout.forum_sdk__actionbar_menu_textview)) {
			return false;
		}
		doneButton = (TextView) activity.findViewById(RIdentifier.id.netease_mpay__actionbar_manage);
		doneButton.setText("完成(" + 0 + "/" + maxCount + ")");
		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithResult(getSelectedPaths());
			}
		});
		return true;
	}

	@Override
	public boolean onBackClick() {
		activity.finish();
		return true;
	}
}
