/*
 * A ListView whose measured height covers all its rows, for use inside a scrolling parent that
 * would otherwise give it only about one row of height.
 */
package com.netease.cbg.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ListViewInScrollView extends ListView {

    public ListViewInScrollView(Context context) {
        super(context);
    }

    public ListViewInScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListViewInScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * heightMeasureSpec表示的是MeasureSpec，MeasureSpec是一个测量规则，由两位的SpecMode和30位的SpecSize组成，SpecMode表示测量模式，SpecSize反映的数值的大小
     Integer.MAX_VALUE>>2 表示MeasureSpec以AT_MOST模式提供最大的值
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is 536870911, the largest size the 30-bit field holds; under
        // AT_MOST, ListView adds up its children's heights to this cap, so the list takes its full
        // content height.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
