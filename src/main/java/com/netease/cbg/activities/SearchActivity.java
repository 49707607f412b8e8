/*
 * Lets the user pick a search keyword from typed text, autocomplete suggestions, configured hot
 * words or saved history. It turns that keyword into an EquipSearchKey and either returns it to
 * the caller or opens SearchEquipListActivity. onCreate wires the views and listeners, chooses a
 * network-backed or local KeywordSearchHelper by config, renders hot words and then history, and
 * posts the helper's load to the work handler. Typing drives the text watcher, which switches
 * between the idle panel and the suggestion list. Every selection path ends in jumpToResult, which
 * saves the word into a JSON history list of at most ten entries before the activity finishes.
 */
package com.netease.cbg.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.cbg.R;
import com.netease.cbg.adapter.SearchAutoCompleteAdapter;
import com.netease.cbg.common.KeywordSearchHelper;
import com.netease.cbg.common.NetKeywordSearchHelper;
import com.netease.cbg.common.ProductFactory;
import com.netease.cbg.common.SearchManager;
import com.netease.cbg.common.ThemeColorHelper;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.models.EquipSearchKey;
import com.netease.cbgbase.utils.DialogUtil;
import com.netease.cbgbase.utils.JsonUtil;
import com.netease.cbgbase.utils.ToastUtils;
import com.netease.cbgbase.widget.FlowLayout;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends NewActivityBase {
    /**
     * Boolean intent extra. When it is true, jumpToResult hands the chosen key back through
     * setResult instead of starting SearchEquipListActivity. SearchEquipListActivity sets it when
     * it opens this screen to change its keyword.
     */
    public static final String KEY_IS_RETURN_WORD = "key_is_return_word";
    /**
     * Checked at the top of most methods here: when it is non-null and ThunderUtil.canDrop accepts
     * the call's arguments, ThunderUtil handles the call and the local body is skipped. Each
     * anonymous class below declares its own field and uses it the same way.
     */
    public static Thunder thunder;

    /**
     * Assigned in onCreate to NetKeywordSearchHelper or SearchManager, depending on config. It
     * serves suggestion lookups and word-to-key conversion, and it is released in onDestroy.
     */
    private KeywordSearchHelper keywordSearchHelper;
    private EditText searchEditText;
    /**
     * Panel holding the hot words and the history; the text watcher shows it only while the search
     * box is empty.
     */
    private View noSearchLayout;
    private FlowLayout hotWordsLayout;
    private FlowLayout historyFlowLayout;
    private ListView autoCompleteList;
    private LinearLayout historyLayout;
    private View clearIcon;
    private SearchAutoCompleteAdapter autoCompleteAdapter;
    /**
     * Keeps the screen in one of two states that follow the box content: empty text shows the idle
     * panel, and non-empty text shows the suggestion list.
     */
    private TextWatcher searchTextWatcher = new TextWatcher() {
        public static Thunder thunder;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (thunder != null) {
                Class[] cs = {CharSequence.class, int.class, int.class, int.class};
                if (ThunderUtil.canDrop(new Object[]{s, new Integer(start), new Integer(before), new Integer(count)}, cs,
                        this, thunder, false, 622)) {
                    ThunderUtil.dropVoid(new Object[]{s, new Integer(start), new Integer(before), new Integer(count)}, cs,
                            this, thunder, false, 622);
                    return;
                }
            }
            // Empty text hides the clear icon and the suggestions, and empties the adapter. It
            // also sets the helper's callback to null, undoing the callback that the non-empty
            // branch installs.
            if (TextUtils.isEmpty(s.toString())) {
                clearIcon.setVisibility(View.GONE);
                noSearchLayout.setVisibility(View.VISIBLE);
                autoCompleteList.setVisibility(View.GONE);
                autoCompleteAdapter.setDatas(null);
                keywordSearchHelper.setOnSearchCallback(null);
            } else {
                clearIcon.setVisibility(View.VISIBLE);
                noSearchLayout.setVisibility(View.GONE);
                autoCompleteList.setVisibility(View.VISIBLE);

                // A fresh callback is installed on each change before the search starts. The
                // adapter gets whatever list the helper reports, and until then the previous
                // suggestions stay on screen.
                keywordSearchHelper.setOnSearchCallback(new KeywordSearchHelper.OnSearchCallback() {
                    public static Thunder thunder;

                    @Override
                    public void onSearchBack(List<EquipSearchKey> list) {
                        if (thunder != null) {
                            Class[] cs = {List.class};
                            if (ThunderUtil.canDrop(new Object[]{list}, cs, this, thunder, false, 621)) {
                                ThunderUtil.dropVoid(new Object[]{list}, cs, this, thunder, false, 621);
                                return;
                            }
                        }
                        autoCompleteAdapter.setDatas(list);
                    }
                });
                // Searches the full current text each time, so typing "ab" calls search("a") and
                // then search("ab").
                keywordSearchHelper.search(s.toString());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    /**
     * Handles the keyboard's search action by converting non-empty text to a key through the
     * helper. It returns true for the search action even when the box is empty, so the action is
     * consumed. Other actions return false and fall through to default handling.
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        public static Thunder thunder;

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (thunder != null) {
                Class[] cs = {TextView.class, int.class, KeyEvent.class};
                if (ThunderUtil.canDrop(new Object[]{v, new Integer(actionId), event}, cs, this, thunder, false, 623)) {
                    return (Boolean) ThunderUtil.drop(new Object[]{v, new Integer(actionId), event}, cs, this, thunder,
                            false, 623);
                }
            }
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (!TextUtils.isEmpty(v.getEditableText().toString())) {
                    String keyword = v.getEditableText().toString();
                    // The key is handed to jumpToResult unchecked; jumpToResult handles a null key
                    // by showing a toast and staying on this screen.
                    EquipSearchKey searchKey = keywordSearchHelper.getKeyByWord(keyword);
                    jumpToResult(searchKey);
                }
                return true;
            }
            return false;
        }
    };
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public static Thunder thunder;

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (thunder != null) {
                Class[] cs = {AdapterView.class, View.class, int.class, long.class};
                if (ThunderUtil.canDrop(new Object[]{parent, view, new Integer(position), new Long(id)}, cs, this, thunder,
                        false, 624)) {
                    ThunderUtil.dropVoid(new Object[]{parent, view, new Integer(position), new Long(id)}, cs, this, thunder,
                            false, 624);
                    return;
                }
            }
            // Suggestion rows hold EquipSearchKey objects from autoCompleteAdapter, so a tapped
            // suggestion is used directly without going through getKeyByWord.
            EquipSearchKey searchKey = (EquipSearchKey) parent.getAdapter().getItem(position);
            jumpToResult(searchKey);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (thunder != null) {
            Class[] cs = {Bundle.class};
            if (ThunderUtil.canDrop(new Object[]{savedInstanceState}, cs, this, thunder, false, 625)) {
                ThunderUtil.dropVoid(new Object[]{savedInstanceState}, cs, this, thunder, false, 625);
                return;
            }
        }
        super.onCreate(savedInstanceState);

        // Sets a white status bar to match this screen.
        new ThemeColorHelper().changeStatusBarColor(this, Color.WHITE);

        setContentView(R.layout.activity_search);

        clearIcon = (ImageView) findViewById(R.id.imageview_icon_x);
        searchEditText = findViewById(R.id.edittext_search);
        // Attaches typing and the keyboard search action to the listeners defined above.
        searchEditText.addTextChangedListener(searchTextWatcher);
        searchEditText.setOnEditorActionListener(editorActionListener);
        noSearchLayout = findViewById(R.id.layout_no_search);
        hotWordsLayout = findViewById(R.id.layout_hot_saerch_container);
        historyFlowLayout = findViewById(R.id.layout_history_search_flow_layout);
        autoCompleteList = findViewById(R.id.listview_autocomplete);
        historyLayout = findViewById(R.id.layout_history_search);

        autoCompleteAdapter = new SearchAutoCompleteAdapter(this);
        autoCompleteList.setAdapter(autoCompleteAdapter);
        autoCompleteList.setOnItemClickListener(itemClickListener);

        // The same online-keywords flag decides how SearchEquipListActivity builds its request, so
        // the helper chosen here matches the query format used there.
        if (mProductFactory.Config.mBoolean_IsOnlineKeywords.isTrue()) {
            keywordSearchHelper = new NetKeywordSearchHelper(mProductFactory);
        } else {
            keywordSearchHelper = new SearchManager(mProductFactory);
        }
        keywordSearchHelper.setActivity(this);

        setupClickListeners();

        // loadHotWords finishes by calling loadHistory, so the history section is rendered here as
        // well.
        loadHotWords();

        // The helper's load() is posted to getWorkHandler() instead of running inline in onCreate;
        // suggestions and word lookups depend on what it loads.
        getWorkHandler().post(new Runnable() {
            public static Thunder thunder;

            @Override
            public void run() {
                if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 614)) {
                    ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 614);
                    return;
                }
                keywordSearchHelper.load();
            }
        });
    }

    // 设置点击监听
    private void setupClickListeners() {
        // Wires the cancel button, the clear icon and the delete-all-history button.
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 626)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 626);
            return;
        }
        // 取消按钮
        findViewById(R.id.txt_cancel)
                .setOnClickListener(new View.OnClickListener() {
                    public static Thunder thunder;

                    @Override
                    public void onClick(View v) {
                        if (thunder != null) {
                            Class[] cs = {View.class};
                            if (ThunderUtil.canDrop(new Object[]{v}, cs, this, thunder, false, 615)) {
                                ThunderUtil.dropVoid(new Object[]{v}, cs, this, thunder, false, 615);
                                return;
                            }
                        }
                        // Goes through onBackPressed so that the keyboard is hidden before the
                        // screen closes.
                        onBackPressed();
                    }
                });

        // 搜索框中的删除按钮
        clearIcon.setOnClickListener(new View.OnClickListener() {
            public static Thunder thunder;

            @Override
            public void onClick(View v) {
                if (thunder != null) {
                    Class[] cs = {View.class};
                    if (ThunderUtil.canDrop(new Object[]{v}, cs, this, thunder, false, 616)) {
                        ThunderUtil.dropVoid(new Object[]{v}, cs, this, thunder, false, 616);
                        return;
                    }
                }
                // Clearing the text fires the watcher's empty branch, which restores the idle
                // panel and empties the suggestions.
                searchEditText.setText("");
            }
        });

        // 删除全部搜索历史
        findViewById(R.id.iv_delete)
                .setOnClickListener(new View.OnClickListener() {
                    public static Thunder thunder;

                    @Override
                    public void onClick(View v) {
                        if (thunder != null) {
                            Class[] cs = {View.class};
                            if (ThunderUtil.canDrop(new Object[]{v}, cs, this, thunder, false, 618)) {
                                ThunderUtil.dropVoid(new Object[]{v}, cs, this, thunder, false, 618);
                                return;
                            }
                        }
                        // Only the positive button gets a listener, so choosing the negative
                        // option just closes the dialog.
                        DialogUtil.confirm(getContext(), "是否删除全部历史搜索记录？", "删除", "否",
                                new DialogInterface.OnClickListener() {
                                    public static Thunder thunder;

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (thunder != null) {
                                            Class[] cs = {DialogInterface.class, int.class};
                                            if (ThunderUtil.canDrop(new Object[]{dialog, new Integer(which)}, cs, this,
                                                    thunder, false, 617)) {
                                                ThunderUtil.dropVoid(new Object[]{dialog, new Integer(which)}, cs, this,
                                                        thunder, false, 617);
                                                return;
                                            }
                                        }
                                        // Resets the stored history, then re-renders it.
                                        // loadHistory hides the section when the stored value
                                        // comes back empty.
                                        mProductFactory.mHistorySearchWords.setDefault();
                                        loadHistory();
                                    }
                                });
                    }
                });
    }

    //热门搜索关键字相关
    private void loadHotWords() {
        // Builds one clickable chip per configured hot word inside hotWordsLayout.
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 627)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 627);
            return;
        }
        // Without a product Config, hot words are skipped, but history is still rendered.
        if (ProductFactory.getCurrent().Config == null) {
            loadHistory();
            return;
        }
        List<String> hotWords = ProductFactory.getCurrent().Config.mArray_SearchHotWords.getDatas();
        for (int i = 0; i < hotWords.size(); i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.layout_button_hot_word, null);
            TextView textView = view.findViewById(R.id.tv_hot_word);
            textView.setText(hotWords.get(i));
            // The word is stored as the view tag so that the click listener can read it back
            // without capturing the loop variable.
            textView.setTag(hotWords.get(i));
            textView.setOnClickListener(new View.OnClickListener() {
                public static Thunder thunder;

                @Override
                public void onClick(View v) {
                    if (thunder != null) {
                        Class[] cs = {View.class};
                        if (ThunderUtil.canDrop(new Object[]{v}, cs, this, thunder, false, 619)) {
                            ThunderUtil.dropVoid(new Object[]{v}, cs, this, thunder, false, 619);
                            return;
                        }
                    }
                    String keyword = (String) v.getTag();
                    EquipSearchKey searchKey = keywordSearchHelper.getKeyByWord(keyword);
                    jumpToResult(searchKey);
                }
            });
            // Chips are appended; this method runs once from onCreate, so the layout is not
            // cleared first.
            hotWordsLayout.addView(view);
        }

        loadHistory();
    }

    /**
     * Rebuilds the history chips from the JSON string in mHistorySearchWords. removeAllViews runs
     * first so that a repeat call, such as after deleting history, does not duplicate chips.
     */
    private void loadHistory() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 628)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 628);
            return;
        }
        historyFlowLayout.removeAllViews();
        String json = mProductFactory.mHistorySearchWords.value();
        // A null or empty stored string hides the whole history section.
        if (!TextUtils.isEmpty(json)) {
            // Parses the JSON array of strings that saveHistoryWord writes, with the newest entry
            // first.
            List<String> historyWords = JsonUtil.parseList(json, String[].class);

            for (int i = 0; i < historyWords.size(); i++) {
                View view = LayoutInflater.from(this).inflate(R.layout.layout_button_hot_word, null);
                TextView textView = view.findViewById(R.id.tv_hot_word);
                textView.setText(historyWords.get(i));
                textView.setTag(historyWords.get(i));
                textView.setOnClickListener(new View.OnClickListener() {
                    public static Thunder thunder;

                    @Override
                    public void onClick(View v) {
                        if (thunder != null) {
                            Class[] cs = {View.class};
                            if (ThunderUtil.canDrop(new Object[]{v}, cs, this, thunder, false, 620)) {
                                ThunderUtil.dropVoid(new Object[]{v}, cs, this, thunder, false, 620);
                                return;
                            }
                        }
                        String keyword = (String) v.getTag();
                        EquipSearchKey searchKey = keywordSearchHelper.getKeyByWord(keyword);
                        jumpToResult(searchKey);
                    }
                });
                historyFlowLayout.addView(view);
            }

            // The section is shown whenever the stored string is non-empty, even if it parses to
            // zero words.
            historyLayout.setVisibility(View.VISIBLE);
        } else {
            historyLayout.setVisibility(View.GONE);
        }
    }

    // 跳转到搜索结果页
    private void jumpToResult(EquipSearchKey searchKey) {
        if (thunder != null) {
            Class[] cs = {EquipSearchKey.class};
            if (ThunderUtil.canDrop(new Object[]{searchKey}, cs, this, thunder, false, 629)) {
                ThunderUtil.dropVoid(new Object[]{searchKey}, cs, this, thunder, false, 629);
                return;
            }
        }
        hideKeyBoard();
        // A null key shows a toast and returns early, so nothing is saved to history and the
        // screen stays open.
        if (searchKey == null) {
            ToastUtils.show(this, "无效的搜索条件");
            return;
        }
        // The word is saved before either branch, so returning a key and opening the list both
        // record it.
        saveHistoryWord(searchKey.name);
        // Return mode passes the key back to the starting activity, whose onActivityResult reloads
        // with it.
        if (getIntent().getBooleanExtra(KEY_IS_RETURN_WORD, false)) {
            Intent intent = new Intent();
            intent.putExtra(SearchEquipListActivity.KEY_SEARCH_WORD, searchKey);
            setResult(RESULT_OK, intent);
        } else {
            Intent intent = new Intent(this, SearchEquipListActivity.class);
            intent.putExtra(SearchEquipListActivity.KEY_SEARCH_WORD, searchKey);
            // Forwards the current-server flag only when it was set on this screen's own intent.
            if (getIntent().getBooleanExtra(SearchEquipListActivity.KEY_SEARCH_CURRENT_SERVER,false)) {
                intent.putExtra(SearchEquipListActivity.KEY_SEARCH_CURRENT_SERVER, true);
            }
            startActivity(intent);
        }
        // Finishes in both branches: in return mode the caller gets the result, and otherwise the
        // list screen takes this screen's place.
        finish();
    }

    /**
     * Moves the keyword to the front of the stored history and caps it at ten. For example, stored
     * ["b","a","c"] with keyword "a" becomes ["b","c"] after the removal and ["a","b","c"] after
     * the insert.
     */
    private void saveHistoryWord(String keyword) {
        if (thunder != null) {
            Class[] cs = {String.class};
            if (ThunderUtil.canDrop(new Object[]{keyword}, cs, this, thunder, false, 630)) {
                ThunderUtil.dropVoid(new Object[]{keyword}, cs, this, thunder, false, 630);
                return;
            }
        }
        String json = mProductFactory.mHistorySearchWords.value();
        List<String> historyWords = new ArrayList<>();
        if (!TextUtils.isEmpty(json)) {
            historyWords.addAll(JsonUtil.parseList(json, String[].class));
        }
        // Iterates backwards so that removing by index does not skip the element that shifts into
        // the freed slot; every duplicate is removed.
        for (int i = historyWords.size() - 1; i >= 0; i--) {
            if (historyWords.get(i).equals(keyword)) {
                historyWords.remove(i);
            }
        }

        historyWords.add(0, keyword);
        // Trims from the tail, so with ten stored words a new one makes eleven and the oldest is
        // dropped.
        while (historyWords.size() > 10) {
            historyWords.remove(historyWords.size() - 1);
        }

        // Written back in the same JSON string format that loadHistory parses.
        mProductFactory.mHistorySearchWords.setValue(JsonUtil.toJson(historyWords));
    }

    @Override
    public void onBackPressed() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 631)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 631);
            return;
        }
        // Hides the soft keyboard before the default back handling closes the screen.
        hideKeyBoard();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 632)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 632);
            return;
        }
        super.onDestroy();
        // Releases the helper created in onCreate.
        keywordSearchHelper.release();
    }
}
