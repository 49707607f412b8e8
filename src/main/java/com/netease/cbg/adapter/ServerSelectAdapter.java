/*
 * Drives a server picker list whose rows are ServerListBase.ItemNode values of three kinds: area
 * headers, servers and index letters. The adapter keeps its own list of selected Server objects.
 * setSelectServers replaces that list, toggleServerCheck flips one server, and selectAllServerNote
 * and unSelectAllServerNote add or remove each server node with a non-zero serverid. getView picks
 * a layout for each node kind and gives the row's holder the node together with isNodeSelected's
 * answer. The node registered through setNodeAllSelect is checked only when isAllServerSelected
 * finds every counted server row selected, and index rows are disabled.
 */
package com.netease.cbg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.cbg.R;
import com.netease.cbg.activities.ServerListBase;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.models.Server;
import com.netease.cbgbase.adapter.AbsListAdapter;
import com.netease.cbgbase.adapter.AbsViewHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ServerSelectAdapter extends AbsListAdapter<ServerListBase.ItemNode> {
    public static Thunder thunder;

    /**
     * The special server row set by setNodeAllSelect; ItemViewHolder.setData compares against it
     * by reference.
     */
    protected ServerListBase.ItemNode mNodeAllSelect;
    /**
     * Never null: setSelectServers copies into this list instead of replacing it, and
     * getSelectServerList hands this same list out.
     */
    private ArrayList<Server> selectServers = new ArrayList<>();

    public ServerSelectAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemViewType(int position) {
        // When thunder is set and ThunderUtil.canDrop accepts the call, ThunderUtil.drop's result
        // replaces the body. The same guard opens isEnabled, getView, isNodeSelected, the set,
        // toggle, select-all and unselect-all methods, and both holders' setData; the void ones
        // call dropVoid and return.
        if (thunder != null) {
            Class[] paramTypes = {int.class};
            if (ThunderUtil.canDrop(new Object[]{position}, paramTypes, this, thunder, false, 884)) {
                return (Integer) ThunderUtil.drop(new Object[]{position}, paramTypes, this, thunder, false, 884);
            }
        }
        ServerListBase.ItemNode node = getItem(position);
        // AREA maps to 0, SERVER to 1 and INDEX to 2. Any other node type falls back to 0, so it
        // is drawn with the area/server layout.
        if (node.type == ServerListBase.ItemNodeType.AREA) {
            return 0;
        } else if (node.type == ServerListBase.ItemNodeType.SERVER) {
            return 1;
        } else if (node.type == ServerListBase.ItemNodeType.INDEX) {
            return 2;
        }
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // The three types keep recycled views apart by kind, so getView is never handed an index
        // view for a server row or the other way round.
        return 3;
    }

    @Override
    public boolean isEnabled(int position) {
        if (thunder != null) {
            Class[] paramTypes = {int.class};
            if (ThunderUtil.canDrop(new Object[]{position}, paramTypes, this, thunder, false, 885)) {
                return (Boolean) ThunderUtil.drop(new Object[]{position}, paramTypes, this, thunder, false, 885);
            }
        }
        // Index letter rows (type 2) report disabled, so the list ignores taps on them.
        return getItemViewType(position) != 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (thunder != null) {
            Class[] paramTypes = {int.class, View.class, ViewGroup.class};
            if (ThunderUtil.canDrop(new Object[]{position, convertView, parent}, paramTypes, this, thunder, false, 886)) {
                return (View) ThunderUtil.drop(new Object[]{position, convertView, parent}, paramTypes, this, thunder,
                        false, 886);
            }
        }
        ViewHolder holder;
        View view;
        ServerListBase.ItemNode item = getItem(position);
        if (convertView == null) {
            // Types 0 and 1 share area_list_item and ItemViewHolder; only index rows get
            // area_indexer with IndexViewHolder.
            switch (getItemViewType(position)) {
                case 0:
                case 1:
                    view = LayoutInflater.from(mContext).inflate(R.layout.area_list_item, parent, false);
                    holder = new ItemViewHolder(view);
                    break;
                default:
                    view = LayoutInflater.from(mContext).inflate(R.layout.area_indexer, parent, false);
                    holder = new IndexViewHolder(view);
                    break;
            }
            view.setTag(holder);
        } else {
            view = convertView;
            // The cast holds because recycling is split per view type, so the tag belongs to the
            // same holder class that this row's kind needs.
            holder = (ViewHolder) view.getTag();
        }
        holder.setData(item, isNodeSelected(item));
        return view;
    }

    private boolean isNodeSelected(ServerListBase.ItemNode node) {
        if (thunder != null) {
            Class[] paramTypes = {ServerListBase.ItemNode.class};
            if (ThunderUtil.canDrop(new Object[]{node}, paramTypes, this, thunder, false, 887)) {
                return (Boolean) ThunderUtil.drop(new Object[]{node}, paramTypes, this, thunder, false, 887);
            }
        }
        // A server node matches only when a selected server has both the same serverid and the
        // same server_name, so id 12 with another name does not match. An area node counts as
        // selected when any selected server has its areaid, so one chosen server checks its whole
        // area. INDEX nodes are never selected.
        if (node.type == ServerListBase.ItemNodeType.SERVER) {
            for (int i = 0; i < selectServers.size(); i++) {
                Server server = selectServers.get(i);
                if (node.server.serverid == server.serverid && node.server.server_name.equals(server.server_name)) {
                    return true;
                }
            }
        } else if (node.type == ServerListBase.ItemNodeType.AREA) {
            for (int i = 0; i < selectServers.size(); i++) {
                Server server = selectServers.get(i);
                if (node.serverArea.areaid == server.areaid) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setSelectServers(List<Server> list) {
        if (thunder != null) {
            Class[] paramTypes = {List.class};
            if (ThunderUtil.canDrop(new Object[]{list}, paramTypes, this, thunder, false, 888)) {
                ThunderUtil.dropVoid(new Object[]{list}, paramTypes, this, thunder, false, 888);
                return;
            }
        }
        // Copies the entries, so later changes to the caller's list are not seen here, and a null
        // argument just clears the selection.
        selectServers.clear();
        if (list != null) {
            selectServers.addAll(list);
        }
    }

    public void toggleServerCheck(Server server) {
        if (thunder != null) {
            Class[] paramTypes = {Server.class};
            if (ThunderUtil.canDrop(new Object[]{server}, paramTypes, this, thunder, false, 889)) {
                ThunderUtil.dropVoid(new Object[]{server}, paramTypes, this, thunder, false, 889);
                return;
            }
        }
        // contains and remove rely on Server.equals, not on the serverid and server_name match
        // that isNodeSelected uses.
        if (selectServers.contains(server)) {
            selectServers.remove(server);
        } else {
            selectServers.add(server);
        }
    }

    public void selectAllServerNote(List<ServerListBase.ItemNode> serverNodes) {
        if (thunder != null) {
            Class[] paramTypes = {List.class};
            if (ThunderUtil.canDrop(new Object[]{serverNodes}, paramTypes, this, thunder, false, 890)) {
                ThunderUtil.dropVoid(new Object[]{serverNodes}, paramTypes, this, thunder, false, 890);
                return;
            }
        }
        if (serverNodes != null) {
            for (ServerListBase.ItemNode note : serverNodes) {
                // Adds only server nodes with a non-zero serverid and skips ones already present;
                // area and index nodes and serverid-0 servers are left out, and a null list does
                // nothing.
                if (note.type == ServerListBase.ItemNodeType.SERVER && note.server.serverid != 0) {
                    if (!selectServers.contains(note.server)) {
                        selectServers.add(note.server);
                    }
                }
            }
        }
    }

    //是否已经选择所有服务器
    public boolean isAllServerSelected() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 891)) {
            return (Boolean) ThunderUtil.drop(new Object[0], null, this, thunder, false, 891);
        }
        // Scans the adapter's current data rather than a passed list. Server rows with serverid 0
        // are ignored, so empty data, or data with no counted server rows, returns true.
        Iterator<ServerListBase.ItemNode> iterator = getDatas().iterator();
        while (iterator.hasNext()) {
            ServerListBase.ItemNode note = iterator.next();
            if (note.type == ServerListBase.ItemNodeType.SERVER && note.server.serverid != 0) {
                if (!selectServers.contains(note.server)) {
                    return false;
                }
            }
        }
        return true;
    }

    public void unSelectAllServerNote(List<ServerListBase.ItemNode> serverNodes) {
        if (thunder != null) {
            Class[] paramTypes = {List.class};
            if (ThunderUtil.canDrop(new Object[]{serverNodes}, paramTypes, this, thunder, false, 892)) {
                ThunderUtil.dropVoid(new Object[]{serverNodes}, paramTypes, this, thunder, false, 892);
                return;
            }
        }
        if (serverNodes != null) {
            for (ServerListBase.ItemNode note : serverNodes) {
                // Mirrors selectAllServerNote's filter. List.remove(Object) drops the first equal
                // entry, and nodes that are not in the selection are simply ignored.
                if (note.type == ServerListBase.ItemNodeType.SERVER && note.server.serverid != 0) {
                    selectServers.remove(note.server);
                }
            }
        }
    }

    /**
     * Returns the internal list itself, so any changes the caller makes to it alter the selection
     * seen by the next bind.
     */
    public List<com.netease.cbg.models.Server> getSelectServerList() {
        return selectServers;
    }

    /**
     * Common holder type that lets getView bind any row kind through setData(node, selected).
     */
    public static abstract class ViewHolder extends AbsViewHolder {
        public static Thunder thunder;

        public ViewHolder(View view) {
            super(view);
        }

        public abstract void setData(ServerListBase.ItemNode node, boolean selected);
    }

    public static class IndexViewHolder extends ViewHolder {
        public static Thunder thunder;
        protected TextView mTextView;

        public IndexViewHolder(View view) {
            super(view);
            mTextView = (TextView) mView.findViewById(R.id.text1);
        }

        @Override
        public void setData(ServerListBase.ItemNode node, boolean selected) {
            if (thunder != null) {
                Class[] paramTypes = {ServerListBase.ItemNode.class, boolean.class};
                if (ThunderUtil.canDrop(new Object[]{node, selected}, paramTypes, this, thunder, false, 882)) {
                    ThunderUtil.dropVoid(new Object[]{node, selected}, paramTypes, this, thunder, false, 882);
                    return;
                }
            }
            // Index rows ignore the selected flag and show only the node's letter.
            mTextView.setText(node.letter);
        }
    }

    /**
     * Non-static inner class, so setData can read the adapter's mNodeAllSelect and call its
     * isAllServerSelected.
     */
    public class ItemViewHolder extends ViewHolder {
        public static Thunder thunder;
        protected TextView mTextView;
        protected ImageView mImageView;

        public ItemViewHolder(View view) {
            super(view);
            mTextView = (TextView) mView.findViewById(R.id.text1);
            mImageView = (ImageView) mView.findViewById(R.id.image1);
        }

        @Override
        public void setData(ServerListBase.ItemNode node, boolean selected) {
            if (thunder != null) {
                Class[] paramTypes = {ServerListBase.ItemNode.class, boolean.class};
                if (ThunderUtil.canDrop(new Object[]{node, selected}, paramTypes, this, thunder, false, 883)) {
                    ThunderUtil.dropVoid(new Object[]{node, selected}, paramTypes, this, thunder, false, 883);
                    return;
                }
            }
            // Area rows show area_name and a check that follows the selected flag. INDEX nodes
            // match neither branch and leave the row unchanged.
            if (node.type == ServerListBase.ItemNodeType.AREA) {
                mTextView.setText(node.serverArea.area_name);
                if (selected) {
                    mImageView.setVisibility(View.VISIBLE);
                } else {
                    mImageView.setVisibility(View.GONE);
                }
            } else if (node.type == ServerListBase.ItemNodeType.SERVER) {
                mTextView.setText(node.server.server_name);
                // This is a reference comparison, so only the exact node passed to
                // setNodeAllSelect follows the all-servers rule, and its own selected flag is
                // ignored.
                if (node == mNodeAllSelect) {
                    //全部区的选择框比较特别，服务器全部勾选则表示选中
                    if (isAllServerSelected()) {
                        mImageView.setVisibility(View.VISIBLE);
                    } else {
                        mImageView.setVisibility(View.GONE);
                    }
                } else {
                    if (selected) {
                        mImageView.setVisibility(View.VISIBLE);
                    } else {
                        mImageView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Until this is called, mNodeAllSelect is null and no row follows the all-servers rule.
     */
    public void setNodeAllSelect(ServerListBase.ItemNode nodeAllSelect) {
        mNodeAllSelect = nodeAllSelect;
    }
}
