/*
 * Shows a paged equipment list in an EquipListLayoutWithOrderHeader, driven by request arguments
 * built from the launching intent. parseIntentArgs reads extras into fields and seeds queryArgs.
 * buildRequestArgs layers the current filterArgs over queryArgs in a fresh Bundle. Results from
 * the server picker, the filter screens and role selection update those fields, push a new bundle
 * into the layout and reload it. The same mBoolean_IsEquipFilterV2 flag decides which filter
 * screen opens and which extra key carries its result back.
 */
package com.netease.cbg.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.netease.cbg.R;
import com.netease.cbg.common.GsonFactory;
import com.netease.cbg.common.ProductFactory;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.models.Equip;
import com.netease.cbg.statis.ScanAction;
import com.netease.cbg.widget.EquipListLayoutWithOrderHeader;

import java.util.List;

import org.json.JSONObject;

public class EquipListActivity extends NewActivityBase {
    public static final String KEY_TITLE = "key_title";
    public static final String KEY_ACT = "key_act";
    public static final String KEY_SHOW_SELECT_SERVER = "key_show_select_server";
    public static final String KEY_SCAN_ACTION = "key_scan_action";
    public static final String KEY_QUERY_PARAMS = "key_query_params";
    public static final String KEY_SHOW_HEADER_ORDER = "key_show_header_order";
    public static final String KEY_SHOW_FILTER = "key_show_filter";
    /**
     * Same static hook pattern: when set and canDrop accepts, guarded methods return ThunderUtil's
     * result instead of running their body.
     */
    public static Thunder thunder;
    private String title;
    private String act;
    private boolean showSelectServer;
    private ScanAction scanAction;
    private Bundle queryParams;
    /**
     * The latest filter bundle, which may be null. When null, requests carry only queryArgs.
     */
    private Bundle filterArgs;
    private ViewGroup container;
    /**
     * Base request arguments: channel, the caller's query params, and serverid after a server
     * pick. Filter results are never written into it, which lets a cleared filter drop out of the
     * next request.
     */
    private Bundle queryArgs;
    private EquipListLayoutWithOrderHeader listLayout = null;
    private int kindId = 0;
    /**
     * Taken from the first page's search_type and forwarded to the V2 filter screen. It stays null
     * until a first page provides one.
     */
    private String searchType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (thunder != null) {
            Class[] paramArgsTypes = {Bundle.class};
            if (ThunderUtil.canDrop(new Object[]{savedInstanceState}, paramArgsTypes, this, thunder, false, 211)) {
                ThunderUtil.dropVoid(new Object[]{savedInstanceState}, paramArgsTypes, this, thunder, false, 211);
                return;
            }
        }// thunder ptlint

        super.onCreate(savedInstanceState);
        // Must be assigned before parseIntentArgs, which reads its Config flags. It uses the
        // current product rather than one named in the intent.
        mProductFactory = ProductFactory.getCurrent();
        setContentView(R.layout.activity_equip_list);
        setupToolbar();

        // parseIntentArgs must run before buildRequestArgs below, since it creates queryArgs.
        parseIntentArgs();
        setTitle(title);
        if (showSelectServer) {
            showServerSelect();
        }
        container = (ViewGroup) findViewById(R.id.layout_con);
        listLayout = new EquipListLayoutWithOrderHeader(this, buildRequestArgs(), act, new EquipListLayoutWithOrderHeader.EquipListConfig(getContext()) {
            @Override
            protected void onLoadFirstPage(List<Equip> result, JSONObject jsonObj) {
                if (thunder != null) {
                    Class[] paramArgsTypes = {List.class, JSONObject.class};
                    if (ThunderUtil.canDrop(new Object[]{result, jsonObj}, paramArgsTypes, this, thunder, false, 209)) {
                        ThunderUtil.dropVoid(new Object[]{result, jsonObj}, paramArgsTypes, this, thunder, false, 209);
                        return;
                    }
                }// thunder ptlint

                super.onLoadFirstPage(result, jsonObj);
                // optString falls back to the previous value, so a page without search_type keeps
                // the last known type.
                searchType = jsonObj.optString("search_type", searchType);
            }
        });
        // The order header is shown unless the extra is explicitly false. The filter button gets a
        // listener only when its extra is true.
        listLayout.setShowOrderHeader(getIntent().getBooleanExtra(KEY_SHOW_HEADER_ORDER, true));
        listLayout.setScanAction(scanAction);
        if (getIntent().getBooleanExtra(KEY_SHOW_FILTER, false)) {
            listLayout.setFilterClickListener(new OnFilterCliclListener());
        }
        listLayout.loadData();
        container.addView(listLayout);

