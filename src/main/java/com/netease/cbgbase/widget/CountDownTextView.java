/*
 * Shows a countdown in the text, refreshed about once a second by a Handler on the main looper.
 * countDown stores the remaining milliseconds together with the elapsedRealtime at that moment.
 * Each MSG_COUNT then recomputes what is left from the elapsed time, formats it through
 * timeFormator and schedules the next tick. At zero it shows zeros and calls the end listener. The
 * handler holds the view only weakly, and reset stops the tick chain.
 */
package com.netease.cbgbase.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * 倒计时文本
 * <p/>
 * 用法:
 *
 * @see #countDown(long)
 * @see #setOnCountEndListener(onCountEndListener)
 */
public class CountDownTextView extends TextView {

    /**
     * The remaining milliseconds at the moment countDown was called. Together with startRealtime,
     * the time left at any moment is startLeftTime minus the time elapsed since startRealtime.
     */
    private long startLeftTime;
    private long startRealtime;

    public CountDownTextView(Context context) {
        super(context);
    }

    public CountDownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountDownTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private TimeFormator timeFormator = DEFAULT;
    private onCountEndListener onCountEndListener;

    public void setOnCountEndListener(onCountEndListener onCountEndListener) {
        this.onCountEndListener = onCountEndListener;
    }

    public void setTimeFormator(TimeFormator timeFormator) {
        this.timeFormator = timeFormator;
    }

    public void countDown(long leftTime) {
        this.startRealtime = SystemClock.elapsedRealtime();
        this.startLeftTime = leftTime;

        // Removes any pending tick first, so restarting does not leave two tick chains running.
        countHandler.removeMessages(MSG_COUNT);
        countHandler.sendEmptyMessage(MSG_COUNT);
    }

    private static final int MSG_COUNT = 1;
    private static final int MSG_COUNT_FINISH = 2;

    /*
     * 主线程 Handler 计时, 每秒刷新一次剩余时间
     */
    private Handler countHandler = new MyHandler(this);

    static class MyHandler extends Handler {
        WeakReference<CountDownTextView> countDownTextViewWeakReference;

        public MyHandler(CountDownTextView countDownTextView) {
            // Uses the main looper, so ticks and setText run on the UI thread whichever thread
            // builds the view.
            super(Looper.getMainLooper());
            this.countDownTextViewWeakReference = new WeakReference<CountDownTextView>(countDownTextView);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CountDownTextView countDownTextView = countDownTextViewWeakReference.get();
            // Once the view has been collected, the handler clears its queue and stops.
            if (countDownTextView == null) {
                removeCallbacksAndMessages(null);
                return;
            }
            switch (msg.what) {
                case MSG_COUNT:
                    // The time left is recomputed from the clock on each tick, so late delivery
                    // does not add up to drift.
                    long left = countDownTextView.startLeftTime - (SystemClock.elapsedRealtime() - countDownTextView.startRealtime);
                    countDownTextView.countDownInner(left);
                    break;
                case MSG_COUNT_FINISH:
                    // A finish message cancels the pending tick, and the text stays as last shown.
                    removeMessages(MSG_COUNT);
                    break;
            }
        }
    }


    /*
     * 倒计时结束时显示 0 并回调 onCountEndListener, 否则显示剩余时间并在 1s 后再次刷新
     */
    private void countDownInner(long left) {
        // At or below zero the formatter gets zeros and the listener fires. No further tick is
        // scheduled, so the chain ends here.
        if (left <= 0) {
            setText(timeFormator.formatTime(0, 0, 0));
            if (onCountEndListener != null) {
                try {
                    onCountEndListener.onCountEnd();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else {
            // For example, 3,725,000 ms is 3725 s, which shows as 1 h 2 min 5 s. Hours wrap modulo
            // 24, so 25 hours show as 1.
            int second = (int) ((left / 1000 % 60));
            int minute = (int) (left / 1000 / 60 % 60);
            int hour = (int) (left / 1000 / 3600 % 24);

            setText(timeFormator.formatTime(hour, minute, second));
            countHandler.sendEmptyMessageDelayed(MSG_COUNT, 1000);
        }
    }

    //重置文本
    public void reset() {
        // Clears queued ticks and finish messages before posting a single finish message.
        countHandler.removeMessages(MSG_COUNT);
        countHandler.removeMessages(MSG_COUNT_FINISH);
        countHandler.sendEmptyMessage(MSG_COUNT_FINISH);
    }

    public interface TimeFormator {
        CharSequence formatTime(int hour, int minute, int second);
    }

    public static TimeFormator DEFAULT = new TimeFormator() {
        @Override
        public CharSequence formatTime(int hour, int minute, int second) {
            // Each field is zero-padded to two digits, for example 01, 02 and 05.
            return String.format("剩余时间：%02d时%02d分%02d秒", hour, minute, second);
        }
    };


    public interface onCountEndListener {
        void onCountEnd();
    }
}
