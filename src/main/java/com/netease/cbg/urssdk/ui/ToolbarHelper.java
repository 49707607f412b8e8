/*
 * Looks up the back icon, title text and menu button inside a given toolbar view once, and exposes
 * them as fields along with a title setter.
 */
package com.netease.cbg.urssdk.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.cbg.urssdk.R;

/**
 * 方便后退，标题，左边按钮
 */

public class ToolbarHelper {
    public ImageView ivBack;
    public TextView tvTitle;
    public Button btnMenu;

    private View rootView;

    /**
     * If the view lacks one of these ids, the matching field is null, and setTitle fails when
     * tv_title is missing.
     */
    public ToolbarHelper(View view) {
        rootView = view;
        ivBack = (ImageView) rootView.findViewById(R.id.iv_back);
        tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
        btnMenu = (Button) rootView.findViewById(R.id.btn_menu);
    }

    public void setTitle(CharSequence title) {
        tvTitle.setText(title);
    }

}
