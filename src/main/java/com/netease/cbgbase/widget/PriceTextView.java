/*
 * Shows an amount given in fen as a label, an integer part and an optional decimal part, each in
 * its own TextView from an inflated layout, plus an underline view. init reads the styled
 * attributes into fields. update re-applies price, color, sizes and label visibility from those
 * fields, while some setters refresh only their own aspect. A positive price is formatted through
 * StringUtil.fen2yuan and split at the point. Zero or below shows either zeros or a dash,
 * depending on showEmpty.
 */
package com.netease.cbgbase.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.netease.cbgbase.R;
import com.netease.cbgbase.utils.StringUtil;

public class PriceTextView extends FrameLayout {
    private long priceFen;
    private int textColor;
    private int textSizeDecimal;
    private int textSizeInt;
    private int textSizeLabel;
    private boolean showEmpty;
    private boolean showLabel;
    /**
     * Not a styled attribute; only showDecimal(boolean) changes it.
     */
    private boolean showDecimal = false;

    private View mView;
    private TextView mTxtLabel;
    private TextView mTxtPriceInt;
    private TextView mTxtPriceDecimal;
    private View mViewUnderLine;


    public PriceTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr);
    }

    public PriceTextView(Context context) {
        this(context, null);
    }

    public PriceTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(AttributeSet attrs, int defStyleAttr) {
        final Resources.Theme theme = getContext().getTheme();
        TypedArray ta = theme.obtainStyledAttributes(attrs, R.styleable.PriceTextView, defStyleAttr, 0);
        // Read with getInt, so the XML attribute covers only the int range even though the field
        // is long.
        priceFen = ta.getInt(R.styleable.PriceTextView_priceFen, 0);
        textColor = ta.getColor(R.styleable.PriceTextView_priceColor, getResources().getColor(R.color.base_colorPrimary));
        showEmpty = ta.getBoolean(R.styleable.PriceTextView_showEmpty, false);
        showLabel = ta.getBoolean(R.styleable.PriceTextView_showLabel, true);
        textSizeDecimal = ta.getDimensionPixelSize(R.styleable.PriceTextView_textSizeDecimal, getContext().getResources().getDimensionPixelSize(R.dimen.base_text_size_S));
        textSizeInt = ta.getDimensionPixelSize(R.styleable.PriceTextView_textSizeInt, getContext().getResources().getDimensionPixelSize(R.dimen.base_text_size_M));
        textSizeLabel = ta.getDimensionPixelSize(R.styleable.PriceTextView_textSizeLabel, getContext().getResources().getDimensionPixelSize(R.dimen.base_text_size_M));
        boolean textStyleBold = ta.getBoolean(R.styleable.PriceTextView_textStyleBold, false);
        boolean showUnderLine = ta.getBoolean(R.styleable.PriceTextView_showUnderLine, false);

        // Attaches the layout's views to this FrameLayout; the lookups below depend on it.
        inflate(getContext(), R.layout.base_layout_price_textview, this);

        mView = findViewById(R.id.layout_root);
        mTxtLabel = (TextView) findViewById(R.id.txt_label);
        mTxtPriceInt = (TextView) findViewById(R.id.txt_price_int);
        mTxtPriceDecimal = (TextView) findViewById(R.id.txt_price_decimal);
        mViewUnderLine = findViewById(R.id.view_under_line);

        if (textStyleBold) {
            setTextBold(textStyleBold);
        }

        if (showUnderLine) {
            mViewUnderLine.setVisibility(VISIBLE);
        }

        // The color is applied here only when it differs from the primary default. The update call
        // at the end applies textColor to all three views either way.
        if (textColor != getResources().getColor(R.color.base_colorPrimary)) {
            updateTextColor(textColor);
        }

        // Recycled before update, which reads only fields, not the TypedArray.
        ta.recycle();
        update();
    }

    public void setTextBold(boolean textStyleBold) {
        mTxtLabel.setTypeface(textStyleBold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        mTxtPriceDecimal.setTypeface(textStyleBold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        mTxtPriceInt.setTypeface(textStyleBold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
    }

    public void setPriceFen(long priceFen) {
        this.priceFen = priceFen;
        updatePriceFen(priceFen);
    }

    private void updatePriceFen(long priceFen) {
        // For a positive amount, the decimal part shows when forced or when fen are left over.
        // Example: 12300 gives 12300 % 100 == 0, so only the integer part shows, with no trailing
        // point. 12345 gives 45 > 0, so the integer part gets a trailing '.' and strings[1] fills
        // the decimal view; this needs the formatted text to contain a point.
        if (priceFen > 0) {
            final String priceYuan = StringUtil
                    .fen2yuan(priceFen);
            String[] strings = priceYuan.split("\\.");
            if (showDecimal || priceFen % 100 > 0) {
                mTxtPriceInt.setText(strings[0] + ".");
                mTxtPriceDecimal.setText(strings[1]);
                mTxtPriceDecimal.setVisibility(View.VISIBLE);
            } else {
                mTxtPriceInt.setText(strings[0]);
                mTxtPriceDecimal.setVisibility(View.GONE);
            }
            mView.setVisibility(VISIBLE);
        } else if (showEmpty) {
            mView.setVisibility(VISIBLE);
            if (showDecimal || priceFen % 100 > 0) {
                mTxtPriceInt.setText("0.");
                mTxtPriceDecimal.setText("00");
                mTxtPriceDecimal.setVisibility(View.VISIBLE);
            } else {
                mTxtPriceInt.setText("0");
                mTxtPriceDecimal.setVisibility(View.GONE);
            }
        } else {
            // INVISIBLE rather than GONE keeps the space the price occupies, so the surrounding
            // layout does not shift.
            mTxtPriceInt.setText("--");
            mTxtPriceDecimal.setVisibility(View.GONE);
            mView.setVisibility(INVISIBLE);
        }
    }

    public void showDecimal(boolean isShow) {
        // Only stores the flag; the price is not redrawn until setPriceFen, setShowEmpty or
        // setShowLabel runs.
        showDecimal = isShow;
    }

    public void setTextColorRes(@ColorRes int textColorRes) {
        setTextColor(ContextCompat.getColor(getContext(), textColorRes));
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        updateTextColor(textColor);
    }

    private void updateTextColor(int textColor) {
        mTxtLabel.setTextColor(textColor);
        mTxtPriceInt.setTextColor(textColor);
        mTxtPriceDecimal.setTextColor(textColor);
    }

    public boolean isShowEmpty() {
        return showEmpty;
    }

    public void setShowEmpty(boolean showEmpty) {
        this.showEmpty = showEmpty;
        update();
    }

    public boolean isShowLabel() {
        return showLabel;
    }

    public void setShowLabel(boolean showLabel) {
        this.showLabel = showLabel;
        update();
    }

    private void update() {
        updatePriceFen(priceFen);
        updateTextColor(textColor);
        updateTextSize();
        mTxtLabel.setVisibility(showLabel ? VISIBLE : GONE);
    }

    public void setTextSizeInt(int textSizePx) {
        textSizeInt = textSizePx;
        updateTextSize();
    }

    public void setTextSizeDecimal(int textSizePx) {
        textSizeDecimal = textSizePx;
        updateTextSize();
    }

    public void setTextSizeLabel(int textSizePx) {
        textSizeLabel = textSizePx;
        updateTextSize();
    }

    public void showUnderline(boolean isShow) {
        // Hiding uses INVISIBLE, which keeps the underline's space.
        mViewUnderLine.setVisibility(isShow ? VISIBLE : INVISIBLE);
    }

    /**
     * All three sizes are applied as raw pixels, so callers of the size setters pass px, not sp.
     */
    private void updateTextSize() {
        mTxtLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeLabel);
        mTxtPriceDecimal.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeDecimal);
        mTxtPriceInt.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeInt);
    }

    public TextView getTextLabel() {
        return mTxtLabel;
    }

    public TextView getTextPriceInt() {
        return mTxtPriceInt;
    }

    public TextView getTextPriceDecimal() {
        return mTxtPriceDecimal;
    }

    public View getUnlineView() {
        return mViewUnderLine;
    }
}
