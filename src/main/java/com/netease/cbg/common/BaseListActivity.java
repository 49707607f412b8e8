/*
 * Builds a title bar and a content frame in code on first need, then puts every setContentView
 * into that frame. ensureFrame runs lazily from each public method, so the title and the right
 * button can be set before or after setContentView. The frame is built once, and later calls reuse
 * its views.
 */
package com.netease.cbg.common;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Base of the oldest list screens: a title bar (back button, title, optional right button) above
 * the content given to setContentView.
 */
public class BaseListActivity extends Activity {
    private TextView titleView;
    private Button rightButton;
    private FrameLayout contentView;

    /**
     * contentView doubles as the built flag. Returning early keeps a second call from replacing
     * the window with a new root and losing the title and the right button.
     */
    private void ensureFrame() {
        if (contentView != null) {
            return;
        }
        // The bar is 48 dp converted to pixels, for example 144 px at density 3.0.
        float density = getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        FrameLayout titleBar = new FrameLayout(this);
        titleBar.setBackgroundColor(Color.parseColor("#FFFFFF"));
        root.addView(titleBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density)));

        Button backButton = new Button(this);
        backButton.setText("返回");
        backButton.setBackgroundColor(Color.TRANSPARENT);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleBar.addView(backButton, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.LEFT));

        titleView = new TextView(this);
        titleView.setTextColor(Color.parseColor("#333333"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleBar.addView(titleView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        rightButton = new Button(this);
        rightButton.setBackgroundColor(Color.TRANSPARENT);
        // Hidden until setRightButton, so screens without one show only the back button and the
        // title.
        rightButton.setVisibility(View.GONE);
        titleBar.addView(rightButton, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.RIGHT));

        contentView = new FrameLayout(this);
        // Height 0 with weight 1 lets the content fill all the space below the bar.
        root.addView(contentView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        // Calls the Activity version. This class's override would instead put root inside
        // contentView, which is itself part of root.
        super.setContentView(root);
    }

    @Override
    public void setContentView(int layoutResID) {
        ensureFrame();
        // The old content is removed, so each call replaces the screen's content instead of
        // stacking it.
        contentView.removeAllViews();
        LayoutInflater.from(this).inflate(layoutResID, contentView);
    }

    @Override
    public void setContentView(View view) {
        ensureFrame();
        contentView.removeAllViews();
        contentView.addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Title shown in the title bar.
     */
    public void setHeaderTitle(String title) {
        ensureFrame();
        titleView.setText(title);
        // Also sets the Activity's own title, along with the bar's text.
        setTitle(title);
    }

    /**
     * Same as setHeaderTitle.
     */
    public void setTitleText(String title) {
        setHeaderTitle(title);
    }

    /**
     * Shows the right button of the title bar with this text and click listener.
     */
    public void setRightButton(String text, View.OnClickListener listener) {
        ensureFrame();
        rightButton.setText(text);
        rightButton.setOnClickListener(listener);
        rightButton.setVisibility(View.VISIBLE);
    }
}
