/*
 * Images are loaded through one shared ImageHelper that getInstance returns. Each display method
 * starts a Glide request from the view's own context. The private load helper can drop the
 * animation, and RoundTransformation can be added to crop and round the result before Glide binds
 * it to the view. Round images use a positive radius, and circles pass -1. downloadBitmap bypasses
 * views and hands the decoded bitmap to a callback.
 */
package com.netease.cbgbase.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.netease.cbgbase.CbgBase;
import com.netease.cbgbase.utils.Singleton;

import java.io.File;

/**
 * Loads images into views through Glide: plain, with rounded corners or cut to a circle. A url may
 * also be a local path or a file uri.
 */
public class ImageHelper {
    /**
     * The Singleton holder builds the instance through init and createInstance; the constructor is
     * private, so instances come only from here.
     */
    private static Singleton<ImageHelper> instance = new Singleton<ImageHelper>() {
        @Override
        protected ImageHelper init() {
            return createInstance();
        }

        protected ImageHelper createInstance() {
            return new ImageHelper();
        }
    };

    public interface DownloadListener {
        void onSuccess(Bitmap bitmap);
    }

    public static ImageHelper getInstance() {
        return instance.get();
    }

    private ImageHelper() {
    }

    public void display(ImageView imageView, String url) {
        display(imageView, url, true);
    }

    /**
     * animate false shows the image without the cross fade, for views that draw their own shape.
     */
    public void display(ImageView imageView, String url, boolean animate) {
        // Glide.with on the view's context ties the request to that context's lifecycle.
        load(Glide.with(imageView.getContext()).load(url), animate).into(imageView);
    }

    public void display(ImageView imageView, File file) {
        // File loads skip the load helper, so they keep Glide's default animation and get no
        // transformation.
        Glide.with(imageView.getContext()).load(file).into(imageView);
    }

    public void displayRound(ImageView imageView, String url, int radius) {
        displayRound(imageView, url, radius, true);
    }

    public void displayRound(ImageView imageView, String url, int radius, boolean animate) {
        Context context = imageView.getContext();
        load(Glide.with(context).load(url), animate)
                .transform(new RoundTransformation(context, radius))
                .into(imageView);
    }

    public void displayCircle(ImageView imageView, String url) {
        Context context = imageView.getContext();
        // Unlike the five-argument overload, this keeps the default animation and sets no
        // placeholder or error drawable.
        Glide.with(context).load(url)
                .transform(new RoundTransformation(context, -1))
                .into(imageView);
    }

    public void displayCircle(ImageView imageView, String url, Drawable placeholder, Drawable error, boolean animate) {
        Context context = imageView.getContext();
        load(Glide.with(context).load(url), animate)
                .placeholder(placeholder)
                .error(error)
                .transform(new RoundTransformation(context, -1))
                .into(imageView);
    }

    /**
     * The listener is called only on success, on the main thread.
     */
    public void downloadBitmap(String url, final DownloadListener listener) {
        // The request uses the application context from CbgBase, so it is not tied to any view or
        // screen.
        Glide.with(CbgBase.getContext()).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                listener.onSuccess(resource);
            }
        });
    }

    private static <T> DrawableRequestBuilder<T> load(DrawableRequestBuilder<T> builder, boolean animate) {
        // The builder is returned either way, so callers can keep chaining on the result.
        return animate ? builder : builder.dontAnimate();
    }

    /**
     * Crops to the target size and rounds the corners; a negative radius cuts a circle.
     */
    private static class RoundTransformation extends BitmapTransformation {
        private final int radius;

        RoundTransformation(Context context, int radius) {
            super(context);
            this.radius = radius;
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            int width = outWidth;
            int height = outHeight;
            // For a circle the output is squared to the shorter side, e.g. 200x120 becomes
            // 120x120.
            if (radius < 0) {
                width = height = Math.min(outWidth, outHeight);
            }
            // centerCrop scales and crops the source to the target size; it can hand back
            // toTransform itself when no change is needed.
            Bitmap cropped = TransformationUtils.centerCrop(pool.get(width, height, Bitmap.Config.ARGB_8888), toTransform, width, height);
            // A second bitmap serves as the drawing surface; the pool may return null, so a new
            // one is made.
            Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // Drawing a round rect with a CLAMP shader of the cropped image clips the image to
            // that shape.
            paint.setShader(new BitmapShader(cropped, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            Canvas canvas = new Canvas(result);
            // A circle uses half the width as radius, e.g. 120 px gives 60, so the round rect
            // becomes a circle.
            float r = radius < 0 ? width / 2f : radius;
            canvas.drawRoundRect(new RectF(0, 0, width, height), r, r, paint);
            // The intermediate crop goes back to the pool unless it is the input bitmap; if the
            // pool refuses it, it is recycled.
            if (cropped != toTransform && !pool.put(cropped)) {
                cropped.recycle();
            }
            return result;
        }

        @Override
        public String getId() {
            // The id includes the radius, so Glide caches results for different radii, and for
            // circles, separately.
            return "com.netease.cbgbase.net.ImageHelper.RoundTransformation" + radius;
        }
    }
}
