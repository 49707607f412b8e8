package com.netease.cbg.common;

import android.app.Activity;
import android.support.v4.app.Fragment;

/**
 * Base of the oldest tab fragments: keeps the host activity in {@code activity} while attached and
 * shows titles in the host's title.
 */
public class BaseFragment extends Fragment {
    protected Activity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.activity = null;
    }

    protected void setTitleText(String title) {
        if (activity != null) {
            activity.setTitle(title);
        }
    }
}
