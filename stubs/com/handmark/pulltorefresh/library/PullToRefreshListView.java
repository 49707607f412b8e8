/* Stand-in for the pull-to-refresh library com.handmark.pulltorefresh.library (served only as
 * sources here): the pull-to-refresh layout around a ListView. */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {
    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        return new ListView(context);
    }

    /**
     * The view the list shows in its place while it has no rows.
     */
    public void setEmptyView(View emptyView) {
        getRefreshableView().setEmptyView(emptyView);
    }
}
