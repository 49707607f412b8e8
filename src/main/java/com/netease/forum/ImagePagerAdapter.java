package com.netease.forum;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.netease.forum.widget.RIdentifier;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class ImagePagerAdapter extends PagerAdapter {

    private ArrayList<String> urls = new ArrayList<String>();
    private LayoutInflater inflater;
    private Context context;
    private DisplayImageOptions fileOptions;
    private DisplayImageOptions remoteOptions;
    private View primaryView;
    /**
     * Counts how many more getItemPosition calls must answer POSITION_NONE; notifyDataSetChanged
     * sets it.
     */
    private int pendingReloads = 0;

    public ImagePagerAdapter(Context context, ArrayList<String> images) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Copied so that later changes to the caller's list do not reach the pager.
        urls = new ArrayList<String>(images);
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true).imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300));
        fileOptions = builder.build();
        // The shared builder is changed after the first build, so fileOptions has no disk caching
        // and remoteOptions has it. Swapping these two lines would give both of them the cache.
        remoteOptions = builder.cacheOnDisk(true).build();
    }

    public View getPrimaryView() {
        return primaryView;
    }

    /**
     * Removes by index and rebuilds every page; an index outside the list throws
     * IndexOutOfBoundsException.
     */
    public void removeItem(int positon) {
        urls.remove(positon);
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, so changes made through it alter the pager without notifying it.
     */
    public ArrayList<String> getUrls() {
        return urls;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // after a data change, force every page to be recreated once
        if (pendingReloads > 0) {
            // Example: after removing one of five URLs the count is 4, so the next four calls
            // return POSITION_NONE and later calls fall back to the default.
            pendingReloads--;
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    @Override
    public Object instantiateItem(ViewGroup view, int position) {
        View imageLayout = inflater.inflate(RIdentifier.layout.forum_sdk__pager_image_item, view, false);
        assert imageLayout != null;
        ImageView imageView = (ImageView) imageLayout.findViewById(RIdentifier.id.forum_sdk__image);
        final ProgressBar progressBar = (ProgressBar) imageLayout
                .findViewById(RIdentifier.id.forum_sdk__loading);

        // A null URL gets remoteOptions.
        DisplayImageOptions options = urls.get(position) != null
                && urls.get(position).startsWith("file://") ? fileOptions
                : remoteOptions;

        // The progress bar shows while loading and hides on both success and failure; a failure
        // also shows a toast.
        ImageLoader.getInstance().displayImage(urls.get(position), imageView, options,
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        Toast.makeText(context, "加载图片失败", Toast.LENGTH_SHORT).show();
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        progressBar.setVisibility(View.GONE);
                    }
                });

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // The page is inflated unattached and added here; the returned layout is the key that
        // isViewFromObject compares against.
        view.addView(imageLayout);
        return imageLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public void restoreState(Parcelable arg0, ClassLoader arg1) {
    }

    /**
     * No state is saved or restored, so pages are rebuilt from urls alone.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void notifyDataSetChanged() {
        // Set before calling super, so the getItemPosition calls made while the pager handles the
        // change already see the new count.
        pendingReloads = getCount();
        super.notifyDataSetChanged();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // Stores the current page's layout for getPrimaryView.
        this.primaryView = (View) object;
    }

}
