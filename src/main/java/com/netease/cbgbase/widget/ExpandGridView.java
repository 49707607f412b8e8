package com.netease.cbgbase.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.netease.cbg.widget.GridViewInScrollView;

/**
 * A GridView that shows all its rows inside a ScrollView; the measuring is GridViewInScrollView's.
 */
public class ExpandGridView extends GridViewInScrollView {

    public ExpandGridView(Context context) {
        super(context);
    }

    public ExpandGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
