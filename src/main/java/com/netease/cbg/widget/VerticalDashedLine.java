/*
 * Draws a grey dashed vertical line along the view's left edge, from y = 1px down to 35dp,
 * whatever the view's own height.
 */
package com.netease.cbg.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.netease.cbg.util.ViewUtils;

/**
 * 上下虚线的view
 */
public class VerticalDashedLine extends View {

  Context context;

  public VerticalDashedLine(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
  }

  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    int sColor = Color.parseColor("#FF999999");
    int mSpace = ViewUtils.dp2px(context, 35);

    Paint vPaint = new Paint();
    vPaint.setStyle(Paint.Style.STROKE);
    vPaint.setColor(sColor);
    Path vPath = new Path();
    vPath.moveTo(0, 1);
    vPath.lineTo(0, mSpace);
    // Dashes are 5px on and 5px off; the phase of 1 shifts the pattern one pixel along the path.
    vPaint.setPathEffect(new DashPathEffect(new float[]{5, 5, 5, 5}, 1));
    canvas.drawPath(vPath, vPaint);
  }
}
