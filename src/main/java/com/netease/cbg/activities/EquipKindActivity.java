/*
 * Hosts an EquipKindFragment that receives this activity's own extras as its arguments, under a
 * title built from the is_fair_show and kind_name extras.
 */
package com.netease.cbg.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.netease.cbg.R;
import com.netease.cbg.fragments.EquipKindFragment;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;

public class EquipKindActivity extends NewActivityBase {
    public static Thunder thunder;// thunder ptlint

    private String kindName = null;
    private boolean isFairShow = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (thunder != null) {
            Class[] paramArgsTypes = {Bundle.class};
            if (ThunderUtil.canDrop(new Object[]{savedInstanceState}, paramArgsTypes, this, thunder, false, 207)) {
                ThunderUtil.dropVoid(new Object[]{savedInstanceState}, paramArgsTypes, this, thunder, false, 207);
                return;
            }
        }// thunder ptlint

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_embed_fragment);
        setupToolbar();
        showServerSelect();

        // getExtras() is dereferenced directly, so the launching intent must carry extras. Both
        // fields must be set before buildTitle runs.
        isFairShow = getIntent().getExtras().getBoolean("is_fair_show");
        kindName = getIntent().getExtras().getString("kind_name");

        setTitle(buildTitle());

        // After recreation, the fragment manager restores the existing fragment itself, so adding
        // another here would stack a duplicate.
        if (savedInstanceState != null) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = new EquipKindFragment();
        fragment.setArguments(getIntent().getExtras());
        transaction.add(R.id.layout_fragment, fragment);
        transaction.commit();
    }

    private String buildTitle() {
        if (thunder != null) {
            Class[] paramArgsTypes = null;
            if (ThunderUtil.canDrop(new Object[0], paramArgsTypes, this, thunder, false, 208)) {
                return (String) ThunderUtil.drop(new Object[0], paramArgsTypes, this, thunder, false, 208);
            }
        }// thunder ptlint

        // In fair-show mode, the fixed prefix gets -name appended when kind_name is present, and
        // stands alone when it is null. Otherwise kind_name is used, falling back to the product's
        // game name when it is null.
        String title;
        if (isFairShow) {
            title = "公示期";
            if (kindName != null) {
                title += "-" + kindName;
            }
        } else {
            title = kindName == null ? mProductFactory.getGameName() : kindName;
        }
        return title;
    }
}
