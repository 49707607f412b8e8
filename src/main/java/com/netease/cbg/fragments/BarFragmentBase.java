/*
 * Base fragment that requires its host activity to implement OnNewMainFragmentListener, and holds
 * that activity in mListener from onAttach until onDetach for subclasses to use.
 */
package com.netease.cbg.fragments;

import android.app.Activity;

import com.netease.cbg.activities.OnNewMainFragmentListener;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;

public class BarFragmentBase extends CbgBaseFragment {
    public static Thunder thunder;
    protected OnNewMainFragmentListener mListener;

    @Override
    public void onAttach(Activity activity) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{Activity.class};
            if (ThunderUtil.canDrop(new Object[]{activity}, argTypes, this, thunder, false, 1500)) {
                ThunderUtil.dropVoid(new Object[]{activity}, argTypes, this, thunder, false, 1500);
                return;
            }
        }
        super.onAttach(activity);
        // Rethrows the cast failure with a message naming the activity, so a wrong host fails as
        // soon as it attaches.
        try {
            this.mListener = (OnNewMainFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1501)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1501);
            return;
        }
        super.onDetach();
        // Cleared so the fragment keeps no reference to the activity after detaching.
        this.mListener = null;
    }
}
