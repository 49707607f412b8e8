/*
 * Builds a two-level picker of areas and their servers, where the subclass supplies the area nodes
 * through getData() and sets up its own views in initView(). onCreate reads the product, select
 * type, no-limit flag and already selected servers from the intent, then shows the area level.
 * Clicking an area node swaps the list for that area's servers, and typing in the search box
 * filters whichever level is current. mCurrentArea and mCurrentNodes record the level on screen,
 * and search, clicks and back all rely on them. In single mode a server click ends the activity
 * with the picked ids; in multiple mode clicks only change the adapter's checked set.
 */
package com.netease.cbg.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.cbg.R;
import com.netease.cbg.adapter.ServerSelectAdapter;
import com.netease.cbg.common.ProductFactory;
import com.netease.cbg.models.Server;
import com.netease.cbg.models.ServerArea;
import com.netease.cbgbase.common.SimpleTextWatcher;
import com.netease.cbgbase.utils.JsonUtil;
import com.netease.cbgbase.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Searchable area/server picker. The area list comes from getData(); a click on an area shows its
 * servers. Type 1 (single) returns the picked area and server at once, type 2 (multiple) keeps a
 * selection that the subclass returns as "selected_servers".
 */
public abstract class ServerListBase extends NewActivityBase implements AdapterView.OnItemClickListener {
    /**
     * Values of the "server_select_type" extra; when the extra is missing, onCreate uses single.
     */
    public static final int SELECT_TYPE_SINGLE = 1;
    public static final int SELECT_TYPE_MULTIPLE = 2;

    public enum ItemNodeType {
        AREA, SERVER, INDEX
    }

    /**
     * One list row: the AREA constructor fills serverArea and the SERVER constructor fills server,
     * leaving the other field null, so code reads only the field that matches type.
     */
    public static class ItemNode {
        public ItemNodeType type;
        public String letter;
        public ServerArea serverArea;
        public Server server;

        public ItemNode(ServerArea serverArea) {
            this.type = ItemNodeType.AREA;
            this.serverArea = serverArea;
        }

        public ItemNode(Server server) {
            this.type = ItemNodeType.SERVER;
            this.server = server;
        }
    }

    public static class ServerListDataError extends Exception {
    }

    /**
     * Area nodes from getData(); never null after onCreate, because a failed or null result is
     * replaced by an empty list.
     */
    protected ArrayList<ItemNode> mData;
    protected boolean isAreaList;
    protected int mServerSelectType;
    protected TextView mSearchTv;
    protected TextView mTvServerTips;
    protected ListView mListView;
    protected ServerSelectAdapter mAdapter;
    /**
     * Area whose servers are shown; null while the area list is shown.
     */
    private ServerArea mCurrentArea;
    /**
     * Nodes of the level on screen before any search filter; search("") restores these, and
     * select-all in multiple mode works on them.
     */
    private List<ItemNode> mCurrentNodes;
    /**
     * True only when "need_no_limit_node" (default true) is set and "key_hide_no_limit" (default
     * false) is not.
     */
    private boolean mShowNoLimitNode;

    protected abstract ArrayList<ItemNode> getData() throws ServerListDataError;

