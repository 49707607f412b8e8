/*
 * Lets the user edit a list-input search condition passed in through the intent, and returns it to
 * the caller. onCreate takes the Condition from EXTRA_CONDITION and builds a
 * ListInputConditionAdapter on that condition's parser, so the list and the activity work on one
 * parser object. The reset menu action resets the parser and redraws the rows. The confirm button
 * applies the parser only after checkValid(true) passes, then finishes with RESULT_OK and the same
 * Condition under the same extra key.
 */
package com.netease.cbg.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.netease.cbg.R;
import com.netease.cbg.adapter.ListInputConditionAdapter;
import com.netease.cbg.conditionparser.ListInputConditionParser;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.models.Condition;
import com.netease.cbgbase.utils.ToastUtils;

public class ListInputConditionActivity extends NewActivityBase implements View.OnClickListener {

    /**
     * The same key carries the Condition into this activity and back out in the result intent.
     */
    public static final String EXTRA_CONDITION = "EXTRA_CONDITION";

    // 热修复入口，非空时可替换方法实现
    public static Thunder thunder;

    private ListView listView;
    private ListInputConditionAdapter adapter;
    private ListInputConditionParser parser;
    private Condition condition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (thunder != null) {
            Class[] paramTypes = {Bundle.class};
            if (ThunderUtil.canDrop(new Object[]{savedInstanceState}, paramTypes, this, thunder, false, 306)) {
                ThunderUtil.dropVoid(new Object[]{savedInstanceState}, paramTypes, this, thunder, false, 306);
                return;
            }
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_input_condition);
        setupToolbar();
        condition = getIntent().getParcelableExtra(EXTRA_CONDITION);
        // The parser comes from the condition itself, and that condition object is what gets
        // returned after apply.
        parser = (ListInputConditionParser) condition.getParser();

        if (!(parser instanceof ListInputConditionParser)) {
            ToastUtils.show(this, "类型参数错误");
        }
        listView = (ListView) findViewById(R.id.lv_list_input);
        // The adapter is given the parser, so it presents the parser's current state each time it
        // binds rows.
        adapter = new ListInputConditionAdapter(this, parser);
        listView.setAdapter(adapter);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
        // The title is built from the condition's name, such as "选择" followed by that name.
        setTitle("选择" + condition.name);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (thunder != null) {
            Class[] paramTypes = {Menu.class};
            if (ThunderUtil.canDrop(new Object[]{menu}, paramTypes, this, thunder, false, 307)) {
                return (Boolean) ThunderUtil.drop(new Object[]{menu}, paramTypes, this, thunder, false, 307);
            }
        }
        getMenuInflater().inflate(R.menu.action_reset, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (thunder != null) {
            Class[] paramTypes = {MenuItem.class};
            if (ThunderUtil.canDrop(new Object[]{item}, paramTypes, this, thunder, false, 308)) {
                return (Boolean) ThunderUtil.drop(new Object[]{item}, paramTypes, this, thunder, false, 308);
            }
        }
        if (item.getItemId() == R.id.action_reset) {
            // Reset changes only the parser; notifyDataSetChanged makes the adapter bind its rows
            // again so they show the reset values.
            parser.reset();
            adapter.notifyDataSetChanged();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (thunder != null) {
            Class[] paramTypes = {View.class};
            if (ThunderUtil.canDrop(new Object[]{v}, paramTypes, this, thunder, false, 309)) {
                ThunderUtil.dropVoid(new Object[]{v}, paramTypes, this, thunder, false, 309);
                return;
            }
        }
        if (v.getId() == R.id.btn_confirm) {
            // If validation fails, the activity stays open and nothing is applied or returned.
            if (parser.checkValid(true)) {
                parser.apply();
                Intent result = new Intent();
                // The caller gets back the same Condition it sent, now updated through its
                // parser's apply.
                result.putExtra(EXTRA_CONDITION, condition);
                setResult(RESULT_OK, result);
                finish();
            }
        }
    }
}
