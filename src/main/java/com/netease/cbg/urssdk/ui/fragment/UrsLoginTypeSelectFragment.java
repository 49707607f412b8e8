/*
 * Entry screen for choosing a login method. It sets the toolbar title, shows the helper's tips
 * text and a logo sized from the helper, and routes the two buttons to the mail or mobile login
 * page on `mUrsLoginPage`.
 */
package com.netease.cbg.urssdk.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.cbg.urssdk.R;

public class UrsLoginTypeSelectFragment extends UrsBaseFragment {

    private TextView tipsView;
    private ImageView logoView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.urs_fragment_login_type_select, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Depends on the layout containing `toolbar_layout`; otherwise `mToolbarHelper` is `null`.
        mToolbarHelper.setTitle("帐号登录");

        tipsView = (TextView) findViewById(R.id.tv_tips);
        logoView = (ImageView) findViewById(R.id.iv_logo);

        tipsView.setText(mUrSdkHelper.getLoginTips());
        // The helper's width and height overwrite the layout's own size before the logo image is
        // set.
        ViewGroup.LayoutParams params = logoView.getLayoutParams();
        params.width = mUrSdkHelper.getLogoWidth();
        params.height = mUrSdkHelper.getLogoHeight();
        logoView.setLayoutParams(params);
        logoView.setImageResource(mUrSdkHelper.getLogoId());

        findViewById(R.id.btn_login_urs).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mUrsLoginPage.showMailLoginPage();
            }
        });
        findViewById(R.id.btn_login_mobile).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mUrsLoginPage.showMobileLoginPage();
            }
        });
    }
}
