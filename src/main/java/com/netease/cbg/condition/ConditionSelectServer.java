/*
 * Implements a search condition whose value is a list of servers chosen in AreaSelectActivity. The
 * chosen Server objects live in mServerItemList, which every other method reads or rewrites.
 * performSelect sends the current list out, and onActivityResult brings the new choice back.
 * setArgs fills the list from saved ids, and getArgs and getValueDesc turn it back into a
 * comma-joined id string and a readable name string. Each change calls updateValueDesc to redraw
 * the view and then notifyValueChanged. When config.multiple_select is false the condition runs in
 * short mode, with its own layout and a single server.
 */
package com.netease.cbg.condition;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.cbg.R;
import com.netease.cbg.activities.AreaSelectActivity;
import com.netease.cbg.activities.NewActivityBase;
import com.netease.cbg.common.ProductFactory;
import com.netease.cbg.common.SettingData;
import com.netease.cbg.config.ServerListData;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.models.Server;
import com.netease.cbgbase.utils.CollectionUtil;
import com.netease.cbgbase.utils.JsonUtil;
import com.netease.cbgbase.utils.StringUtil;
import com.netease.cbgbase.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the activity-result callback, so the selector's result comes back to
 * onActivityResult on this instance.
 */
public class ConditionSelectServer extends BaseConfigCondition<ConditionSelectServer.Config> implements NewActivityBase.OnStartActivityForResultCallback {
    /**
     * In every method below, and in each anonymous listener's own static field, a non-null thunder
     * whose ThunderUtil.canDrop accepts the call makes ThunderUtil.drop supply the result, and the
     * normal body is skipped.
     */
    public static Thunder thunder;
    private TextView mTxtTitle;
    private TextView mTxtValueDesc;
    private View mConditionBar;
    private TextView mTvTip;
    private Button mBtnSelectedServer;
    private TextView mTvOption;
    private ViewGroup mLayoutShortMode;
    private NewActivityBase.IStartActivityForResultHelper mStartActivityForResultHelper;
    /**
     * Never null, since it is created in the constructor; cleared and refilled in place rather
     * than replaced.
     */
    private List<Server> mServerItemList;
    /**
     * -1 means no platform filter; it is set from the depended-on condition's platform_type and
     * sent to the selector.
     */
    private int mPlatformType = -1;

    public ConditionSelectServer(ConditionFactory factory, Context context, JSONObject jsonCondition) {
        super(factory, context, jsonCondition);
        // The helper is taken only from a context that implements the interface; otherwise it
        // stays null and performSelect shows a toast instead of opening the selector.
        if (context instanceof NewActivityBase.IStartActivityForResultHelper) {
            mStartActivityForResultHelper = (NewActivityBase.IStartActivityForResultHelper) context;
        }
        this.mServerItemList = new ArrayList<>();
    }

