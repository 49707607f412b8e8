/*
 * Shows the list of recently browsed equipment held by LatestBrowseManager and lets the user open,
 * delete or clear those records. onCreate calls loadRecords, which reads the current list into
 * equipList on a background thread and then calls refreshView on the UI thread to rebuild the
 * container frame. Tapping a row opens EquipInfoActivity. A long press asks to remove that one
 * record, and the clear menu action asks to remove all of them. Both confirmations change the
 * manager first and then run loadRecords again, so the screen is redrawn from the manager's state
 * rather than edited in place. Each method first offers its call to the static thunder hook
 * through ThunderUtil and skips its own body when the hook takes it.
 */
package com.netease.cbg.activities;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.cbg.R;
import com.netease.cbg.adapter.EquipListAdapter;
import com.netease.cbg.common.LatestBrowseManager;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.models.Equip;
import com.netease.cbgbase.utils.DialogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own list listener for both taps and long presses, so the ListView built in
 * refreshView reports back to this activity.
 */
public class LatestBrowsActivity extends NewActivityBase implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    // 热修复入口，非空时可替换方法实现
    public static Thunder thunder;

    /**
     * Holds the records from the last load; it is replaced as a whole on each load and starts
     * empty, so it is not null before the first background read finishes.
     */
    private List<Equip> equipList = new ArrayList<Equip>();
    /**
     * The ListView and adapter are created anew by refreshView on every load that finds records,
     * and stay unset while the list is empty.
     */
    private ListView listView = null;
    private EquipListAdapter adapter;
    /**
     * Holds either the empty placeholder or the list, never both, because refreshView clears it
     * before adding one of them.
     */
    private FrameLayout container = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // When the hook is set and canDrop accepts these arguments, dropVoid runs instead and the
        // rest of creation is skipped, including super.onCreate.
        if (thunder != null) {
            Class[] paramTypes = {Bundle.class};
            if (ThunderUtil.canDrop(new Object[]{savedInstanceState}, paramTypes, this, thunder, false, 297)) {
                ThunderUtil.dropVoid(new Object[]{savedInstanceState}, paramTypes, this, thunder, false, 297);
                return;
            }
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_latest_brow);
        setupToolbar();
        setTitle("最近浏览");
        container = (FrameLayout) findViewById(R.id.layout_con);
        // container has to be found before loading starts, since refreshView fills it once the
        // background read completes.
        loadRecords();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (thunder != null) {
            Class[] paramTypes = {Menu.class};
            if (ThunderUtil.canDrop(new Object[]{menu}, paramTypes, this, thunder, false, 298)) {
                // The hook's Boolean result stands in for the menu creation result.
                return (Boolean) ThunderUtil.drop(new Object[]{menu}, paramTypes, this, thunder, false, 298);
            }
        }
        getMenuInflater().inflate(R.menu.action_clear, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (thunder != null) {
            Class[] paramTypes = {MenuItem.class};
            if (ThunderUtil.canDrop(new Object[]{item}, paramTypes, this, thunder, false, 299)) {
                return (Boolean) ThunderUtil.drop(new Object[]{item}, paramTypes, this, thunder, false, 299);
            }
        }
        // The clear action only opens a confirmation; records are removed in the dialog's
        // listener.
        if (item.getItemId() == R.id.action_clear) {
            confirmClearRecords();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * 加载浏览记录
     */
    private void loadRecords() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 300)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 300);
            return;
        }
        new AsyncTask<Void, Void, Void>() {
            // Each anonymous class has its own static thunder field, separate from the activity's,
            // so its hook is set independently.
            public static Thunder thunder;

            @Override
            protected void onPreExecute() {
                if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 292)) {
                    ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 292);
                    return;
                }
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {
                if (thunder != null) {
                    Class[] paramTypes = {Void[].class};
                    if (ThunderUtil.canDrop(new Object[]{params}, paramTypes, this, thunder, false, 293)) {
                        ThunderUtil.dropVoid(new Object[]{params}, paramTypes, this, thunder, false, 293);
                        return null;
                    }
                }
                // Runs off the UI thread and only replaces the field; all view work waits for
                // onPostExecute, which runs on the UI thread.
                equipList = LatestBrowseManager.getInstance().getCurrentEquipList();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (thunder != null) {
                    Class[] paramTypes = {Void.class};
                    if (ThunderUtil.canDrop(new Object[]{aVoid}, paramTypes, this, thunder, false, 294)) {
                        ThunderUtil.dropVoid(new Object[]{aVoid}, paramTypes, this, thunder, false, 294);
                        return;
                    }
                }
                refreshView();
            }
        }.execute();

    }

    private void refreshView() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 301)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 301);
            return;
        }
        // Removes whatever the previous load added, so reloading after a delete or clear does not
        // stack placeholders or lists on top of each other.
        container.removeAllViews();
        LayoutInflater inflater = getLayoutInflater();
        // With no records, a placeholder text and icon are shown, and no ListView or adapter is
        // created.
        if (equipList.size() == 0) {
            // Inflating against container without attaching lets the view take the container's
            // layout params, and addView below then attaches it.
            View viewEmpty = inflater.inflate(R.layout.empty_result, container, false);
            TextView tvEmpty = (TextView) viewEmpty
                    .findViewById(R.id.textView1);
            tvEmpty.setText(getString(R.string.not_scan_equip));
            tvEmpty.setCompoundDrawablesWithIntrinsicBounds(0,
                    R.drawable.icon_placeholder_empty, 0, 0);
            container.addView(viewEmpty);
        } else {
            // A fresh ListView and adapter are built each time, both bound to the current
            // equipList.
            listView = (ListView) inflater.inflate(R.layout.common_list_view, null);
            listView.setOnItemClickListener(this);
            listView.setOnItemLongClickListener(this);
            adapter = new EquipListAdapter(getContext());
            adapter.setDatas(equipList);
            listView.setAdapter(adapter);
            container.addView(listView);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (thunder != null) {
            Class[] paramTypes = {AdapterView.class, View.class, int.class, long.class};
            if (ThunderUtil.canDrop(new Object[]{parent, view, position, id}, paramTypes, this, thunder, false,
                    302)) {
                ThunderUtil.dropVoid(new Object[]{parent, view, position, id}, paramTypes, this, thunder, false,
                        302);
                return;
            }
        }
        // The position is resolved through the adapter, which holds the list currently shown.
        Equip equip = adapter.getItem(position);
        EquipInfoActivity.showEquip(this, equip);
    }


    /**
     * 清空最近浏览记录
     */
    private void confirmClearRecords() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 303)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 303);
            return;
        }
        // Records are cleared only if the user confirms. The reload that follows re-reads the now
        // empty list, so refreshView shows the placeholder.
        DialogUtil.confirm(getContext(), "是否清空最近浏览记录？", new DialogInterface.OnClickListener() {
            public static Thunder thunder;

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (thunder != null) {
                    Class[] paramTypes = {DialogInterface.class, int.class};
                    if (ThunderUtil.canDrop(new Object[]{dialog, which}, paramTypes, this, thunder, false, 295)) {
                        ThunderUtil.dropVoid(new Object[]{dialog, which}, paramTypes, this, thunder, false, 295);
                        return;
                    }
                }
                LatestBrowseManager.getInstance().clearRecords();
                loadRecords();
            }
        });
    }

    /**
     * 删除一条浏览记录
     */
    private void confirmRemoveRecord(final Equip equip) {
        if (thunder != null) {
            Class[] paramTypes = {Equip.class};
            if (ThunderUtil.canDrop(new Object[]{equip}, paramTypes, this, thunder, false, 304)) {
                ThunderUtil.dropVoid(new Object[]{equip}, paramTypes, this, thunder, false, 304);
                return;
            }
        }
        DialogUtil.confirm(getContext(), "是否删除该条浏览记录？", new DialogInterface.OnClickListener() {
            public static Thunder thunder;

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (thunder != null) {
                    Class[] paramTypes = {DialogInterface.class, int.class};
                    if (ThunderUtil.canDrop(new Object[]{dialog, which}, paramTypes, this, thunder, false, 296)) {
                        ThunderUtil.dropVoid(new Object[]{dialog, which}, paramTypes, this, thunder, false, 296);
                        return;
                    }
                }
                // Removes the record from the manager and then reloads, so the list is rebuilt
                // without it.
                LatestBrowseManager.getInstance().removeOneRecord(equip);
                loadRecords();
            }
        });
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (thunder != null) {
            Class[] paramTypes = {AdapterView.class, View.class, int.class, long.class};
            if (ThunderUtil.canDrop(new Object[]{parent, view, position, id}, paramTypes, this, thunder, false,
                    305)) {
                return (Boolean) ThunderUtil.drop(new Object[]{parent, view, position, id}, paramTypes, this,
                        thunder, false, 305);
            }
        }
        // Long presses can only come from list rows, which exist only after refreshView has
        // created the adapter.
        Equip equip = adapter.getItem(position);
        confirmRemoveRecord(equip);
        // Returning true consumes the long press, so onItemClick does not also fire for the same
        // touch.
        return true;
    }


}
