/*
 * Replaces two AboutActivity methods when a matched call reaches drop. For initView it fills in
 * the version label and, when the root config has a home page, a clickable home-page link. For
 * setupToolbar it runs the superclass toolbar setup through AboutSuper, then sets the "About"
 * title on both the toolbar and the activity. canDrop accepts exactly the calls that drop acts on.
 */
package com.netease.cbg.kylin.internal;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.netease.cbg.R;
import com.netease.cbg.activities.AboutActivity;
import com.netease.cbg.activities.WebActivity;
import com.netease.cbg.config.GlobalConfig;
import com.netease.cbg.kylin.MethodInfo;
import com.netease.cbg.kylin.NameMatcher;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbgbase.common.BaseActivity;
import com.netease.cbgbase.utils.AppUtil;
import com.netease.nis.bugrpt.CrashHandler;

public class AboutThunder implements Thunder {


    public static final NameMatcher initView = new NameMatcher(
            AboutActivity.class, "initView", 2
    );


    public static final NameMatcher setupToolbar = new NameMatcher(
            AboutActivity.class, "setupToolbar", 2
    );

    /**
     * Used with getFieldObject to read the inherited BaseActivity mToolbar field from an
     * AboutActivity instance.
     */
    public static final NameMatcher mToolbar = new NameMatcher(
            BaseActivity.class, "mToolbar", 1
    );


    @Override
    public Object drop(MethodInfo methodInfo) {
        if (initView.matcher(methodInfo)) {
            initView((Activity) methodInfo.target);
        } else if (setupToolbar.matcher(methodInfo)) {
            try {
                final AboutActivity aboutActivity = ((AboutActivity) methodInfo.target);

                // Runs NewActivityBase's setupToolbar, skipping AboutActivity's own override,
                // before the title is applied to the toolbar read from mToolbar.
                AboutSuper.kylinSuper_setupToolbar(aboutActivity);
                Toolbar toolbar = (Toolbar) mToolbar.getFieldObject(aboutActivity);
                toolbar.setTitle("关于");
                aboutActivity.setTitle("关于");
            } catch (Throwable e) {
                e.printStackTrace();
                CrashHandler.uploadCatchedException(e);
            }
        }
        // Both branches return null, and a call that matches neither matcher does nothing.
        return null;
    }

    @Override
    public boolean canDrop(MethodInfo methodInfo) {
        return initView.matcher(methodInfo) ||
                setupToolbar.matcher(methodInfo);
    }


    private void initView(final Activity activity) {
        TextView tvVersion = (TextView) activity.findViewById(R.id.tv_version);
        tvVersion.setText("当前版本：v" + AppUtil.getVersionName(activity));

        String homePage = GlobalConfig.getInstance().mRootConfig.getHomePage();
        // The link row is filled only when a home page is configured; otherwise its text and click
        // handler stay as the layout defines them.
        if (homePage != null) {
            TextView tvHomepage = (TextView) activity.findViewById(R.id.tv_home_page);
            tvHomepage.setText(homePage);
            final String finalHomePage = homePage;
            tvHomepage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A configured page p opens as p?from=android in WebActivity.
                    WebActivity.openUrl(activity, finalHomePage + "?from=android");
                }
            });
        }
    }
}
