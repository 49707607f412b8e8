/*
 * Turns a condition's JSON list of candidates into parallel key, text and item collections. It
 * tracks which candidate indices are picked and writes the picks back to the condition as a JSON
 * array of keys. The constructor and reloadCondition both go through loadData, which clears every
 * collection, rebuilds the candidates and then restores the selection from the stored value, and
 * that order must hold. toggleSelected edits the index list and apply serializes it. getShowText
 * and setQueryParam read the stored value back for display and for request parameters. Most
 * methods first offer the call to the static thunder hook.
 */
package com.netease.cbg.conditionparser;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.netease.cbg.activities.ListSelectConditionActivity;
import com.netease.cbg.dialog.SingleSelectDialog;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.models.Condition;
import com.netease.cbgbase.utils.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class SelectConditionParser extends ConditionParser {
    public static final String MULTI_LOGIC_OR = "or";
    public static final String MULTI_LOGIC_AND = "and";
    /**
     * Static hook shared by all instances: when it is set and ThunderUtil.canDrop accepts the
     * call's arguments and numeric id, the method returns ThunderUtil's result instead of running
     * its own body.
     */
    public static Thunder thunder;

    /**
     * Maps each candidate key to its display text; with duplicate keys the later candidate's text
     * wins.
     */
    protected Map<String, String> textMap = new HashMap<>();
    /**
     * selectionTexts and selectionKeys stay parallel, so index i of one matches index i of the
     * other, and when the not-limit option is shown both carry it at index 0.
     */
    protected List<String> selectionTexts = new ArrayList<>();
    protected List<String> selectionKeys = new ArrayList<>();
    /**
     * Indices into selectionKeys, not into selectItems; toggleSelected keeps them free of
     * duplicates and apply sorts them in place.
     */
    protected List<Integer> selectedList = new ArrayList<>();
    /**
     * Real candidates only, without the not-limit entry, so an item's position is one less than
     * its selectionKeys index when not-limit is shown.
     */
    protected List<SelectItem> selectItems = new ArrayList<>();

    /**
     * Current combine mode, "or" or "and", persisted in the condition's extra values under
     * multi_logic.
     */
    protected String multiLogic;
    protected String multiLogicDefault = MULTI_LOGIC_OR;
    protected boolean isMulti;
    protected boolean showNotLimit;
    protected String multiLogicKey;
    protected boolean isSingleLine;
    protected boolean isPinYinSupport;

    /**
     * When the extra configs are absent every flag stays false and multiLogicDefault stays "or";
     * field initializers have already run before the body, so loadData finds the collections
     * created.
     */
    public SelectConditionParser(Condition c) {
        super(c);
        if (mCondition.getExtraConfigs() != null) {
            isMulti = mCondition.getExtraConfigs().optBoolean("multi_choice");
            showNotLimit = mCondition.getExtraConfigs().optBoolean("show_not_limit");
            multiLogicKey = mCondition.getExtraConfigs().optString("multi_logic_key");
            isSingleLine = mCondition.getExtraConfigs().optBoolean("is_single_line");
            isPinYinSupport = mCondition.getExtraConfigs().optBoolean("is_pinyin_support");
            multiLogicDefault = mCondition.getExtraConfigs().optString("multi_logic_default", MULTI_LOGIC_OR);
        }
        loadData();
    }

    @Override
    public void reloadCondition() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1313)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1313);
        } else {
            super.reloadCondition();
            loadData();
        }
    }

    protected void loadData() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1314)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1314);
        } else {
            // Restores a previously chosen mode, falling back to the configured default.
            this.multiLogic = mCondition.getExtraValues().optString("multi_logic", multiLogicDefault);
            try {
                // Clearing first keeps a reload from appending duplicates; loadSelections must
                // come before restoreSelection, which matches stored keys against selectionKeys.
                selectedList.clear();
                selectionKeys.clear();
                textMap.clear();
                selectionTexts.clear();
                selectItems.clear();
                loadSelections();
                restoreSelection();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void loadSelections() throws JSONException {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1315)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1315);
        } else {
            JSONArray selections = new JSONArray(mCondition.getSelections());
            // Example: selections [["a","A"],["b","B"]] with not-limit shown give selectionKeys
            // [KEY_NOT_LIMIT, a, b] and texts [不限, A, B], while selectItems holds a at position 0
            // and b at position 1.
            if (showNotLimit()) {
                selectionKeys.add(0, KEY_NOT_LIMIT);
                selectionTexts.add(0, "不限");
            }
            for (int i = 0; i < selections.length(); i++) {
                SelectItem selectItem = new SelectItem();
                String key;
                String value;
                // Single-line candidates are bare strings used as both key and text; otherwise
                // each is an array [key, text], with pinyin and short pinyin at indices 2 and 3
                // when pinyin is enabled, and a missing element throws JSONException up to
                // loadData.
                if (isSingleLine()) {
                    String item = selections.getString(i);
                    key = item;
                    value = item;
                } else {
                    JSONArray item = selections.getJSONArray(i);
                    key = item.getString(0);
                    value = item.getString(1);
                    if (isPinYinSupport) {
                        selectItem.pinyin = item.getString(2);
                        selectItem.pinyinShort = item.getString(3);
                    }
                }
                selectItem.key = key;
                selectItem.value = value;
                selectItem.position = selectItems.size();
                selectItems.add(selectItem);

                textMap.put(key, value);
                selectionTexts.add(value);
                selectionKeys.add(key);
            }
        }
    }

    /**
     * Does not clear selectedList itself; loadData and reset clear it before calling.
     */
    private void restoreSelection() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1316)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1316);
        } else if (!TextUtils.isEmpty(mCondition.getValue())) {
            List<String> keys = parserValueList(mCondition.getValue());
            for (int i = 0; i < selectionKeys.size(); i++) {
                String key = selectionKeys.get(i);
                if (keys.contains(key)) {
                    selectedList.add(i);
                }
            }
        } else {
            // With no stored value, the not-limit entry at index 0 is preselected whenever it is
            // shown.
            if (showNotLimit()) {
                selectedList.add(0);
            }
        }
    }

    /**
     * Parses a JSON array string into strings: ["a","b"] gives [a, b], while null, empty or
     * malformed input gives an empty list, never null.
     */
    protected List<String> parserValueList(String value) {
        if (thunder != null) {
            Class[] cs = {String.class};
            if (ThunderUtil.canDrop(new Object[]{value}, cs, this, thunder, false, 1317)) {
                return (List) ThunderUtil.drop(new Object[]{value}, cs, this, thunder, false, 1317);
            }
        }

        List<String> allValues = new ArrayList<>();
        if (TextUtils.isEmpty(value)) {
            return allValues;
        }
        try {
            JSONArray items = new JSONArray(value);
            for (int i = 0; i < items.length(); i++) {
                allValues.add(items.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Drops elements read before the failure, so callers never get a partial list.
            allValues.clear();
        }
        return allValues;
    }

    public boolean isMultiChoice() {
        return isMulti;
    }

    protected boolean isSingleLine() {
        return isSingleLine;
    }

    /**
     * @return 所选的值，以逗号连接
     */
    @Override
    public String parseValue() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1318)) {
            return (String) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1318);
        }

        // Example: a stored value ["a","b"] gives "a,b".
        List<String> values = parserValueList(mCondition.getValue());
        return StringUtil.join(values, ",");
    }

    @Override
    public String getShowText() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1319)) {
            return (String) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1319);
        }

        List<String> keys = parserValueList(mCondition.getValue());

        // An empty or missing value displays as 不限.
        if (keys == null || keys.size() == 0) {
            return "不限";
        }
        // Keys without a known text are skipped; texts join with + only when a logic key is
        // configured and the mode is "and", otherwise with |, so keys [a, b] with texts A and B
        // show as A+B or A|B.
        if (isMultiChoice()) {
            List<String> texts = new ArrayList<>();
            for (String key : keys) {
                String text = textMap.get(key);
                if (!TextUtils.isEmpty(text)) {
                    texts.add(text);
                }
            }
            if (isMultiLogicSelector() && MULTI_LOGIC_AND.equals(multiLogic)) {
                return StringUtil.join(texts, "+");
            }
            return StringUtil.join(texts, "|");
        } else {
            // Single choice shows only the first key's text, which is null when that key is not a
            // candidate.
            return textMap.get(keys.get(0));
        }
    }

    public String getKeyByIndex(int index) {
        if (thunder != null) {
            Class[] cs = {int.class};
            if (ThunderUtil.canDrop(new Object[]{Integer.valueOf(index)}, cs, this, thunder, false, 1320)) {
                return (String) ThunderUtil.drop(new Object[]{Integer.valueOf(index)}, cs, this, thunder, false, 1320);
            }
        }

        // The index counts the not-limit entry when it is shown; an index outside selectionKeys
        // throws IndexOutOfBoundsException.
        return selectionKeys.get(index);
    }

    /**
     * 返回候选项文字组成的列表
     */
    public List<String> getSelectionTexts() {
        // Returns the internal list itself, so changes made through it alter the parser's
        // candidates.
        return selectionTexts;
    }

    public boolean isSelected(int index) {
        if (thunder != null) {
            Class[] cs = {int.class};
            if (ThunderUtil.canDrop(new Object[]{Integer.valueOf(index)}, cs, this, thunder, false, 1321)) {
                return (Boolean) ThunderUtil.drop(new Object[]{Integer.valueOf(index)}, cs, this, thunder, false, 1321);
            }
        }

        // index is boxed, so this matches by value, not by list position.
        return selectedList.contains(index);
    }

    public int getSelectedPosition() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1322)) {
            return (Integer) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1322);
        }

        // Falls back to 0 when nothing is selected, which looks the same as a selection of index
        // 0.
        int position = 0;
        if (selectedList.size() > 0) {
            position = selectedList.get(0);
        }
        return position;
    }

    public List<Integer> getSelectedPositions() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1323)) {
            return (List) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1323);
        }
        // A copy, so callers cannot change the selection through it.
        return new ArrayList<>(selectedList);
    }

    public void toggleSelected(int index) {
        boolean z = false;
        if (thunder != null) {
            Class[] cs = {int.class};
            if (ThunderUtil.canDrop(new Object[]{Integer.valueOf(index)}, cs, this, thunder, false, 1324)) {
                ThunderUtil.dropVoid(new Object[]{Integer.valueOf(index)}, cs, this, thunder, false, 1324);
                return;
            }
        }
        // Selects the index when it is not yet selected and deselects it otherwise.
        if (!selectedList.contains(index)) {
            z = true;
        }
        toggleSelected(index, z);
    }

    public void toggleSelected(int index, boolean z) {
        if (thunder != null) {
            Class[] cs = {int.class, boolean.class};
            if (ThunderUtil.canDrop(new Object[]{Integer.valueOf(index), Boolean.valueOf(z)}, cs, this, thunder, false, 1325)) {
                ThunderUtil.dropVoid(new Object[]{Integer.valueOf(index), Boolean.valueOf(z)}, cs, this, thunder, false, 1325);
                return;
            }
        }
        // Single choice keeps at most one index; because the list is cleared first, deselecting in
        // this mode empties it entirely.
        if (!isMultiChoice()) {
            selectedList.clear();
        }
        if (z) {
            if (!selectedList.contains(index)) {
                selectedList.add(index);
            }
        } else {
            // Boxing makes this remove(Object), dropping the matching index; remove(int) would
            // remove by list position instead.
            selectedList.remove(Integer.valueOf(index));
        }
    }

    @Override
    public void apply() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1326)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1326);
        } else if (selectedList.size() > 0) {
            // Not-limit is only shown in single choice, so a first element of 0 means not-limit
            // was picked and the value becomes an empty array.
            if (showNotLimit() && selectedList.get(0) == 0) {
                mCondition.setValue("[]");
            } else {
                // Sorting in place makes keys come out in candidate order: selectedList [3, 1]
                // becomes [1, 3] and the value holds the keys at those indices in that order.
                Collections.sort(selectedList, new Comparator<Integer>() {
                    public static Thunder thunder;

                    @Override
                    public int compare(Integer object1, Integer object2) {
                        if (thunder != null) {
                            Class[] cs = {Integer.class, Integer.class};
                            if (ThunderUtil.canDrop(new Object[]{object1, object2}, cs, this, thunder, false, 1311)) {
                                return (Integer) ThunderUtil.drop(new Object[]{object1, object2}, cs, this, thunder, false, 1311);
                            }
                        }

                        return object1 - object2;
                    }
                });
                JSONArray selectKeys = new JSONArray();
                for (Integer index : selectedList) {
                    String key = selectionKeys.get(index);
                    selectKeys.put(key);
                }
                mCondition.setValue(selectKeys.toString());
            }
        } else {
            // No selection stores an empty array, the same as picking not-limit.
            mCondition.setValue("[]");
        }
    }

    @Override
    public void reset() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1327)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1327);
        } else {
            // The selection is rebuilt from whatever value the condition holds after
            // super.reset(), and dropping the persisted mode lets the default apply again.
            super.reset();
            selectedList.clear();
            mCondition.getExtraValues().remove("multi_logic");
            multiLogic = multiLogicDefault;
            restoreSelection();
        }
    }

    @Override
    public void onClick(final IConditionActivity activity) {
        if (thunder != null) {
            Class[] cs = {IConditionActivity.class};
            if (ThunderUtil.canDrop(new Object[]{activity}, cs, this, thunder, false, 1328)) {
                ThunderUtil.dropVoid(new Object[]{activity}, cs, this, thunder, false, 1328);
                return;
            }
        }
        // Multi-choice edits a parcelled copy of the condition in a list activity, and the edit
        // comes back through onActivityResult. Single choice edits this parser in a dialog whose
        // confirm button dismisses it and refreshes the host.
        if (isMultiChoice()) {
            super.onClick(activity);
            Intent intent = new Intent(activity.getActivity(), ListSelectConditionActivity.class);
            intent.putExtra("EXTRA_CONDITION", mCondition);
            activity.startActivityForResult(mCondition, intent);
        } else {
            final SingleSelectDialog dialog = new SingleSelectDialog(activity.getActivity());
            dialog.setConditionParser(this);
            dialog.setOnConfirmClickListener(new View.OnClickListener() {
                public static Thunder thunder;

                @Override
                public void onClick(View view) {
                    if (thunder != null) {
                        Class[] cs = {View.class};
                        if (ThunderUtil.canDrop(new Object[]{view}, cs, this, thunder, false, 1312)) {
                            ThunderUtil.dropVoid(new Object[]{view}, cs, this, thunder, false, 1312);
                            return;
                        }
                    }
                    dialog.dismiss();
                    activity.refresh();
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onActivityResult(Intent data) {
        if (thunder != null) {
            Class[] cs = {Intent.class};
            if (ThunderUtil.canDrop(new Object[]{data}, cs, this, thunder, false, 1329)) {
                ThunderUtil.dropVoid(new Object[]{data}, cs, this, thunder, false, 1329);
                return;
            }
        }
        super.onActivityResult(data);
        // The activity must return the condition under the same EXTRA_CONDITION key; a null intent
        // throws NullPointerException here.
        Condition condition = (Condition) data.getParcelableExtra("EXTRA_CONDITION");
        this.mCondition.setValue(condition);
    }

    protected boolean showNotLimit() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1330)) {
            return (Boolean) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1330);
        }

        //多选不显示“不限”选项
        return !isMultiChoice() && showNotLimit;
    }

    public boolean isMultiLogicSelector() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1331)) {
            return (Boolean) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1331);
        }

        // A non-empty multi_logic_key config enables the and/or choice and names the request
        // parameter that carries it.
        return !TextUtils.isEmpty(multiLogicKey);
    }

    public void setMultiLogic(String multiLogic) {
        if (thunder != null) {
            Class[] cs = {String.class};
            if (ThunderUtil.canDrop(new Object[]{multiLogic}, cs, this, thunder, false, 1332)) {
                ThunderUtil.dropVoid(new Object[]{multiLogic}, cs, this, thunder, false, 1332);
                return;
            }
        }
        // Also written to extra values so that loadData restores it after a reload; reset removes
        // it again.
        this.multiLogic = multiLogic;
        try {
            mCondition.getExtraValues().put("multi_logic", multiLogic);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setQueryParam(Map<String, String> params) {
        if (thunder != null) {
            Class[] cs = {Map.class};
            if (ThunderUtil.canDrop(new Object[]{params}, cs, this, thunder, false, 1333)) {
                ThunderUtil.dropVoid(new Object[]{params}, cs, this, thunder, false, 1333);
                return;
            }
        }
        // Nothing is added when the condition has no value.
        if (!TextUtils.isEmpty(mCondition.getValue())) {
            if (isMultiChoice()) {
                // Multi-choice needs a keyword and sends the keys comma-joined, so [a, b] goes out
                // as a,b.
                if (!TextUtils.isEmpty(mCondition.getKeyword()) && !TextUtils.isEmpty(mCondition.getValue())) {
                    List<String> keys = parserValueList(mCondition.getValue());
                    params.put(mCondition.getKeyword(), StringUtil.join(keys, ","));
                }
            } else {
                // Single choice sends the Condition's own parseValue result, not this parser's.
                if (!TextUtils.isEmpty(mCondition.parseValue())) {
                    params.put(mCondition.getKeyword(), mCondition.parseValue());
                }
            }
            // The mode goes out whenever there is a value, in either selection mode.
            if (isMultiLogicSelector()) {
                params.put(multiLogicKey, multiLogic);
            }
        }
    }

    public String getMultiLogic() {
        return multiLogic;
    }

    /**
     * Example: with not-limit shown, selectedList [0] gives false and [2] gives true; an empty
     * list always gives false.
     */
    public boolean hasValue() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1334)) {
            return (Boolean) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1334);
        }

        // 只选了“不限”时视为没有值
        return selectedList.size() != 0
                && !(showNotLimit() && selectedList.size() == 1 && selectedList.get(0) == 0);
    }

    public List<SelectItem> getSelectItems() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1335)) {
            return (List) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1335);
        }
        // Shallow copy: the list is new but the SelectItem objects are shared with the parser.
        List<SelectItem> tmp = new ArrayList<>();
        tmp.addAll(selectItems);
        return tmp;
    }

    /**
     * One candidate; loadSelections sets position to its index in selectItems and never sets
     * alpha.
     */
    public static class SelectItem {
        public String key;
        public String value;
        public String pinyin;
        public String pinyinShort;
        public String alpha;
        public int position;

        public SelectItem() {

        }

        /**
         * An item built without a position gets -1.
         */
        public SelectItem(String key, String value) {
            this(key, value, -1);
        }

        public SelectItem(String key, String value, int position) {
            this.key = key;
            this.value = value;
            this.position = position;
        }
    }

    public boolean isPinYinSupport() {
        return isPinYinSupport;
    }
}
