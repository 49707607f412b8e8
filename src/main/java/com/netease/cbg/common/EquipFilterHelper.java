/*
 * Builds and drives a scrollable filter panel: the constructor inflates the panel into the parent
 * view, and loadConditions asks the product's filter config for the FilterCondition list matching
 * searchType and adds each condition's view. That same list backs checkArgs, resetArgs, setArgs
 * and getArgs, which fan each call out to the conditions, and setDependOnValues passes a change in
 * one condition on to all of them. When a condition expands, the panel scrolls down after a delay
 * if the condition sits too near the bottom. searchType and the drawer helper are read inside
 * loadConditions, so set them before calling it.
 */
package com.netease.cbg.common;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.netease.cbg.R;
import com.netease.cbg.condition.BaseCondition;
import com.netease.cbg.condition.FilterCondition;
import com.netease.cbg.condition.IConditionContainer;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbgbase.adapter.AbsViewHolder;
import com.netease.cbgbase.utils.DimenUtil;
import com.netease.cbgbase.utils.JsonUtil;

import java.util.List;

import org.json.JSONObject;

public class EquipFilterHelper extends AbsViewHolder implements IConditionContainer {
    public static Thunder thunder;
    private LinearLayout conditionsLayout;
    private Activity activity;
    private ProductFactory productFactory;
    private ScrollView scrollView;
    private List<FilterCondition> conditions;
    private String searchType;
    private CbgConditionDrawerHelper drawerHelper;

    public EquipFilterHelper(Activity activity, ProductFactory productFactory, ViewGroup parent) {
        super(parent);
        // Inflating with parent as root attaches the panel's views to parent.
        LayoutInflater.from(activity).inflate(R.layout.layout_filter_view, parent);
        this.activity = activity;
        this.productFactory = productFactory;
        conditionsLayout = (LinearLayout) findViewById(R.id.layout_conditions);
        scrollView = (ScrollView) findViewById(R.id.scroll_view);
    }

    public void setSearchType(String searchType) {
        this.searchType = searchType;
    }

    public void loadConditions() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1000)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1000);
            return;
        }
        // Old views are cleared first so a second call rebuilds the panel instead of appending a
        // duplicate set.
        conditionsLayout.removeAllViews();
        conditions = productFactory.getFilterConfig().loadFilterConditions(activity, searchType);
        // A null list leaves the panel empty and conditions null, while the list-based methods
        // below need a non-null list.
        if (conditions == null) {
            return;
        }
        for (FilterCondition condition : conditions) {
            // The view is created before it is wired and added under conditionsLayout, and each
            // one is followed by a divider line unless the condition hides it.
            condition.dispatchCreateView(conditionsLayout);
            // drawerHelper is copied now, so a helper set later does not reach conditions already
            // loaded.
            condition.setConditionDrawerHelper(drawerHelper);
            condition.setParentScrollView(scrollView);
            condition.setConditionContainer(this);
            conditionsLayout.addView(condition.getView());
            if (!condition.hideBottomLine()) {
                LayoutInflater.from(activity).inflate(R.layout.divider_line_list, conditionsLayout);
            }
            condition.setOnExpandListener(new FilterCondition.OnExpandListener() {
                public static Thunder thunder;

                @Override
                public void onExpand(FilterCondition condition) {
                    if (thunder != null) {
                        Class[] args = {FilterCondition.class};
                        if (ThunderUtil.canDrop(new Object[]{condition}, args, this, thunder, false, 998)) {
                            ThunderUtil.dropVoid(new Object[]{condition}, args, this, thunder, false, 998);
                            return;
                        }
                    }
                    scrollToCondition(condition);
                }
            });
        }
    }

    private void scrollToCondition(final FilterCondition condition) {
        if (thunder != null) {
            Class[] args = {FilterCondition.class};
            if (ThunderUtil.canDrop(new Object[]{condition}, args, this, thunder, false, 1001)) {
                ThunderUtil.dropVoid(new Object[]{condition}, args, this, thunder, false, 1001);
                return;
            }
        }
        // Measure after a short delay, then scroll so the expanded condition has room below it
        condition.getView().postDelayed(new Runnable() {
            public static Thunder thunder;

            @Override
            public void run() {
                if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 999)) {
                    ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 999);
                } else {
                    int parentheight = scrollView.getHeight();
                    int controllerheight = DimenUtil.dip2px(mContext, 80.0F);
                    int dividerHeight = DimenUtil.dip2px(mContext, 44.0F);
                    int[] location1 = new int[2];
                    condition.getView().getLocationInWindow(location1);
                    int[] location2 = new int[2];
                    scrollView.getLocationInWindow(location2);
                    // visible is the room from the condition's top edge to the scroll view's
                    // bottom, both taken in window coordinates. For example, at density 2 the
                    // threshold is 160 + 88 = 248px; with a 1000px-high scroll view and the
                    // condition starting 900px below its top, visible is 100 and the view scrolls
                    // down by 148px. More than 124dp of room causes no scroll.
                    int visible = parentheight - (location1[1] - location2[1]);
                    if (visible <= controllerheight + dividerHeight) {
                        //向下移动
                        int need = controllerheight + dividerHeight - visible;
                        scrollView.smoothScrollBy(0, need);
                    }
                }
            }
        }, 200);
    }


    public boolean checkArgs() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1002)) {
            return (Boolean) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1002);
        }
        // Stops at the first condition that fails and returns false; an empty list returns true.
        for (FilterCondition baseCondition : conditions) {
            if (!baseCondition.checkArgs()) {
                return false;
            }
        }
        return true;
    }

    public void resetArgs() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1003)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1003);
            return;
        }
        for (FilterCondition baseCondition : conditions) {
            baseCondition.resetArgs();
        }
    }

    public void setArgs(JSONObject data) {
        if (thunder != null) {
            Class[] args = {JSONObject.class};
            if (ThunderUtil.canDrop(new Object[]{data}, args, this, thunder, false, 1004)) {
                ThunderUtil.dropVoid(new Object[]{data}, args, this, thunder, false, 1004);
                return;
            }
        }
        // The same data object is passed to every condition in list order.
        for (FilterCondition baseCondition : conditions) {
            baseCondition.setArgs(data);
        }
    }

    public JSONObject getArgs() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1005)) {
            return (JSONObject) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1005);
        }
        // Conditions that return null add nothing, and an empty list gives an empty object; the
        // other children are merged into one object in list order.
        JSONObject data = new JSONObject();
        for (FilterCondition baseCondition : conditions) {
            JSONObject child = baseCondition.getArgs();
            if (child != null) {
                JsonUtil.merge(data, child);
            }
        }
        return data;
    }

    /**
     * Must be set before loadConditions, which hands it to each condition.
     */
    public void setCbgConditionDrawerHelper(CbgConditionDrawerHelper conditionDrawerHelper) {
        drawerHelper = conditionDrawerHelper;
    }

    @Override
    public void setDependOnValues(BaseCondition condition, JSONObject value) {
        if (thunder != null) {
            Class[] args = {BaseCondition.class, JSONObject.class};
            if (ThunderUtil.canDrop(new Object[]{condition, value}, args, this, thunder, false, 1006)) {
                ThunderUtil.dropVoid(new Object[]{condition, value}, args, this, thunder, false, 1006);
                return;
            }
        }
        // The change goes to every condition, including the one that raised it, which is passed as
        // the first argument.
        for (FilterCondition baseCondition : conditions) {
            baseCondition.dispatchDependOnValueChanged(condition, value);
        }
    }
}
