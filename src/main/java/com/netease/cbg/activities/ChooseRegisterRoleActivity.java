/*
 * Lists the roles returned by user_info.py?act=get_agent_roles so the user can pick one to
 * register, then opens RegisterRoleConfirmActivity with the chosen role. The list view is given
 * roleListConfig, whose loadPage runs loadRoles. loadRoles reports the start, the parsed result
 * and the finish of the request back to the config, and marks everything as loaded after one
 * response. Selecting an item only refreshes whether the confirm button is enabled, because the
 * adapter holds the selection. A product-configured tip appears either as a list header or as a
 * separate text, and a help menu item appears only when a help URL is configured.
 */
package com.netease.cbg.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.netease.cbg.R;
import com.netease.cbg.adapter.ChooseRoleAdapter;
import com.netease.cbg.common.ProductFactory;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.models.Role;
import com.netease.cbg.network.CbgAsyncHttpResponseHandler;
import com.netease.cbgbase.utils.JsonUtil;
import com.netease.cbgbase.widget.FlowListHelper;
import com.netease.cbgbase.widget.SwipeRefreshFlowListView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ChooseRegisterRoleActivity extends NewActivityBase implements View.OnClickListener, ChooseRoleAdapter.Listener {
    public static Thunder thunder;

    private SwipeRefreshFlowListView roleListView;   // 角色列表
    /**
     * Header inflated in initViews; it starts hidden and becomes visible only when a non-empty
     * first page loads.
     */
    private View registerTipLayout;
    /**
     * Both text views show the same tip: registerTipTextView lives in the header, while
     * bookTipTextView is in the activity layout.
     */
    private TextView registerTipTextView, bookTipTextView;
    private TextView emptyTipTextView;
    private TextView confirmButton;

    /**
     * Package-private adapter that owns the selection read by onClick and refreshConfirmButton.
     */
    ChooseRoleAdapter roleAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (thunder != null) {
            Class[] parameterTypes = {Bundle.class};
            if (ThunderUtil.canDrop(new Object[]{savedInstanceState}, parameterTypes, this, thunder, false, 115)) {
                ThunderUtil.dropVoid(new Object[]{savedInstanceState}, parameterTypes, this, thunder, false, 115);
                return;
            }
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_register_role);
        setTitle(R.string.choose_register_role);
        setupToolbar();

        // initViews must run before loadData because it attaches roleListConfig, with its adapter,
        // to the list view.
        initViews();

        roleListView.loadData();
    }

    private void initViews() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 116)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 116);
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated without a parent so they can be attached later as the list header and the empty
        // view.
        registerTipLayout = inflater.inflate(R.layout.layout_register_tip, null);
        View emptyView = inflater.inflate(R.layout.layout_empty_view, null);

        roleListView = (SwipeRefreshFlowListView) findViewById(R.id.lv_list);
        registerTipLayout.setVisibility(View.GONE);
        registerTipTextView = (TextView) registerTipLayout.findViewById(R.id.tv_tip);
        // Uses the same id as the header tip but searches the activity; the header is not attached
        // until further down, so this lookup cannot return the header's view.
        bookTipTextView = (TextView) findViewById(R.id.tv_tip);
        emptyTipTextView = (TextView) emptyView.findViewById(R.id.tv_empty_tip);
        confirmButton = (TextView) findViewById(R.id.tv_confirm);
        confirmButton.setOnClickListener(this);

        registerTipTextView.setText(ProductFactory.getCurrent().Config.bookChoosePageTip);
        bookTipTextView.setText(ProductFactory.getCurrent().Config.bookChoosePageTip);
        registerTipTextView.setOnClickListener(helpClickListener);
        bookTipTextView.setOnClickListener(helpClickListener);
        emptyTipTextView.setText(getString(R.string.no_register_role));
        // The header is added only when the product configures tip text, which matches the
        // visibility rule in onLoadFirstPage.
        if (!TextUtils.isEmpty(ProductFactory.getCurrent().Config.bookChoosePageTip)) {
            roleListView.getListView().addHeaderView(registerTipLayout);
        }
        roleAdapter = new ChooseRoleAdapter(getContext());
        // roleListConfig is a field initializer, so it already exists when initViews runs.
        roleListConfig.setAdapter(roleAdapter);
        roleListView.setConfig(roleListConfig);
        roleListView.setEmptyView(emptyView);
        roleListView.getListView().setDividerHeight(0);
        roleAdapter.setOnItemClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (thunder != null) {
            Class[] parameterTypes = {Menu.class};
            if (ThunderUtil.canDrop(new Object[]{menu}, parameterTypes, this, thunder, false, 117)) {
                return (Boolean) ThunderUtil.drop(new Object[]{menu}, parameterTypes, this, thunder, false, 117);
            }
        }

        // The help action is inflated only when bookHelpUrl is non-empty, so onOptionsItemSelected
        // sees that item only in that case.
        if (!TextUtils.isEmpty(ProductFactory.getCurrent().Config.bookHelpUrl)) {
            getMenuInflater().inflate(R.menu.action_register_tip, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (thunder != null) {
            Class[] parameterTypes = {MenuItem.class};
            if (ThunderUtil.canDrop(new Object[]{item}, parameterTypes, this, thunder, false, 118)) {
                return (Boolean) ThunderUtil.drop(new Object[]{item}, parameterTypes, this, thunder, false, 118);
            }
        }

        boolean result = false;
        if (item.getItemId() == R.id.action_register_tip) {
            WebActivity.openUrl(this, ProductFactory.getCurrent().Config.bookHelpUrl, "登记说明");
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Tapping either tip opens the general help center URL, not bookHelpUrl.
     */
    private View.OnClickListener helpClickListener = new View.OnClickListener() {

        public static Thunder thunder;

        @Override
        public void onClick(View view) {
            if (thunder != null) {
                Class[] parameterTypes = {View.class};
                if (ThunderUtil.canDrop(new Object[]{view}, parameterTypes, this, thunder, false, 109)) {
                    ThunderUtil.dropVoid(new Object[]{view}, parameterTypes, this, thunder, false, 109);
                    return;
                }
            }

            String url = ProductFactory.getCurrent().Config.mString_HelperCenterUrl.value();
            WebActivity.openUrl(ChooseRegisterRoleActivity.this, url, "帮助页面");
        }
    };

    private void loadRoles() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 119)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 119);
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        // No query parameters are added beyond those already in the path.
        mProductFactory.Http.get("user_info.py?act=get_agent_roles", params, new CbgAsyncHttpResponseHandler(this) {

            public static Thunder thunder;

            @Override
            public void onSuccess(JSONObject json) {
                if (thunder != null) {
                    Class[] parameterTypes = {JSONObject.class};
                    if (ThunderUtil.canDrop(new Object[]{json}, parameterTypes, this, thunder, false, 112)) {
                        ThunderUtil.dropVoid(new Object[]{json}, parameterTypes, this, thunder, false, 112);
                        return;
                    }
                }

                // Parse errors, such as a missing result array, are caught and printed, and
                // setLoadingResult is then skipped.
                try {
                    List<Role> list = JsonUtil.parseList(json.getJSONArray("result").toString(), Role[].class);
                    roleListConfig.setLoadingResult(list, json);
                    // hasLoadAll is set after each successful parse, so the whole result is
                    // treated as a single page.
                    roleListConfig.hasLoadAll = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart() {
                if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 113)) {
                    ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 113);
                    return;
                }

                super.onStart();
                // Lets the config enter its loading state as the request begins.
                roleListConfig.setLoadingStart();
            }

            @Override
            public void onFinish() {
                if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 114)) {
                    ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 114);
                    return;
                }

                super.onFinish();
                // Lets the config leave its loading state as the request ends.
                roleListConfig.setLoadingFinish();
            }
        });
    }

    /**
     * Connects the list view to this activity: loadPage always reloads the full role list,
     * whatever page number it is given.
     */
    private FlowListHelper.Config<Role> roleListConfig = new FlowListHelper.Config<Role>(getContext()) {

        public static Thunder thunder;

        @Override
        public void loadPage(int page) {
            if (thunder != null) {
                Class[] parameterTypes = {int.class};
                if (ThunderUtil.canDrop(new Object[]{new Integer(page)}, parameterTypes, this, thunder, false, 110)) {
                    ThunderUtil.dropVoid(new Object[]{new Integer(page)}, parameterTypes, this, thunder, false, 110);
                    return;
                }
            }

            loadRoles();
        }

        @Override
        protected void onLoadFirstPage(List<Role> list, JSONObject json) {
            if (thunder != null) {
                Class[] parameterTypes = {List.class, JSONObject.class};
                if (ThunderUtil.canDrop(new Object[]{list, json}, parameterTypes, this, thunder, false, 111)) {
                    ThunderUtil.dropVoid(new Object[]{list, json}, parameterTypes, this, thunder, false, 111);
                    return;
                }
            }

            // After the base handling, and only when a tip is configured: a non-empty list shows
            // the header tip and hides the layout tip, while a null or empty list shows the layout
            // tip. For example, 3 roles show the header, and 0 roles show the layout tip.
            super.onLoadFirstPage(list, json);
            if (!TextUtils.isEmpty(ProductFactory.getCurrent().Config.bookChoosePageTip)) {
                if (list != null && list.size() > 0) {
                    registerTipLayout.setVisibility(View.VISIBLE);
                    bookTipTextView.setVisibility(View.GONE);
                } else {
                    bookTipTextView.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    private void refreshConfirmButton() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 120)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 120);
            return;
        }

        // Confirm is enabled exactly when the adapter reports a selected item.
        if(roleAdapter.getSelectedItem() != null){
            confirmButton.setEnabled(true);
        } else {
            confirmButton.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        if (thunder != null) {
            Class[] parameterTypes = {View.class};
            if (ThunderUtil.canDrop(new Object[]{v}, parameterTypes, this, thunder, false, 121)) {
                ThunderUtil.dropVoid(new Object[]{v}, parameterTypes, this, thunder, false, 121);
                return;
            }
        }

        // Only the confirm button is registered with this listener, so no id check is needed; with
        // no selection the click does nothing.
        Role role = roleAdapter.getSelectedItem();
        if(role != null){
            Intent intent = new Intent(getContext(), RegisterRoleConfirmActivity.class);
            // The Role travels as an intent extra under key_role, so it must be a type putExtra
            // accepts.
            intent.putExtra("key_role", role);
            startActivity(intent);
        }
    }

    @Override
    public void onItemClick(int pos) {
        if (thunder != null) {
            Class[] parameterTypes = {int.class};
            if (ThunderUtil.canDrop(new Object[]{new Integer(pos)}, parameterTypes, this, thunder, false, 122)) {
                ThunderUtil.dropVoid(new Object[]{new Integer(pos)}, parameterTypes, this, thunder, false, 122);
                return;
            }
        }

        // pos is not used; the button state is read back from the adapter's selection instead.
        refreshConfirmButton();
    }
}
