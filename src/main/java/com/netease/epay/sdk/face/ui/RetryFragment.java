/*
 * Two-button retry dialog whose labels and actions come from the RetryCallback passed to
 * newInstance. The callback is kept in a static field rather than in fragment arguments. Each
 * instance keeps the callback it displayed in shownCallback, so onDestroy clears the static field
 * only while it still belongs to that instance. The left button runs onCancel and the right runs
 * onRetry, each after the dialog is dismissed.
 */
package com.netease.epay.sdk.face.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.face.R;

public class RetryFragment extends SdkFragment implements View.OnClickListener {

    /**
     * Held statically and shared by every instance. newInstance replaces it, and onClick or the
     * final destroy of the fragment showing it clears it, so each fragment serves one click.
     */
    private static RetryCallback callback;

    /**
     * Lets onDestroy tell whether a later newInstance has replaced the static callback, so it does
     * not clear a callback belonging to another fragment.
     */
    private RetryCallback shownCallback;

    public static RetryFragment newInstance(RetryCallback cb) {
        RetryFragment fragment = new RetryFragment();
        callback = cb;
        return fragment;
    }

    public interface RetryCallback {

        void onRetry();

        void onCancel();

        String getLeftText();

        String getRightText();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.epaysdk_frag_retry, null);
        Button left = inflate.findViewById(R.id.btn_twobtnmsg_dialog_left);
        Button right = inflate.findViewById(R.id.btn_twobtnmsg_dialog_right);
        left.setOnClickListener(this);
        right.setOnClickListener(this);

        // With no pending callback, for example when recreated after it was cleared, the dialog
        // dismisses itself but still returns the inflated view.
        if (callback == null) {
            dismissAllowingStateLoss();
            return inflate;
        }
        shownCallback = callback;
        left.setText(callback.getLeftText());
        right.setText(callback.getRightText());
        return inflate;
    }

    @Override
    public void onClick(View v) {
        dismissAllowingStateLoss();
        // Only the left button id maps to cancel; any other clicked view counts as retry.
        if(v.getId() == R.id.btn_twobtnmsg_dialog_left)
            callback.onCancel();
        else
            callback.onRetry();
        callback = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Across a configuration change the callback is kept so the recreated fragment can show it
        // again; otherwise it is cleared only if it is still the one this fragment displayed.
        if ((getActivity() == null || !getActivity().isChangingConfigurations())
                && callback == shownCallback)
            callback = null;
        shownCallback = null;
    }

}
