/*
 * Shows a full-screen list of equips that is fetched page by page from a URL, with a sort header,
 * a filter button, a coin-buy helper and a tip for the preparation period. The list view pages
 * through EquipListConfig.loadPage, which builds the request from the layout's Bundle, its orderBy
 * and the page number, then sends it with a GetOnePageHandler. That handler hands each successful
 * reply back to onGetOneValidPage. There the page is parsed, overlap with the previous page is
 * dropped, and the rows go to the config. The sort header and orderBy are then refreshed from the
 * same reply. orderBy is state shared by sort changes, replies and requests, and the config must
 * be linked to this layout before its first page loads.
 */
package com.netease.cbg.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.cbg.R;
import com.netease.cbg.activities.ChoseRoleActivity;
import com.netease.cbg.activities.EquipInfoActivity;
import com.netease.cbg.activities.MyRegisterActivity;
import com.netease.cbg.adapter.EquipListAdapter;
import com.netease.cbg.common.LatestBrowseManager;
import com.netease.cbg.common.ProductFactory;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.models.Equip;
import com.netease.cbg.network.CbgAsyncHttpResponseHandler;
import com.netease.cbg.statis.ScanAction;
import com.netease.cbg.util.CoinBuyHelper;
import com.netease.cbg.viewholder.EquipSortHeaderHelper;
import com.netease.cbgbase.utils.CollectionUtil;
import com.netease.cbgbase.utils.ToastUtils;
import com.netease.cbgbase.widget.FlowListHelper;
import com.netease.cbgbase.widget.SwipeRefreshFlowListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A FrameLayout that hosts the inflated list layout and opens the equip detail page when a row is
 * tapped.
 */
public class EquipListLayoutWithOrderHeader extends FrameLayout implements AdapterView.OnItemClickListener {
    public static Thunder thunder;

    /**
     * Sent as the "orderby" request parameter. It is set by the sort header and rebuilt from every
     * reply, so later pages keep the order the server reported.
     */
    private String orderBy = "";//排序信息
    private EquipListAdapter adapter = null;
    private SwipeRefreshFlowListView flowListView;
    private LinearLayout contentView = null;
    private LinearLayout orderHeaderArea = null;
    private LinearLayout sortArea;
    private EquipSortHeaderHelper sortHelper;
    private CoinBuyHelper coinBuyHelper;
    private Activity activity = null;
    private Bundle requestArgs;
    private String requestUrl;
    private View prepareTips;
    private EquipListConfig config;

    /**
     * True only while the last reply carried "order_headers". It is read on page 1 to decide
     * whether the header may be shown.
     */
    private boolean hasOrderHeader = false;
    /**
     * Only gates visibility, and takes effect at the next reply rather than at once.
     */
    private boolean showOrderHeader = true;
    private TextView filterButton;
    private ScanAction scanAction;

    /**
     * Order matters here. The config is linked to this layout first, because its page loads call
     * back into this layout. contentView is added before initViews so that lookups through this
     * view reach it. The adapter is given to the config before the config is given to the list.
     */
    public EquipListLayoutWithOrderHeader(Activity activity, Bundle args, String requestUrl, EquipListConfig config) {
        super(activity);
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        this.activity = activity;
        this.requestArgs = args;
        this.requestUrl = requestUrl;
        this.config = config;
        this.config.setEquipListLayout(this);
        contentView = (LinearLayout) this.activity.getLayoutInflater().inflate(R.layout.common_list_view_with_order_header, null);
        addView(contentView);
        initViews();
        adapter = new EquipListAdapter(getContext(), true);
        this.config.setAdapter(adapter);
        flowListView.getListView().setDividerHeight(0);
        flowListView.setConfig(this.config);
        flowListView.setOnItemClickListener(this);
    }

