/*
 * Offers a two-choice radio group that sets one argument to "or" or "and", shown as "satisfy one"
 * or "satisfy all". The selected row is kept in mIndex, with -1 meaning nothing is chosen;
 * getArgs, setArgs, resetArgs and getValueDescList read or write it. Checking a button updates
 * mIndex, tells an optional OnCheckChangedListener, and then signals the value change through a
 * task posted shortly after.
 */
package com.netease.cbg.condition;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.netease.cbgbase.utils.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LogicRadioCondition extends BaseCondition {
    /**
     * Each row is a display text followed by the argument value sent for it. A row's position is
     * also its button's tag and its mIndex.
     */
    private static String[][] OPTIONS = new String[][]{
            {"满足一种", "or"},
            {"满足全部", "and"},
    };
    private Config mConfig;
    /**
     * -1 means no choice; getArgs then returns null rather than an empty object.
     */
    private int mIndex = -1;
    private RadioGroup mViewContainer;

    public interface OnCheckChangedListener{
        void onCheckChanged(String[] checkedOption);
    }
    private OnCheckChangedListener mOnCheckChangedListener = null;

    public LogicRadioCondition(ConditionFactory factory, Context context, JSONObject arg) {
        super(factory, context, arg);
        mConfig = JsonUtil.parse(arg.toString(), Config.class);
    }

    @Override
    public String getLabel() {
        //不用显示
        return "";
    }

    @Override
    public View onCreateView(ViewGroup parent) {
        mViewContainer = new RadioGroup(mContext);
        mViewContainer.setOrientation(RadioGroup.HORIZONTAL);
        for (int i = 0; i < OPTIONS.length; i++) {
            String[] option = OPTIONS[i];
            RadioButton radioButton = new RadioButton(mContext);
            radioButton.setTag(i);
            radioButton.setText(option[0]);
            radioButton.setOnCheckedChangeListener(mRadioCheckedChangeListener);
            mViewContainer.addView(radioButton);
        }
        // Restores a choice made before the view existed. Checking the button fires the listener,
        // so listeners are notified again.
        if (mIndex >= 0) {
            ((RadioButton) mViewContainer.getChildAt(mIndex)).setChecked(true);
        }
        return mViewContainer;
    }

    @Override
    public JSONObject getArgs() {
        JSONObject args = null;
        if (mIndex != -1) {
            args = new JSONObject();
            try {
                args.put(mConfig.key, OPTIONS[mIndex][1]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return args;
    }

    @Override
    public List<String> getArgKeys() {
        List<String> keys = new ArrayList<>();
        keys.add(mConfig.key);
        return keys;
    }

    @Override
    public void resetArgs() {
        mIndex = -1;
        if (checkViewCreated()) {
            mViewContainer.clearCheck();
        }
    }

    @Override
    public void setArgs(JSONObject args) {
        if (args != null && args.has(mConfig.key)) {
            // An unknown value yields -1, so this call checks no button.
            mIndex = getIndexByValue(args.optString(mConfig.key));
            if (mIndex > -1) {
                if (checkViewCreated()) {
                    ((RadioButton) mViewContainer.getChildAt(mIndex)).setChecked(true);
                }
            }
        }
    }

    private int getIndexByValue(String value) {
        for (int i = 0; i < OPTIONS.length; i++) {
            if (OPTIONS[i][1].equals(value)) {
                return i;
            }
        }
        return -1;
    }


    @Override
    public List<String> getValueDescList() {
        // Describes the choice by the chosen row's display text; getValueDesc returns null for
        // this type.
        if (mIndex == -1) {
            return null;
        }
        List<String> valueDesc = new ArrayList<>();
        valueDesc.add(OPTIONS[mIndex][0]);
        return valueDesc;
    }

    @Override
    public String getValueDesc() {
        return null;
    }


    static class Config {
        private String key;

        private Config() {}
    }

    private CompoundButton.OnCheckedChangeListener mRadioCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // A RadioGroup also reports the button being unchecked, and only the newly checked one
            // is handled. The change is posted 10 ms later on the button's queue, so listeners are
            // notified after this check event finishes.
            if (isChecked) {
                int index = (int) buttonView.getTag();
                mIndex = index;
                if(mOnCheckChangedListener != null){
                    mOnCheckChangedListener.onCheckChanged(OPTIONS[index]);
                }
                buttonView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        notifyValueChanged();
                    }
                },10);
            }
        }
    };

    /**
     * Passing null removes the listener. It receives the row pair, display text first.
     */
    public void setOnCheckChangedListener(OnCheckChangedListener listener){
        mOnCheckChangedListener = listener;
    }
}
