/*
 * Supplies list rows for photo albums, one per AlbumInfo in the list passed to the constructor.
 * Each row reuses its views through a view holder kept in the row's tag. The album cover is loaded
 * asynchronously from a local file path by ImageLoader, and the title shows the folder name
 * followed by the photo count.
 */
package com.netease.forum;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.forum.widget.RIdentifier;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

public class PhotoAlbumAdapter extends BaseAdapter {

    private class AlbumViewHolder {
        ImageView image;
        TextView path;
    }

    private Context context;
    private ArrayList<AlbumInfo> items;

    private DisplayImageOptions displayOptions;

    public PhotoAlbumAdapter(Context context, ArrayList<AlbumInfo> albums) {
        this.context = context;
        this.items = albums;

        // RGB_565 uses half the memory of ARGB_8888 per pixel. The loading image also covers a
        // recycled row until its new cover arrives.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(RIdentifier.drawable.forum_sdk__picselector_empty_photo)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * Keeps the text after the last separator. Example: "/sdcard/DCIM/Camera" with 12 photos gives
     * "Camera(12)"; a path with no separator is kept whole.
     */
    private String formatTitle(AlbumInfo album) {
        String path = album.getDirPath();
        return path.substring(path.lastIndexOf(File.separator) + 1) + "(" + album.getPhotoCount() + ")";
    }

    @Override
    public int getCount() {
        // A null list shows as empty rather than failing.
        return items == null ? 0 : items.size();
    }

    /**
     * Position lookups are not backed by the list: this always returns null and getItemId always
     * returns 0.
     */
    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        AlbumViewHolder viewHolder;

        // A new row is inflated and its holder created only when there is no recycled view to
        // reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(RIdentifier.layout.forum_sdk__picselector_photo_album_lv_item, viewGroup, false);
            viewHolder = new AlbumViewHolder();
            viewHolder.image = (ImageView)convertView.findViewById(RIdentifier.id.select_img_gridView_img);
            viewHolder.path = (TextView)convertView.findViewById(RIdentifier.id.select_img_gridView_path);
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (AlbumViewHolder)convertView.getTag();
        }

        String path = items.get(i).getCoverPath();
        ImageLoader.getInstance().displayImage("file://" + path, viewHolder.image, displayOptions);
        viewHolder.path.setText(formatTitle(items.get(i)));

        return convertView;
    }
}
