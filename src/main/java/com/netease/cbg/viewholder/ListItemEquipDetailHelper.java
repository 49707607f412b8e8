/*
 * Shows the sub-menu of an equipment detail screen as a list and opens a description screen when
 * an entry is tapped. The constructor finds the submenu ListView, installs OnMenuItemClickListener
 * and shows the menu container. setMenList then copies the titles into menuItems and builds the
 * adapter, and it must run before any tap because the listener reads menuItems. To build the
 * launch extras, the listener reads fields of BaseEquipDetailHelper: storage type, detail JSON,
 * description, product and cache key. As elsewhere, each method defers to the static thunder when
 * ThunderUtil.canDrop accepts the call.
 */
package com.netease.cbg.viewholder;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.netease.cbg.R;
import com.netease.cbg.activities.EquipDescItemActivity;
import com.netease.cbg.common.EquipDescCarrier;
import com.netease.cbg.fragments.EquipDescScrollView;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.widget.HorizontalItem;
import com.netease.cbgbase.adapter.AbsHolderListAdapter;
import com.netease.cbgbase.adapter.AbsListAdapter;
import com.netease.cbgbase.adapter.AbsViewHolder;
import com.netease.cbgbase.utils.DimenUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ListItemEquipDetailHelper extends BaseEquipDetailHelper {
    public static Thunder thunder;

    private ListView submenuList;
    /**
     * This is the helper's own copy of the titles. It is null until setMenList runs, and the click
     * listener indexes into it.
     */
    private List<String> menuItems;

    public ListItemEquipDetailHelper(View itemView, String identifier) {
        super(itemView, identifier);
        submenuList = (ListView) findViewById(R.id.submenu_list);
        submenuList.setOnItemClickListener(new OnMenuItemClickListener());
        findViewById(R.id.equip_desc_menu_list).setVisibility(View.VISIBLE);
    }

    public void setMenList(List<String> menList) {
        if (thunder != null) {
            Class[] paramClasses = new Class[]{List.class};
            if (ThunderUtil.canDrop(new Object[]{menList}, paramClasses, this, thunder, false, 2119)) {
                ThunderUtil.dropVoid(new Object[]{menList}, paramClasses, this, thunder, false, 2119);
                return;
            }
        }
        // Each call makes a fresh list, so later changes to the caller's list do not reach the
        // adapter. A null argument gives an empty menu.
        menuItems = new ArrayList<>();
        if (menList != null) {
            menuItems.addAll(menList);
        }
        // Each call builds a new adapter and sets it on the list, replacing any earlier one.
        AbsListAdapter<String> titleListAdapter = new AbsHolderListAdapter<String, AbsViewHolder>(mContext) {

            public static Thunder thunder;

            @Override
            protected AbsViewHolder createViewHolder(int viewType, ViewGroup parent) {
                if (thunder != null) {
                    Class[] paramClasses = new Class[]{Integer.TYPE, ViewGroup.class};
                    if (ThunderUtil.canDrop(new Object[]{new Integer(viewType), parent}, paramClasses, this, thunder, false, 2116)) {
                        return (AbsViewHolder) ThunderUtil.drop(new Object[]{new Integer(viewType), parent}, paramClasses, this, thunder, false, 2116);
                    }
                }
                HorizontalItem horizontalItem = new HorizontalItem(getContext());
                // Each row is a full-width HorizontalItem 50dp high, built in code rather than
                // inflated.
                horizontalItem.setLayoutParams(new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        DimenUtil.getDpSize(getContext(), 50.0f)));
                return new AbsViewHolder(horizontalItem);
            }

            @Override
            protected void setUpdateView(AbsViewHolder holder, int position) {
                if (thunder != null) {
                    Class[] paramClasses = new Class[]{AbsViewHolder.class, Integer.TYPE};
                    if (ThunderUtil.canDrop(new Object[]{holder, new Integer(position)}, paramClasses, this, thunder, false, 2117)) {
                        ThunderUtil.dropVoid(new Object[]{holder, new Integer(position)}, paramClasses, this, thunder, false, 2117);
                        return;
                    }
                }
                // The cast holds because createViewHolder wraps only HorizontalItem views.
                HorizontalItem horizontalItem = (HorizontalItem) holder.mView;
                horizontalItem.setText(getItem(position));
            }
        };
        titleListAdapter.setDatas(menuItems);
        // Color 0 is fully transparent, and a zero divider height removes the gap between rows.
        submenuList.setDivider(new ColorDrawable(0));
        submenuList.setDividerHeight(0);
        submenuList.setAdapter(titleListAdapter);
    }

    @Override
    public void setEquipDetail(JSONObject equipDetail) {
        if (thunder != null) {
            Class[] paramClasses = new Class[]{JSONObject.class};
            if (ThunderUtil.canDrop(new Object[]{equipDetail}, paramClasses, this, thunder, false, 2120)) {
                ThunderUtil.dropVoid(new Object[]{equipDetail}, paramClasses, this, thunder, false, 2120);
                return;
            }
        }
        super.setEquipDetail(equipDetail);
    }

    /**
     * As an inner class it reads the helper's menuItems, submenuList and base fields. The private
     * constructor limits creation to the helper.
     */
    public class OnMenuItemClickListener implements AdapterView.OnItemClickListener {

        public static Thunder thunder;

        private OnMenuItemClickListener() {}

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (thunder != null) {
                Class[] paramClasses = new Class[]{AdapterView.class, View.class, Integer.TYPE, Long.TYPE};
                if (ThunderUtil.canDrop(new Object[]{parent, view, new Integer(position), new Long(id)}, paramClasses, this, thunder, false, 2118)) {
                    ThunderUtil.dropVoid(new Object[]{parent, view, new Integer(position), new Long(id)}, paramClasses, this, thunder, false, 2118);
                    return;
                }
            }
            // Subtracts the header rows to turn a list position into an index into menuItems. For
            // example, with one header, tapping position 3 opens item 2.
            int mPosition = position - submenuList.getHeaderViewsCount();
            // Storage type 4 sends every menu entry, so the next screen can page through all of
            // them starting at the tapped index. Type 2 sends only the tapped entry. Any other
            // type ignores the tap.
            if (mStorageType == 4) {
                List<Map<String, String>> list = new ArrayList<>();
                for (int i = 0; i < menuItems.size(); i++) {
                    Map<String, String> map = new HashMap<>();
                    map.put("index", i + "");
                    map.put("title", menuItems.get(i));
                    map.put("file", "role.html");
                    map.put("desc", "");
                    map.put("create_time", mDetailEquipInfo.optString("create_time"));
                    list.add(map);
                }
                Intent intent = new Intent(mContext, EquipDescScrollView.class);
                Bundle b = new Bundle();
                b.putInt("currentIdx", mPosition);
                b.putInt("storage_type", mStorageType);
                // ArrayList and HashMap are both Serializable, so this cast succeeds for the list
                // of maps.
                b.putSerializable("data_list", (Serializable) list);
                b.putString("product", mGameIdentifier);
                b.putString("desc_cache_key", mDescCacheKey);
                intent.putExtras(b);
                // The description travels through EquipDescCarrier under mDescCacheKey instead of
                // in the bundle. The same key goes into the extras so the opened screen can find
                // it, and it is stored before startActivity.
                EquipDescCarrier.put(mDescCacheKey, mEquipDesc);
                mContext.startActivity(intent);
            } else if (mStorageType == 2) {
                Bundle bundle = new Bundle();
                Map<String, String> map = new HashMap<>();
                map.put("file", "pet.html");
                // Uses the tapped index directly, so it must fall inside menuItems.
                map.put("title", menuItems.get(mPosition));
                map.put("create_time", mDetailEquipInfo.optString("create_time"));
                bundle.putSerializable("data", (Serializable) map);
                bundle.putInt("currentIdx", mPosition);
                bundle.putString("product", mGameIdentifier);
                bundle.putString("desc_cache_key", mDescCacheKey);
                EquipDescCarrier.put(mDescCacheKey, mEquipDesc);
                Intent intent = new Intent(mContext, EquipDescItemActivity.class);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        }
    }
}
