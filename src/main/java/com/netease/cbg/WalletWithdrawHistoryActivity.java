/*
 * Fetches wallet/withdraw_history and lists its entries in a ListView through HistoryAdapter,
 * which reads each row straight from the JSONArray by position. When the array is empty, the list
 * shows the layout_empty_result view instead. A missing top-level array is reported as a toast and
 * leaves no adapter set.
 */
package com.netease.cbg;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.cbg.common.CommonActivityBase;
import com.netease.cbg.config.GlobalConfig;
import com.netease.cbg.network.CbgAsyncHttpResponseHandler;
import com.netease.cbg.util.ViewUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletWithdrawHistoryActivity extends CommonActivityBase {

    private ListView historyListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_withdraw_history);
        setupToolbar();
        setTitle("提现记录");
        historyListView = (ListView) findViewById(R.id.listview_withdraw_history);
        // Registered before any adapter is set, so a history of zero entries shows the empty view
        // once the adapter reports a count of 0.
        historyListView.setEmptyView(findViewById(R.id.layout_empty_result));

        loadHistory();
    }

    private void loadHistory() {
        GlobalConfig.getInstance().mRootHttp.get("wallet/withdraw_history", null,
                new CbgAsyncHttpResponseHandler(this, "加载中...") {
                    @Override
                    public void onSuccess(JSONObject resp) {
                        try {
                            showHistory(resp);
                        } catch (JSONException jsonE) {
                            ViewUtils.showToast(WalletWithdrawHistoryActivity.this, "获取数据错误");
                        }
                    }
                });
    }

    private void showHistory(JSONObject resp) throws JSONException {
        JSONArray history = resp.getJSONArray("withdraw_history");
        // Each call builds a new adapter over the fresh array rather than updating an existing
        // one.
        historyListView.setAdapter(new HistoryAdapter(history));
    }

    /**
     * Adapter over the raw JSONArray: getCount is the array length, item ids are positions, and
     * getView binds fields by index instead of going through getItem.
     */
    class HistoryAdapter extends BaseAdapter {

        private JSONArray history;

        public HistoryAdapter(JSONArray array) {
            history = array;
        }

        @Override
        public int getCount() {
            return history.length();
        }

        @Override
        public Object getItem(int position) {
            // Rows are bound from history directly in getView, so no item object is returned here.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is a row the ListView is recycling; a new row is inflated only when none
            // is offered, with attachToRoot false because the ListView adds it itself.
            View view = convertView;
            if(view == null) {
                view = getLayoutInflater().inflate(R.layout.wallet_withdraw_history_item, parent, false);
            }
            TextView cardTxt = (TextView) view.findViewById(R.id.txt_card);
            TextView amountTxt = (TextView) view.findViewById(R.id.txt_amount);
            TextView timeTxt = (TextView) view.findViewById(R.id.txt_time);
            TextView statusTxt = (TextView) view.findViewById(R.id.txt_status);
            try{
                JSONObject item = history.getJSONObject(position);
                cardTxt.setText(item.getString("withdrawBank") + " " + item.getString("bankAccount"));
                // The amount gets a leading minus and a 元 suffix, so a withdrawAmount of "100"
                // shows as "-100元".
                amountTxt.setText("-" + item.getString("withdrawAmount") + "元");
                timeTxt.setText(item.getString("withdrawTime"));
                statusTxt.setText(item.getString("withdrawState"));
            }catch (JSONException e) {
                // All four fields are cleared because a recycled row may still hold text from the
                // position it last showed. Any fields already set for this entry before the
                // failing one are wiped too.
                cardTxt.setText("");
                amountTxt.setText("");
                timeTxt.setText("");
                statusTxt.setText("");
            }
            return view;
        }
    }
}
