/*
 * Lets the user pick option labels either from a list grouped under letter headers, with a pinned
 * header and an alphabet bar that jumps to a letter, or, in view type 1, from a compact grid of
 * default options whose "more" option opens this condition in a drawer. Both views toggle labels
 * in the shared mCheckedLabels list, and trimCheckedToSize keeps that list within the configured
 * limit by dropping the oldest picks. getArgs turns the picked labels into comma-joined values
 * under the config key. setArgs does the reverse: it splits those values and re-checks every
 * option whose values are all present.
 */
package com.netease.cbg.condition;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.cbg.condition.widget.GridButtonChecker;
import com.netease.cbgbase.adapter.AbsListAdapter;
import com.netease.cbgbase.utils.CollectionUtil;
import com.netease.cbgbase.utils.JsonUtil;
import com.netease.cbgbase.utils.StringUtil;
import com.netease.cbgbase.widget.AlphabetView;
import com.netease.cbgbase.widget.PinnedSectionListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 带侧边导航条的列表项
 */
public class IndexerListCondition extends BaseConfigCondition<IndexerListCondition.Config> {

    private IndexAdapter mAdapter;
    private AlphabetView mAlphabetView;
    private PinnedSectionListView mListView;
    private View mViewOptions;
    /**
     * Holds the sorted list: one marker option per index letter plus every configured option, so
     * each marker sits just before the options whose pinyin starts with its letter.
     */
    private List<GridButtonChecker.CheckOption> mItems = new ArrayList<>();
    /**
     * Rows of the list, alternating one-element header rows (a marker option) and rows holding all
     * options of that letter.
     */
    private ArrayList<ArrayList<GridButtonChecker.CheckOption>> mTotalItems;
    private GridButtonChecker mChecker;
    /**
     * Maps an index letter to the row position of its header, filled by initView.
     */
    private Map<String, Integer> mAlphanetIndex = new HashMap<>();
    private static final int ITEM_TYPE_INDEX = 0;
    private static final int ITEM_TYPE_OPTION = 1;
    private int mMaxCheckedCount = 1;
    /**
     * Picked labels in the order they were picked; both the grid and the list rows read and change
     * it.
     */
    private ArrayList<String> mCheckedLabels = new ArrayList<>();
    private ConditionDrawerHelper mNewConditionDrawer;

    public IndexerListCondition(ConditionFactory conditionFactory, Context context, JSONObject mData) {
        super(conditionFactory, context, mData);
    }

    @Override
    protected Config createConfig(String configString) {
        return JsonUtil.parse(configString, Config.class);
    }

    @Override
    public View onCreateView(ViewGroup parent) {
        // A limit of zero or below means no limit, so Integer.MAX_VALUE is used.
        mMaxCheckedCount = mConfig.max_checked_count > 0 ? mConfig.max_checked_count : Integer.MAX_VALUE;
        mChecker = new GridButtonChecker(mContext);
        // The "more" text is shown only in the compact grid view, and only when the config
        // supplies one.
        if (mViewType == 1 && !TextUtils.isEmpty(mConfig.default_options_show_more)) {
            mChecker.setShowMore(true);
            mChecker.setMoreText(mConfig.default_options_show_more);
        }
        mChecker.setConfig(mConfig.default_options, mConfig.column > 0 ? mConfig.column : 3);
        mChecker.setMaxCheckedCount(mMaxCheckedCount);
        mChecker.setOnOptionClickListener(new GridButtonChecker.OnOptionClickListener() {
            @Override
            public void onOptionClick(GridButtonChecker.CheckOption option) {
                // An option of type 0 toggles its label in the shared selection; type 1 hands this
                // condition to the drawer helper and opens it, and does nothing when there is no
                // helper.
                if (option.type == 0) {
                    String label = option.label;
                    if (mCheckedLabels.contains(label)) {
                        mCheckedLabels.remove(label);
                    } else {
                        mCheckedLabels.add(label);
                    }
                    // Trimming after the add drops the oldest pick: with a limit of 1, picking "B"
                    // while "A" is checked gives [A, B], then [B].
                    IndexerListCondition.this.trimCheckedToSize(mMaxCheckedCount);
                    mAdapter.notifyDataSetChanged();
                } else if (option.type == 1 && getConditionDrawerHelper() != null) {
                    ConditionDrawerHelper conditionDrawer = getConditionDrawerHelper();
                    conditionDrawer.setCondition(IndexerListCondition.this);
                    conditionDrawer.openDrawer();
                }
            }
        });
        // The indexed list is inflated and filled even for view type 1, because initView needs it
        // and the drawer can show it later.
        mViewOptions = LayoutInflater.from(mContext).inflate(R.layout.con_condition_indexer_list_check, null);
        mListView = (PinnedSectionListView) mViewOptions.findViewById(R.id.listview);
        mListView.setShadowVisible(false);
        mAlphabetView = (AlphabetView) mViewOptions.findViewById(R.id.alphabetview);
        initView();
        return mViewType == 1 ? mChecker : mViewOptions;
    }

