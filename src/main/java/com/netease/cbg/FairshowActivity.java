/*
 * Shows the equipment-kind list in fairshow mode by hosting an EquipKindFragment with
 * "is_fair_show" set to true, under a fixed title and after showing the server selector.
 */
package com.netease.cbg;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.netease.cbg.activities.NewActivityBase;
import com.netease.cbg.fragments.EquipKindFragment;

public class FairshowActivity extends NewActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_embed_fragment);
        setupToolbar();
        setTitle("公示期");
        showServerSelect();

        // On recreation the fragment manager restores the fragment it already holds, so adding
        // another here would stack a duplicate.
        if (savedInstanceState != null) {
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment fragment = new EquipKindFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_fair_show", true);
        fragment.setArguments(bundle);
        transaction.add(R.id.layout_fragment, fragment);
        transaction.commit();
    }

}
