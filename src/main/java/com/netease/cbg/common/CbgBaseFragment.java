/*
 * Tints the fragment's toolbar with the current product's colour. onCreate stores the current
 * ProductFactory. setupToolbar then looks up that product's identifier in AutoConfig's game map
 * and parses its colour as a hex string. A null product or identifier leaves the toolbar as it is.
 */
package com.netease.cbg.common;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.netease.cbg.config.AutoConfig;
import com.netease.cbgbase.common.BaseFragment;

public class CbgBaseFragment extends BaseFragment{
    protected ProductFactory mProductFactory;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mProductFactory = ProductFactory.getCurrent();
    }

    @Override
    protected void setupToolbar() {
        super.setupToolbar();
        setThemeColor();
    }

    protected void setThemeColor() {
        if (mProductFactory != null) {
            String identifier = mProductFactory.getIdentifier();
            setThemeColor(identifier);
        }
    }

    protected void setThemeColor(String identifier) {
        if (identifier != null) {
            try {
                int color = Color.parseColor("#" + AutoConfig.get().mGameMap.get(identifier).color);
                if (mToolbar != null) {
                    mToolbar.setBackgroundColor(color);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