        // While the product is flagged as preparing, the empty view shows the configured prepare
        // tip instead of the usual no-result text.
        String tip = mProductFactory.Config.mBoolean_IsParparing.isTrue() ?
                mProductFactory.Config.mString_PrepareTip.value() : getString(R.string.not_result);
        listLayout.setEmptyView(tip, R.drawable.icon_placeholder_not_result);
    }

    private void parseIntentArgs() {
        if (thunder != null) {
            Class[] paramArgsTypes = null;
            if (ThunderUtil.canDrop(new Object[0], paramArgsTypes, this, thunder, false, 212)) {
                ThunderUtil.dropVoid(new Object[0], paramArgsTypes, this, thunder, false, 212);
                return;
            }
        }// thunder ptlint

        title = getIntent().getStringExtra(KEY_TITLE);
        act = getIntent().getStringExtra(KEY_ACT);
        showSelectServer = getIntent().getBooleanExtra(KEY_SHOW_SELECT_SERVER, false);
        scanAction = getIntent().getParcelableExtra(KEY_SCAN_ACTION);
        queryParams = getIntent().getParcelableExtra(KEY_QUERY_PARAMS);
        if (mProductFactory.Config.mBoolean_IsEquipFilterV2.isTrue()) {
            // Read only under V2, so with V1 filterArgs starts null even if the extra is present.
            filterArgs = getIntent().getParcelableExtra("key_filer_args");
        }
        // startActivity(activity, bundle) sends null title and act. Both end up here as the
        // default title and query.py.
        if (TextUtils.isEmpty(title)) {
            title = "商品列表";
        }
        if (TextUtils.isEmpty(act)) {
            act = "query.py";
        }

        queryArgs = new Bundle();
        queryArgs.putString("channel", "ANDNETEASE");

        // kindid defaults to 0 when absent and is forwarded to the V1 filter screen.
        Bundle arguments = getIntent().getExtras();
        if (arguments != null) {
            if (queryParams != null) {
                queryArgs.putAll(queryParams);
            }
            kindId = arguments.getInt("kindid");
        }
    }

    private Bundle buildRequestArgs() {
        if (thunder != null) {
            Class[] paramArgsTypes = null;
            if (ThunderUtil.canDrop(new Object[0], paramArgsTypes, this, thunder, false, 213)) {
                return (Bundle) ThunderUtil.drop(new Object[0], paramArgsTypes, this, thunder, false, 213);
            }
        }// thunder ptlint

        // A new Bundle each time keeps queryArgs untouched, and filter keys overwrite same-named
        // query keys. For example, queryArgs serverid 5 with filterArgs serverid 7 sends 7.
        Bundle bundle = new Bundle();
        bundle.putAll(queryArgs);
        if (filterArgs != null) {
            bundle.putAll(filterArgs);
        }
        return bundle;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (thunder != null) {
            Class[] paramArgsTypes = {int.class, int.class, Intent.class};
            if (ThunderUtil.canDrop(new Object[]{requestCode, resultCode, data}, paramArgsTypes, this, thunder, false, 214)) {
                ThunderUtil.dropVoid(new Object[]{requestCode, resultCode, data}, paramArgsTypes, this, thunder, false, 214);
                return;
            }
        }// thunder ptlint

        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_CHOSE_ROLE:
                if (resultCode == RESULT_OK) {
                    // The chooser returns the role as a JSON string, which Gson turns into a
                    // RoleItem for the layout.
                    ChoseRoleActivity.RoleItem roleItem = GsonFactory.getGson().fromJson(data.getStringExtra("role"), ChoseRoleActivity.RoleItem.class);
                    listLayout.onChooseRole(roleItem);
                }
                break;
            case REQUEST_CODE_SELECT_SERVER_FOR_BUY_COIN:
                if (resultCode == RESULT_OK) {
                    reloadWithServer();
                    // The list is reloaded with the newly chosen server first, and then
                    // listLayout.chooseRole is called.
                    listLayout.chooseRole();
                }
                break;
            // REQUEST_CODE_FILTER_EQUIP_LIST is the one used by the filter click listener. Only V1
            // updates the filter button, and it is lit only when the bundle has at least one key.
            case REQUEST_CODE_FILTER_EQUIP_LIST:
                if (resultCode == RESULT_OK) {
                    // Either branch replaces filterArgs wholesale, so a null result clears every
                    // filter from the next request.
                    if (mProductFactory.Config.mBoolean_IsEquipFilterV2.isTrue()) {
                        filterArgs = data.getBundleExtra("key_filer_args");
                        listLayout.setRequestArgs(buildRequestArgs());
                        listLayout.reLoadData();
                    } else {
                        filterArgs = data.getBundleExtra("filter_args");
                        listLayout.setRequestArgs(buildRequestArgs());
                        listLayout.reLoadData();
                        listLayout.setFilterButtonOn(filterArgs != null && filterArgs.keySet().size() != 0);
                    }
                }
                break;
            case REQUEST_CODE_SELECT_SERVER:
                if (resultCode == RESULT_OK) {
                    // Any server id other than -1 and 0, for example 12, is sent as serverid 12.
                    // queryArgs is changed in place, so later filter reloads keep the server.
                    if (mProductFactory.Session.getServerId() != -1 && mProductFactory.Session.getServerId() != 0) {
                        queryArgs.putInt("serverid", mProductFactory.Session.getServerId());
                    } else {
                        queryArgs.remove("serverid");
                    }
                    listLayout.setRequestArgs(buildRequestArgs());
                    listLayout.reLoadData();
                }
                break;
            case REQUEST_CODE_PAY:
                if (resultCode == RESULT_OK) {
                    // A successful payment started from this list closes the list as well.
                    finish();
                }
                break;
        }
    }

    /**
     * Delegates with null act and title, which parseIntentArgs later replaces with its defaults.
     */
    public static void startActivity(Activity activity, Bundle queryParams) {
        if (thunder != null) {
            Class[] paramArgsTypes = {Activity.class, Bundle.class};
            if (ThunderUtil.canDrop(new Object[]{activity, queryParams}, paramArgsTypes, null, thunder, true, 215)) {
                ThunderUtil.dropVoid(new Object[]{activity, queryParams}, paramArgsTypes, null, thunder, true, 215);
                return;
            }
        }// thunder ptlint

        startActivity(activity, null, null, queryParams);
    }

    public static void startActivity(Activity activity, String act, String title, Bundle queryParams) {
        if (thunder != null) {
            Class[] paramArgsTypes = {Activity.class, String.class, String.class, Bundle.class};
            if (ThunderUtil.canDrop(new Object[]{activity, act, title, queryParams}, paramArgsTypes, null, thunder, true, 216)) {
                ThunderUtil.dropVoid(new Object[]{activity, act, title, queryParams}, paramArgsTypes, null, thunder, true, 216);
                return;
            }
        }// thunder ptlint

        Intent intent = new Intent(activity, EquipListActivity.class);
        intent.putExtra(EquipListActivity.KEY_TITLE, title);
        intent.putExtra(EquipListActivity.KEY_ACT, act);
        if (queryParams != null) {
            // Each entry of queryParams becomes its own top-level extra rather than being nested
            // under a single key.
            intent.putExtras(queryParams);
        }
        activity.startActivity(intent);
    }

    private void reloadWithServer() {
        if (thunder != null) {
            Class[] paramArgsTypes = null;
            if (ThunderUtil.canDrop(new Object[0], paramArgsTypes, this, thunder, false, 217)) {
                ThunderUtil.dropVoid(new Object[0], paramArgsTypes, this, thunder, false, 217);
                return;
            }
        }// thunder ptlint

        // Same server rule as REQUEST_CODE_SELECT_SERVER: -1 and 0 remove serverid.
        if (mProductFactory.Session.getServerId() != -1 && mProductFactory.Session.getServerId() != 0) {
            queryArgs.putInt("serverid", mProductFactory.Session.getServerId());
        } else {
            queryArgs.remove("serverid");
        }
        listLayout.setRequestArgs(buildRequestArgs());
        listLayout.reLoadData();
    }

    /**
     * Opens the V2 filter screen with the current filters, the last search type and a from-equip
     * flag, or the V1 screen with kindId and the last filters. Its private constructor means only
     * the enclosing activity creates it.
     */
    public class OnFilterCliclListener implements View.OnClickListener {
        public static Thunder thunder;// thunder ptlint

        private OnFilterCliclListener() {
        }

        @Override
        public void onClick(View v) {
            if (thunder != null) {
                Class[] paramArgsTypes = {View.class};
                if (ThunderUtil.canDrop(new Object[]{v}, paramArgsTypes, this, thunder, false, 210)) {
                    ThunderUtil.dropVoid(new Object[]{v}, paramArgsTypes, this, thunder, false, 210);
                    return;
                }
            }// thunder ptlint

            if (mProductFactory.Config.mBoolean_IsEquipFilterV2.isTrue()) {
                Intent intent = new Intent(EquipListActivity.this, EquipListFilterActivityV2.class);
                intent.putExtra("key_filer_args", filterArgs);
                intent.putExtra("key_search_type", searchType);
                intent.putExtra("key_from_equip", true);
                // Both paths use REQUEST_CODE_FILTER_EQUIP_LIST and return their bundle under
                // different extra keys, which onActivityResult reads according to the same V2 flag.
                startActivityForResult(intent, REQUEST_CODE_FILTER_EQUIP_LIST);
            } else {
                Intent intent = new Intent(EquipListActivity.this, EquipListFilterActivity.class);
                intent.putExtra("kindid", kindId);
                intent.putExtra("last_filter_args", filterArgs);
                startActivityForResult(intent, REQUEST_CODE_FILTER_EQUIP_LIST);
            }
        }
    }
}
