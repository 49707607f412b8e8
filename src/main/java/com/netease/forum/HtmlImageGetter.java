/*
 * Turns image sources from Html.fromHtml into drawables, trying an in-memory cache of weakly held
 * bitmaps first, then the image loader's disk cache, and only then starting an asynchronous load
 * while returning the placeholder. URLs starting with "cbg:" are handled differently: item data is
 * fetched with ForumRequests, and the item is drawn from a layout into a bitmap that goes straight
 * into the memory cache. All other URLs are fetched by ImageLoader with disk caching on, so a
 * later getDrawable call for the same URL finds the file through getDiskCachedDrawable. In both
 * cases the listener is told when loading completes, so the caller can render the HTML again and
 * get the real image instead of the placeholder.
 */
package com.netease.forum;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.forum.data.CbgItem;
import com.netease.forum.view.GifDrawable;
import com.netease.forum.widget.RIdentifier;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.HashMap;

public class HtmlImageGetter implements Html.ImageGetter {

    /**
     * Shared by every instance and filled from background tasks; only the first item loaded for a
     * given "cbg:" URL is kept.
     */
    static public HashMap<String, CbgItem> cbgItems = new HashMap<String, CbgItem>();

    /**
     * Target display width. It caps the scaled width of disk-cached images, sets the sampling
     * threshold, and sets the width of the rendered item card.
     */
    private int width;
    private int height;
    private Drawable placeholder;
    private DisplayImageOptions displayOptions;
    private ImageLoadingListener listener;
    private Context context;

    /**
     * Images are downsampled only while their width stays at or above width / sizeDivisor.
     */
    private final int sizeDivisor = 3;
    /**
     * Keyed by the source URL. Bitmaps are held weakly, so the garbage collector can clear an
     * entry; lookups must handle a null bitmap.
     */
    private HashMap<String, CacheEntry> cache = new HashMap<String, CacheEntry>();

    /**
     * Memory-cache record: the decoded bitmap plus the factor applied to its size when setting
     * drawable bounds.
     */
    class CacheEntry {
        public WeakReference<Bitmap> bitmapRef;
        /**
         * For a disk-cached image, the factor is display width divided by decoded width; rendered
         * item cards use 1.
         */
        public float scale;
    }

    public HtmlImageGetter(Context context, int width, int height) {
        this.width = width;
        this.height = height;
        displayOptions = new DisplayImageOptions.Builder().
                cacheOnDisk(true).
                build();
        this.context = context;
    }

