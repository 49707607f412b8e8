/*
 * A grid of option buttons whose checked set is held by GridButtonAdapter. setConfig copies the
 * options, may append a show-more entry, sets columns and spacing, and builds a new adapter, so it
 * must run before any call that reaches the adapter; setShowMore, setMoreText and setLargeSize
 * only take effect if called before it. Taps arrive both from the adapter's button click listener
 * and from onItemClick, and both go through onCheckButtonClicked, which toggles, enforces the
 * checked-count limit and reports the checked labels to OnCheckChangedListener. setValues and
 * setCheckedLabels restore a selection by value or by label.
 */
package com.netease.cbg.condition.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.netease.cbg.condition.R;
import com.netease.cbg.condition.adapter.GridButtonAdapter;
import com.netease.cbgbase.utils.ResourceUtil;
import com.netease.cbgbase.utils.ToastUtils;
import com.netease.cbgbase.widget.ExpandGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 全面、价格、类型等按钮多选控件，支持多少，布局修改，选中变化等感应
 */
public class GridButtonChecker extends ExpandGridView implements AdapterView.OnItemClickListener {
    /**
     * Holds the grid's own copy of the options plus the optional show-more entry, and is the list
     * handed to the adapter in createChildViews.
     */
    private List<CheckOption> mOptions;
    private GridButtonAdapter mGridButtonAdapter;
    private int mColumn = 0;
    /**
     * A value of -1 in setConfig selects the con_padding_XL dimension, and the chosen value is
     * used for both vertical and horizontal spacing.
     */
    private int mSpacing = -1;
    /**
     * 0 means no limit; it is enforced only on taps and in setMaxCheckedCount, so setValues and
     * setCheckedLabels can check more options than this.
     */
    private int mMaxCheckedCount = 0;
    private boolean mIsLargSize;
    private OnCheckChangedListener mListener = null;
    private boolean mShowMore;
    private String mMoreText;

    public GridButtonChecker(Context context) {
        super(context);
        init(null, 0);
    }

