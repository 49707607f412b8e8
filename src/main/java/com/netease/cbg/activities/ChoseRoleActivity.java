/*
 * Lets the user pick one of their roles on a server and returns it to the caller as JSON in the
 * "role" result extra. onCreate reads the product, the cross-buy flags, the server and any earlier
 * chosen role from intent extras, builds the list with its footers, then calls loadRoles.
 * loadRoles fetches the roles for currentServer over HTTP and fills the shared roles list, which
 * both the adapter and onItemClick index. When cross-buy is allowed, a footer opens
 * AreaSelectActivity, and its result replaces currentServer and reloads. Every method first checks
 * the static thunder hook, and if ThunderUtil.canDrop accepts the call, ThunderUtil handles it and
 * the method's own body is skipped.
 */
package com.netease.cbg.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.netease.cbg.R;
import com.netease.cbg.common.GsonFactory;
import com.netease.cbg.common.ProductFactory;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.models.NoProguard;
import com.netease.cbg.models.Server;
import com.netease.cbg.network.CbgAsyncHttpResponseHandler;
import com.netease.cbg.widget.CbgAlertDialog;
import com.netease.cbg.widget.RoundedImageView;
import com.netease.cbgbase.adapter.AbsListAdapter;
import com.netease.cbgbase.net.ImageHelper;
import com.netease.cbgbase.utils.DimenUtil;
import com.netease.cbgbase.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChoseRoleActivity extends NewActivityBase implements AdapterView.OnItemClickListener {
    /**
     * Passed to ProductFactory.getProduct for the HTTP client and forwarded unchanged to
     * AreaSelectActivity.
     */
    private String productName;
    /**
     * Server parsed from the "server_info" extra; it becomes currentServer only when no earlier
     * chosen role was passed in.
     */
    private Server serverInfo;
    /**
     * Server whose roles are listed; loadRoles, getServerDisplayName and onActivityResult
     * dereference it, so it must be set before loadRoles runs.
     */
    private Server currentServer;
    private boolean allowCrossBuy;
    private String crossBuyServerIds;
    private ListView roleListView;
    private _ViewAdapter roleAdapter;
    private View emptyView;
    /**
     * Parsed from "last_chose_role"; Gson yields null when that extra is absent, and a non-null
     * value both picks the starting server and marks the matching row.
     */
    private RoleItem lastChosenRole = null;
    /**
     * Filled in the iteration order of the parsed role map; its indexes are the adapter positions
     * that onItemClick receives.
     */
    private List<RoleItem> roles = new ArrayList<>();
    /**
     * When non-null, each method asks ThunderUtil.canDrop with its own call number whether
     * ThunderUtil should handle the call in its place.
     */
    public static Thunder thunder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // If canDrop accepts, dropVoid takes the call and none of the setup below runs, not even
        // super.onCreate.
        if (thunder != null) {
            Class[] argTypes = new Class[]{Bundle.class};
            if (ThunderUtil.canDrop(new Object[]{savedInstanceState}, argTypes, this, thunder, false, 127)) {
                ThunderUtil.dropVoid(new Object[]{savedInstanceState}, argTypes, this, thunder, false, 127);
                return;
            }
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chose_role);
        setupToolbar();
        setTitle("角色选择");
        productName = getIntent().getStringExtra("product");
        allowCrossBuy = getIntent().getBooleanExtra("allow_cross_buy", false);
        crossBuyServerIds = getIntent().getStringExtra("cross_buy_serverid_list");
        serverInfo = GsonFactory.getGson().fromJson(getIntent().getStringExtra("server_info"), Server.class);
        lastChosenRole = GsonFactory.getGson().fromJson(getIntent().getStringExtra("last_chose_role"), RoleItem.class);
        // mProductFactory is inherited; loadRoles uses its Http client, so it has to be assigned
        // before the first load.
        mProductFactory = ProductFactory.getProduct(productName);

        emptyView = findViewById(R.id.layout_empty);
        roleListView = findViewById(R.id.listview_roles);
        roleListView.setOnItemClickListener(this);
        // Footers are added with isSelectable false, so their clicks never reach onItemClick; the
        // other-server footer therefore carries its own click listener.
        if (allowCrossBuy) {
            roleListView.addFooterView(createSpacerView(R.color.pre_grey2, 1), null, false);
            roleListView.addFooterView(createOtherServerFooter(), null, false);
        }
        // A one-pixel spacer always closes the list; because all footers sit after the roles, role
        // positions stay 0 to n-1.
        roleListView.addFooterView(createSpacerView(R.color.pre_grey3, 1), null, false);
        roleAdapter = new _ViewAdapter(getContext());
        roleListView.setAdapter(roleAdapter);

        // The earlier role's server wins, so with a last role on server 12 and server_info naming
        // server 7, roles for server 12 are loaded.
        if (lastChosenRole != null) {
            currentServer = lastChosenRole.serverInfo;
        } else {
            currentServer = serverInfo;
        }

        loadRoles();
    }

    /**
     * height is in pixels for AbsListView.LayoutParams; bgColor is a color resource id, and 0
     * leaves the view without a background.
     */
    private FrameLayout createSpacerView(int bgColor, int height) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{int.class, int.class};
            if (ThunderUtil.canDrop(new Object[]{new Integer(bgColor), new Integer(height)}, argTypes, this, thunder, false, 128)) {
                return (FrameLayout) ThunderUtil.drop(new Object[]{new Integer(bgColor), new Integer(height)}, argTypes, this, thunder, false, 128);
            }
        }
        FrameLayout v = new FrameLayout(this);
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
        if (bgColor != 0) {
            v.setBackgroundColor(getResources().getColor(bgColor));
        }
        v.setLayoutParams(lp);
        return v;
    }

    private View createOtherServerFooter() {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 129)) {
                return (View) ThunderUtil.drop(new Object[0], null, this, thunder, false, 129);
            }
        }
        // Inflated against the list for correct layout params but not attached; addFooterView
        // attaches it.
        View v = getLayoutInflater().inflate(R.layout.simple_item, roleListView, false);
        TextView titleView = (TextView) v.findViewById(R.id.text1);
        titleView.setText("选择其它服务器的角色");
        v.setOnClickListener(new View.OnClickListener() {
            public static Thunder thunder;

            @Override
            public void onClick(View v) {
                if (thunder != null) {
                    Class[] argTypes = new Class[]{View.class};
                    if (ThunderUtil.canDrop(new Object[]{v}, argTypes, this, thunder, false, 123)) {
                        ThunderUtil.dropVoid(new Object[]{v}, argTypes, this, thunder, false, 123);
                        return;
                    }
                }
                openAreaSelect();
            }
        });
        return v;
    }

    private void loadRoles() {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 130)) {
                ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 130);
                return;
            }
        }
        // Clearing before the request keeps rows from the previous server from being shown or
        // clicked while the new load runs.
        roles.clear();
        roleAdapter.removeAll();
        roleAdapter.notifyDataSetChanged();

        Map<String, String> params = new HashMap<>();
        params.put("act", "get_user_roles");
        params.put("serverid", currentServer.serverid + "");
        params.put("channel", "ANDNETEASE");
        // The handler is given the activity and a loading text; only onSuccess is overridden, so
        // the list is refilled only on a successful response.
        mProductFactory.Http.get("user_info.py", params, new CbgAsyncHttpResponseHandler(this, "加载中...") {
            public static Thunder thunder;

            @Override
            public void onSuccess(JSONObject response) {
                if (thunder != null) {
                    Class[] argTypes = new Class[]{JSONObject.class};
                    if (ThunderUtil.canDrop(new Object[]{response}, argTypes, this, thunder, false, 124)) {
                        ThunderUtil.dropVoid(new Object[]{response}, argTypes, this, thunder, false, 124);
                        return;
                    }
                }
                // Without role_info, any server msg goes to an alert whose cancellation closes the
                // activity; the code after this branch still shows the empty view.
                if (response.isNull("role_info")) {
                    if (!response.isNull("msg")) {
                        showAlert(response.optString("msg"));
                    }
                } else {
                    try {
                        Gson gson = GsonFactory.getGson();
                        String roleInfo = response.getString("role_info");
                        // role_info is a JSON object of roles keyed by string; the keys are
                        // dropped and only the values, in keySet order, go into roles.
                        Map<String, RoleItem> roleMap = gson.fromJson(roleInfo, new TypeToken<Map<String, RoleItem>>() {
                        }.getType());
                        for (String key: roleMap.keySet()) {
                            roles.add(roleMap.get(key));
                        }
                    } catch (JsonSyntaxException | JSONException e) {
                        ToastUtils.show(ChoseRoleActivity.this, "获取角色数据错误");
                    }
                }
                // The adapter receives the same roles list that onItemClick indexes, which keeps
                // positions aligned.
                roleAdapter.setDatas(roles);
                roleAdapter.notifyDataSetChanged();
                if (roles.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Only the cancel listener is set, so cancelling the dialog finishes the activity without
     * setting a result.
     */
    private void showAlert(String msg) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{String.class};
            if (ThunderUtil.canDrop(new Object[]{msg}, argTypes, this, thunder, false, 131)) {
                ThunderUtil.dropVoid(new Object[]{msg}, argTypes, this, thunder, false, 131);
                return;
            }
        }
        CbgAlertDialog dialog = new CbgAlertDialog(this, "提示", msg, "确定");
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public static Thunder thunder;

            @Override
            public void onCancel(DialogInterface dialog) {
                if (thunder != null) {
                    Class[] argTypes = new Class[]{DialogInterface.class};
                    if (ThunderUtil.canDrop(new Object[]{dialog}, argTypes, this, thunder, false, 125)) {
                        ThunderUtil.dropVoid(new Object[]{dialog}, argTypes, this, thunder, false, 125);
                        return;
                    }
                }
                finish();
            }
        });
        dialog.show();
    }

    /**
     * An area of "A" and a server of "S1" give "A-S1"; with no area it returns just the server
     * name, or "" when that is empty too.
     */
    private String getServerDisplayName() {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 132)) {
                return (String) ThunderUtil.drop(new Object[0], null, this, thunder, false, 132);
            }
        }
        if (!TextUtils.isEmpty(currentServer.area_name)) {
            return String.format("%s-%s", currentServer.area_name, currentServer.server_name);
        }
        return TextUtils.isEmpty(currentServer.server_name) ? "" : currentServer.server_name;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{AdapterView.class, View.class, int.class, long.class};
            if (ThunderUtil.canDrop(new Object[]{parent, view, new Integer(position), new Long(id)}, argTypes, this, thunder, false, 133)) {
                ThunderUtil.dropVoid(new Object[]{parent, view, new Integer(position), new Long(id)}, argTypes, this, thunder, false, 133);
                return;
            }
        }
        // position indexes roles directly, which is valid because there is no header and the
        // footers after the roles are not clickable.
        Intent result = new Intent();
        RoleItem item = roles.get(position);
        // Attaches the listed server to the shared item so the caller learns which server the role
        // is on; this also changes the element held in roles.
        item.serverInfo = currentServer;
        // Serialized with the same GsonFactory instance that onCreate uses to parse
        // "last_chose_role", so the caller can feed it back in later.
        result.putExtra("role", GsonFactory.getGson().toJson(item));
        setResult(RESULT_OK, result);
        finish();
    }

    private void openAreaSelect() {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 134)) {
                ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 134);
                return;
            }
        }
        // crossBuyServerIds is passed on as white_list. REQUEST_CODE_SELECT_BUY_SERVER must match
        // the check in onActivityResult.
        Intent intent = new Intent(this, AreaSelectActivity.class);
        intent.putExtra("product", productName);
        intent.putExtra("white_list", crossBuyServerIds);
        intent.putExtra("need_no_limit_node", false);
        startActivityForResult(intent, REQUEST_CODE_SELECT_BUY_SERVER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{int.class, int.class, Intent.class};
            if (ThunderUtil.canDrop(new Object[]{new Integer(requestCode), new Integer(resultCode), data}, argTypes, this, thunder, false, 135)) {
                ThunderUtil.dropVoid(new Object[]{new Integer(requestCode), new Integer(resultCode), data}, argTypes, this, thunder, false, 135);
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
        // A missing "server_id" reads as 0 and only shows a toast; choosing the server already
        // shown changes nothing; any other id builds a fresh Server from the extras and reloads.
        if (requestCode == REQUEST_CODE_SELECT_BUY_SERVER && resultCode == RESULT_OK) {
            int serverId = data.getIntExtra("server_id", 0);
            if (serverId <= 0) {
                ToastUtils.show(this, "请选择正确的服务器");
            } else if (serverId != currentServer.serverid){
                currentServer = new Server();
                currentServer.area_name = data.getStringExtra("area_name");
                currentServer.server_name = data.getStringExtra("server_name");
                currentServer.areaid = data.getIntExtra("area_id", 0);
                currentServer.serverid = serverId;
                loadRoles();
            }
        }
    }

    /**
     * Fields other than serverInfo are filled from each role_info value; serverInfo is set on
     * click and read back from "last_chose_role".
     */
    public static class RoleItem extends NoProguard {
        public Server serverInfo;

        public int grade;
        public String icon_img;
        public String roleid;
        public String nickname;
        public String desc_sumup;
    }

    /**
     * A non-static inner class, so each row reads the activity's currentServer and lastChosenRole.
     */
    public class _ViewAdapter extends AbsListAdapter<RoleItem> {
        public static Thunder thunder;

        public _ViewAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (thunder != null) {
                Class[] argTypes = new Class[]{int.class, View.class, ViewGroup.class};
                if (ThunderUtil.canDrop(new Object[]{new Integer(position), convertView, parent}, argTypes, this, thunder, false, 126)) {
                    return (View) ThunderUtil.drop(new Object[]{new Integer(position), convertView, parent}, argTypes, this, thunder, false, 126);
                }
            }
            View view = convertView;
            // Reuses a recycled row when the list offers one; otherwise it inflates a new row
            // without attaching it.
            if (view == null) {
                view = ChoseRoleActivity.this.getLayoutInflater().inflate(R.layout.role_list_item, parent, false);
            }
            RoleItem item = getItem(position);

            ImageView roleIcon = (ImageView) view.findViewById(R.id.role_icon);
            ImageHelper.getInstance().display(roleIcon, item.icon_img);
            ((RoundedImageView) view.findViewById(R.id.role_icon)).setCornerRadius(DimenUtil.getDpSize(getContext(), 25.0f));
            TextView detailInfo = (TextView) view.findViewById(R.id.desc_sumup);
            // Every row gets the same current server name, because the whole list always belongs
            // to one server.
            detailInfo.setText(String.format("%s %s ", item.desc_sumup, getServerDisplayName()));

            TextView roleName = view.findViewById(R.id.nickname);
            roleName.setText(item.nickname);

            // The chosen mark needs both the server id and the role id to match, so a last role
            // "r1" on server 12 is marked only while server 12 is listed; a set lastChosenRole
            // must carry a non-null serverInfo.
            if (lastChosenRole != null && lastChosenRole.serverInfo.serverid == currentServer.serverid &&
                    lastChosenRole.roleid.equals(item.roleid)) {
                view.findViewById(R.id.role_item_icon_chosen).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.role_item_icon_chosen).setVisibility(View.GONE);
            }
            return view;
        }
    }
}
