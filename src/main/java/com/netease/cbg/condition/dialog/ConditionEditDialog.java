/*
 * Edits a condition in a bottom dialog through a working copy. setCondition builds mTempCondition
 * from the original's JSON config via the ConditionFactory, seeds it with the original's args, and
 * shows the copy's view. Confirm writes the copy's args back onto the original only after
 * checkArgs passes and filterSpecialArgs finds nothing wrong, and only then calls the confirm
 * listener. Reset clears the copy alone, so closing without confirming leaves the original's args
 * as they were. setCondition may be called before onCreate: it then only stores the pair, and
 * onCreate calls it again once the views exist.
 */
package com.netease.cbg.condition.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.netease.cbg.condition.BaseCondition;
import com.netease.cbg.condition.ConditionFactory;
import com.netease.cbg.condition.IndexerListCondition;
import com.netease.cbg.condition.R;
import com.netease.cbgbase.common.BottomDialog;
import com.netease.cbgbase.utils.StringUtil;
import com.netease.cbgbase.utils.ToastUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ConditionEditDialog extends BottomDialog {

    private BaseCondition mCondition;
    private BaseCondition mTempCondition;
    private ViewGroup layoutContent;
    private TextView tvLabel;
    private TextView tvToast;
    private TextView mTvContentValue;
    private View.OnClickListener mOnConfirmListener;
    private ScrollView mScrollView;
    private Button btnConfirm;
    private boolean hasInit;
    //是否需要删除ScrollView的布局
    private boolean mIsRemoveSV;
    private ConditionFactory mConditionFactory;

    public ConditionEditDialog(ConditionFactory conditionFactory, Context context, boolean isRemoveSV) {
        this(conditionFactory, context, null, isRemoveSV);
    }

    public ConditionEditDialog(ConditionFactory conditionFactory, Context context, BaseCondition condition, boolean isRemoveSV) {
        super(context);
        mIsRemoveSV = isRemoveSV;
        mCondition = condition;
        mConditionFactory = conditionFactory;
    }

    /**
     * mTempCondition.onConfirm runs first so the copy can commit pending input before checkArgs
     * and getArgs read it. Nothing is dismissed here, so a failed check leaves the dialog open
     * with the edits intact.
     */
    private void onConfirm(View view) {
        mTempCondition.onConfirm();
        if (mTempCondition.checkArgs()) {
            JSONObject jsonObject = mTempCondition.getArgs();
            if (!filterSpecialArgs(jsonObject)) {
                // The original is reset before new args are applied, so it ends up holding only
                // what the copy produced; a null or empty args object leaves it reset.
                mCondition.resetArgs();
                if (jsonObject != null && jsonObject.length() > 0) {
                    mCondition.setArgs(jsonObject);
                }

                if (mOnConfirmListener != null) {
                    mOnConfirmListener.onClick(view);
                }
            }
        }
    }

    /**
     * Returns true, after showing a toast, when exactly one of "addon" and "addon_sum_min" is
     * present. For example, {"addon": ...} alone is rejected, while both keys together, or neither
     * key, passes with false.
     */
    private boolean filterSpecialArgs(JSONObject jsonObject) {
        if (jsonObject != null) {
            if (jsonObject.has("addon")) {
                if (!jsonObject.has("addon_sum_min")) {
                    ToastUtils.show(getContext(), "无效订阅条件，请重新选择！");
                    return true;
                }
            } else if (jsonObject.has("addon_sum_min") && !jsonObject.has("addon")) {
                ToastUtils.show(getContext(), "无效订阅条件，请重新选择！");
                return true;
            }
        }
        return false;
    }

    private void onReset() {
        // Only the copy is cleared; the original changes only through a successful confirm.
        mTempCondition.resetArgs();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With the adjust-resize mode the window shrinks when the soft keyboard opens, so input
        // fields inside the condition view stay reachable.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        setContentView(mIsRemoveSV ? R.layout.con_dialog_condition_edit_not_sv : R.layout.con_dialog_condition_edit);

        layoutContent = (ViewGroup) findViewById(R.id.layout_content);
        mScrollView = (ScrollView) findViewById(R.id.scroll_view);

        tvLabel = (TextView) findViewById(R.id.tv_label);
        tvToast = (TextView) findViewById(R.id.tv_toast);
        mTvContentValue = (TextView) findViewById(R.id.tv_condition_value);
        btnConfirm = (Button) findViewById(R.id.btn_confirm);

        // A tap on the outer layout closes the dialog without confirming, which discards the
        // copy's edits.
        findViewById(R.id.layout_main).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirm(v);
            }
        });
        findViewById(R.id.btn_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onReset();
            }
        });

        // Set only after every view has been looked up, because setCondition touches those views
        // whenever this flag is true.
        hasInit = true;

        if (mCondition != null) {
            // This replays a condition that was passed to the constructor or set earlier, now that
            // the views exist.
            setCondition(mCondition);
        }
    }

    /**
     * If the config cannot be parsed, a toast is shown and the method returns, leaving the
     * previous condition and copy in place. Otherwise the old original's value listener is
     * detached before it is replaced.
     */
    public void setCondition(BaseCondition condition) {
        BaseCondition tempCondition;
        try {
            tempCondition = mConditionFactory.createCondition(getContext(), condition.getJsonConfig());
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show(getContext(), "参数错误");
            return;
        }
        if (mCondition != null) {
            mCondition.setOnValueChangedListener(null);
        }
        mCondition = condition;
        mCondition.setViewType(2);
        mTempCondition = tempCondition;

        // Before onCreate only the fields are stored; the view work below waits for the replay
        // from onCreate.
        if (hasInit) {
            mTempCondition.setViewType(2);
            mTempCondition.dispatchCreateView(layoutContent);
            JSONObject args = mCondition.getArgs();
            if (args != null) {
                mTempCondition.setArgs(args);
            }
            if (mTempCondition instanceof IndexerListCondition) {
                IndexerListCondition indexerListCondition = (IndexerListCondition) mTempCondition;
                indexerListCondition.setParentScrollView(mScrollView);
            }
            View view = mTempCondition.getView();

            // Clears the view of any condition shown earlier, so a reused dialog holds only the
            // current copy's view.
            layoutContent.removeAllViews();
            layoutContent.addView(view);

            tvLabel.setText(mCondition.getLabel());
            mTempCondition.setOnToastListener(new BaseCondition.OnToastListener() {
                @Override
                public void onToast(BaseCondition condition, String toast) {
                    tvToast.setText(toast);
                }
            });

            // Cleared for each new condition, then refilled on every value change, but only when
            // the config's show_desc_when_edit flag is true. The descriptions are joined with
            // commas, so ["A", "B"] shows as "A,B". Every change also clears the toast text.
            mTvContentValue.setText("");
            mTempCondition.setOnValueChangedListener(new BaseCondition.OnValueChangedListener() {
                @Override
                public void onValueChanged(BaseCondition condition) {
                    tvToast.setText("");
                    JSONObject jsonObject = mTempCondition.getJsonConfig();
                    boolean showDescWhenEdit = jsonObject.optBoolean("show_desc_when_edit");
                    if (showDescWhenEdit) {
                        List<String> valueDescList = mTempCondition.getValueDescList();
                        if (valueDescList != null) {
                            mTvContentValue.setText(StringUtil.join(valueDescList, ","));
                        } else {
                            mTvContentValue.setText("");
                        }
                    }
                }
            });
        }
    }

    public void setOnConfirmListener(View.OnClickListener onConfirmListener) {
        mOnConfirmListener = onConfirmListener;
    }
}
