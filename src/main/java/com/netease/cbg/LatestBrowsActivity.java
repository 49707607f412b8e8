/*
 * Lists the recently viewed items kept by LatestBrowseManager. The user can open one, delete one
 * with a long press, or clear them all from the menu. loadRecords reads the manager's items on a
 * background thread, turns each Equip into a string map, and puts the new list into records on the
 * main thread. refreshList then rebuilds the container with either an empty message or a new
 * ListView. Each map keeps the display keys plus the fields Equip.parse reads back, so a row can
 * be rebuilt into an Equip to open or delete it. A delete or clear first changes the manager, then
 * reloads the whole list.
 */
package com.netease.cbg;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.netease.cbg.common.CommonActivityBase;
import com.netease.cbg.common.LatestBrowseManager;
import com.netease.cbg.models.Equip;
import com.netease.cbg.widget.CbgConfirmDialog;
import com.netease.cbgbase.net.ImageHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LatestBrowsActivity extends CommonActivityBase {
    /**
     * Rows and click handlers look up this list by position; the shown code only ever replaces it
     * with a new list and never changes it in place.
     */
    private List<Map<String, String>> records;
    private ListView listView = null;
    /**
     * Holds either the empty-result view or the list view, never both, because refreshList empties
     * it first.
     */
    private FrameLayout container = null;

    public LatestBrowsActivity() {
        // Starts as an empty list, so records is never null before the first load finishes.
        records = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_latest_brow);
        setupToolbar();
        setTitle("最近浏览");
        container = (FrameLayout) findViewById(R.id.layout_con);
        loadRecords();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_clear, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        if (item.getItemId() == R.id.action_clear) {
            // Asks first; nothing is removed until the dialog's right button is pressed.
            confirmClearAll();
            ret = true;
        } else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    private void loadRecords() {
        // Each call starts a new task, so every delete or clear does a full reload.
        new AsyncTask<Void, Void, Void>() {
            // Written in doInBackground and read in onPostExecute; AsyncTask makes the background
            // write visible to the main thread.
            private List<Map<String, String>> loaded;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                // The whole list is replaced on the main thread. refreshList then builds a new
                // adapter on it.
                loaded = toRecords(LatestBrowseManager.getInstance().getCurrentEquipList());
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Set on the main thread, so the adapter and click handlers never see a half-built
                // list.
                records = loaded;
                showLoaded(result);
            }

            protected void showLoaded(Void result) {
                LatestBrowsActivity.this.refreshList();
            }
        }.execute();
    }

    private void refreshList() {
        // Clears the previous content so repeated reloads don't pile up views.
        container.removeAllViews();
        LayoutInflater inflater = getLayoutInflater();
        // An empty list shows the message view instead of an empty ListView.
        if (records.size() == 0) {
            View emptyView = inflater.inflate(R.layout.empty_result, container, false);
            ((TextView) emptyView.findViewById(R.id.textView1)).setText("您没有最近浏览的商品");
            container.addView(emptyView);
        } else {
            // A new ListView and adapter are made on each refresh, bound to the current records
            // list.
            listView = (ListView) inflater.inflate(R.layout.common_list_view, null);
            // The from keys and to ids match by position: equip_name to equip_name, price_desc to
            // equip_price, icon to equip_img, desc_sumup_short to equip_tips, level_desc to
            // uni_desc, and pass_fair_show to mark_gongshi.
            RecordAdapter adapter = new RecordAdapter(this, records,
                    R.layout.equip_list_item,
                    new String[]{"equip_name", "price_desc", "icon", "desc_sumup_short", "level_desc", "pass_fair_show"},
                    new int[]{R.id.equip_name, R.id.equip_price, R.id.equip_img,
                            R.id.equip_tips, R.id.uni_desc, R.id.mark_gongshi});
            // The binder handles the image, mark and tips views itself; other columns use
            // SimpleAdapter's default text binding.
            adapter.setViewBinder(new EquipViewBinder());
            listView.setAdapter(adapter);
            container.addView(listView);
        }
    }

    private void confirmClearAll() {
        CbgConfirmDialog.CbgConfirmDialogClickListener listener = new CbgConfirmDialog.CbgConfirmDialogClickListener() {

            @Override
            public void onLeftButtonClick() {
            }

            @Override
            public void onRightButtonClick() {
                // The store is cleared first, so the reload that follows shows the empty message.
                LatestBrowseManager.getInstance().clearRecords();
                loadRecords();
            }
        };
        CbgConfirmDialog dialog = new CbgConfirmDialog(this,
                "提示", "是否清空最近浏览记录？", "取消", "清空");
        dialog.setClickListener(listener);
        dialog.show();
    }

    private void confirmDeleteRecord(final Map<String, String> record) {
        CbgConfirmDialog.CbgConfirmDialogClickListener listener = new CbgConfirmDialog.CbgConfirmDialogClickListener() {

            @Override
            public void onLeftButtonClick() {
            }

            @Override
            public void onRightButtonClick() {
                // Turns the row map into a JSONObject so Equip.parse can rebuild the item from the
                // identity fields kept in toRecords.
                LatestBrowseManager.getInstance().removeOneRecord(Equip.parse(new JSONObject(record)));
                loadRecords();
            }
        };
        CbgConfirmDialog dialog = new CbgConfirmDialog(this,
                "提示", "是否删除该条浏览记录？", "取消", "删除");
        dialog.setClickListener(listener);
        dialog.show();
    }

    /**
     * The stored items as rows of the list, keyed as the row binder reads them (equip_name, ...),
     * plus the identity fields Equip.parse reads back (product, serverid, game_ordersn).
     */
    private static List<Map<String, String>> toRecords(List<Equip> equips) {
        // Keeps the manager's order. Numbers are stored as strings through String.valueOf, so
        // EquipViewBinder compares pass_fair_show against "0".
        List<Map<String, String>> list = new ArrayList<>();
        for (Equip equip : equips) {
            Map<String, String> record = new HashMap<>();
            record.put("equip_name", equip.format_equip_name);
            record.put("price_desc", equip.price_desc);
            record.put("icon", equip.icon);
            record.put("desc_sumup_short", equip.desc_sumup_short);
            record.put("level_desc", equip.level_desc);
            record.put("pass_fair_show", String.valueOf(equip.pass_fair_show));
            record.put("product", equip.product);
            record.put("serverid", String.valueOf(equip.serverid));
            record.put("game_ordersn", equip.game_ordersn);
            list.add(record);
        }
        return list;
    }

    class RecordAdapter extends SimpleAdapter {

        public RecordAdapter(Context context,
                             List<? extends Map<String, ?>> data, int resource,
                             String[] from, int[] to) {
            super(context, data, resource, from, to);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);

            // Only the last row shows the second bottom line and hides the first; with 3 records,
            // position 2 gets bottom_line2. Both lines are set every time because rows are
            // recycled.
            if (position == records.size() - 1) {
                view.findViewById(R.id.bottom_line1).setVisibility(
                        View.INVISIBLE);
                view.findViewById(R.id.bottom_line2).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.bottom_line1).setVisibility(View.VISIBLE);
                view.findViewById(R.id.bottom_line2).setVisibility(View.INVISIBLE);
            }

            // Listeners are set again on every bind, so a recycled row acts on its new position;
            // the record is looked up when the click happens.
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    confirmDeleteRecord(records.get(position));
                    return true;
                }
            });

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Map<String, String> r = records.get(position);
                    Intent intent = new Intent(LatestBrowsActivity.this, EquipInfoActivity.class);
                    Bundle bundle = new Bundle();
                    // The rebuilt Equip goes to EquipInfoActivity as a Serializable under
                    // "equip_info".
                    bundle.putSerializable("equip_info", Equip.parse(new JSONObject(r)));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            return view;
        }
    }

    class EquipViewBinder implements SimpleAdapter.ViewBinder {


        @Override
        public boolean setViewValue(View view, Object data,
                                    String textRepresentation) {
            // Returning true tells SimpleAdapter this view is bound; false passes it to the
            // default binding.
            boolean ret = true;
            if (view.getId() == R.id.equip_img) {
                String url = (String) data;
                ImageHelper.getInstance().display((ImageView) view, url);
            } else if (view.getId() == R.id.mark_gongshi) {
                // Shows the mark only when the stored value is exactly "0"; any other value,
                // including null, hides it.
                if ("0".equals(data)) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.INVISIBLE);
                }
            } else if (view.getId() == R.id.equip_tips) {
                ((TextView) view).setText(Html.fromHtml((String) data));
            } else {
                ret = false;
            }
            return ret;
        }
    }
}
