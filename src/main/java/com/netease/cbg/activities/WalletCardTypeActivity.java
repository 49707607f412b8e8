/*
 * Lets the user pick a bank card type from lists the server sends, and returns the choice to the
 * calling screen. onCreate binds the tab host and view pager, then loadBanks requests
 * "wallet/query_banks". On success it stores the response's "bank_types" array and "banks" object
 * in fields and calls setupTabs, which builds one tab per type. Each tab's fragment is made on
 * demand by looking up that type's key in banks. When a fragment reports a pick through
 * onSetResult, the item goes back as the "card_type_info" extra with RESULT_OK and the activity
 * finishes.
 */
package com.netease.cbg.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TabHost;

import com.netease.cbg.R;
import com.netease.cbg.common.TabPager;
import com.netease.cbg.config.GlobalConfig;
import com.netease.cbg.fragments.BankListFragment;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.network.CbgAsyncHttpResponseHandler;
import com.netease.cbgbase.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletCardTypeActivity extends NewActivityBase implements BankListFragment.OnInteractionListener {
    /**
     * Static hook checked first in every method: when it is non-null and ThunderUtil.canDrop
     * accepts the call, the call is handed to ThunderUtil and the normal body is skipped.
     */
    public static Thunder thunder;
    private TabHost tabHost;
    private ViewPager viewPager;

    private TabPager tabPager;

    /**
     * Array of objects, each with a "key" and a "name", one per tab in order; null until the bank
     * request succeeds.
     */
    private JSONArray bankTypes;
    /**
     * Maps each type key from bankTypes to that type's array of banks; read later by the fragment
     * factory, not only during setup.
     */
    private JSONObject banks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{Bundle.class};
            if (ThunderUtil.canDrop(new Object[]{savedInstanceState}, argTypes, this, thunder, false, 763)) {
                ThunderUtil.dropVoid(new Object[]{savedInstanceState}, argTypes, this, thunder, false, 763);
                return;
            }
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_card_type);
        tabHost = (TabHost) findViewById(R.id.tabhost);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        setupToolbar();
        setTitle("选择银行卡类型");

        // Loading starts only after the views are bound, because setupTabs passes tabHost and
        // viewPager into the pager config.
        loadBanks();
    }

    private void loadBanks() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 764)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 764);
            return;
        }
        // Only onSuccess is overridden here; the handler is given this activity and the loading
        // text.
        GlobalConfig.getInstance().mRootHttp.get("wallet/query_banks", null, new CbgAsyncHttpResponseHandler(WalletCardTypeActivity.this, "加载中...") {
            public static Thunder thunder;

            @Override
            public void onSuccess(JSONObject response) {
                if (thunder != null) {
                    Class[] argTypes = new Class[]{JSONObject.class};
                    if (ThunderUtil.canDrop(new Object[]{response}, argTypes, this, thunder, false, 761)) {
                        ThunderUtil.dropVoid(new Object[]{response}, argTypes, this, thunder, false, 761);
                        return;
                    }
                }
                // A missing "bank_types" or "banks" key, or a malformed entry thrown from
                // setupTabs, ends in a toast with no tabs; bankTypes may already be assigned when
                // banks fails.
                try {
                    bankTypes = response.getJSONArray("bank_types");
                    banks = response.getJSONObject("banks");
                    setupTabs();
                } catch (JSONException e) {
                    ToastUtils.show(WalletCardTypeActivity.this, "获取银行列表错误");
                }
            }
        });
    }

    private void setupTabs() throws JSONException {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 765)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 765);
            return;
        }
        // Tags and texts are filled in bankTypes order, so position i of tags, texts and fragments
        // all refer to the same type. For key "debit" the tag is "bank_type_debit". An entry
        // missing "key" or "name" throws and aborts the whole setup.
        List<String> tabText = new ArrayList<String>();
        List<String> tabTags = new ArrayList<String>();
        for (int i = 0; i < bankTypes.length(); i++) {
            JSONObject bankType = bankTypes.getJSONObject(i);
            String tag = "bank_type_" + bankType.getString("key");
            String text = bankType.getString("name");
            tabTags.add(tag);
            tabText.add(text);
        }
        TabPager.TabPagerConfig config = new TabPager.TabPagerConfig();
        // The tab count is taken from bankTypes, so an empty array gives a pager with no tabs.
        config.mTabNum = bankTypes.length();
        config.mTabTags = tabTags.toArray(new String[0]);
        config.mTabTexts = tabText.toArray(new String[0]);
        config.mTabHost = tabHost;
        config.mViewPager = viewPager;
        config.mFragmentManager = getSupportFragmentManager();
        config.mActivity = this;
        // TabPager calls this with a tab position; it reads bankTypes and banks at call time, so
        // both must still be set.
        config.mFragmentIndexFactory = new TabPager.FragmentIndexFactory() {
            public static Thunder thunder;

            @Override
            public Fragment get(final int index) {
                if (thunder != null) {
                    Class[] argTypes = new Class[]{int.class};
                    if (ThunderUtil.canDrop(new Object[]{new Integer(index)}, argTypes, this, thunder, false, 762)) {
                        return (Fragment) ThunderUtil.drop(new Object[]{new Integer(index)}, argTypes, this, thunder, false, 762);
                    }
                }
                Fragment fragment;
                // If the type's key has no array in banks, the tab is kept but its fragment
                // receives null instead of a bank list JSON string.
                try {
                    JSONObject bankType = bankTypes.getJSONObject(index);
                    String key = bankType.getString("key");
                    fragment = BankListFragment.newInstance(banks.getJSONArray(key).toString());
                } catch (JSONException e) {
                    fragment = BankListFragment.newInstance(null);
                }
                return fragment;
            }
        };
        tabPager = new TabPager(config);
        // Opens on the first tab, the first entry of bankTypes.
        tabPager.setCurrentPosition(0);
    }

    @Override
    public void onSetResult(JSONObject item) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{JSONObject.class};
            if (ThunderUtil.canDrop(new Object[]{item}, argTypes, this, thunder, false, 766)) {
                ThunderUtil.dropVoid(new Object[]{item}, argTypes, this, thunder, false, 766);
                return;
            }
        }
        // A null item still returns RESULT_OK, only without the "card_type_info" extra, so the
        // caller has to handle the missing extra.
        Intent data = new Intent();
        if (item != null) {
            data.putExtra("card_type_info", item.toString());
        }
        setResult(RESULT_OK, data);
        finish();
    }
}
