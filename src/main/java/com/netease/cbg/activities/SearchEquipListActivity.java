/*
 * Shows the equipment list for one EquipSearchKey and lets the user swap the keyword. onCreate
 * reads the key from the intent and builds an EquipListLayoutWithOrderHeader for "query.py" with
 * listConfig. reloadWithSearchKey then sets the request arguments and reloads. Tapping the search
 * bar opens SearchActivity in return mode, and onActivityResult takes the returned key and
 * reloads. The online-keywords config flag decides both the request parameters and whether
 * listConfig ends the first page early.
 */
package com.netease.cbg.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.cbg.R;
import com.netease.cbg.common.ProductFactory;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.models.EquipSearchKey;
import com.netease.cbg.statis.ScanAction;
import com.netease.cbg.widget.EquipListLayoutWithOrderHeader;
import com.netease.cbgbase.utils.DialogUtil;
import com.netease.cbgbase.utils.ToastUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class SearchEquipListActivity extends NewActivityBase
                                     implements View.OnClickListener {
    /**
     * Request code for opening SearchActivity to pick a new keyword; onActivityResult matches on
     * it.
     */
    public static final int REQUEST_CODE_CHANGE_SEARCH_WORD = 1;
    /**
     * Extra holding the parcelable EquipSearchKey. It is used both on the intent that opens this
     * screen and on the result that SearchActivity returns.
     */
    public static final String KEY_SEARCH_WORD = "key_search_word";
    /**
     * SearchActivity copies this flag onto the intent it starts when its own intent carries it.
     */
    public static final String KEY_SEARCH_CURRENT_SERVER = "key_search_current_server";
    public static Thunder thunder;

    private EquipListLayoutWithOrderHeader equipListLayout = null;
    private ViewGroup container;
    private EquipSearchKey searchKey;
    private TextView searchTextView;
    /**
     * Built at field initialisation; it overrides page loading to end an offline search early when
     * the key has no equipment types.
     */
    private EquipListLayoutWithOrderHeader.EquipListConfig listConfig
            = new EquipListLayoutWithOrderHeader.EquipListConfig(getContext()) {
        public static Thunder thunder;

        @Override
        public void loadPage(int page) {
            if (thunder != null) {
                Class[] cs = {int.class};
                if (ThunderUtil.canDrop(new Object[]{new Integer(page)}, cs, this, thunder, false, 633)) {
                    ThunderUtil.dropVoid(new Object[]{new Integer(page)}, cs, this, thunder, false, 633);
                    return;
                }
            }
            // In offline mode, page 1 for a key whose equipTypes is empty shows a toast and
            // delivers an empty list with an empty JSONObject, then marks loading finished without
            // calling super. Any other page or mode goes to the default loader.
            if (page == 1 && !SearchEquipListActivity.this.mProductFactory.Config.mBoolean_IsOnlineKeywords.isTrue()
                    && TextUtils.isEmpty(searchKey.equipTypes)) {
                ToastUtils.show(SearchEquipListActivity.this.getApplicationContext(), "搜索不到该关键词");
                setLoadingResult(new ArrayList<>(), new JSONObject());
                setLoadingFinish();
            } else {
                super.loadPage(page);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (thunder != null) {
            Class[] cs = {Bundle.class};
            if (ThunderUtil.canDrop(new Object[]{savedInstanceState}, cs, this, thunder, false, 634)) {
                ThunderUtil.dropVoid(new Object[]{savedInstanceState}, cs, this, thunder, false, 634);
                return;
            }
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_equip_list);
        setupToolbar();
        setTitle("");
        // The key is read before the product check and is used by reloadWithSearchKey and
        // listConfig.
        searchKey = getIntent().getParcelableExtra(KEY_SEARCH_WORD);
        mProductFactory = ProductFactory.getCurrent();
        // Without a current product, an alert is shown and onCreate returns before the list is
        // built or the search bar is wired.
        if (mProductFactory == null) {
            DialogUtil.alert(getContext(), "获取产品配置错误");
            return;
        }
        container = findViewById(R.id.layout_con);

        equipListLayout = new EquipListLayoutWithOrderHeader(this, new Bundle(), "query.py", listConfig);

        String emptyText;
        // While the product's preparing flag is on, the empty view shows the configured prepare
        // tip instead of the generic no-result text.
        if (mProductFactory.Config.mBoolean_IsParparing.isTrue()) {
            emptyText = mProductFactory.Config.mString_PrepareTip.value();
        } else {
            emptyText = getString(R.string.not_result);
        }
        equipListLayout.setEmptyView(emptyText, R.drawable.icon_placeholder_not_result);
        container.addView(equipListLayout);
        equipListLayout.setScanAction(ScanAction.KEY_SCAN_SEARCH);

        findViewById(R.id.layout_search)
            .setOnClickListener(this);
        searchTextView = findViewById(R.id.tv_search_text);
        // Runs the first load with the key from the intent.
        reloadWithSearchKey();
    }

    /**
     * 用 searchKey 来刷新装备列表
     */
    private void reloadWithSearchKey() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 635)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 635);
            return;
        }
        searchTextView.setText(searchKey.name);
        Bundle requestParams = new Bundle();
        if (mProductFactory.Config.mBoolean_IsOnlineKeywords.isTrue()) {
            requestParams.putString("keyword", searchKey.name);
            requestParams.putString("act", "keyword_query");
        } else {
            requestParams.putString("equip_type", searchKey.equipTypes);
            int server = ProductFactory.getCurrent().Session.getServerId();
            if (server > 0) {
                requestParams.putInt("serverid", server);
            }
        }
        // Arguments are set before reLoadData so that the reload uses this key rather than the
        // previous one.
        equipListLayout.setRequestArgs(requestParams);
        equipListLayout.reLoadData();
    }

    @Override
    public void onClick(View v) {
        if (thunder != null) {
            Class[] cs = {View.class};
            if (ThunderUtil.canDrop(new Object[]{v}, cs, this, thunder, false, 636)) {
                ThunderUtil.dropVoid(new Object[]{v}, cs, this, thunder, false, 636);
                return;
            }
        }
        switch (v.getId()) {
            case R.id.layout_search:
                Intent intent = new Intent(this, SearchActivity.class);
                intent.putExtra(SearchActivity.KEY_IS_RETURN_WORD, true);
                // Opens SearchActivity with the return flag, so that it sends back a key instead
                // of starting another list screen.
                startActivityForResult(intent, REQUEST_CODE_CHANGE_SEARCH_WORD);
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (thunder != null) {
            Class[] cs = {int.class, int.class, Intent.class};
            if (ThunderUtil.canDrop(new Object[]{new Integer(requestCode), new Integer(resultCode), data}, cs, this,
                    thunder, false, 637)) {
                ThunderUtil.dropVoid(new Object[]{new Integer(requestCode), new Integer(resultCode), data}, cs, this,
                        thunder, false, 637);
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as the user cancelling the search, keeps the
        // current key and list.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_CHANGE_SEARCH_WORD:
                // Replaces the key with the one SearchActivity returned and reloads the list with
                // it.
                searchKey = data.getParcelableExtra(KEY_SEARCH_WORD);
                reloadWithSearchKey();
                break;
        }
    }
}
