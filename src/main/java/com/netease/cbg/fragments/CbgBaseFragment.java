/*
 * Base fragment for the app's screens. It caches the current ProductFactory in onCreate and wraps
 * toolbar setup, the back-arrow icon, login and logout. Login and logout are forwarded to the host
 * activity only when it is a NewActivityBase; otherwise they do nothing. Each method first hands
 * the call to ThunderUtil when a Thunder is set and canDrop accepts it.
 */
package com.netease.cbg.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.netease.cbg.R;
import com.netease.cbg.activities.NewActivityBase;
import com.netease.cbg.common.CbgURSdkHelper;
import com.netease.cbg.common.LoginInformation;
import com.netease.cbg.common.ProductFactory;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbgbase.common.BaseFragment;

public class CbgBaseFragment extends BaseFragment {
    public static Thunder thunder;
    /**
     * Set in onCreate from the current product; subclasses may replace it, as
     * EquipDescScrollFragment does with the product named in its arguments.
     */
    protected ProductFactory mProductFactory;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{Bundle.class};
            if (ThunderUtil.canDrop(new Object[]{savedInstanceState}, argTypes, this, thunder, false, 1505)) {
                ThunderUtil.dropVoid(new Object[]{savedInstanceState}, argTypes, this, thunder, false, 1505);
                return;
            }
        }
        super.onCreate(savedInstanceState);
        mProductFactory = ProductFactory.getCurrent();
    }

    @Override
    protected void setupToolbar() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1506)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1506);
            return;
        }
        super.setupToolbar();
    }

    protected void setNavigationIcon() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1507)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1507);
        } else if (mToolbar != null) {
            mToolbar.setNavigationIcon(R.drawable.ic_back_black);
        }
    }

    @Override
    protected void setDisplayHomeAsUpEnabled(boolean enable) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{Boolean.TYPE};
            if (ThunderUtil.canDrop(new Object[]{new Boolean(enable)}, argTypes, this, thunder, false, 1508)) {
                ThunderUtil.dropVoid(new Object[]{new Boolean(enable)}, argTypes, this, thunder, false, 1508);
                return;
            }
        }
        super.setDisplayHomeAsUpEnabled(enable);
        // Only enabling swaps in the black back icon; disabling leaves the icon to the base class.
        if (enable) {
            mToolbar.setNavigationIcon(R.drawable.ic_back_black);
        }
    }

    /**
     * Returns true when the user was not logged in and login was started, and false when the user
     * is already logged in, so callers can stop their action on true.
     */
    protected boolean checkAndLogin() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1509)) {
            return ((Boolean) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1509)).booleanValue();
        } else if (LoginInformation.checkIsLogin()) {
            return false;
        } else {
            // True is returned even when login() does nothing because the host is not a
            // NewActivityBase.
            login();
            return true;
        }
    }

    protected void login() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1510)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1510);
        } else if (getActivity() != null && (getActivity() instanceof NewActivityBase)) {
            ((NewActivityBase) getActivity()).login(null, mProductFactory.getIdentifier());
        }
    }

    protected void logout() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1511)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1511);
            return;
        }
        // Delegates to the overload below with a null listener.
        CbgURSdkHelper.OnUrsLogoutListener listener = null;
        logout(listener);
    }

    protected void logout(CbgURSdkHelper.OnUrsLogoutListener listener) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{CbgURSdkHelper.OnUrsLogoutListener.class};
            if (ThunderUtil.canDrop(new Object[]{listener}, argTypes, this, thunder, false, 1512)) {
                ThunderUtil.dropVoid(new Object[]{listener}, argTypes, this, thunder, false, 1512);
                return;
            }
        }
        // Hosts other than NewActivityBase get no logout call, so the listener is not passed on.
        if (getActivity() != null && (getActivity() instanceof NewActivityBase)) {
            ((NewActivityBase) getActivity()).logout(listener);
        }
    }
}