    private void initViews() {
        // When the static thunder hook is set and canDrop accepts the call, it is handed to
        // ThunderUtil and the body is skipped; every method here starts with the same guard.
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 2242)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 2242);
            return;
        }
        orderHeaderArea = (LinearLayout) contentView.findViewById(R.id.order_header_and_filter_area);//排序UI

        sortArea = (LinearLayout) contentView.findViewById(R.id.layout_sort_area);
        prepareTips = contentView.findViewById(R.id.layout_prepare_tips);

        sortHelper = new EquipSortHeaderHelper(sortArea);//排序功能
        // The sort area stays hidden until a reply reports order headers.
        orderHeaderArea.setVisibility(GONE);

        flowListView = (SwipeRefreshFlowListView) contentView.findViewById(R.id.flow_list);
        // Looked up on this view rather than contentView. This works because contentView is
        // already a child at this point.
        filterButton = (TextView) findViewById(R.id.txt_filter_button);

        sortHelper.setOnSortChangeListener(new EquipSortHeaderHelper.OnSortChangeListener() {
            public static Thunder thunder;

            @Override
            public void onSortChange(EquipSortHeaderHelper.SortOrder sortOrder) {
                if (thunder != null) {
                    Class[] argsType = new Class[]{EquipSortHeaderHelper.SortOrder.class};
                    if (ThunderUtil.canDrop(new Object[]{sortOrder}, argsType, this, thunder, false, 2234)) {
                        ThunderUtil.dropVoid(new Object[]{sortOrder}, argsType, this, thunder, false, 2234);
                        return;
                    }
                }
                // A new sort choice replaces orderBy and reloads the list through the list view,
                // which asks the config for pages again.
                orderBy = sortHelper.getOrderString();
                flowListView.loadData();
            }
        });

        coinBuyHelper = new CoinBuyHelper(activity, contentView);
        coinBuyHelper.setOnUnitClickListener(new OnClickListener() {
            public static Thunder thunder;

            @Override
            public void onClick(View v) {//跳回顶部
                if (thunder != null) {
                    Class[] argsType = new Class[]{View.class};
                    if (ThunderUtil.canDrop(new Object[]{v}, argsType, this, thunder, false, 2235)) {
                        ThunderUtil.dropVoid(new Object[]{v}, argsType, this, thunder, false, 2235);
                        return;
                    }
                }
                // Scrolls the list back to its first row.
                flowListView.getListView().setSelection(0);
            }
        });

        prepareTips.setOnClickListener(new OnClickListener() {
            public static Thunder thunder;

            @Override
            public void onClick(View v) {
                if (thunder != null) {
                    Class[] argsType = new Class[]{View.class};
                    if (ThunderUtil.canDrop(new Object[]{v}, argsType, this, thunder, false, 2236)) {
                        ThunderUtil.dropVoid(new Object[]{v}, argsType, this, thunder, false, 2236);
                        return;
                    }
                }
                // The preparation tip leads to the page for choosing a role to register.
                MyRegisterActivity.forwardChooseRegisterRolePage(activity);
            }
        });
    }

    public void onChooseRole(ChoseRoleActivity.RoleItem role) {
        if (thunder != null) {
            Class[] argsType = new Class[]{ChoseRoleActivity.RoleItem.class};
            if (ThunderUtil.canDrop(new Object[]{role}, argsType, this, thunder, false, 2243)) {
                ThunderUtil.dropVoid(new Object[]{role}, argsType, this, thunder, false, 2243);
                return;
            }
        }
        coinBuyHelper.onChooseRole(role);
    }

    public void chooseRole() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 2244)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 2244);
            return;
        }
        coinBuyHelper.gotoChoseRole();
    }

    public void setShowOrderHeader(boolean showOrderHeader) {
        this.showOrderHeader = showOrderHeader;
    }

    /**
     * Same as loadData; the list view decides which pages to fetch.
     */
    public void reLoadData() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 2245)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 2245);
            return;
        }
        loadData();
    }

    public void loadData() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 2246)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 2246);
            return;
        }
        flowListView.loadData();
    }

    @SuppressWarnings("unchecked")
    private Map<String, String> getRequestParams() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 2247)) {
            return (Map<String, String>) ThunderUtil.drop(new Object[0], null, this, thunder, false, 2247);
        }
        Map<String, String> params = new HashMap<String, String>();
        for (String key : requestArgs.keySet()) {
            Object object = requestArgs.get(key);
            if (object instanceof String) {
                params.put(key, (String) object);
            } else if (object instanceof Integer) {
                params.put(key, String.valueOf(object));
            } else if (object instanceof Long) {
                params.put(key, String.valueOf(object));
            } else {
                params.put(key, String.valueOf(object));
            }
        }
        params.put("orderby", orderBy);
        return params;
    }


    /**
     * Handles one page request and keeps the page number from when the request was made, so the
     * reply is processed as that page.
     */
    public static class GetOnePageHandler extends CbgAsyncHttpResponseHandler {
        public static Thunder thunder;
        private EquipListConfig config;
        private int page;

        public GetOnePageHandler(Activity activity, int page, EquipListConfig config) {
            super(activity);
            this.page = page;
            this.config = config;
        }

        @Override
        public void onStart() {
            if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 2239)) {
                ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 2239);
                return;
            }
            super.onStart();
            // Marks the config as loading so the list can show its loading state until onFinish
            // clears it.
            config.setLoadingStart();
        }

        @Override
        public void onFinish() {
            if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 2240)) {
                ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 2240);
                return;
            }
            super.onFinish();
            config.setLoadingFinish();
        }

        @Override
        public void onSuccess(JSONObject rsp) {
            if (thunder != null) {
                Class[] argsType = new Class[]{JSONObject.class};
                if (ThunderUtil.canDrop(new Object[]{rsp}, argsType, this, thunder, false, 2241)) {
                    ThunderUtil.dropVoid(new Object[]{rsp}, argsType, this, thunder, false, 2241);
                    return;
                }
            }
            // Reaches the layout through the config, which setEquipListLayout must have filled in.
            config.layout.onGetOneValidPage(rsp, page);
        }
    }


    /**
     * Paging settings for the list view. The list view calls loadPage, and the request is built
     * from the linked layout's state.
     */
    public static class EquipListConfig extends FlowListHelper.Config<Equip> {
        public static Thunder thunder;
        private EquipListLayoutWithOrderHeader layout;

        public EquipListConfig(Context context) {
            super(context);
        }

        @Override
        public void loadPage(int page) {
            if (thunder != null) {
                Class[] argsType = new Class[]{int.class};
                if (ThunderUtil.canDrop(new Object[]{new Integer(page)}, argsType, this, thunder, false, 2237)) {
                    ThunderUtil.dropVoid(new Object[]{new Integer(page)}, argsType, this, thunder, false, 2237);
                    return;
                }
            }
            // Requests the page held in the inherited toLoadPage field.
            getOnePageData(toLoadPage);
        }

        public void setEquipListLayout(EquipListLayoutWithOrderHeader layout) {
            this.layout = layout;
        }

        protected void getOnePageData(int toLoadPage) {
            if (thunder != null) {
                Class[] argsType = new Class[]{int.class};
                if (ThunderUtil.canDrop(new Object[]{new Integer(toLoadPage)}, argsType, this, thunder, false, 2238)) {
                    ThunderUtil.dropVoid(new Object[]{new Integer(toLoadPage)}, argsType, this, thunder, false, 2238);
                    return;
                }
            }
            // A fresh map is built for each request. The "page" key is added after the Bundle
            // values, so it wins over any "page" entry in the Bundle.
            Map<String, String> params = layout.getRequestParams();
            params.put("page", String.valueOf(toLoadPage));
            // The inherited mContext must be an Activity, or this cast throws ClassCastException.
            ProductFactory.getCurrent(). //
                    Http.
                    get(layout.requestUrl, params, new GetOnePageHandler((Activity) mContext, toLoadPage, this));
        }
    }

    /**
     * Parsing errors stop processing with a toast before any list, header or orderBy state
     * changes.
     */
    protected void onGetOneValidPage(JSONObject rst, int page) {
        if (thunder != null) {
            Class[] argsType = new Class[]{JSONObject.class, int.class};
            if (ThunderUtil.canDrop(new Object[]{rst, new Integer(page)}, argsType, this, thunder, false, 2248)) {
                ThunderUtil.dropVoid(new Object[]{rst, new Integer(page)}, argsType, this, thunder, false, 2248);
                return;
            }
        }
        List<Equip> equips = null;
        try {
            equips = Equip.parseList(rst.getJSONArray("equip_list"));
            List<Equip> equipsAll = adapter.getDatas();
            List<Equip> equipsArray = new ArrayList<Equip>();
            // For later pages, the new rows are checked against at most the last 15 rows already
            // shown (j runs from size-1 down to size-15). With 40 rows shown, indexes 39 to 25 are
            // checked. Any new row equal to one of them is collected.
            if (equipsAll != null && page > 1) {
                for (int j = equipsAll.size() - 1; j >= 0 && j > equipsAll.size() - 16; j--) {
                    Equip temp = equipsAll.get(j);
                    for (Equip equip : equips) {
                        if (Equip.isEquipEqual(equip, temp)) {
                            equipsArray.add(equip);
                        }
                    }
                }
                // Rows already shown are dropped so they are not listed twice when the server's
                // list shifts between requests.
                equips.removeAll(equipsArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show(activity, "数据解析错误");
            return;
        }
        // For example, "price" and "desc" give "price desc". If both keys are missing, the result
        // is a single space.
        orderBy = getStringOrEmpty(rst, "order_field")
                + " " + getStringOrEmpty(rst, "order_direction");
        if (equips == null) {
            ToastUtils.show(activity, "数据错误");
        } else {//成功
            // The tip appears only when the product is marked as preparing and page 1 has no rows.
            // It is hidden otherwise.
            if (page == 1) { //如果页面1的数据为空，则认为是准备期
                boolean showTips = ProductFactory.getCurrent().Config.mBoolean_IsParparing.isTrue() &&
                        CollectionUtil.isEmpty(equips);
                prepareTips.setVisibility(showTips ? VISIBLE : GONE);
            }
            // Hands the remaining rows and the raw reply to the config, which feeds the list.
            config.setLoadingResult(equips, rst);

            updateOrderHeader(rst);
            //排序控件，最开始在页面不可见
            if (page == 1) {
                if (hasOrderHeader) {
                    orderHeaderArea.setVisibility(showOrderHeader ? View.VISIBLE : View.GONE);
                }
                // The coin-buy helper is shown only on page 1, and only when the helper allows it
                // and the reply's "buy_helper_type" is "coin".
                if (coinBuyHelper.needShowCoinBuyHelper() &&
                        TextUtils.equals(rst.optString("buy_helper_type"), "coin")) {
                    coinBuyHelper.showCoinBuyHelper();
                }
            }
        }
    }

    /**
     * A reply without "order_headers" hides the sort area and clears hasOrderHeader. Errors from
     * setOrder are ignored, so the area can stay visible with the previous sort state.
     */
    private void updateOrderHeader(JSONObject rst) {
        if (thunder != null) {
            Class[] argsType = new Class[]{JSONObject.class};
            if (ThunderUtil.canDrop(new Object[]{rst}, argsType, this, thunder, false, 2249)) {
                ThunderUtil.dropVoid(new Object[]{rst}, argsType, this, thunder, false, 2249);
                return;
            }
        }
        JSONArray jsonArray = null;
        try {
            jsonArray = rst.getJSONArray("order_headers");
        } catch (JSONException e) {
        }
        if (jsonArray == null) {
            orderHeaderArea.setVisibility(View.GONE);
            hasOrderHeader = false;
        } else {
            orderHeaderArea.setVisibility(showOrderHeader ? View.VISIBLE : View.GONE);
            hasOrderHeader = true;
            try {
                sortHelper.setOrder(rst);
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Returns "" when the key is missing, so callers never get null from here.
     */
    private String getStringOrEmpty(JSONObject jsonObject, String key) {
        if (thunder != null) {
            Class[] argsType = new Class[]{JSONObject.class, String.class};
            if (ThunderUtil.canDrop(new Object[]{jsonObject, key}, argsType, this, thunder, false, 2250)) {
                return (String) ThunderUtil.drop(new Object[]{jsonObject, key}, argsType, this, thunder, false, 2250);
            }
        }
        String ret = "";
        try {
            ret = jsonObject.getString(key);
        } catch (JSONException ignore) {
        }
        return ret;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (thunder != null) {
            Class[] argsType = new Class[]{AdapterView.class, View.class, int.class, long.class};
            if (ThunderUtil.canDrop(new Object[]{parent, view, new Integer(position), new Long(id)}, argsType, this, thunder, false, 2251)) {
                ThunderUtil.dropVoid(new Object[]{parent, view, new Integer(position), new Long(id)}, argsType, this, thunder, false, 2251);
                return;
            }
        }
        // The tap position is used directly as the adapter index.
        Equip equip = config.getAdapter().getItem(position);
        EquipInfoActivity.showEquip(activity, equip, scanAction);
        LatestBrowseManager.getInstance().addEquipInfo(getContext(), equip);
        // Redraws the rows after the equip is added to the recently-browsed records.
        adapter.notifyDataSetChanged();
    }

    /**
     * Only used when the next request is built; it does not trigger a reload.
     */
    public void setRequestArgs(Bundle requestArgs) {
        this.requestArgs = requestArgs;
    }

    public void setFilterClickListener(OnClickListener listener) {
        if (thunder != null) {
            Class[] argsType = new Class[]{View.OnClickListener.class};
            if (ThunderUtil.canDrop(new Object[]{listener}, argsType, this, thunder, false, 2252)) {
                ThunderUtil.dropVoid(new Object[]{listener}, argsType, this, thunder, false, 2252);
                return;
            }
        }
        // Attaching a listener is also what makes the filter area visible.
        View filterArea = contentView.findViewById(R.id.layout_filter);
        filterArea.setOnClickListener(listener);
        filterArea.setVisibility(VISIBLE);
    }

    public void setFilterButtonOn(boolean isOn) {
        if (thunder != null) {
            Class[] argsType = new Class[]{boolean.class};
            if (ThunderUtil.canDrop(new Object[]{new Boolean(isOn)}, argsType, this, thunder, false, 2253)) {
                ThunderUtil.dropVoid(new Object[]{new Boolean(isOn)}, argsType, this, thunder, false, 2253);
                return;
            }
        }
        if (isOn) {
            filterButton.setTextColor(getResources().getColor(R.color.colorPrimary));
        } else {
            filterButton.setTextColor(getResources().getColor(R.color.pre_grey7));
        }

    }
    public void setEmptyView(String str, int drawable) {
        if (thunder != null) {
            Class[] argsType = new Class[]{String.class, int.class};
            if (ThunderUtil.canDrop(new Object[]{str, new Integer(drawable)}, argsType, this, thunder, false, 2254)) {
                ThunderUtil.dropVoid(new Object[]{str, new Integer(drawable)}, argsType, this, thunder, false, 2254);
                return;
            }
        }
        View emptyView = LayoutInflater.from(getContext()).inflate(R.layout.empty_result, null);
        TextView textView = (TextView) emptyView.findViewById(R.id.textView1);
        textView.setText(str);
        // Only positive resource ids are drawn, above the text. Zero leaves the text alone.
        if (drawable > 0) {
            textView.setCompoundDrawablesWithIntrinsicBounds(0, drawable, 0, 0);
        }
        flowListView.setEmptyView(emptyView);
    }

    /**
     * Passed along when a row opens the equip detail page.
     */
    public void setScanAction(ScanAction scanAction) {
        this.scanAction = scanAction;
    }
}
