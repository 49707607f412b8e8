/*
 * Shows one tab of the user's registered roles as a paged, pull-to-refresh list filtered by a
 * status set chosen from the tab type, and lets each row open a sale or re-register page or cancel
 * its registration. Pages are requested by listConfig.loadPage through loadRolePage, whose
 * response handler feeds the parsed Role list back into listConfig. The needReload flag is shared
 * by the load path, the broadcast handler and the visibility hooks: it starts true, is cleared
 * after a successful page load, and is set again when another tab announces a change, so a tab
 * reloads only when it is next shown or resumed. Nearly every method first checks the static
 * thunder field and, when ThunderUtil.canDrop approves, hands its arguments to ThunderUtil and
 * returns without running its own body.
 */
package com.netease.cbg.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.cbg.R;
import com.netease.cbg.activities.MyEquipActivity;
import com.netease.cbg.activities.RegisterRoleConfirmActivity;
import com.netease.cbg.activities.WebActivity;
import com.netease.cbg.adapter.RegisterRoleAdapter;
import com.netease.cbg.common.CbgIntent;
import com.netease.cbg.common.ProductFactory;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.models.Role;
import com.netease.cbg.network.CbgAsyncHttpResponseHandler;
import com.netease.cbg.util.BroadcastUtil;
import com.netease.cbg.util.CbgAppUtil;
import com.netease.cbgbase.staticfiles.StaticFileManager;
import com.netease.cbgbase.utils.DialogUtil;
import com.netease.cbgbase.utils.JsonUtil;
import com.netease.cbgbase.utils.ToastUtils;
import com.netease.cbgbase.widget.FlowListHelper;
import com.netease.cbgbase.widget.SwipeRefreshFlowListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterRoleListFragment extends BaseReceiverFragment implements RegisterRoleAdapter.OnOperationClickCallBack {
    /**
     * While null, every method runs its own code; when set and ThunderUtil.canDrop accepts a
     * call's arguments and integer id, the body is skipped and ThunderUtil.drop or dropVoid
     * supplies the result instead.
     */
    public static Thunder thunder;
    /**
     * Tab types, passed under "key_type" in the fragment arguments and in change broadcasts;
     * getStatusFilter and the header and footer logic branch on them.
     */
    public static final int TAB_REGISTERING = 0;
    public static final int TAB_REGISTER_SUCCESS = 1;
    public static final int TAB_REGISTER_CANCEL = 2;
    public static final int TAB_REGISTER_ALL = 3;

    private View contentView;
    private SwipeRefreshFlowListView listView;
    private TextView headerTipView;
    private TextView footerTipView;
    private TextView emptyTipView;
    private View headerView;
    private View emptyView;

    /**
     * Fixed in onCreate from the arguments; also sent with this fragment's own change broadcast so
     * its own receiver can tell the broadcast apart.
     */
    private int tabType;
    /**
     * Starts true so the first visible moment triggers a load; loadDataIfVisible only loads while
     * it is true.
     */
    private boolean needReload = true;


    /**
     * The tab goes into the arguments bundle rather than a field so that onCreate reads it from
     * getArguments().
     */
    public static RegisterRoleListFragment newInstance(int tab) {
        if (thunder != null) {
            Class[] cs = {int.class};
            if (ThunderUtil.canDrop(new Object[]{new Integer(tab)}, cs, null, thunder, true, 1730)) {
                return (RegisterRoleListFragment) ThunderUtil.drop(new Object[]{new Integer(tab)}, cs, null, thunder, true, 1730);
            }
        }
        RegisterRoleListFragment f = new RegisterRoleListFragment();
        Bundle args = new Bundle();
        args.putInt("key_type", tab);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        if (thunder != null) {
            Class[] cs = {Bundle.class};
            if (ThunderUtil.canDrop(new Object[]{savedInstanceState}, cs, this, thunder, false, 1731)) {
                ThunderUtil.dropVoid(new Object[]{savedInstanceState}, cs, this, thunder, false, 1731);
                return;
            }
        }
        super.onCreate(savedInstanceState);
        // A fragment created without the "key_type" argument behaves as the all-roles tab.
        tabType = getArguments().getInt("key_type", TAB_REGISTER_ALL);
    }

    /**
     * setUserVisibleHint can run before onCreateView, so loading waits until contentView has been
     * inflated and listView exists.
     */
    private boolean isContentReady() {
        return contentView != null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (thunder != null) {
            Class[] cs = {LayoutInflater.class, ViewGroup.class, Bundle.class};
            if (ThunderUtil.canDrop(new Object[]{inflater, container, savedInstanceState}, cs, this, thunder, false, 1732)) {
                return (View) ThunderUtil.drop(new Object[]{inflater, container, savedInstanceState}, cs, this, thunder, false, 1732);
            }
        }
        contentView = inflater.inflate(R.layout.fragment_register_list, container, false);
        // Header and empty views are inflated without a parent because onViewCreated attaches them
        // later through addHeaderView and setEmptyView.
        headerView = inflater.inflate(R.layout.layout_register_tip, null);
        emptyView = inflater.inflate(R.layout.layout_empty_view, null);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        if (thunder != null) {
            Class[] cs = {View.class, Bundle.class};
            if (ThunderUtil.canDrop(new Object[]{view, savedInstanceState}, cs, this, thunder, false, 1733)) {
                ThunderUtil.dropVoid(new Object[]{view, savedInstanceState}, cs, this, thunder, false, 1733);
                return;
            }
        }
        super.onViewCreated(view, savedInstanceState);
        listView = (SwipeRefreshFlowListView) findViewById(R.id.lv_list);
        // Hidden until onLoadFirstPage sees at least one record, so an empty list never shows the
        // header tip.
        headerView.setVisibility(View.GONE);
        headerTipView = (TextView) headerView.findViewById(R.id.tv_tip);
        // Same id as the header's tip, but looked up from the fragment's own view rather than
        // headerView, so this is the separate footer tip in the list layout.
        footerTipView = (TextView) findViewById(R.id.tv_tip);
        emptyTipView = (TextView) emptyView.findViewById(R.id.tv_empty_tip);
        headerTipView.setText(ProductFactory.getCurrent().Config.bookForSaleTip);
        footerTipView.setText(ProductFactory.getCurrent().Config.bookForSaleTip);
        headerTipView.setOnClickListener(tipClickListener);
        footerTipView.setOnClickListener(tipClickListener);
        // Only the all and success tabs get a header, and only when the tip text is non-empty; the
        // other tabs show just the footer tip.
        if (tabType == TAB_REGISTER_ALL || tabType == TAB_REGISTER_SUCCESS) {
            if (!TextUtils.isEmpty(ProductFactory.getCurrent().Config.bookForSaleTip)) {
                listView.getListView().addHeaderView(headerView);
            }
        }

        RegisterRoleAdapter adapter = new RegisterRoleAdapter(getContext());
        adapter.setOnOperationClickCallBack(this);

        // The adapter must be on listConfig before setConfig hands the config to listView.
        listConfig.setAdapter(adapter);
        listView.setConfig(listConfig);
        listView.setEmptyView(emptyView);
        listView.getListView().setDividerHeight(0);
        // With no footer tip configured, the list keeps its default load-finish text.
        if (!TextUtils.isEmpty(ProductFactory.getCurrent().Config.registerRoleFooterTip)) {
            listView.setLoadFinishTip(ProductFactory.getCurrent().Config.registerRoleFooterTip);
        }
    }

    @Override
    protected void setupActions(List<String> actions) {
        if (thunder != null) {
            Class[] cs = {List.class};
            if (ThunderUtil.canDrop(new Object[]{actions}, cs, this, thunder, false, 1734)) {
                ThunderUtil.dropVoid(new Object[]{actions}, cs, this, thunder, false, 1734);
                return;
            }
        }
        // Subscribes to role-data changes; handleBroadcast receives them.
        actions.add(CbgIntent.ACTION_REGISTER_ROLE_DATA_CHANGED);
    }

    @Override
    protected void handleBroadcast(String action, Intent intent) {
        if (thunder != null) {
            Class[] cs = {String.class, Intent.class};
            if (ThunderUtil.canDrop(new Object[]{action, intent}, cs, this, thunder, false, 1735)) {
                ThunderUtil.dropVoid(new Object[]{action, intent}, cs, this, thunder, false, 1735);
                return;
            }
        }
        // A broadcast from this same tab is ignored because cancelRegister already reloads its own
        // list. A broadcast with no "key_type" yields -1, which differs from every tab type, so
        // every tab flags a reload.
        if (TextUtils.equals(action, CbgIntent.ACTION_REGISTER_ROLE_DATA_CHANGED)) {
            int type = intent.getIntExtra("key_type", -1);
            if (type != tabType) {
                needReload = true;
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (thunder != null) {
            Class[] cs = {boolean.class};
            if (ThunderUtil.canDrop(new Object[]{new Boolean(isVisibleToUser)}, cs, this, thunder, false, 1736)) {
                ThunderUtil.dropVoid(new Object[]{new Boolean(isVisibleToUser)}, cs, this, thunder, false, 1736);
                return;
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming hidden does nothing; only becoming visible may load.
        if (isVisibleToUser) {
            loadDataIfVisible();
        }
    }

    @Override
    public void onResume() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1737)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1737);
            return;
        }
        super.onResume();
        // Covers returning to the screen after a broadcast flagged a reload while the fragment was
        // paused.
        loadDataIfVisible();
    }

    private void loadDataIfVisible() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1738)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1738);
            return;
        }
        // All three conditions are needed: a pending reload, the tab being the visible one, and
        // inflated views. For example, a hidden tab flagged by a broadcast waits until
        // setUserVisibleHint(true) or onResume.
        if (needReload && getUserVisibleHint() && isContentReady()) {
            listView.loadData();
        }
    }

    /**
     * Shared by header and footer tips; tapping either opens MyEquipActivity.
     */
    private View.OnClickListener tipClickListener = new View.OnClickListener() {
        // This field shadows the fragment's static thunder inside the listener, so only it is
        // checked here.
        public Thunder thunder;

        @Override
        public void onClick(View v) {
            if (thunder != null) {
                Class[] cs = {View.class};
                if (ThunderUtil.canDrop(new Object[]{v}, cs, this, thunder, false, 1720)) {
                    ThunderUtil.dropVoid(new Object[]{v}, cs, this, thunder, false, 1720);
                    return;
                }
            }
            getContext().startActivity(new Intent(getContext(), MyEquipActivity.class));
        }
    };

    /**
     * Called by listConfig.loadPage with the requested page number. For page 2 on the cancel tab
     * the request parameters are page "2" and status "4,3"; on the all tab only page is sent.
     */
    private void loadRolePage(int page) {
        if (thunder != null) {
            Class[] cs = {int.class};
            if (ThunderUtil.canDrop(new Object[]{new Integer(page)}, cs, this, thunder, false, 1739)) {
                ThunderUtil.dropVoid(new Object[]{new Integer(page)}, cs, this, thunder, false, 1739);
                return;
            }
        }
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        String status = getStatusFilter();
        // An empty filter omits the status key entirely instead of sending an empty value.
        if (!TextUtils.isEmpty(status)) {
            params.put("status", status);
        }
        mProductFactory.Http.get("user_info.py?act=my_register_roles", params,
                new CbgAsyncHttpResponseHandler(getActivity()) {
                    public Thunder thunder;

                    @Override
                    public void onStart() {
                        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1724)) {
                            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1724);
                            return;
                        }
                        super.onStart();
                        // The loading state of listConfig brackets the request: started here and
                        // cleared in onFinish.
                        listConfig.setLoadingStart();
                    }

                    @Override
                    public void onFinish() {
                        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1725)) {
                            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1725);
                            return;
                        }
                        super.onFinish();
                        listConfig.setLoadingFinish();
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        if (thunder != null) {
                            Class[] cs = {JSONObject.class};
                            if (ThunderUtil.canDrop(new Object[]{response}, cs, this, thunder, false, 1726)) {
                                ThunderUtil.dropVoid(new Object[]{response}, cs, this, thunder, false, 1726);
                                return;
                            }
                        }
                        try {
                            // Only the "result" array becomes Role objects; the full response is
                            // still passed to setLoadingResult.
                            JSONArray jsonArray = response.getJSONArray("result");
                            List<Role> list = JsonUtil.parseList(jsonArray.toString(), Role[].class);
                            listConfig.setLoadingResult(list, response);
                            // Cleared only after parsing succeeds, so later visibility changes do
                            // not refetch.
                            needReload = false;
                        } catch (JSONException e) {
                            // On a parse failure no result is delivered and needReload stays true,
                            // so the next visible moment retries.
                            e.printStackTrace();
                        }
                    }
                });
    }

    // Maps the current tab to the role status codes sent to the server
    private String getStatusFilter() {
        // Stays empty for TAB_REGISTER_ALL or any unknown tab type, because the switch has no such
        // case and no default.
        String status = "";
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1740)) {
            status = (String) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1740);
        } else {
            switch (tabType) {
                case TAB_REGISTERING:
                    status = String.valueOf(1);
                    break;
                case TAB_REGISTER_SUCCESS:
                    // Builds the comma-separated string "2,5,6,7" sent as the status filter.
                    status = new StringBuffer().append(2).append(",")
                            .append(5).append(",")
                            .append(6).append(",")
                            .append(7).toString();
                    break;
                case TAB_REGISTER_CANCEL:
                    status = "4,3";
                    break;

            }
        }
        return status;
    }

    /**
     * Drives paging for listView: it asks for pages via loadPage and receives parsed rows from
     * loadRolePage's handler through setLoadingResult.
     */
    private FlowListHelper.Config<Role> listConfig =
            new FlowListHelper.Config<Role>(getContext()) {
                public Thunder thunder;

                @Override
                public void loadPage(int page) {
                    if (thunder != null) {
                        Class[] cs = {int.class};
                        if (ThunderUtil.canDrop(new Object[]{new Integer(page)}, cs, this, thunder, false, 1721)) {
                            ThunderUtil.dropVoid(new Object[]{new Integer(page)}, cs, this, thunder, false, 1721);
                            return;
                        }
                    }
                    // Forwards directly to the fragment's request method, which calls back into
                    // this config.
                    loadRolePage(page);
                }

                @Override
                protected void onLoadFirstPage(List<Role> recordList, JSONObject response) {
                    if (thunder != null) {
                        Class[] cs = {List.class, JSONObject.class};
                        if (ThunderUtil.canDrop(new Object[]{recordList, response}, cs, this, thunder, false, 1722)) {
                            ThunderUtil.dropVoid(new Object[]{recordList, response}, cs, this, thunder, false, 1722);
                            return;
                        }
                    }
                    // Runs the default first-page handling before adjusting the tips.
                    super.onLoadFirstPage(recordList, response);
                    // The all tab always adjusts tips; the success tab only when the tip text is
                    // non-empty, matching when onViewCreated added the header.
                    if (tabType == TAB_REGISTER_ALL || (tabType == TAB_REGISTER_SUCCESS
                            && !TextUtils.isEmpty(ProductFactory.getCurrent().Config.bookForSaleTip))) {
                        // With records, the header tip shows above them and the footer tip hides;
                        // with a null or empty list, only the footer tip shows.
                        if (recordList != null && recordList.size() > 0) {
                            headerView.setVisibility(View.VISIBLE);
                            footerTipView.setVisibility(View.GONE);
                        } else {
                            footerTipView.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                protected boolean showLoadingFinishView() {
                    // A configured footer tip forces the finish view on so that the text set by
                    // setLoadFinishTip is visible; otherwise the default decides.
                    if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1723)) {
                        return ((Boolean) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1723)).booleanValue();
                    } else if (!TextUtils.isEmpty(
                            ProductFactory.getCurrent().Config.registerRoleFooterTip)) {
                        return true;
                    }
                    return super.showLoadingFinishView();
                }
            };

    @Override
    public void onClickConsignmentSale(Role role) {
        if (thunder != null) {
            Class[] cs = {Role.class};
            if (ThunderUtil.canDrop(new Object[]{role}, cs, this, thunder, false, 1741)) {
                ThunderUtil.dropVoid(new Object[]{role}, cs, this, thunder, false, 1741);
                return;
            }
        }
        // The page path is built from the current product's identifier, e.g. identifier X gives
        // "X/www/about-onsale.html", then resolved to a local file URI by StaticFileManager.
        String path = String.format("%s/www/about-onsale.html",
                ProductFactory.getCurrent().getIdentifier());
        String url = StaticFileManager.getInstance().getStaticFile(path).toURI().toString();
        Bundle bundle = new Bundle();
        // The tapped role goes to WebActivity as a parcelable under "key_extra_params".
        bundle.putParcelable("key_extra_params", role);
        WebActivity.openUrl(getActivity(), url, "上架说明", bundle);
    }

    @Override
    public void onClickReRegister(Role role) {
        if (thunder != null) {
            Class[] cs = {Role.class};
            if (ThunderUtil.canDrop(new Object[]{role}, cs, this, thunder, false, 1742)) {
                ThunderUtil.dropVoid(new Object[]{role}, cs, this, thunder, false, 1742);
                return;
            }
        }
        // When this product setting is on, re-registering first shows the sale-process page with
        // the role attached; otherwise it goes straight to RegisterRoleConfirmActivity with the
        // role under "key_role".
        if (ProductFactory.getCurrent().mProductSetting.mString_ShowSaleProcess.value()) {
            String path = String.format("%s/www/about-sell.html",
                    ProductFactory.getCurrent().getIdentifier());
            String url = StaticFileManager.getInstance().getStaticFile(path).toURI().toString();
            Bundle bundle = new Bundle();
            bundle.putParcelable("key_extra_params", role);
            WebActivity.openUrl(getActivity(), url, "出售说明", bundle);
        } else {
            Intent intent = new Intent(getContext(), RegisterRoleConfirmActivity.class);
            intent.putExtra("key_role", role);
            startActivity(intent);
        }

    }

    @Override
    public void onClickCancel(Role role) {
        if (thunder != null) {
            Class[] cs = {Role.class};
            if (ThunderUtil.canDrop(new Object[]{role}, cs, this, thunder, false, 1743)) {
                ThunderUtil.dropVoid(new Object[]{role}, cs, this, thunder, false, 1743);
                return;
            }
        }
        // Cancelling always goes through a confirmation dialog before any request is sent.
        confirmCancelRegister(role);
    }

    private void confirmCancelRegister(final Role role) {
        if (thunder != null) {
            Class[] cs = {Role.class};
            if (ThunderUtil.canDrop(new Object[]{role}, cs, this, thunder, false, 1744)) {
                ThunderUtil.dropVoid(new Object[]{role}, cs, this, thunder, false, 1744);
                return;
            }
        }
        // With security enabled the verify-confirm dialog is used; otherwise a plain confirm
        // dialog. In both cases the listener passed in calls cancelRegister with the same role.
        if (ProductFactory.getCurrent().Config.securityEnable) {
            CbgAppUtil.showVerifyConfirmDialog(getContext(), getString(R.string.tip_cancel_register),
                    new DialogInterface.OnClickListener() {
                        public Thunder thunder;

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (thunder != null) {
                                Class[] cs = {DialogInterface.class, int.class};
                                if (ThunderUtil.canDrop(new Object[]{dialog, new Integer(which)}, cs, this, thunder, false, 1727)) {
                                    ThunderUtil.dropVoid(new Object[]{dialog, new Integer(which)}, cs, this, thunder, false, 1727);
                                    return;
                                }
                            }
                            cancelRegister(role);
                        }
                    });
        } else {
            DialogUtil.confirm(getContext(), "确认要取消登记吗？", "取消登记", "不取消",
                    new DialogInterface.OnClickListener() {
                        public Thunder thunder;

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (thunder != null) {
                                Class[] cs = {DialogInterface.class, int.class};
                                if (ThunderUtil.canDrop(new Object[]{dialog, new Integer(which)}, cs, this, thunder, false, 1728)) {
                                    ThunderUtil.dropVoid(new Object[]{dialog, new Integer(which)}, cs, this, thunder, false, 1728);
                                    return;
                                }
                            }
                            cancelRegister(role);
                        }
                    });
        }

    }

    /**
     * Sends the cancel request for one role and, on success, refreshes this tab and notifies the
     * others.
     */
    private void cancelRegister(final Role role) {
        if (thunder != null) {
            Class[] cs = {Role.class};
            if (ThunderUtil.canDrop(new Object[]{role}, cs, this, thunder, false, 1745)) {
                ThunderUtil.dropVoid(new Object[]{role}, cs, this, thunder, false, 1745);
                return;
            }
        }
        Map<String, String> params = new HashMap<>();
        // The role's agent_id is the only parameter identifying the registration to cancel.
        params.put("agent_id", role.agent_id);
        mProductFactory.Http.get("user_trade.py?act=cancel_register_role", params,
                new CbgAsyncHttpResponseHandler(getActivity(), "处理中...") {
                    public Thunder thunder;

                    @Override
                    public void onSuccess(JSONObject response) {
                        if (thunder != null) {
                            Class[] cs = {JSONObject.class};
                            if (ThunderUtil.canDrop(new Object[]{response}, cs, this, thunder, false, 1729)) {
                                ThunderUtil.dropVoid(new Object[]{response}, cs, this, thunder, false, 1729);
                                return;
                            }
                        }
                        ToastUtils.show(getContext(), "取消登记成功");
                        Intent intent = new Intent(CbgIntent.ACTION_REGISTER_ROLE_DATA_CHANGED);
                        // Tagging the broadcast with this tab's type makes handleBroadcast here
                        // ignore it, while every other tab flags needReload.
                        intent.putExtra("key_type", tabType);
                        BroadcastUtil.sendBroadcast(getContext(), intent);
                        // Reloads immediately rather than through needReload, since this tab is
                        // the one on screen.
                        listView.loadData();
                    }
                });
    }
}
