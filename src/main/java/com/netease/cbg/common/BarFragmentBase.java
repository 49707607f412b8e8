package com.netease.cbg.common;

import android.app.Activity;

/**
 * Base for the older tab fragments whose host activity implements OnNewMainFragmentListener. The
 * listener is set in onAttach and cleared in onDetach.
 */
public class BarFragmentBase extends CbgBaseFragment {
    protected OnNewMainFragmentListener mListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            this.mListener = (OnNewMainFragmentListener) activity;
        } catch (ClassCastException e) {
            // Rethrown with the activity's description so the wrong host can be identified from
            // the message.
            throw new ClassCastException(activity.toString() + " must implement OnNewMainFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.mListener = null;
    }
}
