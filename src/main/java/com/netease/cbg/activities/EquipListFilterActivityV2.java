/*
 * Builds a filter screen for one search type and hands the chosen args on. An EquipFilterHelper
 * lays the conditions out in layout_con and shares a CbgConditionDrawerHelper, whose drawer some
 * conditions use to edit their value. Args arrive as a Bundle and are converted to JSON for the
 * helper; on submit they are converted back to a Bundle. The activity also serves as
 * IStartActivityForResultHelper, holding one pending callback for an activity that a condition
 * starts.
 */
package com.netease.cbg.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.netease.cbg.R;
import com.netease.cbg.common.CbgConditionDrawerHelper;
import com.netease.cbg.common.EquipFilterHelper;
import com.netease.cbg.config.FilterConfig;
import com.netease.cbgbase.utils.JsonUtil;

/**
 * Filter screen built from the conditions of filter_conditions.json for one search type. Opened
 * from the equip list it returns the args under "key_filer_args"; opened from elsewhere it shows
 * the equip list filtered by them.
 */
public class EquipListFilterActivityV2 extends NewActivityBase implements View.OnClickListener,
        NewActivityBase.IStartActivityForResultHelper {
    /**
     * Carries the args as a Bundle in three directions: into this screen, back in the result, and
     * on to EquipListActivity.
     */
    public static final String KEY_FILTER_ARGS = "key_filer_args";
    public static final String KEY_SEARCH_TYPE = "key_search_type";
    public static final String KEY_FROM_EQUIP = "key_from_equip";

    private EquipFilterHelper mEquipFilterHelper;
    private CbgConditionDrawerHelper mDrawerHelper;
    private boolean mFromEquip;
    private OnStartActivityForResultCallback mStartActivityForResultCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equip_list_filter_v2);
        setupToolbar();
        setTitle("筛选");
        // A missing extra reads as false, so submit then opens EquipListActivity instead of
        // returning a result.
        mFromEquip = getIntent().getBooleanExtra(KEY_FROM_EQUIP, false);
        String searchType = getIntent().getStringExtra(KEY_SEARCH_TYPE);
        // A missing or empty search type falls back to FilterConfig.DEFAULT_SEARCH_KEY.
        if (TextUtils.isEmpty(searchType)) {
            searchType = FilterConfig.DEFAULT_SEARCH_KEY;
        }

        // Conditions that open a drawer edit their value in it, above the list.
        mDrawerHelper = new CbgConditionDrawerHelper(mProductFactory.getConditionFactory(), this);
        mDrawerHelper.setNewDrawerLayout((ViewGroup) findViewById(R.id.layout_drawer));

        mEquipFilterHelper = new EquipFilterHelper(this, mProductFactory, (ViewGroup) findViewById(R.id.layout_con));
        mEquipFilterHelper.setCbgConditionDrawerHelper(mDrawerHelper);
        mEquipFilterHelper.setSearchType(searchType);
        // The drawer helper and search type are set before loadConditions builds the conditions,
        // and any incoming args are applied only after it.
        mEquipFilterHelper.loadConditions();
        Bundle filterArgs = getIntent().getBundleExtra(KEY_FILTER_ARGS);
        if (filterArgs != null) {
            mEquipFilterHelper.setArgs(JsonUtil.bundleToJson(filterArgs));
        }

        findViewById(R.id.btn_reset).setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_reset) {
            // Reset only clears the values; the screen stays open.
            mEquipFilterHelper.resetArgs();
        } else if (v.getId() == R.id.btn_submit) {
            // A condition whose value is out of range shows its own tip and keeps the screen.
            if (!mEquipFilterHelper.checkArgs()) {
                return;
            }
            Bundle filterArgs = JsonUtil.jsonToBundle(mEquipFilterHelper.getArgs());
            if (mFromEquip) {
                Intent intent = new Intent();
                intent.putExtra(KEY_FILTER_ARGS, filterArgs);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                Intent intent = new Intent(this, EquipListActivity.class);
                intent.putExtra(KEY_FILTER_ARGS, filterArgs);
                intent.putExtra(EquipListActivity.KEY_SHOW_FILTER, true);
                startActivity(intent);
            }
        }
    }

    @Override
    public void startActivityForResult(OnStartActivityForResultCallback callback, Intent intent) {
        // Only one callback is held; a second call replaces the first, and only the latest caller
        // hears the result.
        mStartActivityForResultCallback = callback;
        startActivityForResult(intent, REQUEST_CODE_START_ACTIVITY_HELPER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A canceled result or another request code is ignored, and the callback stays set after
        // use.
        if (requestCode == REQUEST_CODE_START_ACTIVITY_HELPER && resultCode == RESULT_OK
                && mStartActivityForResultCallback != null) {
            mStartActivityForResultCallback.onActivityResult(data);
        }
    }

    @Override
    public void onBackPressed() {
        if (mDrawerHelper.isDrawerOpen()) {
            mDrawerHelper.closeDrawer();
            return;
        }
        super.onBackPressed();
    }
}
