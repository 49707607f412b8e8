/*
 * Generic host that shows any Fragment class named in its launch intent, with an optional title
 * and a toolbar that can be hidden. onCreate reads the extras, creates the fragment by reflection
 * on a first start and passes it the intent's extras as arguments. On recreation it relies on the
 * fragment manager to restore the fragment already added.
 */
package com.netease.cbg.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.netease.cbg.R;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbgbase.app.AppNotificationManager;

public class EmbedFragmentActivity extends NewActivityBase {
    public static Thunder thunder;
    private static final String tag = EmbedFragmentActivity.class.getSimpleName();
    /**
     * Prefixing keys with the class name and its hash code keeps them apart from the caller's own
     * extras, which share the same bundle handed to the fragment.
     */
    private static final String extraKeyPrefix = tag + "_" + tag.hashCode() + "_";

    public static final String EXTRA_FRAGMENT_CLASS = extraKeyPrefix + "extra_fragment_class";
    public static final String EXTRA_TITLE = extraKeyPrefix + "extra_title";
    public static final String EXTRA_SHOW_TITLE = extraKeyPrefix + "extra_show_title";

    @Override
    protected void onResume() {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[]{}, null, this, thunder, false, 162)) {
                ThunderUtil.dropVoid(new Object[]{}, null, this, thunder, false, 162);
                return;
            }
        }
        super.onResume();
        // Clears the app notification view helper every time this screen resumes.
        AppNotificationManager.getInstance().setAppNotificationViewHelper(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{Bundle.class};
            if (ThunderUtil.canDrop(new Object[]{savedInstanceState}, argTypes, this, thunder, false, 163)) {
                ThunderUtil.dropVoid(new Object[]{savedInstanceState}, argTypes, this, thunder, false, 163);
                return;
            }
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_embed_fragment);
        setupToolbar();
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        setTitle(title);
        // The toolbar shows unless the caller passes false.
        boolean showTitle = getIntent().getBooleanExtra(EXTRA_SHOW_TITLE, true);
        if (!showTitle) {
            mToolbar.setVisibility(View.GONE);
        }
        // On restore the fragment manager re-adds the earlier fragment, so adding another here
        // would show two.
        if (savedInstanceState != null) {
            return;
        }
        try {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            Class<? extends Fragment> argumentFragmentClass =
                    (Class<? extends Fragment>) getIntent().getSerializableExtra(EXTRA_FRAGMENT_CLASS);
            // newInstance needs a public no-argument constructor; if it fails, the exception is
            // only printed and the container stays empty.
            Fragment fragment = argumentFragmentClass.newInstance();
            // The whole extras bundle, including this class's own keys, becomes the fragment's
            // arguments.
            fragment.setArguments(getIntent().getExtras());
            fragmentTransaction.add(R.id.layout_fragment, fragment);
            fragmentTransaction.commit();
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

}
