/*
 * FlowLayout is a ViewGroup that places children in rows (or in columns when the orientation is
 * vertical) and starts a new row when the next child would pass the available size or asks for a
 * new line. All placement work happens in onMeasure: it measures each child, computes its top-left
 * corner, and stores that corner in the child's LayoutParams. onLayout then only copies the stored
 * corners, so a layout pass depends on a measure pass having run first. When maxLine is positive,
 * children past the limit are measured to zero size. An optional endView is kept as the last child
 * and, on overflow, takes the slot of the last shown child.
 */
package com.netease.cbgbase.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.netease.cbgbase.R;

/**
 * 允许控件横向以及纵向继续排列的容器
 */
public class FlowLayout extends ViewGroup {

  /**
   * 控件横向排列
   */
  public static final int HORIZONTAL = 0;
  /**
   * 控件纵向排列
   */
  public static final int VERTICAL = 1;

  /**
   * Child count taken at the start of each measure pass; used to find the current last child.
   */
  private int maxViewCount;
  private int horizontalSpacing = 0;
  private int verticalSpacing = 0;
  private int orientation = HORIZONTAL;
  /**
   * Lines at or below zero mean no limit, because every check requires maxLine > 0.
   */
  private int maxLine = -1;
  /**
   * Kept as the last child by onMeasure. It stays zero-sized unless the line limit is exceeded.
   */
  private View endView;//行尾视图
  private boolean debugDraw = false;

  public FlowLayout(Context context) {
    super(context);
    readStyleParameters(context, null);
  }

