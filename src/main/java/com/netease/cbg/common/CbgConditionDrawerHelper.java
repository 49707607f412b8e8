/*
 * Builds the filter drawer's views for ConditionDrawerHelper and wires its controls to the base
 * class's actions. initViews inflates layout_new_drawer_view and stores the root and two
 * containers in the inherited mView, mLayoutContent and mLayoutFilterControl fields. It connects
 * the toolbar back arrow to closeDrawer, the confirm button to onConfirm and the clear button to
 * onReset. setTitle writes to filterToolbar, which only initViews assigns, so initViews has to run
 * before setTitle.
 */
package com.netease.cbg.common;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.netease.cbg.R;
import com.netease.cbg.condition.ConditionDrawerHelper;
import com.netease.cbg.condition.ConditionFactory;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;

public class CbgConditionDrawerHelper extends ConditionDrawerHelper {
    /**
     * Null until initViews runs; setTitle dereferences it without a check.
     */
    private Toolbar filterToolbar;
    /**
     * When set and ThunderUtil.canDrop agrees, each method here hands the call to
     * ThunderUtil.dropVoid and skips its body; instance methods pass this as the receiver and
     * false.
     */
    public static Thunder thunder;
    /**
     * Only forwards to the base constructor; all view setup happens in initViews.
     */
    public CbgConditionDrawerHelper(ConditionFactory factory, Context context) {
        super(factory, context);
    }

    public void initViews() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 931)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 931);
            return;
        }

        // Inflated with a null parent, so the root's XML layout parameters are dropped and the
        // container that later receives mView supplies its own.
        mView = LayoutInflater.from(mContext).inflate(R.layout.layout_new_drawer_view, null);
        mLayoutContent = (LinearLayout) mView.findViewById(R.id.con_layout_content);
        mLayoutFilterControl = (LinearLayout) mView.findViewById(R.id.layout_filter_control);
        filterToolbar = (Toolbar) mView.findViewById(R.id.filter_toolbar);
        filterToolbar.setNavigationIcon(R.drawable.ic_back_black);
        filterToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            // This field shadows the class's static thunder, so each listener checks only its own
            // field.
            public Thunder thunder;
            public void onClick(View v) {
                if (thunder != null) {
                    Class[] argTypes = new Class[]{View.class};
                    if (ThunderUtil.canDrop(new Object[]{v}, argTypes, this, thunder, false, 928)) {
                        ThunderUtil.dropVoid(new Object[]{v}, argTypes, this, thunder, false, 928);
                        return;
                    }
                }
                // The back arrow closes the drawer without confirming or resetting the filters.
                closeDrawer();
            }
        });
        mView.findViewById(R.id.con_btn_confirm)
             .setOnClickListener(new View.OnClickListener() {
                 public Thunder thunder;
                 public void onClick(View v) {
                     if (thunder != null) {
                         Class[] argTypes = new Class[]{View.class};
                         if (ThunderUtil.canDrop(new Object[]{v}, argTypes, this, thunder, false, 929)) {
                             ThunderUtil.dropVoid(new Object[]{v}, argTypes, this, thunder, false, 929);
                             return;
                         }
                     }
                     onConfirm();
                 }
             });

        mView.findViewById(R.id.con_btn_clear)
             .setOnClickListener(new View.OnClickListener() {
                 public Thunder thunder;
                 public void onClick(View v) {
                     if (thunder != null) {
                         Class[] argTypes = new Class[]{View.class};
                         if (ThunderUtil.canDrop(new Object[]{v}, argTypes, this, thunder, false, 930)) {
                             ThunderUtil.dropVoid(new Object[]{v}, argTypes, this, thunder, false, 930);
                             return;
                         }
                     }
                     onReset();
                 }
             });
    }


    /**
     * Throws NullPointerException if called before initViews, since filterToolbar is still null
     * then.
     */
    public void setTitle(String title){
        if (thunder != null) {
            Class[] paramTypes = new Class[]{String.class};
            if (ThunderUtil.canDrop(new Object[]{title}, paramTypes, this, thunder, false, 932)) {
                ThunderUtil.dropVoid(new Object[]{title}, paramTypes, this, thunder, false, 932);
                return;
            }
        }
        filterToolbar.setTitle(title);
    }
}
