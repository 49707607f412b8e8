/*
 * Shows the equipment search results for the query parameters sent by OverallSearchActivity.
 * onCreate copies the serializable "params" map into a Bundle and adds a channel value. It then
 * hands the Bundle to an EquipListLayoutWithOrderHeader that queries "search.py", loads the data
 * and adds itself to the container. The cart entrance helper is told about resume and stop.
 */
package com.netease.cbg;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.netease.cbg.common.CartEntranceHelper;
import com.netease.cbg.common.NewActivityBase;
import com.netease.cbg.widget.EquipListLayoutWithOrderHeader;

import java.util.Map;

public class OverallSearchResultActivity extends NewActivityBase {
    public static final String EXTRA_PARAMS = "params";
    private ViewGroup container;
    private EquipListLayoutWithOrderHeader equipList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_overall_search_result);
        setupToolbar();
        setTitle("搜索结果");
        container = (ViewGroup) findViewById(R.id.layout_con);
        // The extra must be present, because params is used without a null check.
        Map<String, String> params = (Map<String, String>) getIntent().getSerializableExtra(EXTRA_PARAMS);
        Bundle bundle = new Bundle();
        for (String key : params.keySet()) {
            bundle.putString(key, params.get(key));
        }
        // This is put after the copy loop, so it overrides any "channel" key that came from the
        // page.
        bundle.putString("channel", "ANDNETEASE");
        equipList = new EquipListLayoutWithOrderHeader(this, bundle, "search.py",
                new EquipListLayoutWithOrderHeader.EquipListConfig(this));
        equipList.loadData();
        container.addView(equipList);
    }

    @Override
    protected void onResume() {
        super.onResume();
        CartEntranceHelper.getInstance().onResume(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        CartEntranceHelper.getInstance().onStop(this);
    }
}