  public FlowLayout(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);
    readStyleParameters(context, attributeSet);
  }

  public FlowLayout(Context context, AttributeSet attributeSet, int defStyle) {
    super(context, attributeSet, defStyle);
    readStyleParameters(context, attributeSet);
  }

  /**
   * Stays -1 until the first measure pass, then holds the visible line count capped at maxLine.
   */
  private int mLineCount = -1;

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    maxViewCount = getChildCount();
    if (endView != null) {
      // Moves endView to the end of the child list so that the "last index" checks in the loop
      // below refer to it.
      if (getChildAt(maxViewCount - 1) != endView) {
        removeView(endView);
        addView(endView);
      }
    }
    if (endView != null) {
      // Starts endView at zero size; it is only given a real size if a child overflows maxLine.
      endView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY),
          MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY));
    }
    int widthSize = MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight() - getPaddingLeft();
    int heightSize = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
    int widthMode = MeasureSpec.getMode(widthMeasureSpec);
    int heightMode = MeasureSpec.getMode(heightMeasureSpec);

    //测量数据, 记录每个控件的起始位置, 行数(用newLine指定), 自己的宽高
    int mainSize = (orientation == HORIZONTAL) ? widthSize : heightSize;
    // In a vertical layout the main axis is the height, so wrapping is decided against heightSize
    // and heightMode.
    int mode = (orientation == HORIZONTAL) ? widthMode : heightMode;
    //当前行的厚度(含换行间距)
    int lineThicknessWithSpacing = 0;
    //当前行的厚度
    int lineThickness = 0;
    //当前行的长度(含间距)
    int lineLengthWithSpacing = 0;
    //当前行的起始位置
    int prevLinePosition = 0;
    //所有行中的最大长度
    int controlMaxLength = 0;
    //所有行的总厚度
    int controlMaxThickness = 0;

    //行数
    int lineCount = 1;
    //当前是否已有子view占位
    boolean hasChild = false;

    final int count = getChildCount();
    for (int i = 0; i < count; i++) {
      View child = getChildAt(i);
      if (child.getVisibility() != View.GONE) {
        //超出的行数去掉
        if (lineCount > maxLine && maxLine > 0) {
          //超出行数的子view尺寸置0，作为尾部提示的最后一个view除外
          if (i != (count - 1) || null == endView) {
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY));
          }
          continue;
        }
        //如果是显示完了的最后一个子view,且是endView 单独处理
        if (i == (count - 1) && null != endView) {
          endView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY),
              MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY));
          continue;
        }


        // The cast is safe only because checkLayoutParams forces every child to carry this class's
        // LayoutParams.
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        child.measure(
            getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight(), lp.width),
            getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), lp.height));

        int hSpacing = getHorizontalSpacing(lp);
        int vSpacing = getVerticalSpacing(lp);
        int childWidth = child.getMeasuredWidth();
        int childHeight = child.getMeasuredHeight();
        int childLength;
        int childThickness;
        if (orientation == HORIZONTAL) {
          //子控件横向排列，hSpacing 空格宽度， vSpacing 换行空格高度
          childLength = childWidth;
          childThickness = childHeight;
        } else {
          //子控件纵向排列， hSpacing 换行空格宽度， vSpacing 空格高度
          childLength = childHeight;
          childThickness = childWidth;
          // The spacings are swapped so that, from here on, hSpacing is always the gap along the
          // line and vSpacing is always the gap between lines, in either orientation.
          int tempSize = hSpacing;
          hSpacing = vSpacing;
          vSpacing = tempSize;
        }

        // lineLength is where this child would end along the line. lineLengthWithSpacing is where
        // the next child would start.
        int lineLength = lineLengthWithSpacing + childLength;
        lineLengthWithSpacing = lineLength + hSpacing;

        // A new line needs at least one placed child, so a first child that is too long stays on
        // line one. In UNSPECIFIED mode, lines only break on newLine. Example: mainSize 300, two
        // 100px children with 25px spacing give lineLengthWithSpacing 250; a 60px child gives
        // lineLength 310, which is over 300, so it wraps.
        if (hasChild && (lp.newLine || (mode != MeasureSpec.UNSPECIFIED && lineLength > mainSize))) {//换行
          lineCount++;
          // Overflow: the child that would start line maxLine+1 is hidden, endView gets a real
          // measurement, and it replaces the previous child.
          if (lineCount > maxLine && maxLine > 0) {
            //超出行数了，测量尾部提示并移动childview位置
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY));
            if (null == endView || i <= 0) {
              continue;
            }
            LayoutParams endLp = (LayoutParams) endView.getLayoutParams();
            View prePreChild = getChildAt(i - 1);
            // endView is measured with the parent's specs and its own layout params, like any
            // other child.
            endView
                .measure(
                    getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight(),
                        endLp.width),
                    getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(),
                        endLp.height));

            LayoutParams preLp = (LayoutParams) prePreChild.getLayoutParams();
            //根据前一个子view计算尾部，把尾部放到前一个子view的位置
            if (orientation == HORIZONTAL) {
              endLp.x = preLp.x;
              endLp.y =
                  preLp.y + ((prePreChild.getMeasuredHeight() - endView.getMeasuredHeight()) / 2);
            } else {
              endLp.x =
                  preLp.x + ((prePreChild.getMeasuredWidth() - endView.getMeasuredWidth()) / 2);
              endLp.y = preLp.y;
            }
            // The previous child is hidden so that endView takes its place instead of overlapping
            // it.
            prePreChild.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY));
            continue;
          }
          lineThickness = childThickness;
          lineLengthWithSpacing = childLength + hSpacing;
          // The next line starts after the previous line's thickest child plus its line spacing.
          prevLinePosition += lineThicknessWithSpacing;
          lineThicknessWithSpacing = childThickness + vSpacing;
          lineLength = childLength;
        }

        // The line grows to the thickest child seen so far. For the first child of the very first
        // line, the starting value is 0.
        lineThicknessWithSpacing = Math.max(lineThicknessWithSpacing, childThickness + vSpacing);
        lineThickness = Math.max(lineThickness, childThickness);

        int left, top;
        if (orientation == HORIZONTAL) {
          // The child's start is its end minus its length. Example: a first child 100 wide with
          // spacing 10 leaves lineLengthWithSpacing 110; a next child 80 wide gives lineLength 190
          // and left = padding + 110.
          left = getPaddingLeft() + lineLength - childLength;
          top = getPaddingTop() + prevLinePosition;
        } else {
          left = getPaddingLeft() + prevLinePosition;
          top = getPaddingTop() + lineLength - childHeight;
        }
        lp.setPosition(left, top);
        hasChild = true;

        controlMaxLength = Math.max(controlMaxLength, lineLength);
        // The total thickness is the last line's start plus its thickness, so the spacing after
        // the final line is not counted.
        controlMaxThickness = prevLinePosition + lineThickness;
      }
    }
    // lineCount never exceeds maxLine+1, because counting stops once the limit is passed. Example:
    // maxLine 3 with five lines' worth of children gives 3.
    mLineCount = maxLine > 0 ? Math.min(lineCount, maxLine) : lineCount;
    int width, height;
    if (orientation == HORIZONTAL) {
      width = controlMaxLength + (getPaddingLeft() + getPaddingRight());
      height = controlMaxThickness + (getPaddingTop() + getPaddingBottom());
    } else {
      width = controlMaxLength + (getPaddingTop() + getPaddingBottom());
      height = controlMaxThickness + (getPaddingLeft() + getPaddingRight());
    }
    if (orientation == HORIZONTAL) {
      setMeasuredDimension(resolveSize(width, widthMeasureSpec),
          resolveSize(height, heightMeasureSpec));
    } else {
      // For a vertical layout, the line length runs along the height and the total thickness along
      // the width, so the two values swap specs.
      setMeasuredDimension(resolveSize(height, widthMeasureSpec),
          resolveSize(width, heightMeasureSpec));
    }
  }

  private int getVerticalSpacing(LayoutParams lp) {
    return (lp.verticalSpacingSpecified()) ?
        lp.verticalSpacing : verticalSpacing;
  }

  private int getHorizontalSpacing(LayoutParams lp) {
    return (lp.horizontalSpacingSpecified()) ?
        lp.horizontalSpacing : horizontalSpacing;
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    // Positions come only from the lp.x and lp.y values written during measure. Zero-sized
    // children get an empty rectangle.
    final int count = getChildCount();
    for (int i = 0; i < count; i++) {
      View c = getChildAt(i);
      LayoutParams lp = (LayoutParams) c.getLayoutParams();
      c.layout(lp.x, lp.y, lp.x + c.getMeasuredWidth(), lp.y + c.getMeasuredHeight());
    }
  }

  @Override
  protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
    // The debug overlay is drawn after each child, so it sits on top of it.
    boolean hasChanged = super.drawChild(canvas, child, drawingTime);
    drawDebugInfo(canvas, child);
    return hasChanged;
  }

  @Override
  protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
    // Returning false makes ViewGroup convert foreign params through
    // generateLayoutParams(ViewGroup.LayoutParams), which is what the casts elsewhere rely on.
    return p instanceof LayoutParams;
  }

  @Override
  protected LayoutParams generateDefaultLayoutParams() {
    return new LayoutParams(LayoutParams.WRAP_CONTENT,
        LayoutParams.WRAP_CONTENT);
  }

  @Override
  public LayoutParams generateLayoutParams(AttributeSet attributeSet) {
    return new LayoutParams(getContext(), attributeSet);
  }

  @Override
  protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
    return new LayoutParams(p);
  }

  private void readStyleParameters(Context context, AttributeSet attributeSet) {
    // Missing attributes fall back to zero spacing, horizontal flow, no line limit and no debug
    // drawing. Any orientation value other than 0 is treated as vertical.
    TypedArray a =
        context.obtainStyledAttributes(attributeSet, R.styleable.FlowLayout);

    try {
      horizontalSpacing = a.getDimensionPixelSize(
          R.styleable.FlowLayout_horizontalSpacing, 0);
      verticalSpacing = a.getDimensionPixelSize(
          R.styleable.FlowLayout_verticalSpacing, 0);
      orientation = a.getInteger(
          R.styleable.FlowLayout_flowOrientation, HORIZONTAL);
      maxLine = a.getInteger(R.styleable.FlowLayout_maxLine, -1);
      debugDraw = a.getBoolean(R.styleable.FlowLayout_debugDraw, false);
    } finally {
      a.recycle();
    }
  }

  /**
   * Draws arrows showing each child's gaps: yellow when the child sets its own spacing, green when
   * the layout-wide default applies. A short red tick marks children that force a new line. The
   * arrowheads are 4px strokes.
   */
  private void drawDebugInfo(Canvas canvas, View child) {
    if (!debugDraw) {
      return;
    }
    // Fresh Paint objects are created on every call, and this runs once per child on every draw
    // while debugDraw is on.
    Paint debugHorizontalPaint = createPaint(Color.YELLOW);
    Paint debugVerticalPaint = createPaint(Color.GREEN);
    Paint debugNewLinePaint = createPaint(Color.RED);

    LayoutParams lp = (LayoutParams) child.getLayoutParams();

    if (lp.horizontalSpacing > 0) {
      float x = child.getRight();
      float y = child.getTop() + (child.getHeight() / 2f);
      canvas.drawLine(x, y, x + lp.horizontalSpacing, y, debugHorizontalPaint);
      canvas.drawLine(x + lp.horizontalSpacing - 4, y - 4,
          x + lp.horizontalSpacing, y, debugHorizontalPaint);
      canvas.drawLine(x + lp.horizontalSpacing - 4, y + 4,
          x + lp.horizontalSpacing, y, debugHorizontalPaint);
    } else if (horizontalSpacing > 0) {
      float x = child.getRight();
      float y = child.getTop() + (child.getHeight() / 2f);
      canvas.drawLine(x, y, x + horizontalSpacing, y, debugVerticalPaint);
      canvas.drawLine(x + horizontalSpacing - 4, y - 4,
          x + horizontalSpacing, y, debugVerticalPaint);
      canvas.drawLine(x + horizontalSpacing - 4, y + 4,
          x + horizontalSpacing, y, debugVerticalPaint);
    }

    if (lp.verticalSpacing > 0) {
      float x = child.getLeft() + (child.getWidth() / 2f);
      float y = child.getBottom();
      canvas.drawLine(x, y, x, y + lp.verticalSpacing, debugHorizontalPaint);
      canvas.drawLine(x - 4, y + lp.verticalSpacing - 4,
          x, y + lp.verticalSpacing, debugHorizontalPaint);
      canvas.drawLine(x + 4, y + lp.verticalSpacing - 4,
          x, y + lp.verticalSpacing, debugHorizontalPaint);
    } else if (verticalSpacing > 0) {
      float x = child.getLeft() + (child.getWidth() / 2f);
      float y = child.getBottom();
      canvas.drawLine(x, y, x, y + verticalSpacing, debugVerticalPaint);
      canvas.drawLine(x - 4, y + verticalSpacing - 4,
          x, y + verticalSpacing, debugVerticalPaint);
      canvas.drawLine(x + 4, y + verticalSpacing - 4,
          x, y + verticalSpacing, debugVerticalPaint);
    }

    if (lp.newLine) {
      if (orientation == HORIZONTAL) {
        float x = child.getLeft();
        float y = child.getTop() + (child.getHeight() / 2f);
        canvas.drawLine(x, y - 6, x, y + 6, debugNewLinePaint);
      } else {
        float x = child.getLeft() + (child.getWidth() / 2f);
        float y = child.getTop();
        canvas.drawLine(x - 6, y, x + 6, y, debugNewLinePaint);
      }
    }
  }

  private Paint createPaint(int color) {
    Paint paint = new Paint();
    paint.setAntiAlias(true);
    paint.setColor(color);
    paint.setStrokeWidth(2f);
    return paint;
  }

  public static class LayoutParams extends ViewGroup.LayoutParams {

    /**
     * Sentinel meaning "use the layout's spacing". An attribute explicitly set to -1px is
     * therefore treated the same as unset.
     */
    private static int NO_SPACING = -1;
    private int horizontalSpacing = NO_SPACING;
    private int verticalSpacing = NO_SPACING;
    private boolean newLine = false;

    /**
     * The child's top-left corner in the parent, written by onMeasure through setPosition and read
     * by onLayout.
     */
    private int x;
    private int y;

    public LayoutParams(int w, int h) {
      super(w, h);
    }

    public LayoutParams(Context context, AttributeSet attributeSet) {
      super(context, attributeSet);
      readStyleParameters(context, attributeSet);
    }

    /**
     * Copies only the width and height. Spacing stays at the sentinel and newLine stays false.
     */
    public LayoutParams(ViewGroup.LayoutParams layoutParams) {
      super(layoutParams);
    }

    public boolean horizontalSpacingSpecified() {
      return horizontalSpacing != NO_SPACING;
    }

    public boolean verticalSpacingSpecified() {
      return verticalSpacing != NO_SPACING;
    }

    public void setPosition(int left, int top) {
      this.x = left;
      this.y = top;
    }

    private void readStyleParameters(Context context, AttributeSet attributeSet) {
      TypedArray a = context.obtainStyledAttributes(attributeSet,
          R.styleable.FlowLayout_LayoutParams);

      try {
        horizontalSpacing = a.getDimensionPixelSize(
            R.styleable.FlowLayout_LayoutParams_layout_horizontalSpacing,
            NO_SPACING);
        verticalSpacing = a.getDimensionPixelSize(
            R.styleable.FlowLayout_LayoutParams_layout_verticalSpacing,
            NO_SPACING);
        newLine = a.getBoolean(R.styleable.FlowLayout_LayoutParams_layout_newLine, false);
      } finally {
        a.recycle();
      }
    }
  }


  public int getMaxLine() {
    return maxLine;
  }

  /**
   * The new limit is only read during the next measure pass.
   */
  public void setMaxLine(int maxLine) {
    this.maxLine = maxLine;
  }

  /**
   * Any previous end view is removed first, so at most one end view is ever a child. The new one
   * is appended and later kept last by onMeasure.
   */
  public void setEndView(View endView) {
    if (this.endView != null) {
      removeView(this.endView);
    }
    this.endView = endView;
    addView(endView);
  }

  /**
   * Returns -1 before the first measure pass.
   */
  public int getLinCount() {
    return mLineCount;
  }
}
