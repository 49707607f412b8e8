/*
 * Wraps another condition in a collapsible panel with a title bar, a value summary and an arrow,
 * unless the wrapped condition asks to show at top level, in which case its own view is used
 * directly. Value changes of the wrapped condition refresh the summary and are announced again to
 * this condition's listeners. Taps on the bar cycle the content through fold states picked from
 * the click count, pass each new state to the wrapped condition, and call the expand and bar-click
 * listeners.
 */
package com.netease.cbg.condition;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class FilterCondition extends ConditionDecorator {
    private View mLayoutBar;
    private TextView mTxtTitle;
    private TextView mTxtValueDesc;
    private ImageView mImageViewArrow;
    private ViewGroup mLayoutContent;
    private int mFoldCount;//用户主动点击条件 mCondition 的次数

    private OnExpandListener mOnExpandListener;
    private OnLayoutBarClickListener mOnLayoutBarClickListener = null;

    public FilterCondition(ConditionFactory factory, Context context, BaseCondition condition) {
        super(factory, context, condition, condition.getJsonConfig());
        // Registered in the constructor, so the summary text follows every change of the wrapped
        // condition, including resets and setArgs.
        mCondition.addOnOnValueChangedListener(new BaseCondition.OnValueChangedListener() {
            @Override
            public void onValueChanged(BaseCondition condition) {
                setValueDescText(mCondition.getValueDesc());
                notifyValueChanged();
            }
        });
    }

    protected View initMain() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.con_condition_main, null);
        mLayoutBar = view.findViewById(R.id.layout_condition_bar);
        mLayoutContent = (ViewGroup) view.findViewById(R.id.layout_condition_content);
        mTxtTitle = (TextView) view.findViewById(R.id.txt_title);
        mTxtValueDesc = (TextView) view.findViewById(R.id.txt_value_desc);
        mImageViewArrow = (ImageView) view.findViewById(R.id.imageview_arrow);
        mTxtTitle.setText(mCondition.getLabel());
        mCondition.dispatchCreateView(mLayoutContent);
        // wrap_content selects the content width; the height always wraps.
        if (mCondition.wrap_content) {
            mLayoutContent.addView(mCondition.getView(), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            mLayoutContent.addView(mCondition.getView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // Horizontal folding shows no arrow, and taps on the bar do not fold. Otherwise the arrow
        // points up when unfolded and down for every other state.
        if (mFoldOrientation.equals("horizontal")) {
            mImageViewArrow.setVisibility(View.GONE);
        } else {
            mImageViewArrow.setVisibility(View.VISIBLE);
            mImageViewArrow.setImageResource("unfold".equals(mFoldState)
                    ? R.drawable.con_ic_arrow_top_darker
                    : R.drawable.con_ic_arrow_bottom_darker);
        }

        // Only "fold" hides the content at first; "fold_part" shows it like "unfold".
        mLayoutContent.setVisibility("fold".equals(mFoldState)
                ? View.GONE : View.VISIBLE);

        mLayoutBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bar listener is called on every tap, whether or not folding happened.
                if (mFoldOrientation.equals("vertical")) handleConditionFoldState();
                if (mOnLayoutBarClickListener != null) {
                    mOnLayoutBarClickListener.onClick(FilterCondition.this);
                }
            }
        });
        return view;
    }

    private void handleConditionFoldState() {
        mFoldCount++;
        String nextState;
        // With a fold list of two or more states, the click count picks the index: for
        // ["fold","unfold","fold_part"], clicks 1, 2 and 3 give "unfold", "fold_part" and "fold".
        // Without such a list, odd counts unfold and even counts fold. The sequence depends only
        // on the count, not on the starting mFoldState.
        if (mFoldValueList != null && mFoldValueList.size() > 1) {
            int pos = mFoldCount % mFoldValueList.size();
            nextState = mFoldValueList.get(pos);// 根据用户点击次数和条件折叠状态集合，获取对应的折叠状态
        } else {
            nextState = mFoldCount % 2 == 0 ? "fold" : "unfold";
        }

        // "unfold" is compared ignoring case and "fold_part" exactly; anything else hides the
        // content.
        if ("unfold".equalsIgnoreCase(nextState)) {//用户主动点击情况下，才会有从折叠到展开这个过程
            mLayoutContent.setVisibility(View.VISIBLE);
            mImageViewArrow.setImageResource(R.drawable.con_ic_arrow_top_darker);
            // The bar's bottom edge, its top plus its height, is passed as the scrollY value.
            if (mCondition instanceof OnPerformExpandListener) {
                ((OnPerformExpandListener) mCondition).performExpand(mLayoutBar.getTop() + mLayoutBar.getHeight());
            }
            if (mOnExpandListener != null) {
                mOnExpandListener.onExpand(FilterCondition.this);
            }
        } else if ("fold_part".equals(nextState)) {//部分折叠
            mLayoutContent.setVisibility(View.VISIBLE);
            mImageViewArrow.setImageResource(R.drawable.con_ic_arrow_bottom_darker);
        } else {
            mLayoutContent.setVisibility(View.GONE);
            mImageViewArrow.setImageResource(R.drawable.con_ic_arrow_bottom_darker);
        }
        // The wrapped condition is told the new state after this panel has updated;
        // DuplicateSingleSelectCondition, for example, hides its own view on "fold".
        mCondition.onFoldStateChanged(nextState);
    }

    @Override
    public void show() {
        getView().setVisibility(View.VISIBLE);
    }

    @Override
    public void hide() {
        getView().setVisibility(View.GONE);
    }

    /**
     * The parent is ignored; the view comes from getView().
     */
    public View getView(ViewGroup parent) {
        return getView();
    }

    @Override
    public View onCreateView(ViewGroup parent) {
        View view;
        // In the top-level case initMain is skipped, so the bar, summary and content fields stay
        // null, which is why setValueDescText and foldup check for null.
        if (mCondition.showTopLevel()) {
            mCondition.dispatchCreateView(parent);
            view = mCondition.getView();
        } else {
            view = initMain();
        }
        return view;
    }

    public void setValueDescText(String text) {
        if (mTxtValueDesc != null) {
            mTxtValueDesc.setText(text);
        }
    }

    public void setOnExpandListener(OnExpandListener expandListener) {
        this.mOnExpandListener = expandListener;
    }

    public void setOnLayoutBarClickListener(OnLayoutBarClickListener listener) {
        this.mOnLayoutBarClickListener = listener;
    }

    public void foldup() {
        // Hides the content without touching mFoldCount, so the next bar tap still follows the
        // click count.
        if (mLayoutContent != null) {
            mLayoutContent.setVisibility(View.GONE);
            mImageViewArrow.setImageResource(R.drawable.con_ic_arrow_bottom);
        }
    }

    public boolean hideBottomLine() {
        // A missing key reads as false.
        return mJsonConfig.optBoolean("hide_bottom_line");
    }

    public interface OnExpandListener {
        void onExpand(FilterCondition condition);
    }

    public interface OnPerformExpandListener {
        void performExpand(int scrollY);
    }

    public interface OnLayoutBarClickListener {
        void onClick(FilterCondition condition);
    }

    @Override
    protected void showToast(String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
    }
}
