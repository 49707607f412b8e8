/*
 * A fragment whose three lifecycle overrides each run only the thunder hook check and otherwise
 * call straight through to CbgBaseFragment, so it behaves exactly like its parent unless
 * ThunderUtil.canDrop accepts the call.
 */
package com.netease.cbg.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;

public class OrderStatusFragment extends CbgBaseFragment {

    /**
     * Static hook shared by all instances; while null, every override simply delegates to super.
     */
    public static Thunder thunder;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Class[] types = {Bundle.class};
        if (thunder != null && ThunderUtil.canDrop(new Object[]{savedInstanceState}, types, this, thunder, false, 1651)) {
            ThunderUtil.dropVoid(new Object[]{savedInstanceState}, types, this, thunder, false, 1651);
            return;
        }
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Class[] types = {LayoutInflater.class, ViewGroup.class, Bundle.class};
        if (thunder != null && ThunderUtil.canDrop(new Object[]{inflater, container, savedInstanceState}, types, this, thunder, false, 1652)) {
            return (View) ThunderUtil.drop(new Object[]{inflater, container, savedInstanceState}, types, this, thunder, false, 1652);
        }
        // Returns whatever view the parent builds, possibly null as the annotation allows.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Class[] types = {View.class, Bundle.class};
        if (thunder != null && ThunderUtil.canDrop(new Object[]{view, savedInstanceState}, types, this, thunder, false, 1653)) {
            ThunderUtil.dropVoid(new Object[]{view, savedInstanceState}, types, this, thunder, false, 1653);
            return;
        }
        super.onViewCreated(view, savedInstanceState);
    }
}
