package com.tallalix.zxing.utils;

import android.os.Message;
import android.os.Handler;

import com.google.zxing.Result;
import com.tallalix.zxing.camera.CameraManager;

/**
 * Runs the scan loop of a capture screen on its main thread: starts the preview, asks the camera
 * for a frame, hands it to the decode thread, and reports a decoded code to the screen. After a
 * result it waits until the screen asks for MSG_RESTART_PREVIEW.
 */
public final class CaptureActivityHandler extends Handler {
    static final int MSG_DECODE = 1;
    static final int MSG_DECODE_SUCCEEDED = 2;
    static final int MSG_DECODE_FAILED = 3;
    public static final int MSG_RESTART_PREVIEW = 4;
    static final int MSG_QUIT = 5;

    private enum State {
        PREVIEW, SUCCESS, DONE
    }

    private final CaptureHandlerView view;
    private final CameraManager cameraManager;
    private final DecodeThread decodeThread;
    private State state;

    public CaptureActivityHandler(CaptureHandlerView view, CameraManager cameraManager, int decodeMode) {
        this.view = view;
        this.cameraManager = cameraManager;
        decodeThread = new DecodeThread(view, decodeMode);
        decodeThread.start();
        state = State.SUCCESS;

        cameraManager.startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case MSG_RESTART_PREVIEW:
                restartPreviewAndDecode();
                break;
            case MSG_DECODE_SUCCEEDED:
                state = State.SUCCESS;
                view.handleDecode((Result) message.obj, message.getData());
                break;
            case MSG_DECODE_FAILED:
                // Try the next frame.
                state = State.PREVIEW;
                cameraManager.requestPreviewFrame(decodeThread.getHandler(), MSG_DECODE);
                break;
        }
    }

    /**
     * Stops the preview and the decode thread, waiting at most half a second for the thread.
     */
    public void quitSynchronously() {
        state = State.DONE;
        cameraManager.stopPreview();
        Message.obtain(decodeThread.getHandler(), MSG_QUIT).sendToTarget();
        try {
            decodeThread.join(500L);
        } catch (InterruptedException ignored) {
        }
        removeMessages(MSG_DECODE_SUCCEEDED);
        removeMessages(MSG_DECODE_FAILED);
    }

    private void restartPreviewAndDecode() {
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            cameraManager.requestPreviewFrame(decodeThread.getHandler(), MSG_DECODE);
        }
    }
}
