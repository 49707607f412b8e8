/*
 * Holds the logged-in user's summary data from the server and tells registered listeners whenever
 * it changes. requestUpdate stamps a fresh random key and, 100 ms later, fetches the data only if
 * no newer request has replaced that key and the user is logged in. The raw response is kept and
 * then parsed by load, which stores the counts and the order that expires soonest, and marks the
 * data as loaded. notifyChanged then calls each listener and reschedules an order-expiry reminder
 * on a main-looper handler. reset swaps in a fresh instance that keeps the same listener list, and
 * notifies it two seconds later.
 */
package com.netease.cbg.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.netease.cbg.CbgApp;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.models.Order;
import com.netease.cbg.network.CbgAsyncHttpResponseHandler;
import com.netease.cbg.network.ErrorInfo;
import com.netease.cbg.util.BroadcastUtil;
import com.netease.cbg.util.CbgGameCenterUpdateChecker;
import com.netease.cbgbase.common.LogHelper;
import com.netease.cbgbase.utils.HandlerUtil;
import com.netease.cbgbase.utils.Singleton;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserData {
    public static Thunder thunder;

    /**
     * Lazy holder. reset() releases it, so the next get() builds a new UserData.
     */
    private static Singleton<UserData> instance = new Singleton<UserData>() {
        public static Thunder thunder;

        @Override
        protected UserData init() {
            if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1182)) {
                return (UserData) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1182);
            }
            return new UserData();
        }
    };

    private JSONObject jsonUserData;
    private Context context;
    /**
     * Seconds until minExpireOrder expires, as sent by the server. rescheduleExpireMessage turns
     * this into the reminder delay.
     */
    private int minOrderRemainSeconds;
    private int storeEquipCount;
    private int newMsgCount;
    private Order minExpireOrder;
    /**
     * Set only by a successful load. checkUpdate fetches only while it is false. A new instance
     * made by reset starts with it false again.
     */
    private boolean dataLoaded = false;
    public JSONArray agentIdList;
    /**
     * Key of the latest requestUpdate call. A delayed fetch runs only if its own key still
     * matches, so calls made within 100 ms of each other collapse into the last one.
     */
    public static String sRandomUpdateKey;

    public JSONObject getJsonUserData() {
        return jsonUserData;
    }

    public static interface OnUserDataUpdateListener {
        void onUserDataUpdate(UserData userData);
    }

    /**
     * Guarded by synchronising on the list itself in add, remove and notifyChanged.
     */
    private List<OnUserDataUpdateListener> listeners = new ArrayList<>();
    private Handler handler;

    private UserData() {
        context = CbgApp.getContext();
        // Bound to the main looper, so reminders and broadcasts are handled on the UI thread
        // whatever thread posts them. What 1 shows the expiry notification for the Order in obj.
        // What 2 broadcasts ACTION_UPDATE_USER_DATA.
        handler = new Handler(Looper.getMainLooper()) {
            public static Thunder thunder;

            @Override
            public void handleMessage(Message msg) {
                if (thunder != null && ThunderUtil.canDrop(new Object[]{msg}, new Class[]{Message.class}, this, thunder, false, 1186)) {
                    ThunderUtil.dropVoid(new Object[]{msg}, new Class[]{Message.class}, this, thunder, false, 1186);
                    return;
                }
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        // The time is recorded when a reminder is actually shown.
                        // rescheduleExpireMessage compares against it to keep two reminders from
                        // landing within ten minutes of each other.
                        lastExpireMessageTime = System.currentTimeMillis();
                        Order order = (Order) msg.obj;
                        CbgAppNotificationUtil.showOrderExpire(context, order);
                        break;
                    case 2:
                        BroadcastUtil.sendBroadcast(context, new Intent(CbgIntent.ACTION_UPDATE_USER_DATA));
                        break;
                }
            }
        };
    }

    public static UserData get() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, null, thunder, true, 1188)) {
            return (UserData) ThunderUtil.drop(new Object[0], null, null, thunder, true, 1188);
        }
        return instance.get();
    }

    /**
     * optInt gives 0 for a missing field, so missing counts read as zero. isNull is true for both
     * an absent key and a JSON null, and either one clears minExpireOrder. If anything throws, for
     * example Order.parse or a null json, the error is printed and listeners are not notified.
     * Fields assigned before the throw keep their new values.
     */
    public void load(JSONObject json) {
        if (thunder != null && ThunderUtil.canDrop(new Object[]{json}, new Class[]{JSONObject.class}, this, thunder, false, 1189)) {
            ThunderUtil.dropVoid(new Object[]{json}, new Class[]{JSONObject.class}, this, thunder, false, 1189);
            return;
        }
        try {
            storeEquipCount = json.optInt("store_equip_cnt");
            minOrderRemainSeconds = json.optInt("min_order_remain_seconds");
            if (!json.isNull("min_expire_order")) {
                minExpireOrder = Order.parse(json.getJSONObject("min_expire_order"));
            } else {
                minExpireOrder = null;
            }
            newMsgCount = json.optInt("new_msg_cnt");
            agentIdList = json.optJSONArray("agent_id_list");
            dataLoaded = true;
            notifyChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This fetches only while no data has been loaded. requestUpdate fetches whether or not data
     * is already loaded.
     */
    public void checkUpdate(final Activity activity) {
        if (thunder != null && ThunderUtil.canDrop(new Object[]{activity}, new Class[]{Activity.class}, this, thunder, false, 1190)) {
            ThunderUtil.dropVoid(new Object[]{activity}, new Class[]{Activity.class}, this, thunder, false, 1190);
            return;
        }
        if (!dataLoaded) {
            requestUpdate(activity);
        }
    }

    public void requestUpdate(final Activity activity) {
        if (thunder != null && ThunderUtil.canDrop(new Object[]{activity}, new Class[]{Activity.class}, this, thunder, false, 1191)) {
            ThunderUtil.dropVoid(new Object[]{activity}, new Class[]{Activity.class}, this, thunder, false, 1191);
            return;
        }
        // A null activity ends the call before the key changes, so a fetch already pending is not
        // cancelled.
        if (null == activity) {
            return;
        }
        setDataInvalid();
        // Example: calls at t=0 and t=50 ms. The first runnable fires at 100 ms, finds the second
        // call's key and returns. The second fires at 150 ms and fetches.
        final String updateKey = UUID.randomUUID().toString();
        sRandomUpdateKey = updateKey;
        HandlerUtil.getUIHandler().postDelayed(new Runnable() {
            public static Thunder thunder;

            @Override
            public void run() {
                if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1183)) {
                    ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1183);
                    return;
                }
                if (!TextUtils.equals(sRandomUpdateKey, updateKey)) {
                    return;
                }

                fetchUserData(activity);
            }
        }, 100L);
    }

    private void fetchUserData(final Activity activity) {
        if (thunder != null && ThunderUtil.canDrop(new Object[]{activity}, new Class[]{Activity.class}, this, thunder, false, 1192)) {
            ThunderUtil.dropVoid(new Object[]{activity}, new Class[]{Activity.class}, this, thunder, false, 1192);
            return;
        }
        // When logged out, nothing is fetched and the current values stay.
        // ProductFactory.getCurrent() is used below without a check, so a current product must
        // exist.
        if (!LoginInformation.checkIsLogin()) {
            return;
        }
        ProductFactory.getCurrent().Http.get("user_info.py?act=get_user_data", null,
                new CbgAsyncHttpResponseHandler(activity) {
                    public static Thunder thunder;

                    @Override
                    public void onSuccess(JSONObject response) {
                        if (thunder != null && ThunderUtil.canDrop(new Object[]{response}, new Class[]{JSONObject.class}, this, thunder, false, 1184)) {
                            ThunderUtil.dropVoid(new Object[]{response}, new Class[]{JSONObject.class}, this, thunder, false, 1184);
                            return;
                        }
                        // The raw response is stored before load, so a listener that calls
                        // getJsonUserData during notification already sees the new object.
                        jsonUserData = response;
                        load(response);
                    }

                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        if (thunder != null && ThunderUtil.canDrop(new Object[]{errorInfo}, new Class[]{ErrorInfo.class}, this, thunder, false, 1185)) {
                            ThunderUtil.dropVoid(new Object[]{errorInfo}, new Class[]{ErrorInfo.class}, this, thunder, false, 1185);
                            return;
                        }
                        // Only session timeouts are passed to the base handler. Other errors are
                        // dropped and the previous data stays.
                        if (errorInfo.isSessionTimeout()) {
                            super.onError(errorInfo);
                        }
                    }
                });
    }

    public void setDataInvalid() {
    }

    public void addUserDataUpdateListener(OnUserDataUpdateListener listener) {
        if (thunder != null && ThunderUtil.canDrop(new Object[]{listener}, new Class[]{OnUserDataUpdateListener.class}, this, thunder, false, 1193)) {
            ThunderUtil.dropVoid(new Object[]{listener}, new Class[]{OnUserDataUpdateListener.class}, this, thunder, false, 1193);
            return;
        }
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /**
     * Listeners run while the list lock is held. A callback must not add or remove listeners,
     * because that would change the list while the loop is iterating over it.
     */
    public void notifyChanged() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1194)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1194);
            return;
        }
        synchronized (listeners) {
            for (OnUserDataUpdateListener listener : listeners) {
                listener.onUserDataUpdate(this);
            }
        }
        // The reminder is rescheduled after every notification, so each load moves it to match the
        // newest remaining time.
        rescheduleExpireMessage();
    }

    public void removeUserDataUpdateListener(OnUserDataUpdateListener listener) {
        if (thunder != null && ThunderUtil.canDrop(new Object[]{listener}, new Class[]{OnUserDataUpdateListener.class}, this, thunder, false, 1195)) {
            ThunderUtil.dropVoid(new Object[]{listener}, new Class[]{OnUserDataUpdateListener.class}, this, thunder, false, 1195);
            return;
        }
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Static, so it survives reset. The value -1 means no reminder has been shown yet, which makes
     * diffTime far larger than ten minutes and turns off the skip below.
     */
    private static long lastExpireMessageTime = -1;

    /**
     * 在最近到期订单到期前五分钟安排提醒；若会落在上次提醒后的十分钟内则跳过
     */
    private void rescheduleExpireMessage() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1196)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1196);
            return;
        }
        // Any pending reminder is cancelled first, so at most one reminder is ever queued.
        handler.removeMessages(1);
        Order minExpireOrder = getMinExpireOrder();
        if (null != minExpireOrder && getMinOrderRemainSeconds() > 0) {
            int secondsRemain = getMinOrderRemainSeconds();
            long diffTime = System.currentTimeMillis() - lastExpireMessageTime;
            // Example: the last reminder was shown 2 minutes ago, so diffTime is 120000. With 900
            // s left the delay is 600000 ms, more than the 480000 ms remaining in the ten-minute
            // window, so it is scheduled. With 600 s left the delay is 300000 ms, which fits
            // inside the window, so it is skipped. With 300 s or less, nothing is scheduled.
            if (secondsRemain > 300) {
                if (diffTime <= 10 * 60 * 1000 && (secondsRemain - 300) * 1000 <= 10 * 60 * 1000 - diffTime) {
                    LogHelper.d("suntest", "skip nextMessage");
                } else {
                    handler.sendMessageDelayed(handler.obtainMessage(1, minExpireOrder), (secondsRemain - 300) * 1000);
                    LogHelper.d("suntest", "show nextMessage");
                }
            }
        }
    }

    public int getMinOrderRemainSeconds() {
        return minOrderRemainSeconds;
    }

    public Order getMinExpireOrder() {
        return minExpireOrder;
    }

    public int getStoreEquipCount() {
        return storeEquipCount;
    }

    public int getNewMsgCount() {
        return newMsgCount;
    }

    /**
     * This also turns true when CbgGameCenterUpdateChecker reports an update, even if both counts
     * are zero.
     */
    public boolean hasNewMessage() {
        return storeEquipCount > 0 || newMsgCount > 0 || CbgGameCenterUpdateChecker.mHasUpdate;
    }

    /**
     * The pending reminder on the old instance is cancelled before the holder is released. The new
     * instance takes over the same listener list, so registered listeners stay subscribed without
     * re-adding themselves. The static key and reminder time carry over.
     */
    public void reset() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1198)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1198);
            return;
        }
        handler.removeMessages(1);
        instance.release();
        instance.get().listeners = listeners;
        HandlerUtil.getUIHandler().postDelayed(new Runnable() {
            public static Thunder thunder;

            @Override
            public void run() {
                if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1187)) {
                    ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1187);
                    return;
                }
                // instance.get() is evaluated when this runs, so it notifies whatever instance is
                // current at that moment, with its zeroed data.
                instance.get().notifyChanged();
            }
        }, 2000L);
    }
}
