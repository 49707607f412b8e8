/*
 * Base fragment that ties a broadcast receiver to the view lifecycle. When the view is created,
 * the subclass fills the action list in setupActions, and the receiver is registered for those
 * actions through BroadcastUtil. It is unregistered in onDestroyView. Each broadcast that arrives
 * with a non-empty action is passed to handleBroadcast, but only while the activity exists and is
 * not finishing.
 */
package com.netease.cbg.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.util.BroadcastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 若使用getActivity，
 * 请在 Activity.isFinishing() == false时使用
 */
public abstract class BaseReceiverFragment extends CbgBaseFragment {
    public static Thunder thunder;
    /**
     * Filled by setupActions on each onViewCreated; it is not cleared here first, so a second view
     * creation adds to the entries already in the list.
     */
    private final List<String> actions = new ArrayList<>();

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        public static Thunder thunder;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (thunder != null) {
                Class[] argTypes = new Class[]{Context.class, Intent.class};
                if (ThunderUtil.canDrop(new Object[]{context, intent}, argTypes, this, thunder, false, 1502)) {
                    ThunderUtil.dropVoid(new Object[]{context, intent}, argTypes, this, thunder, false, 1502);
                    return;
                }
            }
            // Drops broadcasts that arrive while the fragment has no activity or the activity is
            // closing, in line with the note above about getActivity.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            // Broadcasts with a null or empty action never reach handleBroadcast.
            if (!TextUtils.isEmpty(intent.getAction())) {
                handleBroadcast(intent.getAction(), intent);
            }
        }
    };

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{View.class, Bundle.class};
            if (ThunderUtil.canDrop(new Object[]{view, savedInstanceState}, argTypes, this, thunder, false, 1503)) {
                ThunderUtil.dropVoid(new Object[]{view, savedInstanceState}, argTypes, this, thunder, false, 1503);
                return;
            }
        }
        super.onViewCreated(view, savedInstanceState);
        setupActions(actions);
        // Registration happens after setupActions, so the receiver listens for whatever actions
        // the subclass added.
        BroadcastUtil.registerReceiver(getContext(), receiver, actions.toArray(new String[]{}));
    }

    @Override
    public void onDestroyView() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1504)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1504);
            return;
        }
        super.onDestroyView();
        // Paired with the registration in onViewCreated, so the receiver does not outlive the
        // view.
        BroadcastUtil.unregisterReceiver(getContext(), receiver);
    }

    protected abstract void setupActions(List<String> actions);

    protected abstract void handleBroadcast(String action, Intent intent);
}
