/*
 * Shows the user's collected equips in a list, loaded from "user_info.py?act=collect" through an
 * EquipListLayout whose adapter is MyAdapter. MyAdapter builds one MyFavorEquipHolder row per
 * Equip. A long press asks for confirmation, then deleteFavor sends a del_collect request and
 * removes the row once the request succeeds. A local ACTION_MY_FAVOR_INVALID broadcast clears
 * dataValid through DataInValidReceiver, and the next onResume reloads the list once. The receiver
 * is registered in onCreate and unregistered in onDestroy.
 */
package com.netease.cbg.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.cbg.R;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.models.Equip;
import com.netease.cbg.network.CbgAsyncHttpResponseHandler;
import com.netease.cbg.statis.ScanAction;
import com.netease.cbg.viewholder.BaseEquipViewHolder;
import com.netease.cbg.viewholder.EquipViewHolder;
import com.netease.cbg.widget.EquipListLayout;
import com.netease.cbgbase.adapter.AbsHolderListAdapter;
import com.netease.cbgbase.adapter.AbsViewHolder;
import com.netease.cbgbase.utils.DialogUtil;
import com.netease.cbgbase.utils.DimenUtil;
import com.netease.cbgbase.utils.ResourceUtil;
import com.netease.cbgbase.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MyFavorActivity extends NewActivityBase {
    /**
     * Hook checked at the start of each method. When it is set and ThunderUtil.canDrop accepts the
     * call, ThunderUtil handles it and the method body is skipped. Each nested and anonymous class
     * has its own field of this kind and follows the same pattern.
     */
    public static Thunder thunder;

    /**
     * Any local broadcast with this action marks the list stale. Nothing reloads until the
     * activity resumes.
     */
    public static String ACTION_MY_FAVOR_INVALID = "com.netease.cbg.my_favor_invalid";
    private DataInValidReceiver dataInValidReceiver;

    private ViewGroup container;
    private EquipListLayout equipListLayout;

    /**
     * Starts true because onCreate already starts the first load. Only DataInValidReceiver sets it
     * to false, and only onResume sets it back.
     */
    private boolean dataValid = true;

    /**
     * One list row: a vertical LinearLayout holding the shared equip view, a status line for items
     * that cannot be bought, and a bottom divider, in that order.
     */
    public class MyFavorEquipHolder extends AbsViewHolder {
        public static Thunder thunder;
        private BaseEquipViewHolder equipHolder;
        private TextView statusText;
        private View divider;

        public MyFavorEquipHolder(LinearLayout layout) {
            super(layout);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setBackgroundColor(ResourceUtil.getColor(R.color.contentAreaColor));
            layout.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // The equip view is added first so the status text and divider stack beneath it.
            equipHolder = EquipViewHolder.createEquipHolder(layout);
            LinearLayout.LayoutParams p1 =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layout.addView(equipHolder.mView, p1);

            statusText = new TextView(MyFavorActivity.this.getContext());
            statusText.setTextColor(ResourceUtil.getColor(R.color.textColor3));
            statusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimensionPixelSize(R.dimen.text_size_M));
            LinearLayout.LayoutParams p2 =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layout.addView(statusText, p2);

            divider = new View(MyFavorActivity.this.getContext());
            int paddingSize = ResourceUtil.getDimensionPixelSize(R.dimen.padding_L);
            // Padding is set on the sides and bottom only, so the status text sits directly under
            // the equip view.
            statusText.setPadding(paddingSize, 0, paddingSize, paddingSize);
            // For YYS the divider is a full-width gray band paddingSize tall. Other games get a
            // 1dp line inset by paddingSize on both sides.
            if (MyFavorActivity.this.mProductFactory.isGameYys()) {
                LinearLayout.LayoutParams p3 = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, paddingSize);
                divider.setLayoutParams(p3);
                divider.setBackgroundColor(ResourceUtil.getColor(R.color.contentGrayColor));
            } else {
                LinearLayout.LayoutParams p3 = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        DimenUtil.getDpSize(MyFavorActivity.this.getContext(), 1.0F));
                divider.setBackgroundColor(ResourceUtil.getColor(R.color.contentGrayColor));
                p3.setMargins(paddingSize, 0, paddingSize, 0);
                divider.setLayoutParams(p3);
            }
            layout.addView(divider);
        }

        /**
         * Fills the row from one Equip. isLast comes from MyAdapter.setUpdateView and hides the
         * divider, so the list does not end on a separator.
         */
        public void setData(Equip equip, boolean isLast) {
            if (thunder != null) {
                Class[] parameterTypes = new Class[]{Equip.class, Boolean.TYPE};
                Object[] parameters = new Object[]{equip, new Boolean(isLast)};
                if(ThunderUtil.canDrop(parameters, parameterTypes, this, thunder, false, 410)) {
                    ThunderUtil.dropVoid(parameters, parameterTypes, this, thunder, false, 410);
                    return;
                }
            }
            equipHolder.setData(equip);
            // For example, an equip with can_buy false and status 3 shows its status_desc. Status
            // 2 or can_buy true hides the line, and GONE also removes its padding from the layout.
            if (equip.status == 2 || equip.can_buy) {
                statusText.setVisibility(View.GONE);
            } else {
                statusText.setText(equip.status_desc);
                statusText.setVisibility(View.VISIBLE);
            }

            divider.setVisibility(isLast ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Adapter plugged into EquipListLayout through initAdapter. It creates a MyFavorEquipHolder
     * per row view and binds items by position.
     */
    public class MyAdapter extends AbsHolderListAdapter<Equip, MyFavorEquipHolder> {
        public static Thunder thunder;

        public MyAdapter(Context context) {
            super(context);
        }

        @Override
        protected MyFavorEquipHolder createViewHolder(int viewType, ViewGroup parent) {
            if (thunder != null) {
                Class[] parameterTypes = new Class[]{int.class, ViewGroup.class};
                Object[] parameters = new Object[]{new Integer(viewType), parent};
                if(ThunderUtil.canDrop(parameters, parameterTypes, this, thunder, false, 408)) {
                    return (MyFavorEquipHolder) ThunderUtil.drop(parameters, parameterTypes, this, thunder, false, 408);
                }
            }
            // Each holder gets a fresh LinearLayout, and the holder's constructor sets the
            // orientation, background and children.
            LinearLayout mLine = new LinearLayout(getContext());

            MyFavorEquipHolder holder = new MyFavorEquipHolder(mLine);
            // Replaces the plain ViewGroup params set in the constructor with list-specific
            // params, so the row spans the list width and wraps its content height.
            holder.mView.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

            return holder;
        }

        @Override
        protected void setUpdateView(MyFavorEquipHolder holder, int position) {
            if (thunder != null) {
                Class[] parameterTypes = new Class[]{MyFavorEquipHolder.class, Integer.TYPE};
                Object[] parameters = new Object[]{holder, new Integer(position)};
                if(ThunderUtil.canDrop(parameters, parameterTypes, this, thunder, false, 409)) {
                    ThunderUtil.dropVoid(parameters, parameterTypes, this, thunder, false, 409);
                    return;
                }
            }
            // Only the final position counts as last. With 5 items, position 4 passes true and
            // positions 0 to 3 pass false.
            holder.setData(getItem(position), position == getCount() - 1);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (thunder != null) {
            Class[] parameterTypes = new Class[]{Bundle.class};
            Object[] parameters = new Object[]{savedInstanceState};
            if(ThunderUtil.canDrop(parameters, parameterTypes, this, thunder, false, 413)) {
                ThunderUtil.dropVoid(parameters, parameterTypes, this, thunder, false, 413);
                return;
            }
        }
        super.onCreate(savedInstanceState);
        dataInValidReceiver = new DataInValidReceiver();
        // Registered before the list starts loading, so an invalidation sent at any point after
        // creation is caught. onDestroy removes it.
        LocalBroadcastManager.getInstance(this).registerReceiver(dataInValidReceiver,
                new IntentFilter(ACTION_MY_FAVOR_INVALID));

        setContentView(R.layout.activity_collect);
        container = (ViewGroup) findViewById(R.id.layout_con);

        // Left empty because the act query is already part of url.
        HashMap params = new HashMap<>();

        String url = mProductFactory.Http.getHttpUrl("user_info.py?act=collect");
        // Anonymous subclass whose only change is supplying MyAdapter as the adapter when the
        // layout asks for one.
        equipListLayout = new EquipListLayout(this, params, url) {
            public static Thunder thunder;

            @Override
            public void initAdapter() {
                if (thunder != null) {
                    Object[] parameters = new Object[]{};
                    if(ThunderUtil.canDrop(parameters, null, this, thunder, false, 405)) {
                        ThunderUtil.dropVoid(parameters, null, this, thunder, false, 405);
                        return;
                    }
                }
                mAdapter = new MyAdapter(getContext());
            }
        };
        equipListLayout.setEmptyView(getString(R.string.not_collect), R.drawable.icon_placeholder_not_collect);
        equipListLayout.setOnItemLongClickListener(new _OnItemLongClickListener());
        equipListLayout.setScanAction(ScanAction.KEY_MY_COLLECT);
        equipListLayout.setEquipListKey("collect");
        container.addView(equipListLayout);
        // The list's own divider is removed because each row draws its divider, which the last row
        // hides.
        equipListLayout.getListView().setDividerHeight(0);
        equipListLayout.getListView().setDivider(new ColorDrawable(0));
        // Starts the first load. Later reloads happen only through onResume when dataValid has
        // been cleared.
        equipListLayout.start();
        setupToolbar();
        setTitle("我的收藏");
    }

    /**
     * Turns a long press into a delete confirmation for that row.
     */
    public class _OnItemLongClickListener implements AdapterView.OnItemLongClickListener {
        public static Thunder thunder;

        private _OnItemLongClickListener() {
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
            if (thunder != null) {
                Class[] parameterTypes = new Class[]{AdapterView.class, View.class, Integer.TYPE, Long.TYPE};
                Object[] parameters = new Object[]{adapterView, view, new Integer(i), new Long(l)};
                if(ThunderUtil.canDrop(parameters, parameterTypes, this, thunder, false, 412)) {
                    return (Boolean) ThunderUtil.drop(parameters, parameterTypes, this, thunder, false, 412);
                }
            }
            // The list index counts header views, while the data does not. With one header, a
            // press at i = 3 gives position 2.
            final int position = i - equipListLayout.getListView().getHeaderViewsCount();

            DialogUtil.confirm(
                    MyFavorActivity.this.getContext(),
                    "确认要删除这条收藏吗？",
                    new DialogInterface.OnClickListener() {
                        public static Thunder thunder;

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (thunder != null) {
                                Class[] parameterTypes = new Class[]{DialogInterface.class, Integer.TYPE};
                                Object[] parameters = new Object[]{dialog, new Integer(which)};
                                if(ThunderUtil.canDrop(parameters, parameterTypes, this, thunder, false, 411)) {
                                    ThunderUtil.dropVoid(parameters, parameterTypes, this, thunder, false, 411);
                                    return;
                                }
                            }
                            // Runs only when the confirm button is pressed. position is the value
                            // captured at long-press time.
                            deleteFavor(position);
                        }
                    }
            );
            // Returning true consumes the long press, so no ordinary item click follows it.
            return true;
        }
    }

    @Override
    protected void onResume() {
        if (thunder != null) {
            Object[] parameters = new Object[]{};
            if(ThunderUtil.canDrop(parameters, null, this, thunder, false, 414)) {
                ThunderUtil.dropVoid(parameters, null, this, thunder, false, 414);
                return;
            }
        }
        super.onResume();
        // Several invalidations while paused still cause a single refresh, because the flag is
        // simply reset afterwards.
        if (!dataValid) {
            equipListLayout.refresh();
            dataValid = true;
        }
    }

    @Override
    protected void onDestroy() {
        // onCreate can return early through the hook before the receiver exists, so this guards
        // against unregistering null.
        if (dataInValidReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(dataInValidReceiver);
        }
        super.onDestroy();
    }

    /**
     * Asks the server to remove the favorite at a data position, such as the one computed in the
     * long-click listener. The row is removed locally only on success, so a failed request leaves
     * the list unchanged.
     */
    private void deleteFavor(final int position) {
        if (thunder != null) {
            Class[] parameterTypes = new Class[]{Integer.TYPE};
            Object[] parameters = new Object[]{new Integer(position)};
            if(ThunderUtil.canDrop(parameters, parameterTypes, this, thunder, false, 415)) {
                ThunderUtil.dropVoid(parameters, parameterTypes, this, thunder, false, 415);
                return;
            }
        }

        // Read before the mProductFactory check, so the data lookup happens even when the request
        // is then abandoned.
        Equip equip = equipListLayout.getItemData(position);
        if (mProductFactory == null) {
            ToastUtils.show(this, "获取产品相关配置错误");
            return;
        }

        Map params = new HashMap<>();
        params.put("act", "del_collect");
        params.put("serverid", equip.serverid + "");
        params.put("game_ordersn", equip.game_ordersn);
        params.put("type", "3");

        CbgAsyncHttpResponseHandler handler = new CbgAsyncHttpResponseHandler(this) {
            public static Thunder thunder;

            @Override
            public void onSuccess(JSONObject json) {
                if (thunder != null) {
                    Class[] parameterTypes = new Class[]{JSONObject.class};
                    Object[] parameters = new Object[]{json};
                    if(ThunderUtil.canDrop(parameters, parameterTypes, this, thunder, false, 406)) {
                        ThunderUtil.dropVoid(parameters, parameterTypes, this, thunder, false, 406);
                        return;
                    }
                }
                // Drops the row from the layout instead of reloading the whole list.
                equipListLayout.delItem(position);
            }
        };
        handler.setDialog("处理中...", false);
        // The act value travels in params here, unlike the collect list, which puts it in the URL.
        mProductFactory.Http.get("user_info.py", params, handler);
    }

    public class DataInValidReceiver extends BroadcastReceiver {
        public static Thunder thunder;

        private DataInValidReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (thunder != null) {
                Class[] parameterTypes = new Class[]{Context.class, Intent.class};
                Object[] parameters = new Object[]{context, intent};
                if(ThunderUtil.canDrop(parameters, parameterTypes, this, thunder, false, 407)) {
                    ThunderUtil.dropVoid(parameters, parameterTypes, this, thunder, false, 407);
                    return;
                }
            }
            // Only flags the data. The reload waits for onResume so it does not run while the
            // activity is in the background.
            dataValid = false;
        }
    }
}
