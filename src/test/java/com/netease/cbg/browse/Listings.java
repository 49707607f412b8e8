/*
 * Reads the equipment list on the foreground screen. The list view sits inside the flow_list
 * widget, listed takes the Equip items from its adapter, and names and ids map those items to
 * fields. scrollToBottom imitates the end of a user's scroll so that the list's own paging
 * listener runs.
 */
package com.netease.cbg.browse;

import android.app.Activity;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.netease.cbg.AppDriver;
import com.netease.cbg.R;
import com.netease.cbg.models.Equip;
import com.netease.cbgbase.widget.SwipeRefreshFlowListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** What an equipment list of the foreground screen shows, for the browse tests. */
final class Listings {
    private Listings() {
    }

    static ListView listView(Activity activity) {
        return ((SwipeRefreshFlowListView) activity.findViewById(R.id.flow_list)).getListView();
    }

    static List<Equip> listed(Activity activity) {
        ListAdapter adapter = listView(activity).getAdapter();
        List<Equip> equips = new ArrayList<>();
        // A missing adapter yields an empty list. Items that are not Equip are skipped.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Equip) {
                equips.add((Equip) adapter.getItem(i));
            }
        }
        return equips;
    }

    static List<String> names(Activity activity) {
        List<String> names = new ArrayList<>();
        for (Equip equip : listed(activity)) {
            names.add(equip.format_equip_name);
        }
        return names;
    }

    static List<String> ids(Activity activity) {
        List<String> ids = new ArrayList<>();
        for (Equip equip : listed(activity)) {
            ids.add(equip.equipid);
        }
        return ids;
    }

    /** A scroll to the list's end, as a user's fling that stops there. */
    static void scrollToBottom(AppDriver driver) throws Exception {
        ListView list = listView(driver.current());
        // Moves the list to its last row, then waits so the list can lay out.
        list.setSelection(list.getCount() - 1);
        driver.waitFor(0.5);
        // AbsListView keeps its scroll listener in a private field with no getter, so reflection
        // reads it.
        Field listener = AbsListView.class.getDeclaredField("mOnScrollListener");
        listener.setAccessible(true);
        ((AbsListView.OnScrollListener) listener.get(list)).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Gives a next-page request time to return.
        driver.waitFor(1);
    }
}
