/*
 * Plays an animated GIF as an AnimationDrawable using GifDecoder. The constructor decodes only the
 * first frame, so the drawable has a size and an image at once, and the loader then reads the
 * remaining frames either inline or on a new thread. The extra frames are appended on the creating
 * thread if the loader ran there, and otherwise on the main thread; after that the animation is
 * started.
 */
package com.netease.forum.view;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class GifDrawable extends AnimationDrawable{
    private boolean loaded;
    private GifDecoder decoder;
    private Bitmap currentFrame;
    private int height;
    private int width;
    private final Thread creatorThread = Thread.currentThread();

    public GifDrawable(File file) throws FileNotFoundException{
        this(file, false);
    }

    public GifDrawable(File file, boolean synchronous) throws FileNotFoundException{
        this(new BufferedInputStream(new FileInputStream(file), 32768), synchronous);
    }

    public GifDrawable(InputStream stream){
        this(stream, false);
    }

    public GifDrawable(InputStream stream, boolean synchronous){
        // Any other stream is wrapped with a 32 KB buffer.
        if(!BufferedInputStream.class.isInstance(stream)){
            stream = new BufferedInputStream(stream, 32768);
        }

        this.loaded = false;
        this.decoder = new GifDecoder();
        // read() stops after the first image, because the decoder only reads every frame once
        // read() has set its header flag at the end.
        this.decoder.read(stream);

        this.currentFrame = this.decoder.getFrame(0);
        // Intrinsic and minimum sizes come from the first frame, which the decoder renders at the
        // full logical screen size.
        this.height = this.currentFrame.getHeight();
        this.width = this.currentFrame.getWidth();
        this.addFrame(new BitmapDrawable(this.currentFrame), this.decoder.getDelay(0));
        // A loop count of 0 means repeat forever, so only then is the animation not one-shot.
        this.setOneShot(this.decoder.getLoopCount() != 0);
        this.setVisible(true, true);

        if(synchronous){
            this.loader.run();
        }else{
            new Thread(this.loader).start();
        }
    }


    @Override
    public int getIntrinsicHeight(){
        return this.height;
    }

    @Override
    public int getIntrinsicWidth(){
        return this.width;
    }

    @Override
    public int getMinimumHeight(){
        return this.height;
    }

    @Override
    public int getMinimumWidth(){
        return this.width;
    }

    private Runnable loader = new Runnable() {
        @Override
        public void run() {
            // read the remaining frames and close the stream
            GifDrawable.this.decoder.readRemainingFrames();
            // get the frame count
            int frameCount = GifDrawable.this.decoder.getFrameCount();

            // decompress the rest frames
            final Bitmap[] frames = new Bitmap[frameCount];
            final int[] delays = new int[frameCount];
            // Index 0 is skipped because the constructor already added that frame; frames[0] and
            // delays[0] stay unused.
            for (int i = 1; i < frameCount; i++) {
                frames[i] = GifDrawable.this.decoder.getFrame(i);
                delays[i] = GifDrawable.this.decoder.getDelay(i);
            }
            // Dropping the decoder lets its buffers and frame list be collected once the bitmaps
            // are copied out.
            GifDrawable.this.decoder = null;

            Runnable attach = new Runnable() {
                @Override
                public void run() {
                    for (int i = 1; i < frames.length; i++) {
                        GifDrawable.this.currentFrame = frames[i];
                        GifDrawable.this.addFrame(new BitmapDrawable(frames[i]), delays[i]);
                    }
                    GifDrawable.this.loaded = true;
                    // just make sure it is started
                    GifDrawable.this.start();
                }
            };
            // In synchronous mode the loader runs on the creator thread, so the frames are added
            // directly; otherwise they are posted to the main looper.
            if (Thread.currentThread() == GifDrawable.this.creatorThread) {
                attach.run();
            } else {
                new Handler(Looper.getMainLooper()).post(attach);
            }
        }
    };
}
