/*
 * Presents a numeric range filter as a two-thumb slider whose ticks run from the configured min to
 * max in step increments, and exchanges the chosen bounds as JSON under key plus "_min" and key
 * plus "_max". The thumb indices are the shared state: setArgs and the slider callback write them,
 * while getArgs and getValueDesc read them. Values and indices are converted by getIndexByValue
 * and getValueByIndex, which round down to a tick and clamp to the ends. Indices stored before
 * onCreateView are applied to the bar by initView.
 */
package com.netease.cbg.condition;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.edmodo.rangebar.RangeBar;
import com.netease.cbgbase.utils.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RangeBarCondition extends BaseConfigCondition<RangeBarCondition.Config> {
    private RangeBar mRangeBar;
    private TextView mTxtLeftCursor;
    private TextView mTxtRightCursor;
    private TextView mTxtStartTick;
    private TextView mTxtEndTick;
    private TextView mTxtMeasureCursor;

    /**
     * Number of slider ticks, fixed in the constructor from min, max and step.
     */
    private int mTickCount = 0;

    /**
     * Chosen thumb indices; -1 means no bound is chosen on that side.
     */
    private int mIndexLeft = -1;
    private int mIndexRight = -1;

    /**
     * Set once the slider's first report of the untouched full range has been absorbed.
     */
    private boolean hasIndexInited = false;

    public static class Config extends BaseConfig {
        /**
         * Prefix for both argument names; min, max and step define the tick values.
         */
        private String key;
        private int min;
        private int max;
        private int step;

        protected Config() {}
    }

    public RangeBarCondition(ConditionFactory conditionFactory, Context context, JSONObject configObj) {
        super(conditionFactory, context, configObj);
        // Example: min 0, max 95, step 10 gives 94/10+2 = 11 ticks, and the last one is clamped to
        // 95 by getValueByIndex. Step must be nonzero.
        mTickCount = (mConfig.max - mConfig.min - 1) / mConfig.step + 2;
    }

    @Override
    public JSONObject getArgs() {
        JSONObject result = new JSONObject();
        // Both bounds must be chosen, otherwise an empty object is returned.
        if (mIndexLeft >= 0 && mIndexRight >= 0) {
            try {
                result.put(mConfig.key + "_min", getValueByIndex(mIndexLeft));
                result.put(mConfig.key + "_max", getValueByIndex(mIndexRight));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    public List<String> getArgKeys() {
        List<String> keys = new ArrayList<>();
        keys.add(mConfig.key + "_min");
        keys.add(mConfig.key + "_max");
        return keys;
    }

    @Override
    public void resetArgs() {
        if (checkViewCreated()) {
            // The indices are cleared after moving the thumbs, so any values the change callback
            // writes during the move are replaced by -1.
            mRangeBar.setThumbIndices(0, mTickCount - 1);
        }
        mIndexRight = -1;
        mIndexLeft = -1;
        notifyValueChanged();
    }

    @Override
    public void setArgs(JSONObject args) {
        if (args == null) {
            return;
        }
        String log = mConfig.key + "_min";
        String key = mConfig.key + "_max";
        // An argument object with neither key leaves the current selection untouched.
        if (!args.has(log) && !args.has(key)) {
            return;
        }
        if (args.has(log)) {
            mIndexLeft = getIndexByValue(args.optInt(log));
        }
        if (args.has(key)) {
            mIndexRight = getIndexByValue(args.optInt(key));
        }
        if (checkViewCreated()) {
            // A missing side is shown at its end of the bar but stays -1 in the stored state.
            mRangeBar.setThumbIndices(mIndexLeft < 0 ? 0 : mIndexLeft, mIndexRight < 0 ? mTickCount - 1 : mIndexRight);
        }
    }

    @Override
    protected Config createConfig(String condition) {
        return JsonUtil.parse(condition, Config.class);
    }

    @Override
    public View onCreateView(ViewGroup group) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.con_condition_range_bar, group, false);
        mRangeBar = (RangeBar) view.findViewById(R.id.rangebar);
        mTxtLeftCursor = (TextView) view.findViewById(R.id.txt_left_cursor);
        mTxtRightCursor = (TextView) view.findViewById(R.id.txt_right_cursor);
        mTxtStartTick = (TextView) view.findViewById(R.id.txt_start_tick);
        mTxtEndTick = (TextView) view.findViewById(R.id.txt_end_tick);
        TextView tvTip = (TextView)view.findViewById(R.id.tv_slide_tip);
        // The sliding tip is visible only in the short filter view.
        tvTip.setVisibility(isViewInShortFilter() ? View.VISIBLE:View.GONE);
        initView();
        return view;
    }

    protected void onRangeIndexChange(int leftThumbIndex, int rightThumbIndex) {
        mTxtLeftCursor.setText(getTickByIndex(leftThumbIndex));
        mTxtRightCursor.setText(getTickByIndex(rightThumbIndex));

        // Measuring with UNSPECIFIED sizes gives the labels a measured width for the new text
        // before layout, which getPos needs.
        mTxtLeftCursor.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(1000, View.MeasureSpec.UNSPECIFIED));
        mTxtRightCursor.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(1000, View.MeasureSpec.UNSPECIFIED));
        // Half the thumb image width is kept free at each end of the bar.
        int margin = BitmapFactory.decodeResource(mRangeBar.getResources(), com.edmodo.rangebar.R.drawable.seek_thumb_normal).getWidth() / 2;
        int totalWidth = mRangeBar.getWidth() - 2 * margin;
        if (leftThumbIndex == rightThumbIndex) {
            int leftPos = getPos(totalWidth, margin, leftThumbIndex, mTxtLeftCursor);
            int rightPos = leftPos;
            mTxtLeftCursor.setTranslationX(leftPos);
            mTxtRightCursor.setTranslationX(rightPos);
        } else {
            int leftPos = getPos(totalWidth, margin, leftThumbIndex, mTxtLeftCursor);
            int rightPos = getPos(totalWidth, margin, rightThumbIndex, mTxtRightCursor);
            // If the left label would run into the right one, the label nearer the middle is
            // pushed away from the other, leaving a 10 px gap.
            if (leftPos + mTxtLeftCursor.getWidth() > rightPos) {
                // 防止文字重叠
                if (rightPos > margin + totalWidth / 2) {
                    leftPos = rightPos - mTxtLeftCursor.getWidth() - 10;
                } else {
                    rightPos = leftPos + mTxtLeftCursor.getWidth() + 10;
                }
            }
            mTxtLeftCursor.setTranslationX(leftPos);
            mTxtRightCursor.setTranslationX(rightPos);
        }
        // The first report of the full range, with no arguments set, is not recorded, so the
        // default state does not count as a chosen filter.
        if (!hasIndexInited && mIndexLeft == -1 && mIndexRight == -1 && leftThumbIndex == getIndexByValue(mConfig
                .min) && getIndexByValue(mConfig.max) == rightThumbIndex) {
            hasIndexInited = true;
        } else {
            mIndexLeft = leftThumbIndex;
            mIndexRight = rightThumbIndex;
            notifyValueChanged();
        }
    }

    private int getPos(int totalWidth, int margin, int index, View view) {
        // The per-tick width is rounded down before multiplying. Example: totalWidth 1000, 11
        // ticks, margin 20, label 40 wide, index 3: 20+100*3-20 = 300.
        int pos = margin + totalWidth / (mTickCount - 1) * index - view.getMeasuredWidth() / 2;
        int maxPos = margin * 2 + totalWidth - view.getMeasuredWidth() / 2;
        // Keeps the label left edge between 0 and half a label width short of the bar's full
        // width.
        if (pos > maxPos) {
            pos = maxPos;
        } else if (pos < 0) {
            pos = 0;
        }
        return pos;
    }

    private void initView() {
        mTxtStartTick.setText(String.valueOf(mConfig.min));
        mTxtEndTick.setText(String.valueOf(mConfig.max));
        mRangeBar.setTickCount(mTickCount);
        mRangeBar.setThumbIndices(0, mTickCount - 1);
        mRangeBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex) {
                onRangeIndexChange(leftThumbIndex, rightThumbIndex);
            }
        });
        if (mIndexLeft >= 0 || mIndexRight >= 0) {
            mRangeBar.setThumbIndices(mIndexLeft < 0 ? 0 : mIndexLeft, mIndexRight < 0 ? mTickCount - 1 : mIndexRight);
        }
    }

    @Override
    public String getValueDesc() {
        String content = "";
        if (mIndexLeft >= 0 && mIndexRight >= 0) {
            if (mIndexLeft == mIndexRight) {
                content += getValueByIndex(mIndexLeft);
            } else {
                content = String.format("%s-%s", getValueByIndex(mIndexLeft), getValueByIndex(mIndexRight));
            }
        }
        return content;
    }

    private String getTickByIndex(int index) {
        return String.valueOf(getValueByIndex(index));
    }

    private int getValueByIndex(int index) {
        // Example: min 0, step 10, max 95, index 10 gives min(100, 95) = 95; negative results
        // become 0.
        int value = Math.min(index * mConfig.step + mConfig.min, mConfig.max);
        return value < 0 ? 0 : value;
    }

    @Override
    public void onConfirm() {
        super.onConfirm();
    }

    private int getIndexByValue(int value) {
        // Values at or above max map to the last tick even when max is not a multiple of step.
        if (value >= mConfig.max) {
            return mTickCount - 1;
        }
        // Values in between round down to a tick: min 0, step 10, value 47 gives index 4, which
        // reads back as 40.
        return value <= mConfig.min ? 0 : (value - mConfig.min) / mConfig.step;
    }
}
