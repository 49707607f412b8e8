/* Stand-in for the camera device behind com.tallalix.zxing (a wrapper over android.hardware.Camera):
 * it opens and closes like a camera with a 1280x720 landscape frame, and hands out a preview frame
 * (NV21 bytes) only when one has been shown to it with showPicture, which only a test calls. No
 * camera is opened. */
package com.tallalix.zxing.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

public final class CameraManager {
    private static final int FRAME_WIDTH = 1280;
    private static final int FRAME_HEIGHT = 720;

    private static byte[] sFrame;
    private static CameraManager sOpened;

    private boolean open;
    private boolean previewing;
    private Handler previewHandler;
    private int previewMessage;

    public CameraManager(Context context) {
    }

    public synchronized boolean isOpen() {
        return open;
    }

    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        if (holder == null) {
            throw new IOException("no preview surface");
        }
        open = true;
        sOpened = this;
    }

    public synchronized void closeDriver() {
        stopPreview();
        open = false;
        if (sOpened == this) {
            sOpened = null;
        }
    }

    public synchronized void startPreview() {
        if (open) {
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        previewing = false;
        previewHandler = null;
    }

    public Point getCameraResolution() {
        return new Point(FRAME_WIDTH, FRAME_HEIGHT);
    }

    /**
     * The next frame goes to the handler as message(what, width, height, data), once.
     */
    public synchronized void requestPreviewFrame(Handler handler, int message) {
        if (!previewing) {
            return;
        }
        previewHandler = handler;
        previewMessage = message;
        deliverFrame();
    }

    private synchronized void deliverFrame() {
        if (previewHandler != null && sFrame != null) {
            previewHandler.obtainMessage(previewMessage, FRAME_WIDTH, FRAME_HEIGHT, sFrame).sendToTarget();
            previewHandler = null;
        }
    }

    /**
     * Puts a portrait picture in front of the camera: it becomes the landscape frame a phone held
     * upright would see (grey levels, turned a quarter to the left).
     */
    public static void showPicture(Bitmap picture) {
        Bitmap scaled = Bitmap.createScaledBitmap(picture, FRAME_HEIGHT, FRAME_WIDTH, false);
        int[] pixels = new int[FRAME_HEIGHT * FRAME_WIDTH];
        scaled.getPixels(pixels, 0, FRAME_HEIGHT, 0, 0, FRAME_HEIGHT, FRAME_WIDTH);
        byte[] frame = new byte[FRAME_WIDTH * FRAME_HEIGHT * 3 / 2];
        for (int y = 0; y < FRAME_HEIGHT; y++) {
            for (int x = 0; x < FRAME_WIDTH; x++) {
                int pixel = pixels[x * FRAME_HEIGHT + (FRAME_HEIGHT - 1 - y)];
                int grey = (((pixel >> 16) & 0xff) * 299 + ((pixel >> 8) & 0xff) * 587 + (pixel & 0xff) * 114) / 1000;
                frame[x + y * FRAME_WIDTH] = (byte) grey;
            }
        }
        for (int i = FRAME_WIDTH * FRAME_HEIGHT; i < frame.length; i++) {
            frame[i] = (byte) 128;
        }
        sFrame = frame;
        CameraManager camera = sOpened;
        if (camera != null) {
            camera.deliverFrame();
        }
    }
}
