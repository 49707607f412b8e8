/*
 * Shows the user's withdrawal history in a list. onCreate sets up the ListView with an empty-state
 * view and calls loadHistory, which fetches "wallet/withdraw_history" with no parameters. On
 * success, showHistory wraps the "withdraw_history" array in _dataAdapter, which builds one row
 * per entry on demand. A response without that array produces a toast, while a single malformed
 * entry only blanks its own row. Each method first defers to ThunderUtil when the static thunder
 * hook accepts the call.
 */
package com.netease.cbg.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.cbg.R;
import com.netease.cbg.config.GlobalConfig;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.network.CbgAsyncHttpResponseHandler;
import com.netease.cbgbase.utils.ToastUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletWithdrawHistoryActivity extends NewActivityBase {

    public static Thunder thunder;
    /**
     * Assigned in onCreate before loadHistory starts, since showHistory later sets its adapter.
     */
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (thunder != null) {
            Class[] paramArgsTypes = new Class[]{Bundle.class};
            if (ThunderUtil.canDrop(new Object[]{savedInstanceState}, paramArgsTypes, this, thunder, false, 836)) {
                ThunderUtil.dropVoid(new Object[]{savedInstanceState}, paramArgsTypes, this, thunder, false, 836);
                return;
            }
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_withdraw_history);
        setupToolbar();
        setTitle("提现记录");
        listView = (ListView) findViewById(R.id.listview_withdraw_history);
        // The ListView shows this view while no adapter is set or the adapter is empty, so it is
        // visible during loading and for an empty history.
        listView.setEmptyView(findViewById(R.id.layout_empty_result));
        loadHistory();
    }

    private void loadHistory() {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 837)) {
                ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 837);
                return;
            }
        }
        GlobalConfig.getInstance().mRootHttp.get("wallet/withdraw_history", null,
                new CbgAsyncHttpResponseHandler(this, "加载中...") {

                    public static Thunder thunder;

                    @Override
                    public void onSuccess(JSONObject response) {
                        if (thunder != null) {
                            Class[] paramArgsTypes = new Class[]{JSONObject.class};
                            if (ThunderUtil.canDrop(new Object[]{response}, paramArgsTypes, this, thunder, false, 833)) {
                                ThunderUtil.dropVoid(new Object[]{response}, paramArgsTypes, this, thunder, false, 833);
                                return;
                            }
                        }
                        try {
                            // getJSONArray throws if the response has no "withdraw_history" key;
                            // that JSONException ends here as a toast and the list keeps showing
                            // the empty view.
                            showHistory(response);
                        } catch (JSONException e) {
                            ToastUtils.show(WalletWithdrawHistoryActivity.this, "获取数据错误");
                        }
                    }
                });
    }

    private void showHistory(JSONObject response) throws JSONException {
        if (thunder != null) {
            Class[] paramArgsTypes = new Class[]{JSONObject.class};
            if (ThunderUtil.canDrop(new Object[]{response}, paramArgsTypes, this, thunder, false, 838)) {
                ThunderUtil.dropVoid(new Object[]{response}, paramArgsTypes, this, thunder, false, 838);
                return;
            }
        }
        JSONArray historyArray = response.getJSONArray("withdraw_history");
        // A fresh adapter is created on each successful load, replacing any previous one.
        listView.setAdapter(new _dataAdapter(historyArray));
    }

    public class _dataAdapter extends BaseAdapter {
        public static Thunder thunder;
        /**
         * Kept by reference; getCount and getView read it on every call rather than copying
         * entries.
         */
        private JSONArray historyArray;

        public _dataAdapter(JSONArray historyArray) {
            this.historyArray = historyArray;
        }

        @Override
        public int getCount() {
            if (thunder != null) {
                if (ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 834)) {
                    // Here the hook returns the count, which is cast to Integer and unboxed.
                    return (Integer) ThunderUtil.drop(new Object[0], null, this, thunder, false, 834);
                }
            }
            // For example, an array of 3 entries gives 3 rows at positions 0, 1 and 2.
            return historyArray.length();
        }

        @Override
        public Object getItem(int position) {
            // Returns null for every position, so code reading this adapter must take entries from
            // historyArray by position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The row id is simply its position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (thunder != null) {
                Class[] paramArgsTypes = new Class[]{int.class, View.class, ViewGroup.class};
                if (ThunderUtil.canDrop(new Object[]{position, convertView, parent}, paramArgsTypes, this, thunder, false, 835)) {
                    return (View) ThunderUtil.drop(new Object[]{position, convertView, parent}, paramArgsTypes, this, thunder, false, 835);
                }
            }
            // A recycled row still shows the previous entry's text, which is why every field is
            // either overwritten below or cleared in the catch.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.wallet_withdraw_history_item, parent, false);
            }
            TextView txtCard = (TextView) convertView.findViewById(R.id.txt_card);
            TextView txtAmount = (TextView) convertView.findViewById(R.id.txt_amount);
            TextView txtTime = (TextView) convertView.findViewById(R.id.txt_time);
            TextView txtStatus = (TextView) convertView.findViewById(R.id.txt_status);
            try {
                JSONObject data = historyArray.getJSONObject(position);
                // For example, withdrawBank "A" and bankAccount "6222" give "A 6222".
                txtCard.setText(data.getString("withdrawBank") + " " + data.getString("bankAccount"));
                // The amount is shown with a leading minus as money leaving the wallet, e.g.
                // "100.00" becomes "-100.00元".
                txtAmount.setText("-" + data.getString("withdrawAmount") + "元");
                txtTime.setText(data.getString("withdrawTime"));
                txtStatus.setText(data.getString("withdrawState"));
            } catch (JSONException ignore) {
                // malformed entry: clear the row's fields
                txtCard.setText("");
                txtAmount.setText("");
                txtTime.setText("");
                txtStatus.setText("");
            }
            return convertView;
        }
    }
}
