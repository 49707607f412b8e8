/*
 * Builds a tree of selectable conditions from a JSON config and shows it as a titled, optionally
 * foldable flow of buttons. Entries in "childs" of type "condition_selection" become nested
 * groups; other entries are built by the factory and wrapped, so each one shows as a button with
 * its label and reports the inner condition to the select listener. onCreateView creates the
 * holder once, lets each child build its view, then sizes each view to a full, half or third row
 * by label length. Callers push the labels already chosen through setSelectLabels. That call
 * recurses into nested groups, disables matching buttons, refreshes the tip and applies the fold
 * state once.
 */
package com.netease.cbg.condition;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.netease.cbg.condition.viewholder.BaseConditionViewHolder;
import com.netease.cbgbase.utils.CollectionUtil;
import com.netease.cbgbase.utils.ResourceUtil;
import com.netease.cbgbase.utils.ScreenUtil;
import com.netease.cbgbase.widget.FlowLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 组合的条件列表，多个条件列表以Label来分组，已选中的Label将不能再被选择
 */
public class ConditionSelectionGroup extends BaseCondition {
    /**
     * Created on the first onCreateView and reused afterwards, so the child views are built and
     * added to the flow layout only once.
     */
    ConditionSelectViewHolder conditionSelectViewHolder;
    /**
     * A weight of 6 means the view takes a whole row; calculateAndAddView also gives this weight
     * to every nested group.
     */
    private static final int MAX_WEIGHT = 6;
    private String mLabel;
    private JSONObject mData;
    //是否单选
    private boolean isSingleSelect;
    /**
     * Tip shown when a single-select group has one of its labels selected; the next field holds
     * the tip for the opposite case.
     */
    private String mTipSelect;
    private String mTipNoSelect;
    private boolean foldable;
    /**
     * Set on the first setSelectLabels call, so the fold state is derived from the selection only
     * once and later toggles by the user are kept.
     */
    private boolean hasInitFloableLayout = false;
    /**
     * The list last passed to setSelectLabels; each nested group keeps its own copy of the same
     * labels.
     */
    private List<String> mSelectLabels = new ArrayList<>();

    /**
     * A single-select group counts as one choice; otherwise its children are summed, recursing
     * into nested groups. For example, a multi-select group with two wrapped conditions and a
     * nested single-select group of five gives 2 + 1 = 3.
     */
    public int getChoiceCount() {
        int result = 0;
        if (isSingleSelect) {
            result = 1;
        } else {
            for (BaseCondition condition : mChildConditions) {
                if (condition instanceof ConditionSelectionGroup) {
                    result += ((ConditionSelectionGroup) condition).getChoiceCount();
                } else {
                    result += 1;
                }
            }
        }
        return result;
    }

    /**
     * Field initializers run after the super constructor, which gets the layout id, so these
     * lookups happen only after that call returns.
     */
    public class ConditionSelectViewHolder extends BaseConditionViewHolder {
        private TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        private ImageView ivClose = (ImageView) findViewById(R.id.iv_close);
        private TextView tvTip = (TextView) findViewById(R.id.tv_tip);
        private LinearLayout mLayoutTitle = (LinearLayout) findViewById(R.id.layout_title);
        private FlowLayout lvConditionsSelections = (FlowLayout) findViewById(R.id.fl_condition_selections);
        private View mBottomView = findViewById(R.id.view_bottom);

