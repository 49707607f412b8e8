/*
 * Runs a CountDownTimer for the view's maximum time, ticking every 50 ms to push elapsed seconds
 * into a CountdownView, and on finish hides the view and notifies a TimeoutListener.
 */
package com.netease.epay.sdk.face.view;

import android.os.CountDownTimer;

public class CountDownController {

    private CountdownView view;
    private CountDownTimer timer;
    private int maxTime;
    private float elapsed;
    private boolean paused;

    private TimeoutListener listener;

    public CountDownController(CountdownView view) {
        this.view = view;
        // maxTime is fixed here, and the timer lasts maxTime seconds.
        maxTime = this.view.getMaxTime();
        timer = new CountDownTimer(maxTime * 1000, 50) {
            @Override
            public void onTick(long millisUntilFinished) {
                // E.g. maxTime 9 with 6600 ms left gives elapsed 2.4.
                elapsed = maxTime - millisUntilFinished / 1000f;
                CountDownController.this.view.setProgress(elapsed);
            }

            @Override
            public void onFinish() {
                onTimeout();
            }
        };
    }

    public void pause() {
        paused = true;
        timer.cancel();
    }

    public void setActive(boolean active) {
        if (active) {
            restart();
        } else {
            // Only a paused countdown reacts: it clears paused and starts the timer again from its
            // full length.
            if (paused) {
                paused = false;
                if (elapsed > maxTime) {
                    onTimeout();
                } else {
                    timer.cancel();
                    timer.start();
                }
            }
        }
    }

    private void onTimeout() {
        // The view is hidden before the listener runs.
        stop();
        if (listener != null) {
            listener.onFinish();
        }
    }


    public void setListener(TimeoutListener listener) {
        this.listener = listener;
    }

    private void restart() {
        resume();
        elapsed = 0;
        // Cancel before start so no tick from the previous run stays pending.
        timer.cancel();
        timer.start();
    }

    public void stop() {
        paused = true;
        timer.cancel();
        view.hide();
    }

    public void resume() {
        paused = false;
        view.show();
    }

    public static interface TimeoutListener {
        void onFinish();
    }

}
