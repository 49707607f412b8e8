/*
 * A composite condition built from the child configs in its "childs" list. It lays out the
 * children vertically, or in rows of `column` cells, with spacer views between them, and it can
 * fold down to a fixed number of leading rows. Argument operations are forwarded to every child.
 * getArgs and getValueDescList skip any child whose dependencies have no value. getArgs merges the
 * children's arguments by key, joining repeated string values with commas. Value-change and toast
 * events from the children are forwarded through the group's own listeners.
 */
package com.netease.cbg.condition;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.JsonElement;
import com.netease.cbgbase.utils.CollectionUtil;
import com.netease.cbgbase.utils.JsonUtil;
import com.netease.cbgbase.utils.ResourceUtil;
import com.netease.cbgbase.utils.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ConditionGroup extends BaseConfigCondition<ConditionGroup.Config> {
    protected List<BaseCondition> mChilds = new ArrayList<BaseCondition>();

    public ConditionGroup(ConditionFactory conditionFactory, Context context, JSONObject config) {
        super(conditionFactory, context, config);
        // Each child config is built with createInnerCondition. Configs that throw JSONException,
        // or whose type nothing can build, become null and are filtered out. The filter also
        // copies the group's fold state into each child that is kept.
        mChilds = CollectionUtil.filter(
                CollectionUtil.transfer(mConfig.childs, new CollectionUtil.ItemTransfer<JsonElement, BaseCondition>() {
                    @Override
                    public BaseCondition transfer(JsonElement jsonElement) {
                        BaseCondition condition = null;
                        try {
                            condition = mConditionFactory.createInnerCondition(mContext, new
                                    JSONObject(jsonElement.toString()));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return condition;
                    }
                }), new CollectionUtil.ItemFilter<BaseCondition>() {
                    @Override
                    public boolean filter(BaseCondition baseCondition) {
                        if (baseCondition != null) {
                            baseCondition.mFoldState = ConditionGroup.this.mFoldState;
                        }
                        return baseCondition != null;
                    }
                });
    }

    @Override
    protected Config createConfig(String config) {
        return JsonUtil.parse(config, Config.class);
    }

    private LinearLayout mViewContainer;

    public View onCreateView(ViewGroup parent) {
        // container
        mViewContainer = new LinearLayout(mContext);
        mViewContainer.setOrientation(LinearLayout.VERTICAL);
        // When the group is shown as the top level, right and bottom padding are added around all
        // of its children.
        if (showTopLevel()) {
            int paddingRight = mContext.getResources().getDimensionPixelSize(R.dimen.con_padding_L);
            int paddingBottom = mContext.getResources().getDimensionPixelSize(R.dimen.con_padding_M);
            mViewContainer.setPadding(0, 0, paddingRight, paddingBottom);
        }

        // A column value of zero or less is treated as 1.
        final int col = (mConfig.column > 0) ? mConfig.column : 1;

        if (col == 1) {
            for (int i = 0; i < mChilds.size(); i++) {
                BaseCondition baseCondition = mChilds.get(i);
                baseCondition.dispatchCreateView(mViewContainer);
                baseCondition.addOnOnValueChangedListener(mOnValueChangedListener);
                baseCondition.setOnToastListener(onToastListener);
                if (baseCondition.wrap_content) {
                    mViewContainer.addView(Utils.removeFromParent(baseCondition
                                    .getView()),
                            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT));
                } else {
                    mViewContainer.addView(Utils.removeFromParent(baseCondition
                            .getView()));
                }

                // The spacer is 1 px wide and con_padding_XL tall, and it goes after every child
                // except the last. The container therefore holds child, spacer, child, and so on,
                // which is the layout updateFoldState relies on.
                if (i < mChilds.size() - 1) {
                    mViewContainer.addView(new View(mContext), 1, ResourceUtil
                            .getDimensionPixelSize(R.dimen.con_padding_XL));
                }
            }
        } else {
            // The multi-column path builds one horizontal row per `col` children. The row's
            // weightSum is col and each cell has weight 1, so a partial last row keeps cells at
            // 1/col of the width. For example, 5 children with col 2 give the rows [0,1], [2,3]
            // and [4].
            int c = 0;
            int size = mChilds.size();
            while (c < size) {
                LinearLayout layoutItem = new LinearLayout(mContext);
                layoutItem.setOrientation(LinearLayout.HORIZONTAL);
                layoutItem.setWeightSum(col);
                // Whether a row wraps its content or fills the width is decided by the first child
                // in that row alone.
                if (mChilds.get(c).wrap_content) {
                    mViewContainer.addView(layoutItem, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
                } else {
                    mViewContainer.addView(layoutItem, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
                }
                // A spacer follows a row only when more than col children remain, which means
                // another row will follow. With 5 children and col 2, c=0 and c=2 add spacers, but
                // c=4 does not because 4 < 3 is false.
                if (c < mChilds.size() - col) {
                    mViewContainer.addView(new View(mContext), 1, ResourceUtil
                            .getDimensionPixelSize(R.dimen.con_padding_XL));
                }

                int baseC = c;
                // c advances once per cell, so when this loop ends, c points at the first child of
                // the next row.
                for (int i = c; i < size && i < baseC + col; i++) {
                    c++;
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lp.weight = 1;

                    BaseCondition baseCondition = mChilds.get(i);
                    baseCondition.setOnValueChangedListener(mOnValueChangedListener);
                    baseCondition.setOnToastListener(onToastListener);
                    baseCondition.dispatchCreateView(layoutItem);
                    layoutItem.addView(Utils.removeFromParent(baseCondition.getView()), lp);
                    // A horizontal spacer, con_padding_XL wide and 1 px tall, is placed between
                    // cells but not after the last column position.
                    if (i - baseC < col - 1) {
                        layoutItem.addView(new View(mContext), ResourceUtil
                                .getDimensionPixelSize(R.dimen.con_padding_XL), 1);
                    }
                }
            }
        }

        // The initial fold state is applied once the views exist, because updateFoldState hides or
        // shows the container's children.
        updateFoldState(mFoldState);

        return mViewContainer;
    }

    /**
     * The view type is pushed down to every child so that nested conditions render in the same
     * style as the group.
     */
    public void setViewType(int viewType) {
        super.setViewType(viewType);
        for (BaseCondition baseCondition : mChilds) {
            baseCondition.setViewType(viewType);
        }
    }

    @Override
    public void setConditionDrawerHelper(ConditionDrawerHelper conditionDrawerHelper) {
        super.setConditionDrawerHelper(conditionDrawerHelper);
        for (BaseCondition baseCondition : mChilds) {
            baseCondition.setConditionDrawerHelper(conditionDrawerHelper);
        }
    }

    /**
     * The group keeps no arguments of its own, so resetting and setting are forwarded to every
     * child. Each child receives the whole JSON object and takes its own keys from it.
     */
    public void resetArgs() {
        for (BaseCondition baseCondition : mChilds) {
            baseCondition.resetArgs();
        }
    }

    public void setArgs(JSONObject value) {
        for (BaseCondition baseCondition : mChilds) {
            baseCondition.setArgs(value);
        }
    }

    public List<String> getArgKeys() {
        List<String> list = new ArrayList<String>();
        for (BaseCondition baseCondition : mChilds) {
            list.addAll(baseCondition.getArgKeys());
        }
        return list;
    }

    public List<String> getValueDescList() {
        List<String> list = new ArrayList<String>();
        for (BaseCondition baseCondition : mChilds) {
            // A child with dependOnKeys is left out of the description unless every sibling it
            // depends on currently has a value.
            if (baseCondition.dependOnKeys != null &&
                    !containDependOnCondition(baseCondition.dependOnKeys, mChilds)) {
                continue;
            }
            List<String> valueDescList = baseCondition.getValueDescList();
            if (valueDescList != null) {
                list.addAll(valueDescList);
            }
        }
        return list;
    }

    private boolean containDependOnCondition(List<String> dependOnKeys, List<BaseCondition> mChilds) {
        // An empty key list returns false, which means a child with an empty but non-null
        // dependOnKeys is always skipped by its callers.
        if (dependOnKeys == null || dependOnKeys.size() == 0 || mChilds == null || mChilds.size() == 0) {
            return false;
        }
        // Only siblings whose key appears in dependOnKeys are checked. If no sibling matches, the
        // dependency counts as met and true is returned.
        for (BaseCondition baseCondition : mChilds) {
            if (dependOnKeys.contains(baseCondition.key)) {
                // 依赖的条件没有值时，当前条件不生效
                if (JsonUtil.checkEmpty(baseCondition.getArgs())) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 判断打包属性的条件是否需要忽略
     */
    private boolean packageSkillOnCondition(boolean configFlag, List<BaseCondition> mChilds) {
        // This returns true, meaning the child's arguments are ignored, only when the flag is set
        // and every child after index 0 returns null from getArgs. For example, with three
        // children where children 1 and 2 have no arguments, a flagged child is skipped.
        if (!configFlag || mChilds == null || mChilds.size() == 0) {
            return false;
        }
        for (int i = 0; i < mChilds.size(); i++) {
            if (i > 0 && mChilds.get(i).getArgs() != null) {
                return false;
            }
        }
        return true;
    }

    public String getValueDesc() {
        List<String> valueDescList = getValueDescList();
        // Returns an empty string, never null, when no child has a description. Otherwise the
        // descriptions are joined with ",".
        return !CollectionUtil.isEmpty(valueDescList) ? StringUtil.join(valueDescList,
                ",") : "";
    }

    /**
     * Checking stops at the first child that fails, so any later children are never checked.
     */
    public boolean checkArgs() {
        for (BaseCondition baseCondition : mChilds) {
            if (!baseCondition.checkArgs()) {
                return false;
            }
        }
        return true;
    }

    private OnValueChangedListener mOnValueChangedListener = new OnValueChangedListener
            () {
        @Override
        public void onValueChanged(BaseCondition condition) {
            notifyValueChanged();
        }
    };

    private BaseCondition.OnToastListener onToastListener = new BaseCondition.OnToastListener() {
        @Override
        public void onToast(BaseCondition condition, String msg) {
            // The child's label is prefixed to its message, so a toast names the condition it
            // belongs to.
            showToast(String.format("%s%s", condition.getLabel(), msg));
        }
    };

    @Override
    protected void onFoldStateChanged(String state) {
        for (BaseCondition condition : mChilds) {
            if (condition != null) {
                condition.onFoldStateChanged(state);
            }
        }

        updateFoldState(state);
    }

    private void updateFoldState(String state) {
        // Folding applies only when the view type is 1 and fold_rows_default is positive; in any
        // other case this method does nothing. When it does apply, it reads mViewContainer, so
        // onCreateView must already have run.
        final int conditions_default = (mViewType == 1 && mConfig.fold_rows_default > 0) ?
                mConfig.fold_rows_default : 0;
        // 因为行之间有分割线
        final int default_child_count = (conditions_default > 0) ? conditions_default * 2 - 1 : 0;

        if (mViewType == 1 && conditions_default > 0) {
            // States other than "fold_part" and "unfold" leave visibility unchanged.
            if ("fold_part".equals(state)) {
                int counts = mViewContainer.getChildCount();
                for (int i = 0; i < counts; i++) {
                    if (i < default_child_count) {
                        mViewContainer.getChildAt(i).setVisibility(View.VISIBLE);
                    } else {
                        mViewContainer.getChildAt(i).setVisibility(View.GONE);
                    }
                }
            } else if ("unfold".equals(state)) {
                int counts = mViewContainer.getChildCount();
                for (int i = 0; i < counts; i++) {
                    mViewContainer.getChildAt(i).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public JSONObject getArgs() {
        JSONObject bundle = new JSONObject();
        for (BaseCondition baseCondition : mChilds) {
            // The same dependency and package-skill rules used for descriptions decide whether a
            // child contributes arguments. Children are merged in list order.
            if (baseCondition.dependOnKeys != null && !containDependOnCondition(baseCondition.dependOnKeys, mChilds)) {
                continue;
            }
            if (packageSkillOnCondition(baseCondition.mPackageSkillFlag, mChilds)) {
                continue;
            }
            JSONObject other = baseCondition.getArgs();
            if (other != null) {
                mergeBundle(bundle, other);
            }
        }

        return bundle;
    }

    private void mergeBundle(JSONObject bundle, JSONObject another) {
        for (Iterator<String> it = another.keys(); it.hasNext(); ) {
            try {
                String key = it.next();
                // A new key is copied as it is. When a key repeats, only a String value is
                // appended, to the existing value read as a string, with a comma between them. For
                // example, "a":"1" merged with "a":"2" gives "a":"1,2". A repeated key with a
                // non-string value keeps the first value.
                if (!bundle.has(key)) {
                    bundle.put(key, another.opt(key));
                } else {
                    Object value = another.get(key);
                    if (value instanceof String) {
                        String v1 = bundle.getString(key);
                        bundle.put(key, v1 + "," + value);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDependOnValueChanged(BaseCondition condition, JSONObject arg) {
        // A dependency change is passed to every child, so children nested at any depth can react
        // to a sibling's value.
        for (BaseCondition baseCondition : mChilds) {
            baseCondition.onDependOnValueChanged(condition, arg);
        }
    }

    @Override
    public void setConditionContainer(IConditionContainer conditionContainer) {
        super.setConditionContainer(conditionContainer);
        for (BaseCondition baseCondition : mChilds) {
            baseCondition.setConditionContainer(conditionContainer);
        }
    }

    public static class Config extends BaseConfig {
        protected Config() {
        }

        private boolean wrap_content;
        private int column;

        /**
         * Used only in view type 1, this is the number of rows that stay visible in the
         * "fold_part" state.
         */
        private int fold_rows_default;

        /**
         * 子条件的配置
         */
        private List<JsonElement> childs;
    }
}
