/*
 * Runs on the decode thread's looper. MSG_DECODE carries the frame bytes in obj and the width and
 * height in arg1 and arg2. Each frame is rotated, cropped and run through MultiFormatReader, and
 * the view's handler gets exactly one reply per frame: MSG_DECODE_SUCCEEDED with the result, or
 * MSG_DECODE_FAILED, which makes CaptureActivityHandler ask for the next frame. MSG_QUIT clears
 * running and quits the looper, ending the thread.
 */
package com.tallalix.zxing.utils;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Map;

/**
 * Decodes one preview frame at a time on the decode thread. The landscape frame is turned a quarter
 * to the right first, so the screen's crop rect (portrait frame coordinates) applies to it.
 */
final class DecodeHandler extends Handler {
    private final CaptureHandlerView view;
    /**
     * One reader is reused for every frame, with the hints fixed at construction.
     */
    private final MultiFormatReader multiFormatReader;
    private boolean running = true;

    DecodeHandler(CaptureHandlerView view, Map<DecodeHintType, Object> hints) {
        this.view = view;
        multiFormatReader = new MultiFormatReader();
        multiFormatReader.setHints(hints);
    }

    @Override
    public void handleMessage(Message message) {
        // Once MSG_QUIT has been handled, any message still delivered is dropped.
        if (!running) {
            return;
        }
        switch (message.what) {
            case CaptureActivityHandler.MSG_DECODE:
                decode((byte[]) message.obj, message.arg1, message.arg2);
                break;
            case CaptureActivityHandler.MSG_QUIT:
                running = false;
                Looper.myLooper().quit();
                break;
        }
    }

    private void decode(byte[] data, int width, int height) {
        // Only the first width*height bytes are copied, the luminance plane, since only that is
        // passed to PlanarYUVLuminanceSource.
        byte[] rotatedData = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Source pixel (x, y) goes to row x, column height-1-y, a clockwise turn. With
                // width 4 and height 2, pixel (0,0) lands at index 1 and pixel (0,1) at index 0.
                rotatedData[x * height + height - y - 1] = data[x + y * width];
            }
        }
        // The dimensions swap, so a 1920x1080 frame becomes 1080 wide and 1920 high.
        int rotatedWidth = height;
        int rotatedHeight = width;

        Result rawResult = null;
        Rect rect = view.getCropRect();
        // Without a crop rect nothing is decoded, and the frame is reported as failed.
        if (rect != null) {
            try {
                // The crop is taken in rotated coordinates, and false means no horizontal flip.
                PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(rotatedData, rotatedWidth, rotatedHeight,
                        rect.left, rect.top, rect.width(), rect.height(), false);
                BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
                rawResult = multiFormatReader.decodeWithState(bitmap);
            } catch (ReaderException re) {
                // no code in this frame
            } catch (IllegalArgumentException e) {
                // the crop rect lies outside the frame
            } finally {
                // Reset runs in finally, so the reader's state is cleared between frames even
                // after an exception.
                multiFormatReader.reset();
            }
        }

        Handler handler = view.getHandler();
        if (handler == null) {
            // With no handler, no reply is sent, so no further frame is requested for this loop.
            return;
        }
        if (rawResult != null) {
            Message message = Message.obtain(handler, CaptureActivityHandler.MSG_DECODE_SUCCEEDED, rawResult);
            // An empty bundle is attached because CaptureActivityHandler passes message.getData()
            // on to handleDecode.
            message.setData(new Bundle());
            message.sendToTarget();
        } else {
            Message.obtain(handler, CaptureActivityHandler.MSG_DECODE_FAILED).sendToTarget();
        }
    }
}