    private void initView() {
        final String[] indexLetters = getIndexLetters();
        mItems.clear();
        for (String letter : indexLetters) {
            GridButtonChecker.CheckOption option = new GridButtonChecker.CheckOption();
            option.pinyin = letter;
            option.letter = letter;
            // The marker's pinyin is its single letter, a prefix of every pinyin starting with
            // that letter, so it sorts first: "b" comes before "bai". Collections.sort is stable
            // and the markers are added first, so a marker also stays ahead of an option whose
            // pinyin is exactly "b".
            option.index = true;
            mItems.add(option);
        }
        mItems.addAll(mConfig.options);
        Collections.sort(mItems, new Comparator<GridButtonChecker.CheckOption>() {
            @Override
            public int compare(GridButtonChecker.CheckOption lhs, GridButtonChecker.CheckOption rhs) {
                return lhs.pinyin.compareTo(rhs.pinyin);
            }
        });
        mTotalItems = classifyData(mItems);
        // Header rows are recognised as one-element rows whose option is a marker; each is
        // recorded by letter for the alphabet bar.
        for (int i = 0; i < mTotalItems.size(); i++) {
            if (mTotalItems.get(i).size() == 1 && mTotalItems.get(i).get(0).index) {
                mAlphanetIndex.put(mTotalItems.get(i).get(0).letter, i);
            }
        }
        mAdapter = new IndexAdapter(mContext);
        mListView.setAdapter(mAdapter);
        mAlphabetView.setAlphabet(indexLetters);
        mAlphabetView.setOnAlphabetTouchedListener(new AlphabetView.OnAlphabetTouchedListener() {
            @Override
            public void onAlphabetTouched(String letter) {
                // The touched letter comes from the same letter array that built the map, and
                // setSelection scrolls its header row to the top.
                int index = mAlphanetIndex.get(letter);
                mListView.setSelection(index);
            }
        });
        mAlphabetView.setParentScrollView(mParentScrollView);
    }

    /**
     * Splits the sorted options into rows. Each marker becomes a one-element row added at once.
     * The options that follow it are gathered into one new row, which is added when the next
     * marker arrives or when the list ends. Example: [a, ai, an, b, bo] gives [[a], [ai, an], [b],
     * [bo]].
     */
    protected ArrayList<ArrayList<GridButtonChecker.CheckOption>> classifyData(
            List<GridButtonChecker.CheckOption> options) {
        ArrayList<ArrayList<GridButtonChecker.CheckOption>> items = new ArrayList<ArrayList<GridButtonChecker.CheckOption>>();
        ArrayList<GridButtonChecker.CheckOption> optionsPerItem = null;
        // 0 means the next non-marker option starts a new group; 1 means a group is being filled.
        int lastClassifyIndex = 0;
        int size = options.size();
        for (int i = 0; i < size; i++) {
            GridButtonChecker.CheckOption option = options.get(i);
            if (option.index) {
                if (optionsPerItem != null) {
                    items.add(optionsPerItem);
                }
                optionsPerItem = new ArrayList<GridButtonChecker.CheckOption>();
                optionsPerItem.add(option);
                items.add(optionsPerItem);
                lastClassifyIndex = 0;
            } else {
                if (lastClassifyIndex == 0) {
                    optionsPerItem = new ArrayList<GridButtonChecker.CheckOption>();
                }
                optionsPerItem.add(option);
                lastClassifyIndex = 1;
                if (i == size - 1) {
                    items.add(optionsPerItem);
                }
            }
        }
        return items;
    }

