/*
 * Draws an array of strings top to bottom in equal-height rows as a vertical index bar and reports
 * the string under the finger. onMeasure suggests a height from a per-row area, and onDraw records
 * the real height in mHeight. onTouch maps the finger's Y through that same height to an array
 * index. The listener is called only when lastAlphabet's setIfNotEqual accepts the touched string.
 * While touched, the bar shows a translucent gray background, and a parent ScrollView, if one is
 * set, is kept from intercepting the gesture.
 */
package com.netease.cbgbase.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.netease.cbgbase.common.ValidObject;
import com.netease.cbgbase.utils.DimenUtil;

import java.util.Locale;

/**
 * 字母导航栏
 */
public class AlphabetView extends View implements View.OnTouchListener {
    /**
     * The default bar has 27 entries: "#" followed by A to Z.
     */
    private static final String[] mDefaltAlphabet = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
            "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    private String[] mAlphabet = mDefaltAlphabet;
    private Paint mPaint = new Paint();

    private OnAlphabetTouchedListener mOnAlphabetTouchedListener;
    private int mAlphabetColor = Color.GRAY;
    // 字母导航栏建议高度
    private float mTextArea;
    /**
     * The height is taken in onDraw and refreshed whenever the view's height changes. Before the
     * first draw it is -1, so touch positions map to a negative index, which is clamped to 0.
     */
    private int mHeight = -1;
    private ScrollView mParentScrollView = null;
    /**
     * Holds the last reported string. A touch reaches the listener only when setIfNotEqual returns
     * true for it.
     */
    private ValidObject<String> lastAlphabet = new ValidObject<>("null", 1000);

    public AlphabetView(Context context) {
        super(context);
        // By default each row gets 20dp of suggested height.
        mTextArea = DimenUtil.dip2px(getContext(), 20);
        setOnTouchListener(this);
    }

    public AlphabetView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlphabetView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTextArea = DimenUtil.dip2px(getContext(), 20);
        setOnTouchListener(this);
    }

    public String[] getAlphabet() {
        return mAlphabet;
    }

    public void setAlphabet(String[] alphabet) {
        // This triggers no remeasure or redraw, so the new array takes effect at the next measure
        // and draw. It should hold at least one entry, because the touch lookup indexes into it.
        mAlphabet = alphabet;
    }

    public void setOnAlphabetTouchedListener(OnAlphabetTouchedListener onAlphabetTouchedListener) {
        mOnAlphabetTouchedListener = onAlphabetTouchedListener;
    }

    public void setAlphabetColor(int color) {
        mAlphabetColor = color;
    }

    public void setTextAreaHeight(float height) {
        mTextArea = height;
    }

    public void setParentScrollView(ScrollView parentScrollView) {
        this.mParentScrollView = parentScrollView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is taken from the spec size as it is; only the height is worked out.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    private int measureHeight(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode != MeasureSpec.EXACTLY) {
            // For example, 27 entries at 20dp give 540dp plus padding. AT_MOST caps this at the
            // spec size, and UNSPECIFIED uses it in full.
            int suggestHeight = (int) (mTextArea * mAlphabet.length) + getPaddingTop() + getPaddingBottom();
            if (specMode == MeasureSpec.AT_MOST) {
                return Math.min(suggestHeight, specSize);
            } else {
                return suggestHeight;
            }
        } else {
            return specSize;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Touch mapping reads mHeight, so touches follow the height seen at the latest draw.
        if (getHeight() != mHeight) {
            mHeight = getHeight();
        }

        int width = getWidth();

        // 选择较小的长度作为字体大小
        float letterSize = (float) mHeight / (float) mAlphabet.length * 0.7f;
        float letterHeight = letterSize > width * 0.5 ? width * 0.5f : letterSize;

        // 显示字体
        mPaint.setTextSize(letterHeight);
        mPaint.setColor(mAlphabetColor);
        mPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mPaint.setAntiAlias(true); //抗锯齿
        mPaint.setTextAlign(Paint.Align.CENTER);

        // 水平居中
        float xOffset = width / 2;

        // 字体在字母栏中上下居中显示
        for (int i = 0; i < mAlphabet.length; i++) {
            // Rows are spaced by mHeight / length, the same spacing by which touches are mapped.
            float yOffset = (float) mHeight / (float) mAlphabet.length * ((float) i + (float) 3.0 / (float) 4.0);
            // Strings are upper-cased only for display; the listener gets them as stored.
            canvas.drawText(mAlphabet[i].toUpperCase(Locale.US), xOffset, yOffset, mPaint);
        }

        // reset clears every setting, and all of them are applied again at the start of each draw.
        mPaint.reset();
    }

    /**
     * 字母栏响应接口
     */
    public interface OnAlphabetTouchedListener {
        void onAlphabetTouched(String letter);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mParentScrollView != null) {
                    // The parent ScrollView must not take over vertical moves while the finger is
                    // on the bar. It is released again on ACTION_UP or ACTION_CANCEL.
                    mParentScrollView.requestDisallowInterceptTouchEvent(true);
                }
                performTouchingEffect(v, event);
                break;
            case MotionEvent.ACTION_MOVE:
                performTouchingEffect(v, event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                v.setBackgroundResource(0);
                if (mParentScrollView != null) {
                    mParentScrollView.requestDisallowInterceptTouchEvent(false);
                }
                break;
            default:
                break;
        }
        // Consuming every event keeps the MOVE, UP and CANCEL events of the gesture coming to this
        // view.
        return true;
    }

    // 用于处理触摸效果并调用外部绑定的接口事件
    private void performTouchingEffect(View v, MotionEvent event) {
        // A gray overlay at alpha 70 of 255 marks the touch. UP or CANCEL clears it.
        v.setBackgroundResource(android.R.color.darker_gray);
        v.getBackground().setAlpha(70);

        String letter = getTouchedAlphabet(v, event);
        if (mOnAlphabetTouchedListener != null && lastAlphabet.setIfNotEqual(letter)) {
            mOnAlphabetTouchedListener.onAlphabetTouched(letter);
        }
    }

    private String getTouchedAlphabet(View v, MotionEvent event) {
        // 根据当前控件区域计算出当前应该对应的字母所在数组中的位置,再根据这个位置定位出对应的字母内容。
        AlphabetView alphabetView = (AlphabetView) v;
        String[] alphabets = alphabetView.getAlphabet();
        // For example, y = 50 with a height of 540 and 27 entries gives 2.5, which truncates to 2
        // and returns "B". A touch below the bottom clamps to the last entry.
        int sectionIndex = (int) (event.getY() / mHeight * alphabets.length);
        if (sectionIndex < 0) {
            sectionIndex = 0;
        } else if (sectionIndex > alphabets.length - 1) {
            sectionIndex = alphabets.length - 1;
        }
        return alphabets[sectionIndex];
    }
}
