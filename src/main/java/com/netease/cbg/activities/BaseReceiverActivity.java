/*
 * Base for screens that react to broadcasts. In onCreate a subclass fills the action list through
 * setupActions, and one receiver is registered for all of those actions via BroadcastUtil.
 * onDestroy unregisters it. Incoming intents with a non-empty action go to handleBroadcast while
 * the activity is not finishing. The lifecycle methods and the receiver first offer each call to
 * ThunderUtil (indices 71 to 73).
 */
package com.netease.cbg.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.util.BroadcastUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseReceiverActivity extends NewActivityBase {
    public static Thunder thunder;
    /**
     * Filled once by setupActions just before registration, so actions added later are never
     * listened for.
     */
    private final List<String> actions = new ArrayList<>();
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        public static Thunder thunder;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (thunder != null) {
                Class[] argTypes = new Class[]{Context.class, Intent.class};
                if (ThunderUtil.canDrop(new Object[]{context, intent}, argTypes, this, thunder, false, 71)) {
                    ThunderUtil.dropVoid(new Object[]{context, intent}, argTypes, this, thunder, false, 71);
                    return;
                }
            }
            // Skips broadcasts that arrive after finishing has begun and those without an action,
            // so handleBroadcast always receives a non-empty action string.
            if (!isFinishing() && !TextUtils.isEmpty(intent.getAction())) {
                handleBroadcast(intent.getAction(), intent);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{Bundle.class};
            if (ThunderUtil.canDrop(new Object[]{savedInstanceState}, argTypes, this, thunder, false, 72)) {
                ThunderUtil.dropVoid(new Object[]{savedInstanceState}, argTypes, this, thunder, false, 72);
                return;
            }
        }
        super.onCreate(savedInstanceState);
        setupActions(actions);
        BroadcastUtil.registerReceiver(getContext(), receiver, actions.toArray(new String[0]));
    }

    @Override
    protected void onDestroy() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 73)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 73);
            return;
        }
        super.onDestroy();
        // Unregisters the same receiver instance that onCreate registered, so no broadcasts reach
        // this screen after it is destroyed.
        BroadcastUtil.unregisterReceiver(getContext(), receiver);
    }

    protected abstract void setupActions(List<String> list);

    protected abstract void handleBroadcast(String str, Intent intent);
}
