/*
 * Lets the user pick values for a selection-type search condition and hands the condition back to
 * the caller. onCreate reads the Condition from EXTRA_CONDITION, takes its SelectConditionParser
 * and gives that parser and its item list to a SelectConditionAdapter. When the parser supports
 * pinyin, setupAlphabetBar sorts those same items in place and builds a letter bar before the
 * adapter receives them. Row taps toggle selection in the parser, the and/or buttons set its
 * multi-value logic, reset clears it, and confirm applies it and finishes with RESULT_OK. Later
 * handlers rely on the parser, adapter and views stored in onCreate.
 */
package com.netease.cbg.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.cbg.R;
import com.netease.cbg.adapter.SelectConditionAdapter;
import com.netease.cbg.conditionparser.SelectConditionParser;
import com.netease.cbg.conditionparser.SelectConditionParser.SelectItem;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.models.Condition;
import com.netease.cbg.widget.AlphabetView;
import com.netease.cbgbase.utils.DimenUtil;
import com.netease.cbgbase.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ListSelectConditionActivity extends NewActivityBase implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    public static final String EXTRA_CONDITION = "EXTRA_CONDITION";

    // 热修复入口，非空时可替换方法实现
    public static Thunder thunder;

    private ListView listView;
    private SelectConditionAdapter adapter;
    private Button confirmButton;
    private SelectConditionParser parser;
    private Condition condition;
    private TextView orButton;
    private TextView andButton;
    private View multiLogicLayout;
    protected AlphabetView mAlphabetBarView;
    /**
     * The parser's own item list, not a copy made here; sorting it reorders what the adapter
     * shows.
     */
    private List<SelectItem> selectItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (thunder != null) {
            Class[] paramTypes = {Bundle.class};
            if (ThunderUtil.canDrop(new Object[]{savedInstanceState}, paramTypes, this, thunder, false, 314)) {
                ThunderUtil.dropVoid(new Object[]{savedInstanceState}, paramTypes, this, thunder, false, 314);
                return;
            }
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_select_condition);
        condition = getIntent().getParcelableExtra(EXTRA_CONDITION);
        // Setup stops here when the extra is missing or its parser is not a SelectConditionParser,
        // so none of the views below are looked up or bound.
        if (condition == null || !(condition.getParser() instanceof SelectConditionParser)) {
            ToastUtils.show(this, "选择参数错误");
            return;
        }

        parser = (SelectConditionParser) condition.getParser();
        listView = (ListView) findViewById(R.id.lv_selections);
        adapter = new SelectConditionAdapter(this, parser);
        selectItems = parser.getSelectItems();
        setupToolbar();
        setTitle("选择" + condition.name);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);
        andButton = (TextView) findViewById(R.id.tv_logic_and);
        orButton = (TextView) findViewById(R.id.tv_logic_or);
        multiLogicLayout = findViewById(R.id.layout_multi_logic);
        mAlphabetBarView = (AlphabetView) findViewById(R.id.area_list_alphabet_bar);

        // The pinyin sort has to run before setDatas, so the adapter receives the items in
        // alphabetical order. A wider padding is used when the letter bar is shown.
        if (parser.isPinYinSupport()) {
            setupAlphabetBar(selectItems);
            adapter.setPadding(DimenUtil.getDpSize(this, 30.0F));
        } else {
            adapter.setPadding(5);
        }
        adapter.setDatas(selectItems);

        // The and/or switch is shown only for parsers that allow several values. Its buttons start
        // out matching the parser's current logic.
        if (parser.isMultiLogicSelector()) {
            multiLogicLayout.setVisibility(View.VISIBLE);
            updateLogicSelection();
            andButton.setOnClickListener(new View.OnClickListener() {
                public static Thunder thunder;

                @Override
                public void onClick(View v) {
                    if (thunder != null) {
                        Class[] paramTypes = {View.class};
                        if (ThunderUtil.canDrop(new Object[]{v}, paramTypes, this, thunder, false, 310)) {
                            ThunderUtil.dropVoid(new Object[]{v}, paramTypes, this, thunder, false, 310);
                            return;
                        }
                    }
                    // The parser is updated first and the two buttons are then set as an exclusive
                    // pair, so exactly one reads as selected.
                    parser.setMultiLogic("and");
                    andButton.setSelected(true);
                    orButton.setSelected(false);
                }
            });
            orButton.setOnClickListener(new View.OnClickListener() {
                public static Thunder thunder;

                @Override
                public void onClick(View v) {
                    if (thunder != null) {
                        Class[] paramTypes = {View.class};
                        if (ThunderUtil.canDrop(new Object[]{v}, paramTypes, this, thunder, false, 311)) {
                            ThunderUtil.dropVoid(new Object[]{v}, paramTypes, this, thunder, false, 311);
                            return;
                        }
                    }
                    parser.setMultiLogic("or");
                    andButton.setSelected(false);
                    orButton.setSelected(true);
                }
            });
        }
    }

    /**
     * 按拼音排序并设置字母索引栏
     */
    private void setupAlphabetBar(final List<SelectItem> items) {
        if (thunder != null) {
            Class[] paramTypes = {List.class};
            if (ThunderUtil.canDrop(new Object[]{items}, paramTypes, this, thunder, false, 315)) {
                ThunderUtil.dropVoid(new Object[]{items}, paramTypes, this, thunder, false, 315);
                return;
            }
        }
        // Sorts the list in place by pinyin; items the caller holds, including selectItems, see
        // the new order.
        Collections.sort(items, new Comparator<SelectItem>() {
            public static Thunder thunder;

            @Override
            public int compare(SelectConditionParser.SelectItem lhs, SelectConditionParser.SelectItem rhs) {
                if (thunder != null) {
                    Class[] paramTypes = {SelectConditionParser.SelectItem.class,
                            SelectConditionParser.SelectItem.class};
                    if (ThunderUtil.canDrop(new Object[]{lhs, rhs}, paramTypes, this, thunder, false, 312)) {
                        return (Integer) ThunderUtil.drop(new Object[]{lhs, rhs}, paramTypes, this, thunder, false,
                                312);
                    }
                }
                // A null pinyin is replaced with an empty string on the item itself. Such items
                // sort before all others, because "" compares lower than any non-empty string.
                if (lhs.pinyin == null) {
                    lhs.pinyin = "";
                }

                if (rhs.pinyin == null) {
                    rhs.pinyin = "";
                }
                return lhs.pinyin.compareTo(rhs.pinyin);
            }
        });

        // Builds the letter bar from the sorted items. Only the first item of each letter gets its
        // alpha set here, marking where that letter's group starts.
        List<String> sections = new ArrayList<String>();
        for (SelectItem item : items) {
            // Only pinyin longer than one character counts, so an item whose pinyin is "" or a
            // single letter adds no section.
            if (item.pinyin != null && item.pinyin.length() > 1) {
                String alpha = item.pinyin.substring(0, 1).toLowerCase();
                // Example: sorted pinyin "baoding", "beijing", "shanghai" give sections ["b",
                // "s"]; alpha "b" goes on baoding and "s" on shanghai, while beijing gets none
                // here.
                if (!sections.contains(alpha)) {
                    sections.add(alpha);
                    item.alpha = alpha;
                }
            }
        }

        // With at least one section the bar shows those letters in sorted order; with none it is
        // cleared and hidden.
        if (sections.size() > 0) {
            String[] alphabet = sections.toArray(new String[0]);
            mAlphabetBarView.setAlphabet(alphabet);
            mAlphabetBarView.setVisibility(View.VISIBLE);
            mAlphabetBarView.setOnAlphabetTouchedListener(new AlphabetView.OnAlphabetTouchedListener() {
                public static Thunder thunder;

                @Override
                public void onAlphabetTouched(String alphabet) {
                    if (thunder != null) {
                        Class[] paramTypes = {String.class};
                        if (ThunderUtil.canDrop(new Object[]{alphabet}, paramTypes, this, thunder, false, 313)) {
                            ThunderUtil.dropVoid(new Object[]{alphabet}, paramTypes, this, thunder, false, 313);
                            return;
                        }
                    }
                    // Scans every item and jumps to each one whose alpha equals the touched
                    // letter; items with an empty alpha are skipped.
                    for (int i = 0; i < items.size(); i++) {
                        if (!TextUtils.isEmpty(items.get(i).alpha) && items.get(i).alpha.equals(alphabet)) {
                            listView.setSelection(i);
                        }
                    }
                }
            });
        } else {
            mAlphabetBarView.setAlphabet(new String[0]);
            // INVISIBLE hides the bar but still keeps its space in the layout.
            mAlphabetBarView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (thunder != null) {
            Class[] paramTypes = {Menu.class};
            if (ThunderUtil.canDrop(new Object[]{menu}, paramTypes, this, thunder, false, 316)) {
                return (Boolean) ThunderUtil.drop(new Object[]{menu}, paramTypes, this, thunder, false, 316);
            }
        }
        getMenuInflater().inflate(R.menu.action_reset, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (thunder != null) {
            Class[] paramTypes = {MenuItem.class};
            if (ThunderUtil.canDrop(new Object[]{item}, paramTypes, this, thunder, false, 317)) {
                return (Boolean) ThunderUtil.drop(new Object[]{item}, paramTypes, this, thunder, false, 317);
            }
        }
        if (item.getItemId() == R.id.action_reset) {
            parser.reset();
            adapter.notifyDataSetChanged();
            // After a reset the logic buttons are synced again from the parser, since reset may
            // change its and/or value.
            if (parser.isMultiLogicSelector()) {
                updateLogicSelection();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void updateLogicSelection() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 318)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 318);
            return;
        }
        // Any value other than "or", including null, is shown as "and".
        if ("or".equals(parser.getMultiLogic())) {
            orButton.setSelected(true);
            andButton.setSelected(false);
        } else {
            andButton.setSelected(true);
            orButton.setSelected(false);
        }
    }

    @Override
    public void onItemClick(
            AdapterView<?> parent, View view, int position, long id) {
        if (thunder != null) {
            Class[] paramTypes = {AdapterView.class, View.class, int.class, long.class};
            if (ThunderUtil.canDrop(new Object[]{parent, view, position, id}, paramTypes, this, thunder, false,
                    319)) {
                ThunderUtil.dropVoid(new Object[]{parent, view, position, id}, paramTypes, this, thunder, false,
                        319);
                return;
            }
        }
        // Toggles using the item's own position field rather than the row index, because the
        // pinyin sort may have moved items away from their original order.
        parser.toggleSelected(adapter.getItem(position).position);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (thunder != null) {
            Class[] paramTypes = {View.class};
            if (ThunderUtil.canDrop(new Object[]{v}, paramTypes, this, thunder, false, 320)) {
                ThunderUtil.dropVoid(new Object[]{v}, paramTypes, this, thunder, false, 320);
                return;
            }
        }
        if (v.getId() == R.id.btn_confirm) {
            // Confirm applies the parser directly and returns the same Condition under
            // EXTRA_CONDITION to the caller.
            parser.apply();
            Intent result = new Intent();
            result.putExtra(EXTRA_CONDITION, condition);
            setResult(RESULT_OK, result);
            finish();
        }
    }
}
