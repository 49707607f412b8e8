/*
 * Shows a countdown as a filled circle with the remaining whole seconds centered on it, and
 * implements CountdownView so a controller can push progress. Sizes and colors come from styled
 * XML attributes read once in the constructor, before the paints are built from them; setProgress
 * then only rewrites the text and invalidates, and onDraw renders the circle and text on every
 * pass.
 */
package com.netease.epay.sdk.face.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.netease.epay.sdk.face.R;

public class CircleTimeView extends View implements CountdownView {

    private static final int DEFAULT_CIRCLE_COLOR = Color.argb(235, 74, 138, 255);   //  画弧线 的颜色
    private static final int DEFAULT_TEXT_COLOR = Color.argb(255, 255, 255, 255);   //文字颜色
    private static final int DEFAULT_RADIUS_COLOR = Color.argb(0, 255, 255, 255);   //  背景圆的颜色

    private Paint circlePaint, textPaint;   //  分别是 画弧线的Paint和写文字的Piant
    /**
     * Initialized right after the super constructor returns and before any constructor body runs,
     * so readAttributes can already scale by it; e.g. a width attribute of 7 at density 3.0
     * becomes 21 px, truncated to a whole number.
     */
    private final float density = getResources().getDisplayMetrics().density ;

    private int maxTime = 9;  //  最大时间值
    private int circleColor = DEFAULT_CIRCLE_COLOR;    //  画弧线 的颜色
    private int textColor = DEFAULT_TEXT_COLOR;      //  画文字的颜色
    private int radiusColor;    //  背景圆的颜色
    private int startAngle = -90;    //  圆起始位置，在正上方，也就是-Math.PI/2的位置

    private RectF arcRect = new RectF();      //  画弧线的边界
    private float circleWidth = 7;    //  画弧线和背景圆环的宽度
    private float textSize = 20;      //  字体的大小

    private String text = ""; //  要显示的字

    public CircleTimeView(Context context) {
        super(context);
        initAttributes(null, 0);
    }

    public CircleTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs, 0);
    }

    public CircleTimeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs, defStyleAttr);
    }

    /**
     * 初始化attrs
     *
     * @param attrs       AttributeSet
     * @param defStyleAttr 默认样式
     */
    private void initAttributes(AttributeSet attrs, int defStyleAttr) {

        /**
         * 通过obtainStyledAttributes(..)拿到一组typedArray
         * 从typedArray中读相应的属性，例如颜色、字体等属性
         * readAttributes(..)方法中，使用typedArray获得自定义的各种属性
         * 调用initPaints()方法对前一步获得的属性（画笔属性等）进行设置，
         * 然后创建相应的画笔
         */
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
                R.styleable.epaysdk_CircleTimeView, defStyleAttr, 0);

        // readAttributes must run before initPaints, because the paints copy the color, width and
        // size fields when they are created and later field changes do not reach them.
        readAttributes(typedArray);
        initPaints();

        // Recycles the array only after all attributes have been read from it.
        if (typedArray != null) {
            typedArray.recycle();
        }
    }

    //  读取typedArray中的属性变量
    private void readAttributes(TypedArray typedArray) {

        //  读取画笔宽度，默认为7
        circleWidth = (int) (typedArray.getInt(R.styleable.epaysdk_CircleTimeView_epaysdk_circle_width, 7) * density) ;
        //  最大转动时间
        maxTime = typedArray.getInt(R.styleable.epaysdk_CircleTimeView_epaysdk_max_time, 9);
        //  字体大小
        textSize = (int) (typedArray.getInt(R.styleable.epaysdk_CircleTimeView_epaysdk_text_size, 20) * density);

        //  读取画弧线的颜色与字体颜色
        String circlecolor = typedArray.getString(R.styleable.epaysdk_CircleTimeView_epaysdk_circle_color);
        // Color strings are optional: a missing attribute keeps the field's default, and a string
        // that Color.parseColor rejects falls back to the default constant.
        if (circlecolor != null) {
            try {
                circleColor = Color.parseColor(circlecolor);
            } catch (IllegalArgumentException e) {
                circleColor = DEFAULT_CIRCLE_COLOR;
            }
        }

        String textColorStr = typedArray.getString(R.styleable.epaysdk_CircleTimeView_epaysdk_text_color);
        if (textColorStr != null) {
            try {
                textColor = Color.parseColor(textColorStr);
            } catch (IllegalArgumentException e) {
                textColor = DEFAULT_TEXT_COLOR;
            }
        }

        //  读取背景圆环的颜色
        String redusColor = typedArray.getString(R.styleable.epaysdk_CircleTimeView_epaysdk_redus_color);
        if (redusColor != null) {
            try {
                radiusColor = Color.parseColor(redusColor);
            } catch (IllegalArgumentException e) {
                radiusColor = DEFAULT_RADIUS_COLOR;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //  初始化arcRect的顶部、左部、底部、右部的位置
        updateArcRect();
        //画初始圆
        canvas.drawCircle(getWidth() / 2.0F, getHeight()/2, getWidth() / 2.0F, circlePaint); //  画笔宽度与外控件一样宽

        //  画字
        Rect bounds = new Rect();
        // Measures the text's tight ink bounds so it can be placed by its actual size rather than
        // the font's line metrics.
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        // x moves left from center by two thirds of the text width, and y puts the baseline half
        // the text height below center so the digits sit vertically centered; getHeight() / 2 is
        // integer division.
        canvas.drawText(text, getWidth() / 2.0F - bounds.width() / 1.5F, getHeight() / 2 + bounds.height() / 2, textPaint);
    }

    /**
     * 初始化画笔
     */
    private void initPaints() {
        //  画初始圆的画笔
        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(circleColor);
        circlePaint.setStrokeWidth(circleWidth);
        // FILL makes onDraw's circle a solid disc whose radius is half the view width.
        circlePaint.setStyle(Paint.Style.FILL);

        //  画字体的画笔
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(textSize);
    }

    /**
     * 初始化arcRect的顶部、左部、底部、右部的位置
     */
    private void updateArcRect() {
        arcRect.top = circleWidth;
        arcRect.left = circleWidth;
        arcRect.bottom = getHeight() - circleWidth;
        arcRect.right = getWidth() - circleWidth;
    }

    //  设置最大时间
    public void setTime( int time ){
        // Only changes the count used for later progress text and for getMaxTime; a
        // CountDownController reads getMaxTime once when built, so its timer length stays as it
        // was.
        this.maxTime = time ;
    }

    //  更新剩余时间
    @Override
    public void setProgress(float progress) {
        //  显示剩余的整秒数
        text = ((int)(maxTime - progress))  + "";

        // The int cast truncates toward zero, so maxTime 9 and progress 2.4 show 6; invalidate
        // schedules onDraw to paint the new text.
        invalidate();
    }

    @Override
    public void hide() {
        // GONE removes the view from layout as well as hiding it.
        setVisibility(View.GONE);
    }

    @Override
    public void show() {
        setVisibility(View.VISIBLE);
    }

    @Override
    public int getMaxTime() {
        return maxTime;
    }
}
