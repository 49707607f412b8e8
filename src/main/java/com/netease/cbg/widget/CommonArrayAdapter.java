/*
 * String ArrayAdapter that gives chosen rows rounded-corner backgrounds or turns them into blank
 * spacer rows. cornerBackgrounds maps a position to a drawable id, where 0 means spacer.
 * setBackground, setSpace and resetBackground edit that map, and notifyDataSetChanged adds first
 * and last corner entries from the current count. getView then applies whichever entry matches the
 * row, and styled views are tracked so they are never recycled into plain rows.
 */
package com.netease.cbg.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.netease.cbg.R;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class CommonArrayAdapter extends ArrayAdapter<String> {
    public static Thunder thunder;

    public CommonArrayAdapter(Context context, int resource, int textViewResourceId, List<String> objects) {
        super(context, resource, textViewResourceId, objects);
    }

    public CommonArrayAdapter(Context context, int resource, int textViewResourceId, String[] objects) {
        super(context, resource, textViewResourceId, objects);
    }

    /**
     * An entry stays until resetBackground removes it or a later put overwrites it. The
     * count-based corner entries are re-added on each notifyDataSetChanged.
     */
    private Map<Integer, Integer> cornerBackgrounds = new HashMap<Integer, Integer>();

    /**
     * Weak keys let views drop out of this set once the list releases them.
     */
    private Set<View> styledViews = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());

    private void updateCornerBackgrounds() {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[] {}, null, this, thunder, false, 2205)) {
                ThunderUtil.dropVoid(new Object[] {}, null, this, thunder, false, 2205);
                return;
            }
        }
        // Example: with 1 item, position 0 gets corner; with 4 items, position 0 gets top_corner
        // and position 3 gets bottom_corner; with 0 items, nothing is added.
        if (getCount() == 1) {
            setBackground(0, R.drawable.corner);
        } else if (getCount() > 1) {
            setBackground(0, R.drawable.top_corner);
            setBackground(getCount() - 1, R.drawable.bottom_corner);
        }
    }

    public void setSpace(int position) {
        if (thunder != null) {
            Class[] types = new Class[] {int.class};
            if (ThunderUtil.canDrop(new Object[] {position}, types, this, thunder, false, 2206)) {
                ThunderUtil.dropVoid(new Object[] {position}, types, this, thunder, false, 2206);
                return;
            }
        }
        // Example: setSpace(2) makes row 2 a spacer, row 3 the top of the following group and row
        // 1 the bottom of the preceding group.
        cornerBackgrounds.put(position, 0);
        cornerBackgrounds.put(position + 1, R.drawable.top_corner);
        cornerBackgrounds.put(position - 1, R.drawable.bottom_corner);
    }

    public void setBackground(int position, int resId) {
        if (thunder != null) {
            Class[] types = new Class[] {int.class, int.class};
            if (ThunderUtil.canDrop(new Object[] {position, resId}, types, this, thunder, false, 2207)) {
                ThunderUtil.dropVoid(new Object[] {position, resId}, types, this, thunder, false, 2207);
                return;
            }
        }
        cornerBackgrounds.put(position, resId);
    }

    public void resetBackground(int position) {
        if (thunder != null) {
            Class[] types = new Class[] {int.class};
            if (ThunderUtil.canDrop(new Object[] {position}, types, this, thunder, false, 2208)) {
                ThunderUtil.dropVoid(new Object[] {position}, types, this, thunder, false, 2208);
                return;
            }
        }
        cornerBackgrounds.remove(position);
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row stays enabled, spacer rows included.
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (thunder != null) {
            Class[] types = new Class[] {int.class, View.class, ViewGroup.class};
            if (ThunderUtil.canDrop(new Object[] {position, convertView, parent}, types, this, thunder, false, 2209)) {
                return (View) ThunderUtil.drop(new Object[] {position, convertView, parent}, types, this, thunder, false, 2209);
            }
        }
        // A recycled view that was styled is not reused, because its background, height or
        // visibility would carry over to a row with no entry. A fresh view is inflated instead.
        if (convertView != null && styledViews.contains(convertView)) {
            convertView = null;
        }
        View convertView2 = super.getView(position, convertView, parent);
        // 根据缓存的背景索引设置背景图片
        if (cornerBackgrounds.keySet().contains(position)) {
            int bg = cornerBackgrounds.get(position);
            styledViews.add(convertView2);
            if (bg == 0) {
                ViewGroup.LayoutParams lp = convertView2.getLayoutParams();
                // Spacer row: 30 pixels tall and invisible, leaving a gap without showing any
                // text.
                lp.height = 30;
                convertView2.setLayoutParams(lp);
                convertView2.setVisibility(View.INVISIBLE);
            } else {
                // The background goes on the child with id main when the row layout has one, and
                // otherwise on the whole row.
                View v = convertView2.findViewById(R.id.main);
                if (v == null) {
                    v = convertView2;
                }
                v.setBackgroundResource(bg);
            }
        }
        return convertView2;
    }

    @Override
    public void notifyDataSetChanged() {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[] {}, null, this, thunder, false, 2210)) {
                ThunderUtil.dropVoid(new Object[] {}, null, this, thunder, false, 2210);
                return;
            }
        }
        // Corners are recomputed from the current count before the superclass tells observers to
        // redraw, so that redraw already uses them.
        updateCornerBackgrounds();
        super.notifyDataSetChanged();
    }
}
