/*
 * Shows the conditions of one overall-search kind, lets each condition edit itself, and opens
 * EquipListActivity with the resulting query. onCreate takes the OverAllSearchKind from an intent
 * extra, loads saved values into it through OverallSearchSetting, and lists its visible
 * conditions. A tapped condition's parser drives its own editing; when it needs another screen it
 * calls startActivityForResult(Condition, Intent), which records the condition so onActivityResult
 * can hand the result back to that same parser. Confirm validates, saves and forwards the query
 * params, while reset clears and saves the kind after the user agrees.
 */
package com.netease.cbg.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.netease.cbg.R;
import com.netease.cbg.adapter.ConditionAdapter;
import com.netease.cbg.common.ProductFactory;
import com.netease.cbg.conditionparser.IConditionActivity;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.models.Condition;
import com.netease.cbg.models.OverAllSearchKind;
import com.netease.cbg.setting.OverallSearchSetting;
import com.netease.cbgbase.utils.DialogUtil;
import com.netease.cbgbase.utils.ToastUtils;

import java.util.Map;

public class ConditionActivity extends NewActivityBase implements View.OnClickListener, AdapterView.OnItemClickListener, IConditionActivity {

    /**
     * Intent extra key under which callers put the OverAllSearchKind parcelable.
     */
    public static final String EXTRA_OVERALL_SEARCH_KIND = "EXTRA_OVERALL_SEARCH_KIND";
    private ListView conditionList;
    private ConditionAdapter conditionAdapter;
    /**
     * The condition whose child screen is open; it is set when that screen is launched and read in
     * onActivityResult, and a newer launch replaces it.
     */
    protected Condition requestCondition;
    /**
     * Parsers and reset change this object in place; its state is what gets saved and turned into
     * query params.
     */
    private OverAllSearchKind searchKind;

    public static Thunder thunder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{Bundle.class};
            if (ThunderUtil.canDrop(new Object[]{savedInstanceState}, argTypes, this, thunder, false, 137)) {
                ThunderUtil.dropVoid(new Object[]{savedInstanceState}, argTypes, this, thunder, false, 137);
                return;
            }
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_condition);
        searchKind = getIntent().getParcelableExtra(EXTRA_OVERALL_SEARCH_KIND);
        // With no usable kind, the toast shows and setup stops, so the toolbar, list, adapter and
        // buttons are never set up.
        if (searchKind == null || searchKind.getConditions() == null || searchKind.getConditions().size() == 0) {
            ToastUtils.show(this, "无效的搜索条件");
            return;
        }

        setupToolbar();
        setTitle(searchKind.name);
        // Saved values are loaded before the adapter is built, so the rows show them on first
        // draw.
        OverallSearchSetting.get().loadConditionValues(ProductFactory.getCurrent().getIdentifier(), searchKind);
        conditionList = findViewById(R.id.lv_conditions);
        conditionAdapter = new ConditionAdapter(ConditionActivity.this);
        // Only visible conditions are listed, so adapter positions index getVisibleConditions, not
        // getConditions.
        conditionAdapter.setDatas(searchKind.getVisibleConditions());
        conditionList.setAdapter(conditionAdapter);
        findViewById(R.id.btn_reset).setOnClickListener(this);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
        conditionList.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{AdapterView.class, View.class, int.class, long.class};
            if (ThunderUtil.canDrop(new Object[]{parent, view, new Integer(position), new Long(id)}, argTypes, this, thunder, false, 138)) {
                ThunderUtil.dropVoid(new Object[]{parent, view, new Integer(position), new Long(id)}, argTypes, this, thunder, false, 138);
                return;
            }
        }
        Condition condition = conditionAdapter.getItem(position);
        // The parser decides what a tap does, such as opening a child screen through
        // startActivityForResult or changing its value and calling refresh.
        condition.getParser().onClick(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{int.class, int.class, Intent.class};
            if (ThunderUtil.canDrop(new Object[]{new Integer(requestCode), new Integer(resultCode), data}, argTypes, this, thunder, false, 139)) {
                ThunderUtil.dropVoid(new Object[]{new Integer(requestCode), new Integer(resultCode), data}, argTypes, this, thunder, false, 139);
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for REQUEST_CODE_CONDITION_PERFORM are handled; the parser step is skipped
        // when no condition was recorded, but the list still redraws.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_CONDITION_PERFORM) {
            if (requestCondition != null) {
                requestCondition.getParser().onActivityResult(data);
            }
            conditionAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{View.class};
            if (ThunderUtil.canDrop(new Object[]{v}, argTypes, this, thunder, false, 140)) {
                ThunderUtil.dropVoid(new Object[]{v}, argTypes, this, thunder, false, 140);
                return;
            }
        }
        int id = v.getId();
        if (id == R.id.btn_confirm) {
            // When checkValid fails, nothing further happens here.
            boolean valid = searchKind.checkValid();
            if (valid) {
                // Values are saved before the search opens, so onCreate restores them next time.
                OverallSearchSetting.get().saveConditionValues(ProductFactory.getCurrent().getIdentifier(), searchKind);
                Bundle b = new Bundle();
                // Each query param becomes a string extra in one Bundle under "key_query_params";
                // a null map sends an empty Bundle.
                Map<String, String> params = searchKind.getQueryParams();
                if (params != null) {
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        b.putString(entry.getKey(), entry.getValue());
                    }
                }
                Intent intent = new Intent(this, EquipListActivity.class);
                intent.putExtra("key_query_params", b);
                startActivity(intent);
            }
        } else if (id == R.id.btn_reset) {
            // The reset happens only through the confirmation dialog's click listener, and the
            // cleared state is saved at once so it persists.
            DialogUtil.confirm(getActivity(), "确定清空所有条件?", new DialogInterface.OnClickListener() {
                public static Thunder thunder;

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (thunder != null) {
                        Class[] argTypes = new Class[]{DialogInterface.class, int.class};
                        if (ThunderUtil.canDrop(new Object[]{dialog, new Integer(which)}, argTypes, this, thunder, false, 136)) {
                            ThunderUtil.dropVoid(new Object[]{dialog, new Integer(which)}, argTypes, this, thunder, false, 136);
                            return;
                        }
                    }
                    searchKind.reset();
                    OverallSearchSetting.get().saveConditionValues(ProductFactory.getCurrent().getIdentifier(), searchKind);
                    conditionAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void startActivityForResult(Condition condition, Intent intent) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{Condition.class, Intent.class};
            if (ThunderUtil.canDrop(new Object[]{condition, intent}, argTypes, this, thunder, false, 141)) {
                ThunderUtil.dropVoid(new Object[]{condition, intent}, argTypes, this, thunder, false, 141);
                return;
            }
        }
        // The fixed request code is what onActivityResult checks; the condition is recorded right
        // after launching, before the result can come back.
        startActivityForResult(intent, REQUEST_CODE_CONDITION_PERFORM);
        requestCondition = condition;
    }

    @Override
    public NewActivityBase getActivity() {
        return this;
    }

    @Override
    public void refresh() {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 142)) {
                ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 142);
                return;
            }
        }
        conditionAdapter.notifyDataSetChanged();
    }
}
