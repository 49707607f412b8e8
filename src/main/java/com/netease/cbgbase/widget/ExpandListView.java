package com.netease.cbgbase.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.netease.cbg.widget.ListViewInScrollView;

/**
 * A ListView that shows all its rows inside a ScrollView; the measuring is ListViewInScrollView's.
 */
public class ExpandListView extends ListViewInScrollView {

    public ExpandListView(Context context) {
        super(context);
    }

    public ExpandListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