    private String[] getIndexLetters() {
        Set<String> letterSet = new HashSet<>();
        for (GridButtonChecker.CheckOption option : mConfig.options) {
            // The index letters are the first character of each option's pinyin; the set removes
            // duplicates.
            letterSet.add(option.pinyin.substring(0, 1));
        }
        String[] letters = letterSet.toArray(new String[0]);
        // Sorting the letters in ascending order keeps the alphabet bar in the same order as the
        // sorted rows.
        Arrays.sort(letters);
        return letters;
    }

    /**
     * Removes labels from the front, the oldest picks, until at most size remain; size 0 clears
     * the selection. Listeners are told of the change only once the view exists.
     */
    private void trimCheckedToSize(int size) {
        while (mCheckedLabels.size() > size) {
            mCheckedLabels.remove(0);
        }
        if (checkViewCreated()) {
            notifyValueChanged();
        }
    }

    @Override
    public JSONObject getArgs() {
        JSONObject result = null;
        // With nothing picked, no arguments are returned at all.
        if (mCheckedLabels.size() == 0) {
            result = null;
        } else {
            result = new JSONObject();
            // Labels are mapped back to option values through the full item list. The values are
            // then joined with commas under the config key.
            List<String> values = ConditionUtil.optionLabelToValues(mItems, mCheckedLabels, true);
            try {
                result.put(mConfig.key, StringUtil.join(values, ","));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    public void resetArgs() {
        // Trimming to zero clears every pick before the views are refreshed.
        trimCheckedToSize(0);
        if (checkViewCreated()) {
            mAdapter.notifyDataSetChanged();
            // Setting the adapter again makes the list rebuild its rows from the now empty
            // selection.
            mListView.setAdapter(mAdapter);
            mChecker.resetCheck(false);
        }
    }

    @Override
    public void setArgs(JSONObject args) {
        if (args != null) {
            List<String> values = null;
            // The selection is replaced only when the key is present. "3,5" splits into ["3",
            // "5"], and each option is matched against those values.
            if (args.has(mConfig.key)) {
                trimCheckedToSize(0);
                values = Arrays.asList(args.optString(mConfig.key).split(","));
                setValues(values);
            }
            if (checkViewCreated()) {
                mAdapter.notifyDataSetChanged();
                mListView.setAdapter(mAdapter);
                if (values != null) {
                    // The grid gets the new labels only when the args carried the key; otherwise
                    // only the list is refreshed.
                    mChecker.setCheckedLabels(mCheckedLabels, false);
                }
            }
        }
    }

    @Override
    public List<String> getValueDescList() {
        // A copy is returned, so callers can't change the selection through it.
        List<String> list = new ArrayList<>();
        for (String label : mCheckedLabels) {
            list.add(label);
        }
        return list;
    }

    @Override
    public String getValueDesc() {
        List<String> list = getValueDescList();
        // An empty selection gives an empty string, not null.
        return !CollectionUtil.isEmpty(list) ? StringUtil.join(list, ",") : "";
    }

    class IndexAdapter extends AbsListAdapter<ArrayList<GridButtonChecker.CheckOption>> implements
            PinnedSectionListView.PinnedSectionListAdapter {

        public IndexAdapter(Context context) {
            super(context);
        }

        @Override
        public int getCount() {
            return mTotalItems.size();
        }

        @Override
        public ArrayList<GridButtonChecker.CheckOption> getItem(int position) {
            return mTotalItems.get(position);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Option rows get a grid of the options of one letter; header rows get a text view
            // with the letter.
            if (getItemViewType(i) == ITEM_TYPE_OPTION) {
                OptionViewHolder holder;
                if (view == null) {
                    view = LayoutInflater.from(mContext).inflate(R.layout.con_condition_indexer_check_item, viewGroup,
                            false);
                    holder = new OptionViewHolder();
                    holder.checker = (GridButtonChecker) view.findViewById(R.id.grid_button_checker);
                    view.setTag(holder);
                } else {
                    holder = (OptionViewHolder) view.getTag();
                }
                ArrayList<GridButtonChecker.CheckOption> options = getItem(i);
                // A recycled view can show a different letter's group, so the options, limit,
                // checked state and listener are set again on every call.
                holder.checker.setConfig(options, mConfig.column > 0 ? mConfig.column : 3);
                holder.checker.setMaxCheckedCount(mMaxCheckedCount);
                holder.checker.setCheckedLabels(mCheckedLabels, false);
                holder.checker.setOnCheckChangedListener(new GridButtonChecker.OnCheckChangedListener() {
                    @Override
                    public void onCheckChanged(List<String> checkedLabels) {
                    }
                });
                holder.checker.setOnOptionClickListener(new GridButtonChecker.OnOptionClickListener() {
                    @Override
                    public void onOptionClick(GridButtonChecker.CheckOption option) {
                        if (mCheckedLabels.contains(option.label)) {
                            mCheckedLabels.remove(option.label);
                        } else {
                            mCheckedLabels.add(option.label);
                        }
                        IndexerListCondition.this.trimCheckedToSize(mMaxCheckedCount);
                        // All rows are redrawn, so a pick dropped by trimming is unchecked in
                        // whichever group it belongs to.
                        mAdapter.notifyDataSetChanged();
                    }
                });
            } else {
                IndexViewHolder holder;
                if (view == null) {
                    view = LayoutInflater.from(mContext).inflate(R.layout.con_letter_index_item, viewGroup, false);
                    holder = new IndexViewHolder();
                    holder.txtLetter = (TextView) view.findViewById(R.id.txt_letter);
                    view.setTag(holder);
                } else {
                    holder = (IndexViewHolder) view.getTag();
                }
                // A header row's only option is its marker, whose letter is shown in upper case.
                holder.txtLetter.setText(getItem(i).get(0).letter.toUpperCase());
            }
            return view;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // A row is a header when it holds exactly one option and that option is a marker.
            return mTotalItems.get(position).size() == 1 && mTotalItems.get(position).get(0).index ? ITEM_TYPE_INDEX
                    : ITEM_TYPE_OPTION;
        }

        @Override
        public boolean isEnabled(int position) {
            // Header rows don't respond to clicks.
            return getItemViewType(position) != ITEM_TYPE_INDEX;
        }

        @Override
        public boolean isItemViewTypePinned(int i) {
            // The value 0 equals ITEM_TYPE_INDEX, so header rows are the pinned type.
            return i == 0;
        }
    }

    static class OptionViewHolder {
        private GridButtonChecker checker;

        private OptionViewHolder() {
        }
    }

    static class IndexViewHolder {
        private TextView txtLetter;

        private IndexViewHolder() {
        }
    }

    private void setValues(List<String> values) {
        // When the view hasn't been built yet, the items are empty, so the plain options are used
        // and the limit is lifted; onCreateView sets the limit from the config again.
        if (mItems.size() == 0) {
            mItems.addAll(mConfig.options);
            mMaxCheckedCount = Integer.MAX_VALUE;
        }
        for (int i = 0; i < mItems.size(); i++) {
            // Marker options carry no value and are skipped.
            if (!mItems.get(i).index) {
                GridButtonChecker.CheckOption option = mItems.get(i);
                if (compareValue(values, option.value)) {
                    mCheckedLabels.add(option.label);
                }
            }
        }
        trimCheckedToSize(mMaxCheckedCount);
    }

    /**
     * An option whose value holds several comma-separated parts matches only when every part is
     * among values: "1,2" matches ["1", "2", "3"] but not ["1"].
     */
    private boolean compareValue(List<String> values, String v) {
        boolean result = false;
        String[] vs = v.split(",");
        for (String value : vs) {
            if (!values.contains(value)) {
                return result;
            }
        }
        return true;
    }

    public static class Config extends BaseConfig {
        // 最多可选数目，0表示没限制
        private int max_checked_count;
        /**
         * Key under which the picked values are sent.
         */
        private String key; // 查询条件使用的key
        private int column; // 每行数目
        /**
         * Options shown by the compact grid in view type 1.
         */
        private List<GridButtonChecker.CheckOption> default_options;
        /**
         * All options of the indexed list; each needs a non-empty pinyin for the index letter.
         */
        private List<GridButtonChecker.CheckOption> options;
        /**
         * Text of the grid's "more" option in view type 1.
         */
        private String default_options_show_more;

        protected Config() {
        }
    }
}