    public GridButtonChecker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public GridButtonChecker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        init(attrs, defStyle);
    }

    /**
     * Only allocates mOptions; columns, spacing and the adapter are all set up later by setConfig.
     */
    private void init(AttributeSet attrs, int defStyle) {
        mOptions = new ArrayList<>();
    }

    public GridButtonChecker(Context context, List<CheckOption> options, int column) {
        this(context, options, column, -1);
    }

    /**
     * The grid is built during construction, so setShowMore or setLargeSize called afterwards has
     * no effect until setConfig runs again.
     */
    public GridButtonChecker(Context context, List<CheckOption> options, int column, int spacing) {
        this(context);
        setConfig(options, column, spacing);
    }

    public void setShowMore(boolean showMore) {
        this.mShowMore = showMore;
    }

    public void setMoreText(String moreText) {
        this.mMoreText = moreText;
    }

    public void setConfig(List<CheckOption> options, int column) {
        setConfig(options, column, -1);
    }

    /**
     * 配置选项，适配层数，并开始绘制视图
     *
     * @param options 选项
     * @param column  适配最多多少层， &gt;=1
     */
    public void setConfig(List<CheckOption> options, int column, int spacing) {
        // Copies rather than keeping the caller's list, so later changes to that list do not reach
        // the grid; null gives an empty grid, plus show-more if enabled.
        mOptions.clear();
        if (options != null) {
            mOptions.addAll(options);
        }
        // The show-more entry is appended last, with mMoreText as its label and no value.
        if (mShowMore) {
            CheckOption option = new CheckOption();
            option.label = mMoreText;
            option.type = CheckOption.TYPE_SHOW_MORE;
            mOptions.add(option);
        }
        mColumn = column;
        mSpacing = spacing == -1 ? ResourceUtil.getDimensionPixelSize(R.dimen.con_padding_XL) : spacing;
        setFocusable(true);
        setFocusableInTouchMode(true);
        setNumColumns(mColumn);
        setVerticalSpacing(mSpacing);
        setHorizontalSpacing(mSpacing);
        // Replaces any previous adapter, so options checked before a reconfiguration are not
        // carried over.
        createChildViews();
    }

    /**
     * 设置最大选中个数，0代表不限制，1代表单选，大于1即多选上限
     */
    public void setMaxCheckedCount(int maxCheckedCount) {
        // Applies the new limit at once: with 3 options checked and a limit of 1, trimToMaxCount
        // asks the adapter to trim to 1, while a limit of 0 trims nothing.
        this.mMaxCheckedCount = maxCheckedCount;
        trimToMaxCount();
    }

    public void setOnCheckChangedListener(OnCheckChangedListener listener) {
        this.mListener = listener;
    }

    /**
     * Values come in the adapter's checked order.
     */
    public List<String> getValues() {
        List<String> list = new ArrayList<>();
        for (CheckOption option : mGridButtonAdapter.getCheckedOptions()) {
            list.add(option.value);
        }
        return list;
    }

    public void setValues(List<String> values) {
        setValues(values, true);
    }

    public void setValues(List<String> values, boolean notifySelf) {
        setValues(values, notifySelf, false);
    }

    /**
     * 此函数用于设置选项的初始值，忽略最大按钮个数限制
     *
     * @param keepChecked 是否保留之前的选择结果 true:在之前结果基础上取并集
     */
    public void setValues(List<String> values, boolean notifySelf, boolean keepChecked) {
        // Without keepChecked the current selection is trimmed to zero first; with it, matches are
        // added to what is already checked.
        if (!keepChecked) {
            trimToSize(0);
        }

        // An option whose value contains a comma matches only as a whole set: "1,2" matches values
        // ["2","1"] but not ["1"] or ["1","2","3"]; other options match when values contains their
        // value exactly, so values must not be null.
        for (int i = 0; i < mOptions.size(); i++) {
            String cv = mOptions.get(i).value;
            if (cv != null && cv.contains(",")) {
                if (compareValue(values, cv)) {
                    mGridButtonAdapter.addCheckedOptions(mOptions.get(i));
                }
            } else if (values.contains(mOptions.get(i).value)) {
                mGridButtonAdapter.addCheckedOptions(mOptions.get(i));
            }
        }
        mGridButtonAdapter.notifyDataSetChanged();
        // Listeners receive the checked labels from getLabels, not the values.
        if (mListener != null && notifySelf) {
            mListener.onCheckChanged(getLabels());
        }
    }

    public void setCheckedLabels(List<String> labels, boolean notifySelf) {
        setCheckedLabels(labels, notifySelf, false);
    }

    /**
     * Same flow as setValues but matches options by label, without any comma handling.
     */
    public void setCheckedLabels(List<String> labels, boolean notifySelf, boolean keepChecked) {
        if (!keepChecked) {
            trimToSize(0);
        }
        for (int i = 0; i < mOptions.size(); i++) {
            CheckOption option = mOptions.get(i);
            if (labels.contains(option.label)) {
                mGridButtonAdapter.addCheckedOptions(option);
            }
        }
        mGridButtonAdapter.notifyDataSetChanged();
        if (mListener != null && notifySelf) {
            mListener.onCheckChanged(getLabels());
        }
    }

    private boolean compareValue(List<String> values, String cv) {
        boolean ret = false;
        String[] vs = cv.split(",");
        // Requires equal counts and every part contained; with a duplicated part, "1,1" against
        // ["1","2"] has two parts, both found, and so matches.
        if (vs.length == values.size()) {
            ret = true;
            for (String v : vs) {
                if (!values.contains(v)) {
                    ret = false;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * @return 当前选中项的标签
     */
    public List<String> getLabels() {
        List<String> list = new ArrayList<>();
        for (CheckOption option : mGridButtonAdapter.getCheckedOptions()) {
            list.add(option.label);
        }
        return list;
    }

    /**
     * 重置选项
     */
    public void resetCheck() {
        resetCheck(true);
    }

    /**
     * Redraws after trimming so the buttons show the cleared state; notify decides whether the
     * listener hears the now-empty label list.
     */
    public void resetCheck(boolean notify) {
        trimToSize(0);
        mGridButtonAdapter.notifyDataSetChanged();
        if (mListener != null && notify) {
            mListener.onCheckChanged(getLabels());
        }
    }

    /**
     * 视图发生变化，手动修改界面
     */
    public void update() {
        update(true);
    }

    /**
     * Redraws the grid from the current options and checked set without changing the selection.
     */
    public void update(boolean notifySelf) {
        mGridButtonAdapter.notifyDataSetChanged();
        if (mListener != null && notifySelf) {
            mListener.onCheckChanged(getLabels());
        }
    }

    /**
     * The button click path reads the position from the clicked view's tag, so that tag must be an
     * Integer position.
     */
    private void createChildViews() {
        mGridButtonAdapter = new GridButtonAdapter(getContext());
        mGridButtonAdapter.setLargeSize(mIsLargSize);
        mGridButtonAdapter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onCheckButtonClicked(mGridButtonAdapter.getItem((int) v.getTag()));
            }
        });
        mGridButtonAdapter.setDatas(mOptions);
        setOnItemClickListener(this);
        setAdapter(mGridButtonAdapter);
    }

    private void onCheckButtonClicked(CheckOption item) {
        // A disabled option never changes state and never reaches the option click listener; its
        // tip toast is shown only when the tip is non-empty.
        if (item.disable) {
            if (!TextUtils.isEmpty(item.disable_tip)) {
                ToastUtils.show(getContext(), item.disable_tip);
            }
            return;
        }

        // Only normal options toggle; a show-more tap skips the check change but still reaches
        // mOptionClickListener below.
        if (item.type == CheckOption.TYPE_NORMAL) {
            mGridButtonAdapter.toggleCheckedOptions(item);
            // Trimming right after the toggle undoes going past the limit, for example a second
            // check when the limit is 1.
            trimToMaxCount();
            mGridButtonAdapter.notifyDataSetChanged();
            if (mListener != null) {
                mListener.onCheckChanged(getLabels());
            }
        }
        if (mOptionClickListener != null) {
            mOptionClickListener.onOptionClick(item);
        }
    }

    private void trimToMaxCount() {
        if (mMaxCheckedCount > 0) {
            trimToSize(mMaxCheckedCount);
        }
    }

    private void trimToSize(int size) {
        mGridButtonAdapter.trimToSize(size);
        mGridButtonAdapter.notifyDataSetChanged();
    }

    /**
     * Read only in createChildViews, so it must be set before setConfig.
     */
    public void setLargeSize(boolean isLargeSize) {
        this.mIsLargSize = isLargeSize;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        onCheckButtonClicked(mGridButtonAdapter.getItem(position));
    }

    public void setOnOptionClickListener(OnOptionClickListener listener) {
        mOptionClickListener = listener;
    }

    /**
     * Fires after taps, and after setValues, setCheckedLabels, resetCheck and update when their
     * notify flag is true.
     */
    public interface OnCheckChangedListener {
        void onCheckChanged(List<String> values);
    }

    public interface OnOptionClickListener {
        void onOptionClick(CheckOption option);
    }

    /**
     * Called for every enabled tap, show-more included, after any check change has been reported.
     */
    OnOptionClickListener mOptionClickListener;

    /**
     * Plain data for one button; value may hold a comma-separated set that setValues matches as a
     * whole, and type separates a normal toggle from the show-more entry.
     */
    public static class CheckOption {
        public static final int TYPE_NORMAL = 0;
        public static final int TYPE_SHOW_MORE = 1;

        /**
         * 0默认，1更多
         */
        public int type;
        public String label;
        public String value;
        public boolean disable;
        public String disable_tip;
        public String depend_on_args;
        public Map<String, Object> depend_on_values;
        public String desc;
        /**
         * 首字母
         */
        public String letter;
        /**
         * 显示符号
         */
        public String symbol;
        public boolean index;
        /**
         * 子选项
         */
        public List<CheckOption> values;
        /**
         * 拼音
         */
        public String pinyin;
        public String sub_label;
    }
}
