/*
 * A Toolbar that paints its background in the color configured for a product and shows the back
 * arrow whenever a navigation listener is set.
 */
package com.netease.cbg.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;

import com.netease.cbg.R;
import com.netease.cbg.common.ProductFactory;
import com.netease.cbg.config.AutoConfig;

public class ThemeToolbar extends Toolbar{
    public ThemeToolbar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ThemeToolbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ThemeToolbar(Context context) {
        super(context);
    }

    public void setThemeColor() {
        // Does nothing when no product is current.
        if (ProductFactory.getCurrent() != null){
            setThemeColor(ProductFactory.getCurrent().getIdentifier());
        }
    }

    public void setThemeColor(String productName) {
        if (productName != null){
            // The configured color is kept without a leading hash, so it is prefixed here; for
            // example "1E88E5" becomes "#1E88E5" for Color.parseColor.
            setBackgroundColor(Color.parseColor("#" + AutoConfig.get().mGameMap.get(productName).color));
        }
    }

    @Override
    public void setNavigationOnClickListener(View.OnClickListener listener) {
        super.setNavigationOnClickListener(listener);
        // The icon is set after the listener, so any toolbar given a navigation listener also
        // shows the back arrow.
        setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
    }
}
