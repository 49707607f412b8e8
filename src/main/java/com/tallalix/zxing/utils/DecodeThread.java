/*
 * The constructor turns the decode mode into a hint map. run then makes this thread's looper and
 * its DecodeHandler. getHandler blocks on a latch until that handler exists, so the main thread
 * can post frames right after start(). A mode with neither bit set yields an empty format list.
 */
package com.tallalix.zxing.utils;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * Thread that decodes preview frames. The decode mode is a bit set: BARCODE_MODE for the
 * one-dimensional product and industrial codes, QRCODE_MODE for QR codes.
 */
final class DecodeThread extends Thread {
    /**
     * The bits combine: BARCODE_MODE | QRCODE_MODE = 0x300 selects both groups of formats.
     */
    static final int BARCODE_MODE = 0x100;
    static final int QRCODE_MODE = 0x200;

    private final CaptureHandlerView view;
    private final Map<DecodeHintType, Object> hints;
    private final CountDownLatch handlerInitLatch = new CountDownLatch(1);
    private Handler handler;

    DecodeThread(CaptureHandlerView view, int decodeMode) {
        this.view = view;
        List<BarcodeFormat> formats = new ArrayList<BarcodeFormat>();
        if ((decodeMode & BARCODE_MODE) != 0) {
            formats.add(BarcodeFormat.UPC_A);
            formats.add(BarcodeFormat.UPC_E);
            formats.add(BarcodeFormat.EAN_13);
            formats.add(BarcodeFormat.EAN_8);
            formats.add(BarcodeFormat.CODE_39);
            formats.add(BarcodeFormat.CODE_93);
            formats.add(BarcodeFormat.CODE_128);
            formats.add(BarcodeFormat.ITF);
            formats.add(BarcodeFormat.CODABAR);
        }
        if ((decodeMode & QRCODE_MODE) != 0) {
            formats.add(BarcodeFormat.QR_CODE);
        }
        hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        // This is the character set the reader is told to use for the code's text.
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
    }

    /**
     * Waits until the thread has made its handler.
     */
    Handler getHandler() {
        try {
            // An interrupt is swallowed here, so handler may still be null when returned.
            handlerInitLatch.await();
        } catch (InterruptedException ignored) {
        }
        return handler;
    }

    @Override
    public void run() {
        Looper.prepare();
        // The handler is made after Looper.prepare so it binds to this thread's looper. The latch
        // counts down only after the assignment, which makes the handler visible to getHandler
        // callers.
        handler = new DecodeHandler(view, hints);
        handlerInitLatch.countDown();
        // This blocks until DecodeHandler quits the looper on MSG_QUIT, and then run returns.
        Looper.loop();
    }
}