        public ConditionSelectViewHolder(Context context, ViewGroup parent) {
            super(context, parent, R.layout.con_layout_condition_select);
            // The arrow toggles the option area. On expanding, the positions are read 250 ms later
            // rather than at once, because a view that was just made visible has not been laid out
            // yet.
            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (lvConditionsSelections.getVisibility() == View.VISIBLE) {
                        lvConditionsSelections.setVisibility(View.GONE);
                        ivClose.setImageResource(R.drawable.con_ic_arrow_bottom);
                    } else {
                        lvConditionsSelections.setVisibility(View.VISIBLE);
                        ivClose.setImageResource(R.drawable.con_ic_arrow_top);
                        lvConditionsSelections.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mScrollView != null) {
                                    int[] root = new int[2];
                                    mScrollView.getLocationOnScreen(root);
                                    int[] pos = new int[2];
                                    lvConditionsSelections.getLocationOnScreen(pos);
                                    // h is how far the bottom of the options lies below the bottom
                                    // of the scroll view. With the scroll view at top 100 and
                                    // height 800 (bottom 900), and the options at top 850 and
                                    // height 200 (bottom 1050), h is 150 and the view scrolls by
                                    // 170, leaving a 20 px margin.
                                    int h = pos[1] + lvConditionsSelections.getHeight() - root[1] - mScrollView.getHeight();
                                    if (h > 0) {
                                        mScrollView.smoothScrollBy(0, h + 20);
                                    }
                                }
                            }
                        }, 250);
                    }
                }
            });
        }

        @Override
        public View getView() {
            return mView;
        }

        /**
         * getLabel reads "label" with optString, so a missing label hides both the title row and
         * the bottom view instead of showing empty text.
         */
        public void setTitle(String title) {
            if (TextUtils.isEmpty(title)) {
                mLayoutTitle.setVisibility(View.GONE);
                mBottomView.setVisibility(View.GONE);
            } else {
                mLayoutTitle.setVisibility(View.VISIBLE);
                mBottomView.setVisibility(View.VISIBLE);
                tvTitle.setText(title);
            }
        }

        public void setTip(String tip) {
            tvTip.setText(tip);
        }

        public void setTipColor(int color) {
            tvTip.setTextColor(color);
        }

        public void addCondition(View view) {
            lvConditionsSelections.addView(view);
        }

        public void clearAllCondition() {
            lvConditionsSelections.removeAllViews();
        }

        public ViewGroup getContentLayout() {
            return lvConditionsSelections;
        }


        /**
         * isFold true hides the options and shows the down arrow. The arrow is made visible here
         * whatever the fold state.
         */
        public void updateCondition(boolean isFold) {
            ivClose.setImageResource(isFold ? R.drawable.con_ic_arrow_bottom : R.drawable.con_ic_arrow_top);
            ivClose.setVisibility(View.VISIBLE);
            lvConditionsSelections.setVisibility(isFold ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Kept in config order. Nested groups are stored as they are; every other child is a
     * ConditionWrapper.
     */
    private List<BaseCondition> mChildConditions;//子条件列表，可以包含ConditionFactory支持的所有条件
    /**
     * Wrappers are inner instances and read this field of their enclosing group when clicked.
     */
    private OnConditionSelectListener mOnConditionSelectListener;
    /**
     * Stays null unless setScrollView is called, and while it is null, expanding does not scroll.
     */
    private ScrollView mScrollView;

    /**
     * optString and optBoolean default to an empty string and false when a key is missing.
     * getJSONArray and getJSONObject throw JSONException when "childs" is not an array or an entry
     * is not an object. Entries for which the factory returns null are skipped.
     */
    public ConditionSelectionGroup(ConditionFactory factory, Context context, JSONObject data) throws JSONException {
        super(factory, context, data);
        mData = data;

        mLabel = mData.optString("label");
        isSingleSelect = data.optBoolean("single_select");
        mTipSelect = data.optString("tip_select");
        mTipNoSelect = data.optString("tip_no_select");
        foldable = data.optBoolean("foldable");

        mChildConditions = new ArrayList<>();
        if (mData.has("childs")) {
            JSONArray array = mData.getJSONArray("childs");
            for (int i = 0; i < array.length(); i++) {
                JSONObject configObject = array.getJSONObject(i);
                BaseCondition condition;
                if ("condition_selection".equals(configObject.optString("type"))) {
                    condition = new ConditionSelectionGroup(mConditionFactory, context, configObject);
                } else {
                    condition = mConditionFactory.createCondition(mContext, configObject);
                    if (condition != null) {
                        condition = new ConditionWrapper(mConditionFactory, context, condition);
                    }
                }
                if (condition != null) {
                    mChildConditions.add(condition);
                }
            }
        }
    }

    /**
     * Adapts a factory-built condition into a label button. Its config and values all come from
     * the inner condition, so the super constructor is given an empty JSONObject.
     */
    class ConditionWrapper extends BaseCondition {
        private BaseCondition mBaseCondition;


        public ConditionWrapper(ConditionFactory factory, Context context, BaseCondition baseCondition) {
            super(factory, context, new JSONObject());
            mBaseCondition = baseCondition;
        }

        @Override
        public JSONObject getJsonConfig() {
            return mBaseCondition.getJsonConfig();
        }

        @Override
        protected void onFoldStateChanged(String foldState) {
            mBaseCondition.onFoldStateChanged(foldState);
        }

        @Override
        public void setViewType(int viewType) {
            super.setViewType(viewType);
            mBaseCondition.setViewType(viewType);
        }

        @Override
        public String getLabel() {
            return mBaseCondition.getLabel();
        }

        public BaseCondition getInnerCondition() {
            return mBaseCondition;
        }

        /**
         * The inner condition still creates its view against the same parent, but the wrapper's
         * own view is a button with the inner label. A click hands the inner condition, not the
         * wrapper, to the listener.
         */
        @Override
        public View onCreateView(ViewGroup parent) {
            mBaseCondition.dispatchCreateView(parent);
            TextView button = new TextView(mContext);
            button.setGravity(Gravity.CENTER);
            button.setBackgroundResource(R.drawable.con_btn_bg_options);
            button.setMinHeight(ResourceUtil.getDimensionPixelSize(R.dimen.con_condition_check_button_height));
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelSize(R.dimen.con_size_M));
            button.setText(getLabel());
            button.setTextColor(mContext.getResources().getColorStateList(R.color.con_button_subscribe_option));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnConditionSelectListener != null) {
                        mOnConditionSelectListener.onConditionSelect(mBaseCondition);
                    }
                }
            });
            return button;
        }

        @Override
        public JSONObject getArgs() {
            return mBaseCondition.getArgs();
        }

        @Override
        public void resetArgs() {
            mBaseCondition.resetArgs();
        }

        @Override
        public void setArgs(JSONObject jsonData) {
            mBaseCondition.setArgs(jsonData);
        }

        @Override
        public List<String> getValueDescList() {
            return mBaseCondition.getValueDescList();
        }

        @Override
        public List<String> getArgKeys() {
            // The inner keys are copied into a new list, so a caller that edits the result does
            // not change the inner condition's list.
            List<String> l = new ArrayList<>();
            l.addAll(mBaseCondition.getArgKeys());
            return l;
        }

        @Override
        public String getValueDesc() {
            return mBaseCondition.getValueDesc();
        }
    }

    /**
     * Reads the JSON each time, and gives the same value as mLabel.
     */
    @Override
    public String getLabel() {
        return mData.optString("label");
    }


    @Override
    public View onCreateView(ViewGroup parent) {
        if (conditionSelectViewHolder == null) {
            conditionSelectViewHolder = new ConditionSelectViewHolder(mContext, parent);
            conditionSelectViewHolder.setTitle(getLabel());
            conditionSelectViewHolder.clearAllCondition();
            for (BaseCondition condition : mChildConditions) {
                // Each child creates its view first, because calculateAndAddView then reads
                // getView() from every child.
                condition.dispatchCreateView(conditionSelectViewHolder.getContentLayout());
            }
            calculateAndAddView(mChildConditions, conditionSelectViewHolder, parent);
        }
        return conditionSelectViewHolder.getView();
    }

    /**
     * 根据子条件label的长度来计算宽度,一个LayoutWeight上限为6，根据weight设置比例
     *
     * @param conditions       子条件
     * @param viewHolder       viewHolder
     * @param conditionsParent 父容器
     */
    private void calculateAndAddView(List<BaseCondition> conditions, ConditionSelectViewHolder viewHolder, ViewGroup conditionsParent) {
        List<View> childViews = new ArrayList<>();
        List<Integer> childViewWeights = new ArrayList<>();
        // Label lengths are compared with these two integer resources. Say the thresholds were 8
        // and 4: a 10-character label would get weight 6, a 5-character label weight 3, and a
        // 4-character label weight 2.
        int halfLength = mContext.getResources().getInteger(R.integer.con_condition_select_text_size_half);
        int weightLength = mContext.getResources().getInteger(R.integer.con_condition_select_text_size_third);
        for (BaseCondition childCondition : conditions) {
            childViews.add(childCondition.getView());
            if (childCondition instanceof ConditionSelectionGroup) {
                childViewWeights.add(6);
            } else {
                String query = childCondition.getLabel();
                if (TextUtils.isEmpty(query)) {
                    // Weight 0 matches none of the branches below, so a child with an empty label
                    // is never added to the flow layout.
                    childViewWeights.add(0);
                } else if (query.length() > halfLength) {
                    childViewWeights.add(6);
                } else if (query.length() > weightLength) {
                    childViewWeights.add(3);
                } else {
                    childViewWeights.add(2);
                }
            }
        }
        // The usable width is the screen width less the L padding on both sides. Take a 1080 px
        // screen, 30 px padding and a 40 px gap: the width is 1020, a half cell is floor(980 / 2)
        // - 2 = 488, and a third is floor(940 / 3) - 2 = 311.
        float collectionWidth = ScreenUtil.getWidth(mContext) - mContext.getResources().getDimensionPixelOffset(R.dimen.con_padding_L)* 2;
        int horizontalSpace = mContext.getResources().getDimensionPixelSize(R.dimen.con_padding_XXL);
        for (int i = 0; i < conditions.size(); i++) {
            View view = childViews.get(i);
            int weight = childViewWeights.get(i);
            if (weight == MAX_WEIGHT) {
                // A full-width view fills its own row in the flow layout.
                view.setLayoutParams(new FlowLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                viewHolder.addCondition(view);
            } else if (weight == 3) {
                //Math.floor用于取整，-2表示 留出2个像素的空白
                view.setLayoutParams(new FlowLayout.LayoutParams((int) Math.floor((collectionWidth - horizontalSpace) / 2f) - 2, ViewGroup.LayoutParams.WRAP_CONTENT));
                viewHolder.addCondition(view);
            } else if (weight == 2) {
                // For thirds, two gaps are taken off before dividing, since three cells in a row
                // have two spaces between them.
                view.setLayoutParams(new FlowLayout.LayoutParams((int) Math.floor((collectionWidth - horizontalSpace * 2) / 3f) - 2, ViewGroup.LayoutParams.WRAP_CONTENT));
                viewHolder.addCondition(view);
            }
        }
    }

    /**
     * A group contributes no args of its own; its children's values come from the children
     * themselves.
     */
    @Override
    public JSONObject getArgs() {
        return null;
    }

    @Override
    public void resetArgs() {
        for (BaseCondition condition : mChildConditions) {
            condition.resetArgs();
        }
    }

    /**
     * A null object leaves the children unchanged. Otherwise every child receives the same whole
     * object.
     */
    @Override
    public void setArgs(JSONObject jsonData) {
        if (jsonData != null) {
            for (BaseCondition condition : mChildConditions) {
                condition.setArgs(jsonData);
            }
        }
    }


    //根据已选条件判断折叠状态
    private void updateFoldableLayout() {
        // Only foldable groups are affected, and only on the first call. The options fold when no
        // label in this group or its nested groups is selected.
        if (foldable && !hasInitFloableLayout) {
            hasInitFloableLayout = true;
            conditionSelectViewHolder.updateCondition(!checkHasValue());
        }
    }

    private void updateSingleTip() {
        // Skipped before the view exists, and when neither this group nor any nested group is
        // single-select.
        if (conditionSelectViewHolder != null && checkHasSingleSelectFlag()) {
            boolean hasSingleSelectValue = checkHasSingleSelectValue();
            conditionSelectViewHolder.setTip(getSingleTip(hasSingleSelectValue));
            if (hasSingleSelectValue) {
                conditionSelectViewHolder.setTipColor(ResourceUtil.getColor(R.color.con_colorPrimary));
            } else {
                conditionSelectViewHolder.setTipColor(ResourceUtil.getColor(R.color.con_color_gray_2));
            }
        }
    }

    /**
     * A multi-select group delegates to its first nested group only, even if that group returns
     * null. Later nested groups are never consulted.
     */
    private String getSingleTip(boolean hasSingleSelectValue) {
        if (!isSingleSelect) {
            for (BaseCondition condition : mChildConditions) {
                if (condition instanceof ConditionSelectionGroup) {
                    return ((ConditionSelectionGroup) condition).getSingleTip(hasSingleSelectValue);
                }
            }
            return null;
        } else {
            return (hasSingleSelectValue ? mTipSelect : mTipNoSelect);
        }
    }

    /**
     * True if this group or any group nested below it is single-select.
     */
    protected boolean checkHasSingleSelectFlag() {
        if (!isSingleSelect) {
            for (BaseCondition condition : mChildConditions) {
                if (condition instanceof ConditionSelectionGroup) {
                    if (((ConditionSelectionGroup) condition).checkHasSingleSelectFlag()) {
                        return true;
                    }
                }
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Searches depth first. Nested groups check their own copy of the selected labels, which
     * setSelectLabels fills from the same list.
     */
    private boolean checkHasValue() {
        for (BaseCondition condition : mChildConditions) {
            if (condition instanceof ConditionSelectionGroup) {
                if (((ConditionSelectionGroup) condition).checkHasValue()) {
                    return true;
                }
            } else {
                if (mSelectLabels.contains(condition.getLabel())) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean checkHasSingleSelectValue() {
        boolean hasGroup = false;
        for (BaseCondition condition : mChildConditions) {
            if (condition instanceof ConditionSelectionGroup) {
                hasGroup = true;
                break;
            }
        }

        // When any child is a group, the loop returns on the first child, so the result is true
        // only if that first child is a group with a selected value. Without groups, any child
        // whose label is selected gives true.
        for (BaseCondition condition : mChildConditions) {
            if (hasGroup) {
                if (condition instanceof ConditionSelectionGroup) {
                    if (((ConditionSelectionGroup) condition).checkHasSingleSelectValue()) {
                        return true;
                    }
                }
                return false;
            } else {
                if (mSelectLabels.contains(condition.getLabel())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public List<String> getValueDescList() {
        List<String> result = new ArrayList<>();
        for (BaseCondition condition : mChildConditions) {
            List<String> childValues = condition.getValueDescList();
            if (childValues != null) {
                result.addAll(childValues);
            }
        }
        return result;
    }

    @Override
    public String getValueDesc() {
        return null;
    }

    @Override
    protected void onFoldStateChanged(String foldState) {
        for (BaseCondition condition : mChildConditions) {
            if (condition != null) {
                condition.onFoldStateChanged(foldState);
            }
        }
    }

    /**
     * Only groups need the listener passed down. Wrappers read it from the group that encloses
     * them.
     */
    public void setOnConditionSelectListener(OnConditionSelectListener listener) {
        mOnConditionSelectListener = listener;
        for (BaseCondition condition : mChildConditions) {
            if (condition instanceof ConditionSelectionGroup) {
                ((ConditionSelectionGroup) condition).setOnConditionSelectListener(listener);
            }
        }
    }

    /**
     * 传递所有子View已选择的label
     * 子条件如果已选，将会被Disable掉
     *
     * @param selectLabels 已选择的label
     */
    public void setSelectLabels(List<String> selectLabels) {
        // A null list clears the selection. Nested groups receive the caller's original list and
        // then copy it themselves.
        mSelectLabels.clear();
        if (selectLabels != null) {
            mSelectLabels.addAll(selectLabels);
        }
        boolean hasSelected = false;
        for (BaseCondition condition : mChildConditions) {
            if (condition instanceof ConditionSelectionGroup) {
                ((ConditionSelectionGroup) condition).setSelectLabels(selectLabels);
            } else if (condition instanceof ConditionWrapper) {
                // Only wrapper buttons are disabled. A disabled button ignores taps, so a label
                // that is already chosen cannot be picked again.
                if (mSelectLabels.contains(condition.getLabel())) {
                    condition.getView().setEnabled(false);
                    hasSelected = true;
                } else {
                    condition.getView().setEnabled(true);
                }
            }
        }
        // In a single-select group, one selected label disables every non-group child. With
        // children A, B and C and the labels [B], all three become disabled.
        if (isSingleSelect && hasSelected) {
            for (BaseCondition condition : mChildConditions) {
                if (!(condition instanceof ConditionSelectionGroup)) {
                    condition.getView().setEnabled(false);
                }
            }
        }
        // Both updates read the mSelectLabels just stored, so they must come after the loop.
        updateSingleTip();
        updateFoldableLayout();
    }

    public interface OnConditionSelectListener {
        void onConditionSelect(BaseCondition condition);
    }

    /**
     * Stored for this group only; nested groups keep their own field, which stays null unless it
     * is set on them.
     */
    public void setScrollView(ScrollView scrollView) {
        mScrollView = scrollView;
    }

    @Override
    public void setViewType(int viewType) {
        super.setViewType(viewType);
        // Wrappers forward the view type to their inner condition as well.
        for (BaseCondition condition : mChildConditions) {
            condition.setViewType(viewType);
        }
    }


    /**
     * 获取所有已选的条件组
     */
    public List<BaseCondition> getValueConditions() {
        // Returns the unwrapped inner conditions whose description list is not empty, depth first
        // and in config order. The constructor adds only wrappers and nested groups, so the final
        // branch does not run for groups built here.
        List<BaseCondition> result = new ArrayList<>();
        for (BaseCondition condition : mChildConditions) {
            if (condition instanceof ConditionWrapper) {
                //找出不为空的条件
                if (!CollectionUtil.isEmpty(condition.getValueDescList())) {
                    result.add(((ConditionWrapper) condition).getInnerCondition());
                }
            } else if (condition instanceof ConditionSelectionGroup) {
                List<BaseCondition> childValues = ((ConditionSelectionGroup) condition).getValueConditions();
                if (childValues != null) {
                    result.addAll(childValues);
                }
            } else {
                throw new IllegalArgumentException("condition type not support");
            }
        }
        return result;
    }
}