    /**
     * Blocking HTTP fetch and decode; it must run off the main thread. Any exception, or a stream
     * BitmapFactory cannot decode, gives null.
     */
    public static Bitmap downloadBitmap(String url) {
        Bitmap bitmap = null;
        HttpURLConnection conn = null;
        InputStream is = null;
        try {
            URL imgUrl = new URL(url);
            conn = (HttpURLConnection)imgUrl.openConnection();
            conn.setConnectTimeout(15000);
            conn.setDoInput(true);
            conn.setUseCaches(true);
            is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return bitmap;
    }

    /**
     * Returns null when there is no entry, when the weak reference has been cleared, or when the
     * bitmap was recycled, so getDrawable falls through to the disk cache.
     */
    private Drawable getCachedDrawable(String url) {
        CacheEntry entry = cache.get(url);
        Drawable drawable = null;
        if (entry != null && entry.bitmapRef != null) {
            Bitmap bitmap = entry.bitmapRef.get();
            if (bitmap != null && !bitmap.isRecycled()) {

                // Copies the bitmap's raw pixel rows into a byte array and only probes its bounds
                // and type; no second bitmap is allocated here.
                ByteBuffer buffer = ByteBuffer.allocate(bitmap.getRowBytes() * bitmap.getHeight());
                bitmap.copyPixelsToBuffer(buffer);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                byte[] buf = buffer.array();
                BitmapFactory.decodeByteArray(buf, 0, buf.length, options);

                //输出类型为gif？
                if ("image/gif".equals(options.outMimeType) ) {
                    try {
                        GifDrawable gifDrawable = new GifDrawable(new ByteArrayInputStream(buf));
                        gifDrawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                        drawable = gifDrawable;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else {
                    // Non-GIF hits reuse the cached bitmap and rebuild bounds from the stored
                    // scale, so the drawable has the size chosen when the image was first decoded
                    // from disk.
                    drawable = new BitmapDrawable(bitmap);
                    float scale = entry.scale;
                    drawable.setBounds(0, 0, (int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale));
                }
            }
        }
        return drawable;
    }

    /**
     * Decodes the loader's on-disk copy of the URL, records it in the memory cache, and returns
     * null if the file is absent or cannot be decoded.
     */
    private Drawable getDiskCachedDrawable(String url) {
        File file = DiskCacheUtils.findInCache(url, ImageLoader.getInstance().getDiskCache());
        Drawable drawable = null;
        if (file != null && file.exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // A bounds-only pass fills outWidth and outMimeType without allocating pixels.
            BitmapFactory.decodeFile(file.getPath(), options);
            if ("image/gif".equals(options.outMimeType)) {
                try {
                    // GIF files keep their intrinsic size; they are not sampled, scaled or stored
                    // in the memory cache.
                    GifDrawable gifDrawable = new GifDrawable(file);
                    gifDrawable.setBounds(0, 0, gifDrawable.getIntrinsicWidth(), gifDrawable.getIntrinsicHeight());
                    drawable = gifDrawable;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            else {
                int width = options.outWidth;
                options.inSampleSize = 1;
                int maxSize = this.width / this.sizeDivisor;
                int size = options.outWidth;
                // Doubles the sample size while halving would still leave the width at or above
                // maxSize. Example: width 1080 gives maxSize 360; a 2000 px image goes
                // 2000→1000→500 and stops, since 250 < 360, so inSampleSize is 4.
                while (size > maxSize && size / 2 >= maxSize) {
                    options.inSampleSize *= 2;
                    size /= 2;
                }
                options.inJustDecodeBounds = false;
                Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
                if (bitmap == null) return null;

                float scale = 1.0f;
                // Wider-than-target images are scaled to the target width; narrower ones are
                // scaled back to their original width. Example: 2000 px sampled to 500 gives scale
                // 1080/500 = 2.16; an 800 px image sampled to 400 gives 800/400 = 2.
                if (this.width < width) {
                    scale = this.width * 1.0f / bitmap.getWidth();
                }
                else {
                    scale = width * 1.0f / bitmap.getWidth();
                }

                // Any older weak reference for this URL is cleared before the new entry replaces
                // it.
                CacheEntry entry = cache.get(url);
                if (entry != null && entry.bitmapRef != null) {
                    entry.bitmapRef.clear();
                }
                entry = new CacheEntry();
                entry.scale = scale;
                entry.bitmapRef = new WeakReference<Bitmap>(bitmap);
                cache.put(url, entry);

                drawable = new BitmapDrawable(bitmap);
                drawable.setBounds(0, 0, (int)(bitmap.getWidth() * scale), (int)(bitmap.getHeight() * scale));
            }
        }
        return drawable;
    }

    public void setPlaceholder(Drawable placeholder) {
        this.placeholder = placeholder;
    }

    public void setListener(ImageLoadingListener listener) {
        this.listener = listener;
    }

    @Override
    public Drawable getDrawable(final String url) {

        Drawable drawable = getCachedDrawable(url);
        if (drawable != null) {
            return drawable;
        }

        drawable = getDiskCachedDrawable(url);
        if (drawable != null) {
            return drawable;
        }

        if (url.startsWith("cbg:")) {
            (new AsyncTask<Void, Void, CbgItem>(){
                // Runs on the background thread. A ForumException yields null, and showItem then
                // does nothing.
                protected CbgItem loadItem(Void... params) {
                    CbgItem item = null;
                    try {
                        // load item
                        item = ForumRequests.getCbgItem(url.replaceFirst("cbg:", ""));
                        // The icon is downloaded here, in the background, because showItem only
                        // puts the ready bitmap into the ImageView.
                        item.iconBitmap = downloadBitmap(item.icon);
                        if (!cbgItems.containsKey(url)) {
                            cbgItems.put(url, item);
                        }
                    }
                    catch (ForumException e) {
                        item = null;
                    }

                    return item;
                }

                // Runs on the main thread through onPostExecute, because it inflates and draws
                // views.
                protected void showItem(CbgItem item) {
                    super.onPostExecute(item);
                    if (item == null) {
                        return;
                    }

                    // show item
                    LayoutInflater inflater = LayoutInflater.from(context);
                    RelativeLayout cbg_item_layout = (RelativeLayout)inflater.inflate(RIdentifier.layout.forum_sdk__cbg_item, null);

                    ImageView icon = (ImageView)cbg_item_layout.findViewById(RIdentifier.id.forum_sdk__cbg_item_icon);
                    icon.setImageBitmap(item.iconBitmap);

                    TextView equip_name = (TextView)cbg_item_layout.findViewById(RIdentifier.id.forum_sdk__cbg_item_equip_name);
                    equip_name.setText(item.equip_name);

                    TextView level_desc = (TextView)cbg_item_layout.findViewById(RIdentifier.id.forum_sdk__cbg_item_level_desc);
                    level_desc.setText(item.level_desc);

                    TextView area_name = (TextView)cbg_item_layout.findViewById(RIdentifier.id.forum_sdk__cbg_item_area_name);
                    area_name.setText(item.area_name);

                    TextView server_name = (TextView)cbg_item_layout.findViewById(RIdentifier.id.forum_sdk__cbg_item_server_name);
                    server_name.setText(item.server_name);

                    TextView desc_sumup = (TextView)cbg_item_layout.findViewById(RIdentifier.id.forum_sdk__cbg_item_desc_sumup);
                    desc_sumup.setText(item.desc_sumup);

                    TextView price_desc = (TextView)cbg_item_layout.findViewById(RIdentifier.id.forum_sdk__cbg_item_price_desc);
                    price_desc.setText(item.price_desc);

                    RelativeLayout mainLayout = (RelativeLayout)cbg_item_layout.findViewById(RIdentifier.id.forum_sdk__cbg_item_layout);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mainLayout.getLayoutParams();
                    // Sets the inner card layout to the getter's width, so the rendered bitmap
                    // matches the text width.
                    lp.width = width;
                    mainLayout.setLayoutParams(lp);

                    cbg_item_layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

                    // The detached layout has no parent to size it, so it is measured with no
                    // constraints and laid out at its measured size before drawing.
                    int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                    cbg_item_layout.measure(spec, spec);
                    cbg_item_layout.layout(0, 0, cbg_item_layout.getMeasuredWidth(), cbg_item_layout.getMeasuredHeight());

                    Bitmap image = Bitmap.createBitmap(cbg_item_layout.getMeasuredWidth(), cbg_item_layout.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(image);
                    canvas.translate(-cbg_item_layout.getScrollX(), -cbg_item_layout.getScrollY());
                    cbg_item_layout.draw(canvas);

                    cbg_item_layout.setDrawingCacheEnabled(true);
                    // Copies the drawing cache before destroying it, so the bitmap handed on stays
                    // valid.
                    Bitmap viewBitmap = cbg_item_layout.getDrawingCache().copy(Bitmap.Config.ARGB_8888, true);
                    cbg_item_layout.destroyDrawingCache();
                    BitmapDrawable drawable = new BitmapDrawable(context.getResources(), viewBitmap);
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

                    CacheEntry entry = cache.get(url);
                    if (entry != null && entry.bitmapRef != null) {
                        entry.bitmapRef.clear();
                    }
                    entry = new CacheEntry();
                    // Stored with scale 1. No file is written for it, so if the weak reference is
                    // cleared the item is fetched again.
                    entry.bitmapRef = new WeakReference<Bitmap>(drawable.getBitmap());
                    entry.scale = 1;
                    cache.put(url, entry);

                    if (listener != null) {
                        // Passes null for the image URI and view; listeners receive only the
                        // bitmap.
                        listener.onLoadingComplete(null, null, viewBitmap);
                    }
                }

                @Override
                protected CbgItem doInBackground(Void... params) {
                    return loadItem(params);
                }

                @Override
                protected void onPostExecute(CbgItem item) {
                    showItem(item);
                }
            }).execute();
        }
        else {
            // The loaded bitmap is not put into the memory cache here. With cacheOnDisk set, the
            // next getDrawable call finds the file on disk and caches it then.
            ImageLoader.getInstance().loadImage(url,
                    displayOptions,
                    new ImageLoadingListener() {
                        @Override
                        public void onLoadingCancelled(String arg0, View arg1) {
                            if (listener != null) {
                                listener.onLoadingCancelled(arg0, arg1);
                            }
                        }

                        @Override
                        public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
                            if (listener != null) {
                                listener.onLoadingComplete(arg0, arg1, arg2);
                            }
                        }

                        @Override
                        public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                            if (listener != null) {
                                listener.onLoadingFailed(arg0, arg1, arg2);
                            }
                        }

                        @Override
                        public void onLoadingStarted(String arg0, View arg1) {
                            if (listener != null) {
                                listener.onLoadingStarted(arg0, arg1);
                            }
                        }

                    }
            );
        }

        return placeholder;
    }
}
