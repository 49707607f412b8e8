/*
 * Wraps another condition, hosting its view in a FrameLayout and forwarding args, reset, checks,
 * listeners and configuration calls to it. Its own Config is parsed through BaseConfigCondition's
 * createConfig. Value changes of the inner condition are relayed as this wrapper's own through a
 * listener registered when the view is created. Pure delegating methods call the inner condition
 * without a null check, while the setup methods check it.
 */
package com.netease.cbg.condition;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.netease.cbgbase.utils.JsonUtil;

import java.util.List;

import org.json.JSONObject;

public class ConditionDecorator extends BaseConfigCondition<ConditionDecorator.Config> {
    protected BaseCondition mCondition;

    /**
     * Relays every value change of the inner condition to this wrapper's listeners.
     */
    private BaseCondition.OnValueChangedListener mOnValueChangedListener = new BaseCondition.OnValueChangedListener() {
        @Override
        public void onValueChanged(BaseCondition condition) {
            notifyValueChanged();
        }
    };

    @Override
    protected Config createConfig(String json) {
        return JsonUtil.parse(json, Config.class);
    }

    public ConditionDecorator(ConditionFactory factory, Context context, BaseCondition condition, JSONObject jsonConfig) {
        super(factory, context, jsonConfig);
        this.mCondition = condition;
        if (mCondition != null) {
            // The inner condition's mIsShowLabel is cleared before its view is built, so its own
            // header label is suppressed.
            mCondition.mIsShowLabel = false;
        }
    }

    @Override
    public View onCreateView(ViewGroup position) {
        FrameLayout layout = new FrameLayout(mContext);
        if (mCondition != null) {
            mCondition.addOnOnValueChangedListener(mOnValueChangedListener);
            mCondition.dispatchCreateView(layout);
            layout.addView(mCondition.getView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return layout;
    }

    @Override
    public List<String> getArgKeys() {
        return mCondition.getArgKeys();
    }

    @Override
    public JSONObject getArgs() {
        return mCondition.getArgs();
    }

    @Override
    public void resetArgs() {
        mCondition.resetArgs();
    }

    @Override
    public void setArgs(JSONObject args) {
        if (args != null) {
            mCondition.setArgs(args);
        }
    }

    @Override
    protected void onDependOnValueChanged(BaseCondition cause, JSONObject dependValues) {
        mCondition.onDependOnValueChanged(cause, dependValues);
    }

    @Override
    public boolean checkArgs() {
        return mCondition.checkArgs();
    }

    @Override
    protected boolean checkViewCreated() {
        return mCondition.checkViewCreated();
    }

    @Override
    public boolean checkHide(String selectedFilter) {
        return mCondition.checkHide(selectedFilter);
    }

    @Override
    public void setOnConditionItemClickListener(OnConditionItemClickListener listener) {
        mCondition.setOnConditionItemClickListener(listener);
    }

    @Override
    public void setOnToastListener(OnToastListener listener) {
        mCondition.setOnToastListener(listener);
    }

    @Override
    public void setParentScrollView(ScrollView scrollView) {
        mCondition.setParentScrollView(scrollView);
    }

    @Override
    public List<String> getValueDescList() {
        return mCondition.getValueDescList();
    }

    @Override
    public String getValueDesc() {
        return mCondition.getValueDesc();
    }

    public static class Config extends BaseConfig{
        private String type;

        protected Config() {}
    }

    @Override
    public void setConditionDrawerHelper(ConditionDrawerHelper conditionDrawerHelper) {
        super.setConditionDrawerHelper(conditionDrawerHelper);
        if (mCondition != null) {
            mCondition.setConditionDrawerHelper(conditionDrawerHelper);
        }
    }

    @Override
    public void setOptionConfig(JSONObject data) {
        super.setOptionConfig(data);
        if (mCondition != null) {
            mCondition.setOptionConfig(data);
        }
    }

    @Override
    public void setViewType(int type) {
        super.setViewType(type);
        if (mCondition != null) {
            mCondition.setViewType(type);
        }
    }

    @Override
    protected void onFoldStateChanged(String state) {
        if (mCondition != null) {
            mCondition.onFoldStateChanged(state);
        }
    }

    public BaseCondition getInnerCondition() {
        return mCondition;
    }

    @Override
    public void setConditionContainer(IConditionContainer container) {
        if (mCondition != null) {
            mCondition.setConditionContainer(container);
        }
    }
}
