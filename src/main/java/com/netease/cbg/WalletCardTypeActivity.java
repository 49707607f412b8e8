/*
 * Lets the user pick a bank card type and then a bank, and returns the choice to the caller.
 * loadBanks fetches "wallet/query_banks"; its success callback stores the bank_types array and the
 * banks object in fields and then calls setupTabs. setupTabs builds one tab per bank type and a
 * factory that creates each tab's BankListFragment from those same fields, so it must run only
 * after both fields are set. A fragment reports the selection through onSetResult, which sends it
 * back as a "card_type_info" extra and finishes.
 */
package com.netease.cbg;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TabHost;

import com.netease.cbg.common.CommonActivityBase;
import com.netease.cbg.common.TabPager;
import com.netease.cbg.config.GlobalConfig;
import com.netease.cbg.network.CbgAsyncHttpResponseHandler;
import com.netease.cbg.util.ViewUtils;
import com.netease.cbg.fragments.BankListFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletCardTypeActivity extends CommonActivityBase implements BankListFragment.OnInteractionListener {
    private TabHost tabHost;
    private ViewPager viewPager;
    private TabPager tabPager;

    /**
     * Ordered list of type objects, each with a "key" and a "name"; read when the tabs are built
     * and again whenever the pager asks for a fragment.
     */
    private JSONArray bankTypes;
    /**
     * Maps each bank type key to a JSON array of the banks of that type.
     */
    private JSONObject banks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_card_type);
        tabHost = (TabHost) findViewById(R.id.tabhost);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupToolbar();
        setTitle("选择银行卡类型");
        loadBanks();
    }

    private void loadBanks(){
        GlobalConfig.getInstance().mRootHttp.get("wallet/query_banks", null,
                new CbgAsyncHttpResponseHandler(this,"加载中...") {
                    @Override
                    public void onSuccess(JSONObject json) {
                        try {
                            bankTypes = json.getJSONArray("bank_types");
                            banks = json.getJSONObject("banks");
                            // Any JSONException from the parsing above or from inside setupTabs
                            // lands in this catch. A malformed response therefore shows an error
                            // toast and leaves the tabs unbuilt.
                            setupTabs();
                        } catch (JSONException e) {
                            ViewUtils.showToast(WalletCardTypeActivity.this,"获取银行列表错误");
                        }
                    }
                });
    }

    private void setupTabs() throws JSONException{
        ArrayList<String> tabTags = new ArrayList<>();
        ArrayList<String> tabTexts = new ArrayList<>();

        for (int i = 0; i < bankTypes.length(); i++) {
            JSONObject bankType = bankTypes.getJSONObject(i);
            // The tag is derived from the key, e.g. key "debit" gives tag "bank_type_debit". Tags
            // and texts stay index-aligned with bankTypes.
            tabTags.add("bank_type_" + bankType.getString("key"));
            tabTexts.add(bankType.getString("name"));
        }

        TabPager.TabPagerConfig tabPagerConfig = new TabPager.TabPagerConfig();
        tabPagerConfig.mTabNum = bankTypes.length();
        tabPagerConfig.mTabTags = tabTags.toArray(new String[0]);
        tabPagerConfig.mTabTexts = tabTexts.toArray(new String[0]);
        tabPagerConfig.mTabHost = tabHost;
        tabPagerConfig.mViewPager = viewPager;
        tabPagerConfig.mFragmentManager = getSupportFragmentManager();
        tabPagerConfig.mActivity = this;
        tabPagerConfig.mFragmentIndexFactory = new TabPager.FragmentIndexFactory() {
            @Override
            public Fragment get(int index) {
                try {
                    JSONObject bankType = bankTypes.getJSONObject(index);
                    String key = bankType.getString("key");
                    return BankListFragment.newInstance(banks.getJSONArray(key).toString());
                } catch (JSONException ex) {
                    // If banks has no array for the key, the fragment is still created, but with
                    // null instead of a list.
                    return BankListFragment.newInstance(null);
                }
            }
        };

        tabPager = new TabPager(tabPagerConfig);
        tabPager.setCurrentPosition(0);
    }

    @Override
    public void onSetResult(JSONObject jsonData) {
        Intent intent = new Intent();
        if (jsonData != null) {
            intent.putExtra("card_type_info",jsonData.toString());
        }
        setResult(RESULT_OK,intent);
        finish();
    }
}
