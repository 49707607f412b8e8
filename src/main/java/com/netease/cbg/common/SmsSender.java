/*
 * Posts a request to a fixed URL and, when the response handler's onSuccess runs, turns the given
 * button into a 60-second countdown. send makes the request with a progress message, and onSuccess
 * calls startTimer. startTimer disables the button, writes the seconds left into its text on each
 * tick, and restores normalText and re-enables the button when time runs out. The timer field
 * holds at most one countdown, which cancelTimer can stop.
 */
package com.netease.cbg.common;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.Button;

import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.network.CbgAsyncHttpResponseHandler;
import com.netease.cbg.network.CbgHttpRequest;

import java.util.Map;

import org.json.JSONObject;

public class SmsSender {

    private Activity activity;
    private Button button;
    private String normalText;
    private String countdownSuffix;
    private CountDownTimer timer;
    private String url;

    public SmsSender(Activity activity, Button button, String normalText, String countdownSuffix,
                     String url) {
        this.activity = activity;
        this.button = button;
        this.normalText = normalText;
        this.countdownSuffix = countdownSuffix;
        this.url = url;
    }

    /**
     * Only onSuccess is overridden, so on any other outcome this class neither disables the button
     * nor starts a countdown.
     */
    public void send(Map<String, String> params) {
        if(thunder != null && ThunderUtil.canDrop(new Object[]{params}, new Class[]{Map.class}, this, thunder, false, 1150)){
            ThunderUtil.dropVoid(new Object[]{params}, new Class[]{Map.class}, this, thunder, false, 1150);
            return;
        }
        CbgHttpRequest.postUrl(url, params, new CbgAsyncHttpResponseHandler(activity, "发送中...") {
            public static Thunder thunder;

            @Override
            public void onSuccess(JSONObject json) {
                if(thunder != null && ThunderUtil.canDrop(new Object[]{json}, new Class[]{JSONObject.class}, this, thunder, false, 1147)){
                    ThunderUtil.dropVoid(new Object[]{json}, new Class[]{JSONObject.class}, this, thunder, false, 1147);
                    return;
                }
                startTimer();
            }
        });
    }

    /**
     * A running countdown is cancelled first, so two timers never write to the button together;
     * calling this again restarts the full 60 seconds.
     */
    public void startTimer() {
        if(thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1151)){
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1151);
            return;
        }
        button.setEnabled(false);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // 60,000 ms in total, with a tick every 1,000 ms.
        timer = new CountDownTimer(60 * 1000, 1000) {
            public static Thunder thunder;

            @Override
            public void onTick(long millis) {
                if(thunder != null && ThunderUtil.canDrop(new Object[]{new Long(millis)}, new Class[]{Long.TYPE}, this, thunder, false, 1148)){
                    ThunderUtil.dropVoid(new Object[]{new Long(millis)}, new Class[]{Long.TYPE}, this, thunder, false, 1148);
                    return;
                }
                // Integer division truncates the remaining time, so millis 42,700 shows 42
                // followed by the suffix.
                long sec = millis / 1000;
                button.setText(sec + "秒后" + countdownSuffix);
            }

            @Override
            public void onFinish() {
                if(thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1149)){
                    ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1149);
                    return;
                }
                button.setText(normalText);
                button.setEnabled(true);
                // Clearing the field tells cancelTimer and startTimer that no countdown is
                // running.
                timer = null;
            }
        };
        timer.start();
    }

    /**
     * Stops the countdown without restoring the button, so its text and disabled state stay as the
     * last tick left them.
     */
    public void cancelTimer() {
        if(thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1152)){
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1152);
            return;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public static Thunder thunder;
}
