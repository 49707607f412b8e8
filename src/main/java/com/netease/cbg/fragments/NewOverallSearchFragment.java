/*
 * Shows a list of overall-search kinds from ConditionManager, optionally headed by a search-box
 * row that opens SearchActivity, while tapping a kind opens ConditionActivity with that kind as an
 * extra. onViewCreated finds the list, builds the header and the adapter, and only then calls
 * loadSearchKinds, which attaches both to the list. Every method first checks its static thunder
 * hook: when it is set and ThunderUtil.canDrop accepts the arguments, the call is passed to
 * ThunderUtil and the rest of the body is skipped.
 */
package com.netease.cbg.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.netease.cbg.R;
import com.netease.cbg.activities.ConditionActivity;
import com.netease.cbg.activities.SearchActivity;
import com.netease.cbg.adapter.OverallSearchKindAdapter;
import com.netease.cbg.common.ProductFactory;
import com.netease.cbg.conditionparser.ConditionManager;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.models.OverAllSearchKind;

public class NewOverallSearchFragment extends BaseHomeFragment
        implements AdapterView.OnItemClickListener {
    /**
     * Hook checked at the top of each method here; while it stays null the normal body always
     * runs.
     */
    public static Thunder thunder;

    private OverallSearchKindAdapter kindAdapter;
    private ListView listView;
    private View searchBoxHeader;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Class[] types = {LayoutInflater.class, ViewGroup.class, Bundle.class};
        if (thunder != null && ThunderUtil.canDrop(new Object[]{inflater, container, savedInstanceState}, types, this, thunder, false, 1632)) {
            return (View) ThunderUtil.drop(new Object[]{inflater, container, savedInstanceState}, types, this, thunder, false, 1632);
        }
        // Inflated with a null parent, so the root's layout parameters are not resolved against a
        // container.
        return inflater.inflate(R.layout.fragment_overall_search_new, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Class[] types = {View.class, Bundle.class};
        if (thunder != null && ThunderUtil.canDrop(new Object[]{view, savedInstanceState}, types, this, thunder, false, 1633)) {
            ThunderUtil.dropVoid(new Object[]{view, savedInstanceState}, types, this, thunder, false, 1633);
            return;
        }
        super.onViewCreated(view, savedInstanceState);
        setupToolbar();
        setTitle("");
        listView = (ListView) view.findViewById(R.id.lv_overall_kinds);
        // Inflated against the list with attachToRoot false so it gets list layout parameters, but
        // it only becomes a header in loadSearchKinds, and only when keyword search is enabled.
        searchBoxHeader = LayoutInflater.from(getContext()).inflate(R.layout.bar_search_box_2, listView, false);
        searchBoxHeader.setOnClickListener(new View.OnClickListener() {
            // The anonymous listener has its own static hook, separate from the fragment's.
            public static Thunder thunder;
            @Override
            public void onClick(View v) {
                Class[] types = {View.class};
                if (thunder != null && ThunderUtil.canDrop(new Object[]{v}, types, this, thunder, false, 1631)) {
                    ThunderUtil.dropVoid(new Object[]{v}, types, this, thunder, false, 1631);
                    return;
                }
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                startActivity(intent);
            }
        });
        kindAdapter = new OverallSearchKindAdapter(getContext());
        listView.setOnItemClickListener(this);
        loadSearchKinds();
    }

    private void loadSearchKinds() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1634)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1634);
            return;
        }
        // Runs before setAdapter; when the config flag is off no header is added and the header
        // count stays zero.
        if (ProductFactory.getCurrent().Config.showKeywordSearch)
            listView.addHeaderView(searchBoxHeader);
        // The adapter's rows come from ConditionManager's kind list, so item order in the list
        // matches that list.
        kindAdapter.setDatas(ConditionManager.getInstance().getOverAllSearchKinds());
        listView.setAdapter(kindAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Class[] types = {AdapterView.class, View.class, int.class, long.class};
        if (thunder != null && ThunderUtil.canDrop(new Object[]{parent, view, position, id}, types, this, thunder, false, 1635)) {
            ThunderUtil.dropVoid(new Object[]{parent, view, position, id}, types, this, thunder, false, 1635);
            return;
        }
        // Positions count header rows too; with the search header present, position 0 is the
        // header and is ignored here, and position 3 maps to adapter item 2. Without the header
        // the count is 0 and positions map directly.
        if (position >= listView.getHeaderViewsCount()) {
            position -= listView.getHeaderViewsCount();
            OverAllSearchKind kind = kindAdapter.getItem(position);
            Intent intent = new Intent(getContext(), ConditionActivity.class);
            // The key string must match the one the receiving activity looks up.
            intent.putExtra("EXTRA_OVERALL_SEARCH_KIND", kind);
            startActivity(intent);
        }
    }

}