    protected abstract void initView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_list);
        setupToolbar();
        // The picker may be opened for a product that is not the current one yet.
        String product = getIntent().getStringExtra("product");
        // The current product is overridden only when the extra names a product ProductFactory
        // knows; otherwise mProductFactory is left unchanged.
        if (!TextUtils.isEmpty(product) && ProductFactory.getProduct(product) != null) {
            mProductFactory = ProductFactory.getProduct(product);
        }
        mServerSelectType = getIntent().getIntExtra("server_select_type", SELECT_TYPE_SINGLE);
        mShowNoLimitNode = getIntent().getBooleanExtra("need_no_limit_node", true)
                && !getIntent().getBooleanExtra("key_hide_no_limit", false);
        mSearchTv = (TextView) findViewById(R.id.edittext_search);
        mTvServerTips = (TextView) findViewById(R.id.tv_server_tips);
        mListView = (ListView) findViewById(R.id.listview);
        mAdapter = new ServerSelectAdapter(this);
        // Servers that are already chosen arrive as a JSON array, so the adapter can show them
        // checked.
        mAdapter.setSelectServers(JsonUtil.parseList(getIntent().getStringExtra("selected_servers"), Server[].class));
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        initView();
        // If getData throws, a toast reports the failure and mData stays null until the check
        // below.
        try {
            mData = getData();
        } catch (ServerListDataError e) {
            ToastUtils.show(this, "获取服务器列表失败");
        }
        if (mData == null) {
            mData = new ArrayList<>();
        }
        showAreaList();
        // Each edit re-filters the current level with the trimmed text, so "  ab " searches for
        // "ab".
        mSearchTv.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString().trim());
            }
        });
    }

    /**
     * Fills in the area of each server, which the server list of an area leaves out.
     */
    protected void fixArePlatform(ServerArea serverArea) {
        if (serverArea.servers == null) {
            return;
        }
        // Copying the area onto each server lets a server picked in an area, or found by search,
        // return its area id and name in the result.
        for (Server server : serverArea.servers) {
            server.areaid = serverArea.areaid;
            server.area_name = serverArea.area_name;
        }
    }

    private void showAreaList() {
        mCurrentArea = null;
        ArrayList<ItemNode> nodes = new ArrayList<>();
        // "不限" (area 0, server 0) stands for no area or server restriction.
        if (mShowNoLimitNode && mServerSelectType == SELECT_TYPE_SINGLE) {
            nodes.add(new ItemNode(createServer(0, "不限", 0, "不限")));
        }
        // Area nodes follow the no-limit node, so in single mode with the flag set, position 0 is
        // the "不限" row.
        nodes.addAll(mData);
        showNodes(nodes);
    }

    protected void onAreaNodeClick(ItemNode node) {
        mCurrentArea = node.serverArea;
        ArrayList<ItemNode> nodes = new ArrayList<>();
        ItemNode allNode = null;
        // Server 0 of an area stands for all its servers; in type 2 it checks or clears them all.
        if (mShowNoLimitNode || mServerSelectType == SELECT_TYPE_MULTIPLE) {
            allNode = new ItemNode(createServer(mCurrentArea.areaid, mCurrentArea.area_name, 0, "全部服务器"));
            nodes.add(allNode);
        }
        if (mCurrentArea.servers != null) {
            for (Server server : mCurrentArea.servers) {
                nodes.add(new ItemNode(server));
            }
        }
        // The adapter gets the all-servers node only in multiple mode; in single mode it is an
        // ordinary row that returns server id 0 with the area's id.
        mAdapter.setNodeAllSelect(mServerSelectType == SELECT_TYPE_MULTIPLE ? allNode : null);
        // Clearing the box fires the watcher, which briefly shows the previous level again;
        // showNodes right after replaces it with this area's servers.
        mSearchTv.setText("");
        showNodes(nodes);
    }

    private void showNodes(List<ItemNode> nodes) {
        mCurrentNodes = nodes;
        mAdapter.setDatas(nodes);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the areas and servers of the current level whose name or pinyin contains the key;
     * an empty key shows the level again.
     */
    private void search(String key) {
        if (TextUtils.isEmpty(key)) {
            mAdapter.setDatas(mCurrentNodes);
            mAdapter.notifyDataSetChanged();
            return;
        }
        String lowerKey = key.toLowerCase();
        ArrayList<ItemNode> result = new ArrayList<>();
        // The area level searches mData rather than mCurrentNodes, so the "不限" row never appears
        // in results; matching areas come first, then matching servers from every area.
        if (mCurrentArea == null) {
            for (ItemNode node : mData) {
                if (matches(lowerKey, node.serverArea.area_name, node.serverArea.pinyin)) {
                    result.add(node);
                }
            }
            for (ItemNode node : mData) {
                if (node.serverArea.servers != null) {
                    for (Server server : node.serverArea.servers) {
                        if (matches(lowerKey, server.server_name, server.pinyin)) {
                            result.add(new ItemNode(server));
                        }
                    }
                }
            }
        } else {
            for (ItemNode node : mCurrentNodes) {
                // Server id 0 is the all-servers row, so it is left out of the results.
                if (node.server.serverid != 0 && matches(lowerKey, node.server.server_name, node.server.pinyin)) {
                    result.add(node);
                }
            }
        }
        mAdapter.setDatas(result);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Case-insensitive substring test on name or pinyin: the key "Ab" is lowered to "ab" and
     * matches a pinyin "Abc"; a null name or pinyin never matches.
     */
    private boolean matches(String lowerKey, String name, String pinyin) {
        return (name != null && name.toLowerCase().contains(lowerKey))
                || (pinyin != null && pinyin.toLowerCase().contains(lowerKey));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ItemNode node = mAdapter.getItem(position);
        // INDEX nodes match neither branch, so clicking one does nothing.
        if (node.type == ItemNodeType.AREA) {
            onAreaNodeClick(node);
        } else if (node.type == ItemNodeType.SERVER) {
            onServerNodeClick(node);
        }
    }

    private void onServerNodeClick(ItemNode node) {
        if (mServerSelectType == SELECT_TYPE_MULTIPLE) {
            // Server id 0 is the all-servers row: it checks or clears every row of mCurrentNodes,
            // depending on whether the adapter already has them all selected.
            if (node.server.serverid == 0) {
                if (mAdapter.isAllServerSelected()) {
                    mAdapter.unSelectAllServerNote(mCurrentNodes);
                } else {
                    mAdapter.selectAllServerNote(mCurrentNodes);
                }
            } else {
                mAdapter.toggleServerCheck(node.server);
            }
            mAdapter.notifyDataSetChanged();
        } else {
            // In single mode, returns the product with the picked server's ids and names; the "不限"
            // row gives area 0 and server 0.
            Intent intent = new Intent();
            intent.putExtra("product", mProductFactory.getIdentifier());
            intent.putExtra("area_id", node.server.areaid);
            intent.putExtra("area_name", node.server.area_name);
            intent.putExtra("server_id", node.server.serverid);
            intent.putExtra("server_name", node.server.server_name);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private Server createServer(int areaId, String areaName, int serverId, String serverName) {
        Server server = new Server();
        server.areaid = areaId;
        server.area_name = areaName;
        server.serverid = serverId;
        server.server_name = serverName;
        return server;
    }

    /**
     * From the servers of an area, back goes to the area list, unless the product has no areas
     * and the list was skipped.
     */
    @Override
    public void onBackPressed() {
        // mCurrentArea is null at the area level, so back there closes the activity; from a server
        // list it steps up only when isAreaList is true.
        if (isAreaList && mCurrentArea != null && !mProductFactory.Config.isNoArea) {
            showAreaList();
            // The text is cleared after the areas are shown, so the watcher's empty search
            // re-applies the area list.
            mSearchTv.setText("");
            return;
        }
        super.onBackPressed();
    }
}
