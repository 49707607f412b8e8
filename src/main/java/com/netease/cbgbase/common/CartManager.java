/*
 * Process-wide tracker of the unpaid order count and the shortest remaining payment time; it
 * pushes both to the registered entrance views. updateCartInfo stores the count, the remaining
 * time in ms and an elapsedRealtime stamp, and the current remaining time is derived from these on
 * demand. scheduleRefresh posts message 1 on the main looper for when the remaining time enters
 * the countdown threshold and again when it runs out. The handler feeds back into scheduleRefresh
 * and calls the listener once time has expired. Views get -1 from showTimeCount when no countdown
 * should appear.
 */
package com.netease.cbgbase.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.netease.cbgbase.CbgBase;
import com.netease.cbgbase.utils.Singleton;
import com.netease.cbgbase.widget.ICartEntranceView;

import java.util.ArrayList;
import java.util.List;

public class CartManager {
    private static Singleton<CartManager> instance = new Singleton<CartManager>() {
        @Override
        protected CartManager init() {
            return createInstance();
        }

        protected CartManager createInstance() {
            return new CartManager(CbgBase.getContext());
        }
    };

    public interface OnCartChangeListener {
        void onCarChanged();
    }


    private Context context;
    //数目
    private int unpaidNumber;
    //最近一次剩余的待付款时间（毫秒）
    private long orderRemainMillis;
    //更新时间
    private long updateTimeMillis;
    //最大即将失效的时间 30分钟
    private int starCountTime = 1800 * 1000;

    private boolean active = true;
    private OnCartChangeListener listener;

    private List<ICartEntranceView> entranceViews = new ArrayList<>();

    public static CartManager getInstance() {
        return instance.get();
    }

    private CartManager(Context context) {
        this.context = context;
    }

    public void updateCartInfo(int unpaidNumber, int minOrderRemainSeconds) {
        Log.d("devtest",String.format("updateCartInfo,unpaidNumber=%s,minOrderRemainSeconds=%s",unpaidNumber,minOrderRemainSeconds));
        active = true;
        this.unpaidNumber = unpaidNumber;
        // Converts seconds to milliseconds so it can be compared directly with elapsed time.
        this.orderRemainMillis = minOrderRemainSeconds * 1000;
        // elapsedRealtime is monotonic, so changing the wall clock does not move the countdown.
        updateTimeMillis = SystemClock.elapsedRealtime();
        scheduleRefresh(false);
    }

    private long getRemainMillis() {
        // Example: orderRemainMillis 2,000,000 stamped 100,000 ms ago gives 1,900,000; the result
        // goes negative once the time has passed.
        return orderRemainMillis - (SystemClock.elapsedRealtime() - updateTimeMillis);
    }

    private void scheduleRefresh(boolean refresh) {
        // Removing first keeps at most one refresh pending, whatever call came before.
        refreshHandler.removeMessages(1);
        long remain = getRemainMillis();
        //剩余时间大于阈值时，在进入阈值时再刷新
        if (remain > starCountTime) {
            // Example: remain 2,400,000 with a threshold of 1,800,000 posts the next refresh after
            // 600,000 ms, just as the countdown should appear.
            refreshHandler.sendEmptyMessageDelayed(1, remain - starCountTime);
        } else if (remain > 0) {
            //剩余时间在阈值内，到期时再刷新
            refreshHandler.sendEmptyMessageDelayed(1, remain);
        } else if (refresh) {
            //时间已到，0.5秒后再刷新一次
            refreshHandler.sendEmptyMessageDelayed(1, 500);
        }
        // Every registered view is updated with the same remain value computed above.
        for (ICartEntranceView view : entranceViews) {
            updateEntranceView(remain, view, refresh);
        }
    }

    private void updateEntranceView(long remain, ICartEntranceView view, boolean refresh) {
        // With unpaid orders the countdown is shown only inside the threshold, or at or after
        // expiry during a refresh pass; otherwise -1 hides it. With none, both count and time are
        // reset.
        if (unpaidNumber > 0) {
            view.showUnPaidNum(unpaidNumber);
            //当剩余时间大于某个阈值，不显示上面的时间
            if (remain > starCountTime) {
                view.showTimeCount(-1);
            } else if (remain > 0 || refresh) {
                view.showTimeCount(remain);
            } else {
                view.showTimeCount(-1);
            }
        } else {
            view.showTimeCount(-1);
            view.showUnPaidNum(0);
        }
    }

    private Handler refreshHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    long remain = getRemainMillis();
                    // Expiry trace: the message fires at about 0 ms left, so scheduleRefresh(true)
                    // shows the time and posts a retry 500 ms later. That retry sees a negative
                    // remain, so scheduleRefresh(false) posts nothing more, hides the countdown
                    // and notifies the listener.
                    if (remain >= 0) {
                        scheduleRefresh(true);
                    }else {
                        scheduleRefresh(false);
                        if(listener != null) {
                            listener.onCarChanged();
                        }
                    }
                    break;
            }
        }
    };


    public void addCartEntranceView(ICartEntranceView view) {
        // Duplicates, judged by equals, are not added again, so onAttach runs once per
        // registration.
        if (!entranceViews.contains(view)) {
            entranceViews.add(view);
            view.onAttach();
        }
        // After release, active is false, so a newly added view gets no state until the next
        // updateCartInfo.
        if(active) {
            long remain = getRemainMillis();
            updateEntranceView(remain, view, false);
        }
    }

    public void removeCartEntranceView(ICartEntranceView view) {
        entranceViews.remove(view);
        // onDetach is called even when the view was not registered.
        view.onDetach();
    }


    public void release() {
        active = false;
        // The singleton is released and pending refresh messages are dropped; registered views are kept.
        refreshHandler.removeMessages(1);
        instance.release();
    }

    public void setOnCartChangeListener(OnCartChangeListener listener) {
        this.listener = listener;
    }

    public void setStarCountTime(int starCountTime) {
        // The new threshold applies from the next scheduleRefresh; a refresh already posted keeps
        // its delay.
        this.starCountTime = starCountTime;
    }
}
