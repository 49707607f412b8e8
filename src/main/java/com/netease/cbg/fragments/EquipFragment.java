/*
 * Shows one status tab of the user's own listed equipment as a paged, pull-to-refresh list, and
 * lets the user put items on sale, take them off sale or take them back. The status string from
 * the fragment arguments is sent with each page request to user_info.py?act=my_equips. Responses
 * flow through flowConfig into the adapter, while the raw JSON of each item is kept in
 * equipJsonMap for the put-on-sale screen. Loading is lazy: dataLoaded, the visibility hint and
 * the created view must all allow it, and the status-changed and login-invalid broadcasts clear
 * dataLoaded so other tabs reload when they are next shown. Every method first checks a static
 * thunder hook and, when ThunderUtil.canDrop agrees, hands the call to ThunderUtil and skips its
 * own body.
 */
package com.netease.cbg.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.cbg.R;
import com.netease.cbg.activities.EquipInfoActivity;
import com.netease.cbg.activities.MyRegisterActivity;
import com.netease.cbg.activities.PutOnSaleActivity;
import com.netease.cbg.adapter.EquipListAdapter;
import com.netease.cbg.common.CbgIntent;
import com.netease.cbg.common.ProductFactory;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.models.Equip;
import com.netease.cbg.network.CbgAsyncHttpResponseHandler;
import com.netease.cbg.util.BroadcastUtil;
import com.netease.cbg.util.CbgAppUtil;
import com.netease.cbg.viewholder.EquipSaleViewHolder;
import com.netease.cbg.viewholder.SaleStatusViewHolder;
import com.netease.cbgbase.utils.DialogUtil;
import com.netease.cbgbase.utils.ToastUtils;
import com.netease.cbgbase.widget.FlowListHelper;
import com.netease.cbgbase.widget.SwipeRefreshFlowListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EquipFragment extends BaseReceiverFragment
        implements AdapterView.OnItemClickListener {

    /**
     * Argument key for this tab's status filter; status-changed broadcasts carry the same key as
     * an extra, so receivers can tell which tab sent them.
     */
    public static final String KEY_TAB_STATUS = "key_status_equip";
    /**
     * Static hook checked at the top of each method; while it is null, every method runs its own
     * body.
     */
    public static Thunder thunder;

    private View contentView;
    private SwipeRefreshFlowListView listView;
    private View emptyView;
    private MyEquipListAdapter adapter;
    /**
     * Status filter read from the arguments in onCreate and sent as the "status" request
     * parameter; the value "2,3" also lets the empty view offer registration.
     */
    private String status;
    /**
     * Set when a page request finishes, whether or not it succeeded, and cleared only in
     * handleBroadcast; while it is true, onResume and visibility changes do not reload.
     */
    private boolean dataLoaded = false;
    /**
     * Raw JSON object for each parsed Equip on the loaded pages, matched by index within each
     * response; onPutOnSaleClick reads it, so an item with no entry here cannot be put on sale.
     */
    private Map<Equip, JSONObject> equipJsonMap = new HashMap<>();

    /**
     * Paging config shared with the list view: the list calls loadPage for each page, and the
     * request handlers in loadOnePage report start, finish and results back through it.
     */
    private FlowListHelper.Config<Equip> flowConfig = new FlowListHelper.Config<Equip>(getActivity()) {
        // Each anonymous class has its own static hook, checked the same way as the fragment's.
        public static Thunder thunder;

        @Override
        protected void onLoadFirstPage(List<Equip> pageList, JSONObject responseData) {
            // When thunder accepts these arguments, ThunderUtil runs in place of the body and the
            // method returns early; every other method repeats this pattern with its own integer
            // id.
            if (thunder != null) {
                Class[] clsArray = {List.class, JSONObject.class};
                if (ThunderUtil.canDrop(new Object[]{pageList, responseData}, clsArray, this, thunder, false, 1536)) {
                    ThunderUtil.dropVoid(new Object[]{pageList,responseData}, clsArray, this, thunder, false, 1536);
                    return;
                }
            }
            // A first page means a fresh load, so JSON saved for the previous list is dropped
            // before the new page is passed on; later pages only add entries.
            equipJsonMap.clear();
            super.onLoadFirstPage(pageList, responseData);
        }

        @Override
        public void loadPage(int page) {
            if (thunder != null) {
                Class[] clsArray = {int.class};
                if (ThunderUtil.canDrop(new Object[]{page}, clsArray, this, thunder, false, 1537)) {
                    ThunderUtil.dropVoid(new Object[]{page}, clsArray, this, thunder, false, 1537);
                    return;
                }
            }
            // Paging is delegated to the fragment, which builds the request with this tab's
            // status.
            loadOnePage(page);
        }
    };

    /**
     * Stores the status in the arguments bundle so that onCreate can read it back, including after
     * the system recreates the fragment.
     */
    public static EquipFragment newInstance(String status) {
        if (thunder != null) {
            Class[] clsArray = {String.class};
            if (ThunderUtil.canDrop(new Object[]{status}, clsArray, null, thunder, true, 1554)) {
                return (EquipFragment) ThunderUtil.drop(new Object[]{status}, clsArray, null, thunder, true, 1554);
            }
        }
        EquipFragment fragment = new EquipFragment();
        Bundle args = new Bundle();
        args.putString(KEY_TAB_STATUS, status);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        if (thunder != null) {
            Class[] clsArray = {Bundle.class};
            if (ThunderUtil.canDrop(new Object[]{savedInstanceState}, clsArray, this, thunder, false, 1555)) {
                ThunderUtil.dropVoid(new Object[]{savedInstanceState}, clsArray, this, thunder, false, 1555);
                return;
            }
        }
        super.onCreate(savedInstanceState);
        // Relies on the fragment having been built by newInstance; without arguments,
        // getArguments() returns null and this line throws.
        status = getArguments().getString(KEY_TAB_STATUS);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (thunder != null) {
            Class[] clsArray = {LayoutInflater.class, ViewGroup.class, Bundle.class};
            if (ThunderUtil.canDrop(new Object[]{inflater, container, savedInstanceState}, clsArray, this, thunder, false, 1556)) {
                return (View) ThunderUtil.drop(new Object[]{inflater, container, savedInstanceState}, clsArray, this, thunder, false, 1556);
            }
        }
        // contentView also acts as the view-created flag in isViewCreated, so it is set before any
        // load can start.
        contentView = inflater.inflate(R.layout.fragment_list, container, false);
        // Inflated without a parent because onViewCreated hands it to the list view as its empty
        // view.
        emptyView = inflater.inflate(R.layout.layout_empty_view, null);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        if (thunder != null) {
            Class[] clsArray = {View.class, Bundle.class};
            if (ThunderUtil.canDrop(new Object[]{view, savedInstanceState}, clsArray, this, thunder, false, 1557)) {
                ThunderUtil.dropVoid(new Object[]{view, savedInstanceState}, clsArray, this, thunder, false, 1557);
                return;
            }
        }
        super.onViewCreated(view, savedInstanceState);
        listView = (SwipeRefreshFlowListView) findViewById(R.id.lv_list);
        adapter = new MyEquipListAdapter(getContext());
        // The adapter is set on flowConfig before the config goes to the list view, because the
        // config is what feeds loaded pages into the adapter.
        flowConfig.setAdapter(adapter);
        listView.setConfig(flowConfig);
        listView.getListView().setDividerHeight(0);
        listView.setOnItemClickListener(this);
        // The empty view's texts and button are prepared before it is attached, so the list never
        // shows an unconfigured placeholder.
        initEmptyView();
        listView.setEmptyView(emptyView);
    }

    private void initEmptyView() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1558)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1558);
            return;
        }
        ((ImageView) emptyView.findViewById(R.id.iv_empty_icon)).setImageResource(R.drawable.icon_placeholder_not_equip_1);
        TextView tv_tip = ((TextView) emptyView.findViewById(R.id.tv_empty_tip));
        TextView tv_operation = ((TextView) emptyView.findViewById(R.id.tv_operation));
        tv_tip.setText("暂无相关商品");
        // Only the "2,3" tab can show the register button, and only when the current product
        // supports registration. If registration is off, the button keeps the visibility the
        // layout gives it. Other tabs hide it.
        if (TextUtils.equals(status, "2,3")) {
            if (ProductFactory.getCurrent().Config.mBoolean_SupportRegister.isTrue()) {
                tv_operation.setText("我要登记");
                tv_operation.setVisibility(View.VISIBLE);
            }
        } else {
            tv_operation.setVisibility(View.GONE);
        }
        // The listener is attached in every case but only matters when the button is visible; it
        // opens the role-selection page for registering.
        tv_operation.setOnClickListener(new View.OnClickListener() {
            public static Thunder thunder;

            @Override
            public void onClick(View v) {
                if (thunder != null) {
                    Class[] clsArray = {View.class};
                    if (ThunderUtil.canDrop(new Object[]{v}, clsArray, this, thunder, false, 1535)) {
                        ThunderUtil.dropVoid(new Object[]{v}, clsArray, this, thunder, false, 1535);
                        return;
                    }
                }
                MyRegisterActivity.forwardChooseRegisterRolePage(getActivity());
            }
        });
    }

    @Override
    protected void setupActions(List<String> actions) {
        if (thunder != null) {
            Class[] clsArray = {List.class};
            if (ThunderUtil.canDrop(new Object[]{actions}, clsArray, this, thunder, false, 1559)) {
                ThunderUtil.dropVoid(new Object[]{actions}, clsArray, this, thunder, false, 1559);
                return;
            }
        }
        // Registers the two broadcasts that handleBroadcast reacts to; actions not added here
        // never reach it.
        actions.add(CbgIntent.ACTION_MY_EQUIP_STATUS_CHANGED);
        actions.add(CbgIntent.ACTION_LOGIN_STATUS_INVALID);
    }

    @Override
    protected void handleBroadcast(String action, Intent intent) {
        if (thunder != null) {
            Class[] clsArray = {String.class, Intent.class};
            if (ThunderUtil.canDrop(new Object[]{action, intent}, clsArray, this, thunder, false, 1560)) {
                ThunderUtil.dropVoid(new Object[]{action, intent}, clsArray, this, thunder, false, 1560);
                return;
            }
        }
        if (TextUtils.equals(action, CbgIntent.ACTION_MY_EQUIP_STATUS_CHANGED) ||
                TextUtils.equals(action, CbgIntent.ACTION_LOGIN_STATUS_INVALID)) {
            // A broadcast tagged with this tab's own status is ignored, because the sending tab
            // has already reloaded itself; any other tag, or none, marks the data stale. Example:
            // offSale in the "2,3" tab sends "2,3", so only tabs with a different status reset
            // dataLoaded and reload on their next resume or when they become visible.
            if (!TextUtils.equals(intent.getStringExtra(KEY_TAB_STATUS), status)) {
                dataLoaded = false;
            }
        }
    }

    @Override
    public void onResume() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1561)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1561);
            return;
        }
        super.onResume();
        // Resuming is one of the two lazy-load triggers, so a tab made stale while another screen
        // was open reloads here.
        loadDataIfVisible();
    }

    private void loadDataIfVisible() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1562)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1562);
            return;
        }
        // The guards require stale data, a tab visible to the user and an inflated view, in that
        // order. setUserVisibleHint can arrive before onCreateView, and the view check stops
        // loadData from being called on a null listView in that case.
        if (dataLoaded) return;
        if (!getUserVisibleHint()) return;
        if (!isViewCreated()) return;
        listView.loadData();
    }

    private boolean isViewCreated() {
        // True once onCreateView has run.
        return contentView != null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (thunder != null) {
            Class[] clsArray = {boolean.class};
            if (ThunderUtil.canDrop(new Object[]{isVisibleToUser}, clsArray, this, thunder, false, 1563)) {
                ThunderUtil.dropVoid(new Object[]{isVisibleToUser}, clsArray, this, thunder, false, 1563);
                return;
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible is the other lazy-load trigger; becoming hidden cancels nothing.
        if (isVisibleToUser) loadDataIfVisible();
    }

    protected void loadOnePage(final int page) {
        if (thunder != null) {
            Class[] clsArray = {int.class};
            if (ThunderUtil.canDrop(new Object[]{page}, clsArray, this, thunder, false, 1564)) {
                ThunderUtil.dropVoid(new Object[]{page}, clsArray, this, thunder, false, 1564);
                return;
            }
        }
        // The page number from flowConfig.loadPage and this tab's status are the only query
        // parameters.
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("status", status);
        ProductFactory.getCurrent().Http.get("user_info.py?act=my_equips", params, new CbgAsyncHttpResponseHandler(getActivity()) {
            public static Thunder thunder;

            @Override
            public void onStart() {
                if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1538)) {
                    ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1538);
                    return;
                }
                super.onStart();
                // Tells the paging helper that a request is in flight; setLoadingFinish in
                // onFinish closes it.
                flowConfig.setLoadingStart();
            }

            @Override
            public void onFinish() {
                if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1539)) {
                    ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1539);
                    return;
                }
                super.onFinish();
                flowConfig.setLoadingFinish();
                // Marks the data loaded even when the request failed, so a failed tab is not
                // retried on resume until a broadcast clears the flag.
                dataLoaded = true;
            }

            @Override
            public void onSuccess(JSONObject data) {
                if (thunder != null) {
                    Class[] clsArray = {JSONObject.class};
                    if (ThunderUtil.canDrop(new Object[]{data}, clsArray, this, thunder, false, 1540)) {
                        ThunderUtil.dropVoid(new Object[]{data}, clsArray, this, thunder, false, 1540);
                        return;
                    }
                }
                // On a parse error, a toast is shown and equipList stays null; that null is still
                // passed to setLoadingResult together with the raw data.
                List<Equip> equipList = null;
                try {
                    // 1、解析角色列表数据
                    equipList = Equip.parseList(data.getJSONArray("equips"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.show(getContext(), "数据解析错误");
                }
                flowConfig.setLoadingResult(equipList, data);
                dataLoaded = true;
                // Fills equipJsonMap by position: element i of the "equips" array is stored under
                // the i-th parsed Equip, so a page of 10 items adds 10 entries. Any exception is
                // printed and stops the map update; the list itself has already been updated.
                try {
                    JSONArray array = data.optJSONArray("equips");
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++)
                            equipJsonMap.put(equipList.get(i), array.getJSONObject(i));
                    }
                } catch (Exception ignore) {
                    ignore.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (thunder != null) {
            Class[] clsArray = {AdapterView.class, View.class, int.class, long.class};
            if (ThunderUtil.canDrop(new Object[]{parent, view, position, id}, clsArray, this, thunder, false, 1565)) {
                ThunderUtil.dropVoid(new Object[]{parent, view, position, id}, clsArray, this, thunder, false, 1565);
                return;
            }
        }
        // The clicked position is used directly as the adapter index for the item that the detail
        // screen shows.
        Equip equip = adapter.getItem(position);
        EquipInfoActivity.showEquip(getActivity(), equip);
    }

    /**
     * Row adapter for the sale-status list. It also listens for each row's operation buttons, and
     * those actions use the fragment's listView, status and equipJsonMap.
     */
    public class MyEquipListAdapter extends EquipListAdapter implements SaleStatusViewHolder.OperationClickListener {
        public static Thunder thunder;

        public MyEquipListAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (thunder != null) {
                Class[] clsArray = {int.class, View.class, ViewGroup.class};
                if (ThunderUtil.canDrop(new Object[]{position, convertView, parent}, clsArray, this, thunder, false, 1547)) {
                    return (View) ThunderUtil.drop(new Object[]{position, convertView, parent}, clsArray, this, thunder, false, 1547);
                }
            }
            EquipSaleViewHolder holder;
            // Each new row view gets one holder, cached as a tag keyed by the item layout id, so
            // recycled views reuse it instead of building a new one.
            if (convertView == null) {
                holder = EquipSaleViewHolder.createEquipHolder(mContext, parent);
                convertView = holder.mView;
                convertView.setTag(R.layout.equip_list_item, holder);
            } else {
                holder = (EquipSaleViewHolder) convertView.getTag(R.layout.equip_list_item);
            }
            holder.mBaseEquipViewHolder.setCheckBrowsed(checkBrowsed);
            // isLast marks only the final row: with 5 items, only position 4 gets true.
            bindView(holder, getItem(position), position == getCount() - 1);
            return convertView;
        }

        protected void bindView(EquipSaleViewHolder holder, Equip data, boolean isLast) {
            if (thunder != null) {
                Class[] clsArray = {EquipSaleViewHolder.class, Equip.class, boolean.class};
                if (ThunderUtil.canDrop(new Object[]{holder, data, isLast}, clsArray, this, thunder, false, 1548)) {
                    ThunderUtil.dropVoid(new Object[]{holder, data, isLast}, clsArray, this, thunder, false, 1548);
                    return;
                }
            }
            holder.setData(data, isLast);
            // Routes every bound row's sale buttons back to this adapter.
            holder.mSaleStatusHolder.setOnOperationClickListener(this);
        }

        @Override
        public void onPutOnSaleClick(Equip equip) {
            if (thunder != null) {
                Class[] clsArray = {Equip.class};
                if (ThunderUtil.canDrop(new Object[]{equip}, clsArray, this, thunder, false, 1549)) {
                    ThunderUtil.dropVoid(new Object[]{equip}, clsArray, this, thunder, false, 1549);
                    return;
                }
            }
            // The put-on-sale screen receives the raw server JSON as a string extra; if no JSON
            // was saved for this item, the click does nothing.
            JSONObject equipData = equipJsonMap.get(equip);
            if (equipData != null) {
                Intent intent = new Intent(EquipFragment.this.getContext(), PutOnSaleActivity.class);
                intent.putExtra("detail_equip_info", equipData.toString());
                EquipFragment.this.getContext().startActivity(intent);
            }
        }

        @Override
        public void onTakeBackClick(final Equip equip) {
            if (thunder != null) {
                Class[] clsArray = {Equip.class};
                if (ThunderUtil.canDrop(new Object[]{equip}, clsArray, this, thunder, false, 1550)) {
                    ThunderUtil.dropVoid(new Object[]{equip}, clsArray, this, thunder, false, 1550);
                    return;
                }
            }
            // With security enabled, the verify-confirm dialog is shown. Otherwise a plain confirm
            // dialog is shown, with text that depends on whether registration is supported. On
            // both paths, takeBack runs only from the dialog's click listener.
            if (ProductFactory.getCurrent().Config.securityEnable) {
                CbgAppUtil.showVerifyConfirmDialog(getContext(), getString(R.string.tip_take_back_role), new DialogInterface.OnClickListener() {
                    public static Thunder thunder;

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (thunder != null) {
                            Class[] clsArray = {DialogInterface.class, int.class};
                            if (ThunderUtil.canDrop(new Object[]{dialog, which}, clsArray, this, thunder, false, 1541)) {
                                ThunderUtil.dropVoid(new Object[]{dialog, which}, clsArray, this, thunder, false, 1541);
                                return;
                            }
                        }
                        takeBack(equip);
                    }
                });
            } else {
                DialogUtil.confirm(EquipFragment.this.getContext(),
                        mProductFactory.Config.mBoolean_SupportRegister.isTrue() ? "角色取回后，再次上架时需重新登记，确定取回？" : "物品将从藏宝阁退回游戏内，如需再次出售，请在游戏中重新寄售，确定取回此物品吗？", "确定", "取消",
                        new DialogInterface.OnClickListener() {
                            public static Thunder thunder;

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (thunder != null) {
                                    Class[] clsArray = {DialogInterface.class, int.class};
                                    if (ThunderUtil.canDrop(new Object[]{dialog, which}, clsArray, this, thunder, false, 1542)) {
                                        ThunderUtil.dropVoid(new Object[]{dialog, which}, clsArray, this, thunder, false, 1542);
                                        return;
                                    }
                                }
                                takeBack(equip);
                            }
                        });
            }
        }

        @Override
        public void onOffSaleClick(final Equip equip) {
            if (thunder != null) {
                Class[] clsArray = {Equip.class};
                if (ThunderUtil.canDrop(new Object[]{equip}, clsArray, this, thunder, false, 1551)) {
                    ThunderUtil.dropVoid(new Object[]{equip}, clsArray, this, thunder, false, 1551);
                    return;
                }
            }
            // Taking an item off sale always goes through a confirm dialog; offSale runs only from
            // its listener.
            DialogUtil.confirm(EquipFragment.this.getContext(), "确定将商品下架？", "确定", "取消", new DialogInterface.OnClickListener() {
                public static Thunder thunder;

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (thunder != null) {
                        Class[] clsArray = {DialogInterface.class, int.class};
                        if (ThunderUtil.canDrop(new Object[]{dialog, which}, clsArray, this, thunder, false, 1543)) {
                            ThunderUtil.dropVoid(new Object[]{dialog, which}, clsArray, this, thunder, false, 1543);
                            return;
                        }
                    }
                    offSale(equip);
                }
            });
        }

        private void offSale(Equip equip) {
            if (thunder != null) {
                Class[] clsArray = {Equip.class};
                if (ThunderUtil.canDrop(new Object[]{equip}, clsArray, this, thunder, false, 1552)) {
                    ThunderUtil.dropVoid(new Object[]{equip}, clsArray, this, thunder, false, 1552);
                    return;
                }
            }
            // Off-sale identifies the item by server id and equip id, while takeBack uses the
            // server id and the game order number.
            Map<String, String> params = new HashMap<>();
            params.put("serverid", String.valueOf(equip.serverid));
            params.put("equipid", equip.equipid);
            ProductFactory.getCurrent().Http.get("user_trade.py?act=offsale", params, new CbgAsyncHttpResponseHandler(getActivity(), "处理中...") {
                public static Thunder thunder;

                @Override
                public void onSuccess(JSONObject data) {
                    if (thunder != null) {
                        Class[] clsArray = {JSONObject.class};
                        if (ThunderUtil.canDrop(new Object[]{data}, clsArray, this, thunder, false, 1544)) {
                            ThunderUtil.dropVoid(new Object[]{data}, clsArray, this, thunder, false, 1544);
                            return;
                        }
                    }
                    // Reloads this tab first, then broadcasts with this tab's status; other tabs
                    // mark themselves stale, and this tab ignores its own message.
                    listView.loadData();
                    ToastUtils.show(getContext(), "下架成功");
                    BroadcastUtil.sendBroadcast(getContext(), new Intent(CbgIntent.ACTION_MY_EQUIP_STATUS_CHANGED).putExtra(KEY_TAB_STATUS, status));
                }

                @Override
                public void onInvalidResult(JSONObject data) {
                    if (thunder != null) {
                        Class[] clsArray = {JSONObject.class};
                        if (ThunderUtil.canDrop(new Object[]{data}, clsArray, this, thunder, false, 1545)) {
                            ThunderUtil.dropVoid(new Object[]{data}, clsArray, this, thunder, false, 1545);
                            return;
                        }
                    }
                    // A refusal from the server is shown as a toast of the response's "msg" field.
                    ToastUtils.show(getContext(), data.optString("msg"));
                }

            });
        }

        private void takeBack(final Equip equip) {
            if (thunder != null) {
                Class[] clsArray = {Equip.class};
                if (ThunderUtil.canDrop(new Object[]{equip}, clsArray, this, thunder, false, 1553)) {
                    ThunderUtil.dropVoid(new Object[]{equip}, clsArray, this, thunder, false, 1553);
                    return;
                }
            }
            Map<String, String> params = new HashMap<>();
            params.put("serverid", String.valueOf(equip.serverid));
            params.put("game_ordersn", equip.game_ordersn);
            // The request shows a progress message while it runs, as offSale's does.
            ProductFactory.getCurrent().Http.get("user_trade.py?act=take_back", params, new CbgAsyncHttpResponseHandler(getActivity(), "处理中...") {
                public static Thunder thunder;

                @Override
                public void onSuccess(JSONObject data) {
                    if (thunder != null) {
                        Class[] clsArray = {JSONObject.class};
                        if (ThunderUtil.canDrop(new Object[]{data}, clsArray, this, thunder, false, 1546)) {
                            ThunderUtil.dropVoid(new Object[]{data}, clsArray, this, thunder, false, 1546);
                            return;
                        }
                    }
                    listView.loadData();
                    String msg = "取回成功";
                    // storage_type 4 selects the role-specific success message; every other value
                    // gets the general one.
                    if (equip.storage_type == 4) {
                        msg = "取回角色成功";
                    }
                    ToastUtils.show(getContext(), msg);
                    // Same reload-then-broadcast order as offSale. This handler does not override
                    // onInvalidResult, so refusals are left to the base handler.
                    BroadcastUtil.sendBroadcast(getContext(), new Intent(CbgIntent.ACTION_MY_EQUIP_STATUS_CHANGED).putExtra(KEY_TAB_STATUS, status));
                }

            });
        }
    }
}