    @Override
    protected Config createConfig(String jsonText) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{String.class};
            if (ThunderUtil.canDrop(new Object[]{jsonText}, argTypes, this, thunder, false, 1218)) {
                return (Config) ThunderUtil.drop(new Object[]{jsonText}, argTypes, this, thunder, false, 1218);
            }
        }
        // Config fields are filled from the condition JSON by name, so key, tip, depend_on_values
        // and multiple_select must match the JSON keys.
        return JsonUtil.parse(jsonText, Config.class);
    }

    @Override
    public View onCreateView(ViewGroup parent) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{ViewGroup.class};
            if (ThunderUtil.canDrop(new Object[]{parent}, argTypes, this, thunder, false, 1219)) {
                return (View) ThunderUtil.drop(new Object[]{parent}, argTypes, this, thunder, false, 1219);
            }
        }
        // Inflated with a null parent, so no layout params come from the parent; the explicit
        // MATCH_PARENT/WRAP_CONTENT params below are what give the row its size.
        View view = LayoutInflater.from(mContext).inflate(R.layout.condition_select_server, null);
        mLayoutShortMode = view.findViewById(R.id.layout_short_mode);
        mTxtTitle = view.findViewById(R.id.txt_title);
        mTxtValueDesc = view.findViewById(R.id.txt_value_desc);
        mConditionBar = view.findViewById(R.id.layout_condition_bar);
        mTvTip = view.findViewById(R.id.tv_tip);
        mTvOption = view.findViewById(R.id.tv_option);
        mBtnSelectedServer = view.findViewById(com.netease.cbg.condition.R.id.btn_appoint_server);
        mTxtTitle.setText(mConfig.label);
        // Runs after the views are found; earlier calls (from setArgs, for example) return early
        // because checkViewCreated fails.
        updateValueDesc();
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        initEvents();
        // Short mode (single select) shows the compact option layout and hides the full condition
        // bar; multi-select does the reverse.
        if (isShortMode()) {
            mLayoutShortMode.setVisibility(View.VISIBLE);
            mConditionBar.setVisibility(View.GONE);
        } else {
            mLayoutShortMode.setVisibility(View.GONE);
            mConditionBar.setVisibility(View.VISIBLE);
        }
        mTvOption.setText(getLabel());
        return view;
    }

    private void initEvents() {
        if (thunder != null && ThunderUtil.canDrop(new Object[]{}, null, this, thunder, false, 1220)) {
            ThunderUtil.dropVoid(new Object[]{}, null, this, thunder, false, 1220);
            return;
        }
        mConditionBar.setOnClickListener(new View.OnClickListener() {
            public static Thunder thunder;

            @Override
            public void onClick(View v) {
                if (thunder != null) {
                    Class[] argTypes = new Class[]{View.class};
                    if (ThunderUtil.canDrop(new Object[]{v}, argTypes, this, thunder, false, 1213)) {
                        ThunderUtil.dropVoid(new Object[]{v}, argTypes, this, thunder, false, 1213);
                        return;
                    }
                }
                performSelect(v.getContext());
            }
        });
        mTvOption.setOnClickListener(new View.OnClickListener() {
            public static Thunder thunder;

            @Override
            public void onClick(View v) {
                if (thunder != null) {
                    Class[] argTypes = new Class[]{View.class};
                    if (ThunderUtil.canDrop(new Object[]{v}, argTypes, this, thunder, false, 1214)) {
                        ThunderUtil.dropVoid(new Object[]{v}, argTypes, this, thunder, false, 1214);
                        return;
                    }
                }
                // Acts as a toggle: with a server chosen, a tap clears it; with none chosen, a tap
                // opens the selector.
                if (getArgs() != null && getArgs().length() > 0) {
                    resetArgs();
                } else {
                    performSelect(v.getContext());
                }
            }
        });
        mBtnSelectedServer.setOnClickListener(new View.OnClickListener() {
            public static Thunder thunder;

            @Override
            public void onClick(View v) {
                if (thunder != null) {
                    Class[] argTypes = new Class[]{View.class};
                    if (ThunderUtil.canDrop(new Object[]{v}, argTypes, this, thunder, false, 1215)) {
                        ThunderUtil.dropVoid(new Object[]{v}, argTypes, this, thunder, false, 1215);
                        return;
                    }
                }
                // This button only clears the choice and never opens the selector.
                resetArgs();
            }
        });
    }

    public void performSelect(Context context) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{Context.class};
            if (ThunderUtil.canDrop(new Object[]{context}, argTypes, this, thunder, false, 1221)) {
                ThunderUtil.dropVoid(new Object[]{context}, argTypes, this, thunder, false, 1221);
                return;
            }
        }
        if (context == null) {
            return;
        }
        if (mStartActivityForResultHelper == null) {
            // The toast text says the server selector cannot be started.
            ToastUtils.show(mContext, "无法启动区服选择");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("product", SettingData.getCurrentIdentifier());
        JSONArray serverArray = new JSONArray();
        // The current choice goes to the selector as a JSON array so it can show those servers as
        // already chosen; a server whose JSON cannot be reparsed is left out of the array.
        for (Server server : mServerItemList) {
            try {
                serverArray.put(new JSONObject(JsonUtil.toJson(server)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        bundle.putString("selected_servers", serverArray.toString());
        Intent intent = new Intent(mContext, AreaSelectActivity.class);
        intent.putExtras(bundle);
        intent.putExtra("key_platform_type", mPlatformType);
        // Asks the selector to hide its no-limit option, so the result always names real servers
        // or an empty list.
        intent.putExtra("key_hide_no_limit", true);
        // 2 = multiple selection, 1 = single selection
        intent.putExtra("server_select_type", mConfig.multiple_select ? 2 : 1);
        // The result arrives later through onActivityResult; nothing here changes mServerItemList.
        mStartActivityForResultHelper.startActivityForResult(this, intent);
    }

    @Override
    public void resetArgs() {
        if (thunder != null && ThunderUtil.canDrop(new Object[]{}, null, this, thunder, false, 1222)) {
            ThunderUtil.dropVoid(new Object[]{}, null, this, thunder, false, 1222);
            return;
        }
        // Clearing the list makes getArgs return null and getValueDesc return an empty string,
        // which is what listeners see after notifyValueChanged.
        mServerItemList.clear();
        updateValueDesc();
        notifyValueChanged();
    }

    @Override
    protected void onDependOnValueChanged(BaseCondition depend, JSONObject args) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{BaseCondition.class, JSONObject.class};
            if (ThunderUtil.canDrop(new Object[]{depend, args}, argTypes, this, thunder, false, 1223)) {
                ThunderUtil.dropVoid(new Object[]{depend, args}, argTypes, this, thunder, false, 1223);
                return;
            }
        }
        super.onDependOnValueChanged(depend, args);
        // The check uses this condition's own config key in the changed args; only then is the old
        // choice cleared and the platform type taken from the depended-on condition, -1 when it
        // has no args or no platform_type.
        if (args != null && args.has(mConfig.key)) {
            resetArgs();
            if (depend.getArgs() == null) {
                mPlatformType = -1;
            } else {
                mPlatformType = depend.getArgs().optInt("platform_type", -1);
            }
        }
    }

    @Override
    public void setArgs(JSONObject jsonCondition) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{JSONObject.class};
            if (ThunderUtil.canDrop(new Object[]{jsonCondition}, argTypes, this, thunder, false, 1224)) {
                ThunderUtil.dropVoid(new Object[]{jsonCondition}, argTypes, this, thunder, false, 1224);
                return;
            }
        }
        try {
            // A null object or an empty value for key leaves the current choice and the view
            // untouched.
            if (jsonCondition != null && !TextUtils.isEmpty(jsonCondition.optString(key))) {
                mServerItemList.clear();
                // The value is a comma list of numeric server ids, e.g. "12,34" becomes two
                // lookups in the current product's server list; ids not found there are skipped.
                String[] items = jsonCondition.optString(key).split(",");
                ServerListData serverListData = ProductFactory.getCurrent().getServerListDataConfig();
                for (String item : items) {
                    // A non-numeric item makes parseInt throw; the catch below then leaves only
                    // the servers added before it, with no redraw or notification.
                    Server server = serverListData.getServerById(Integer.parseInt(item));
                    if (server != null) {
                        mServerItemList.add(server);
                    }
                }
                updateValueDesc();
                notifyValueChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public List<String> getValueDescList() {
        if (thunder != null && ThunderUtil.canDrop(new Object[]{}, null, this, thunder, false, 1225)) {
            return (List<String>) ThunderUtil.drop(new Object[]{}, null, this, thunder, false, 1225);
        }
        // Holds at most one entry, the whole joined description; an empty choice gives an empty
        // list.
        List<String> list = new ArrayList<>(1);
        String valueDesc = getValueDesc();
        if (!TextUtils.isEmpty(valueDesc)) {
            list.add(valueDesc);
        }
        return list;
    }

    @Override
    public JSONObject getArgs() {
        if (thunder != null && ThunderUtil.canDrop(new Object[]{}, null, this, thunder, false, 1226)) {
            return (JSONObject) ThunderUtil.drop(new Object[]{}, null, this, thunder, false, 1226);
        }
        // Returns null instead of an empty object when nothing is chosen, which the option click
        // handler relies on to decide between clearing and opening the selector.
        if (CollectionUtil.isEmpty(mServerItemList)) {
            return null;
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                // Server ids are joined with commas under config.key, e.g. ids 12 and 34 give
                // {key: "12,34"}, the same format setArgs reads back.
                String value = StringUtil.join(mServerItemList, ",", new StringUtil.StringFilter<Server>() {
                    public static Thunder thunder;

                    @Override
                    public String filter(Server item) {
                        if (thunder != null) {
                            Class[] argTypes = new Class[]{Server.class};
                            if (ThunderUtil.canDrop(new Object[]{item}, argTypes, this, thunder, false, 1216)) {
                                return (String) ThunderUtil.drop(new Object[]{item}, argTypes, this, thunder, false, 1216);
                            }
                        }
                        return item.serverid + "";
                    }
                });
                jsonObject.put(mConfig.key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }
    }

    @Override
    public String getValueDesc() {
        if (thunder != null && ThunderUtil.canDrop(new Object[]{}, null, this, thunder, false, 1227)) {
            return (String) ThunderUtil.drop(new Object[]{}, null, this, thunder, false, 1227);
        }
        if (CollectionUtil.isEmpty(mServerItemList)) {
            return "";
        }
        // Server names are joined with commas; the + "" turns a null name into the text "null"
        // rather than failing.
        String valueDesc = StringUtil.join(mServerItemList, ",", new StringUtil.StringFilter<Server>() {
            public static Thunder thunder;

            @Override
            public String filter(Server item) {
                if (thunder != null) {
                    Class[] argTypes = new Class[]{Server.class};
                    if (ThunderUtil.canDrop(new Object[]{item}, argTypes, this, thunder, false, 1217)) {
                        return (String) ThunderUtil.drop(new Object[]{item}, argTypes, this, thunder, false, 1217);
                    }
                }
                return item.server_name + "";
            }
        });
        // In short mode the label is prefixed, e.g. label "Server" and name "A1" give "Server:A1".
        if (isShortMode()) {
            valueDesc = String.format("%s:%s", mConfig.label, valueDesc);
        }
        return valueDesc;
    }

    private void updateValueDesc() {
        if (thunder != null && ThunderUtil.canDrop(new Object[]{}, null, this, thunder, false, 1228)) {
            ThunderUtil.dropVoid(new Object[]{}, null, this, thunder, false, 1228);
            return;
        }
        // Does nothing until onCreateView has run, so values set earlier show up only when the
        // view is built and calls this again.
        if (!checkViewCreated()) {
            return;
        }
        mTxtValueDesc.setText(getValueDesc());
        if (isShortMode()) {
            if (CollectionUtil.isEmpty(mServerItemList)) {
                mTvOption.setText(getLabel());
                mTvOption.setSelected(false);
            } else {
                // Only the first server is shown here; in short mode the list holds at most one
                // server anyway.
                mTvOption.setText(String.format("%s:%s", getLabel(), mServerItemList.get(0).server_name));
                // The selected state marks the option as active while a server is chosen.
                mTvOption.setSelected(true);
            }
        }
    }

    protected boolean isShortMode() {
        if (thunder != null && ThunderUtil.canDrop(new Object[]{}, null, this, thunder, false, 1229)) {
            return (boolean) ThunderUtil.drop(new Object[]{}, null, this, thunder, false, 1229);
        }
        // Short mode is simply single selection, so this flag decides both the layout and how
        // results are read.
        return !mConfig.multiple_select;
    }

    @Override
    public void onActivityResult(Intent data) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{Intent.class};
            if (ThunderUtil.canDrop(new Object[]{data}, argTypes, this, thunder, false, 1230)) {
                ThunderUtil.dropVoid(new Object[]{data}, argTypes, this, thunder, false, 1230);
                return;
            }
        }
        try {
            if (mConfig.multiple_select) {
                // In multi-select the selector returns the whole new list as JSON; a null or empty
                // list clears the choice.
                List<Server> serverList = JsonUtil.parseList(data.getExtras().getString("selected_servers"), Server[].class);
                if (serverList != null && serverList.size() > 0) {
                    mServerItemList.clear();
                    mServerItemList.addAll(serverList);
                } else {
                    mServerItemList.clear();
                }
            } else {
                mServerItemList.clear();
                // In single select the result comes as separate extras, each defaulting to -1 or
                // null when absent.
                Server server = new Server();
                server.areaid = data.getIntExtra("area_id", -1);
                server.area_name = data.getStringExtra("area_name");
                server.serverid = data.getIntExtra("server_id", -1);
                server.server_name = data.getStringExtra("server_name");
                // The server is kept only with a non-negative server id and a positive area id,
                // e.g. server 0 in area 3 is kept, while a missing area (-1) drops it and leaves
                // nothing chosen.
                if (server.serverid >= 0 && server.areaid > 0) {
                    mServerItemList.add(server);
                }
            }
            if (mConfig.depend_on_values != null) {
                // depend_on_values from the config is sent as JSON to the conditions that depend
                // on this one, before this condition's own display and listeners are updated.
                notifyDependOnValueChanged(Utils.mapToJson(mConfig.depend_on_values));
            }
            updateValueDesc();
            notifyValueChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parsed from the condition JSON by createConfig; label comes from BaseConfig.
     */
    public static class Config extends BaseConfig {
        String key;
        String tip;
        Map<String, Object> depend_on_values;
        /**
         * False (the default when absent) selects single-server short mode.
         */
        boolean multiple_select;

        protected Config() {
        }
    }
}
