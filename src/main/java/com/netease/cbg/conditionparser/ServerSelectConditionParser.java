/*
 * Keeps the chosen servers as a list parsed from the condition's selected_servers extra value and
 * lets the user pick them in a separate area activity. onClick sends the current list as JSON.
 * onActivityResult parses the returned JSON into the list and stores the raw string back in extra
 * values, so reloadCondition, through loadServers, rebuilds the same list. The list feeds the
 * display text as server names and the request parameter as server ids, both joined with commas.
 */
package com.netease.cbg.conditionparser;

import android.content.Intent;
import android.os.Bundle;

import com.netease.cbg.activities.AreaSelectActivity;
import com.netease.cbg.common.SettingData;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.models.Condition;
import com.netease.cbg.models.Server;
import com.netease.cbgbase.utils.JsonUtil;
import com.netease.cbgbase.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ServerSelectConditionParser extends ConditionParser {
    /**
     * Static hook: when it is set and accepts a call, the hooked method returns its result and
     * skips its own body.
     */
    public static Thunder thunder;
    /**
     * In-memory mirror of the selected_servers extra value, rebuilt on each load.
     */
    private List<Server> servers = new ArrayList<>();

    public ServerSelectConditionParser(Condition c) {
        super(c);
        loadServers();
    }

    @Override
    public void reloadCondition() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1340)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1340);
            return;
        }
        super.reloadCondition();
        loadServers();
    }

    private void loadServers() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1341)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1341);
            return;
        }
        // Cleared first, so a failed parse leaves an empty list rather than stale servers.
        servers.clear();
        try {
            List<Server> servers = JsonUtil.parseList(
                    mCondition.getExtraValues().optString("selected_servers"),
                    Server[].class);
            this.servers.addAll(servers);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getShowText() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1342)) {
            return (String) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1342);
        }

        // Shows server names, so servers named A and B display as A,B.
        return StringUtil.join(servers, ",", new StringUtil.StringFilter<Server>() {
            public static Thunder thunder;

            @Override
            public String filter(Server object) {
                return object.server_name;
            }
        });
    }

    @Override
    public void onClick(IConditionActivity activity) {
        if (thunder != null) {
            Class[] cs = {IConditionActivity.class};
            if (ThunderUtil.canDrop(new Object[]{activity}, cs, this, thunder, false, 1343)) {
                ThunderUtil.dropVoid(new Object[]{activity}, cs, this, thunder, false, 1343);
                return;
            }
        }
        super.onClick(activity);
        Bundle params = new Bundle();
        params.putString("product", SettingData.getCurrentIdentifier());
        params.putInt("server_select_type", 2);
        // The present selection goes out under the same selected_servers key that onActivityResult
        // reads back.
        params.putString("selected_servers", JsonUtil.getGson().toJson(servers));
        Intent intent = new Intent(activity.getActivity(), AreaSelectActivity.class);
        intent.putExtras(params);
        activity.startActivityForResult(mCondition, intent);
    }

    @Override
    public void setQueryParam(Map<String, String> params) {
        if (thunder != null) {
            Class[] cs = {Map.class};
            if (ThunderUtil.canDrop(new Object[]{params}, cs, this, thunder, false, 1344)) {
                ThunderUtil.dropVoid(new Object[]{params}, cs, this, thunder, false, 1344);
                return;
            }
        }
        // Base parameters are added first; with no servers nothing else is added.
        super.setQueryParam(params);
        if (servers.size() == 0) {
            return;
        }
        // Sends server ids under the condition's keyword, so ids 3 and 7 go out as 3,7.
        params.put(mCondition.getKeyword(), StringUtil.join(servers, ",",
                new StringUtil.StringFilter<Server>() {
                    public static Thunder thunder;

                    @Override
                    public String filter(Server object) {
                        if (thunder != null) {
                            Class[] cs = {Server.class};
                            if (ThunderUtil.canDrop(new Object[]{object}, cs, this, thunder, false, 1339)) {
                                return (String) ThunderUtil.drop(new Object[]{object}, cs, this, thunder, false, 1339);
                            }
                        }

                        return object.serverid + "";
                    }
                }));
    }

    @Override
    public void onActivityResult(Intent data) {
        if (thunder != null) {
            Class[] cs = {Intent.class};
            if (ThunderUtil.canDrop(new Object[]{data}, cs, this, thunder, false, 1345)) {
                ThunderUtil.dropVoid(new Object[]{data}, cs, this, thunder, false, 1345);
                return;
            }
        }
        super.onActivityResult(data);
        try {
            List<Server> servers = JsonUtil.parseList(
                    data.getExtras().getString("selected_servers"),
                    Server[].class);
            // The list is replaced only on a non-null parse result, yet the raw string is saved
            // either way; an exception skips both steps, so the list and the extra value keep
            // their old contents.
            if (servers != null) {
                this.servers.clear();
                this.servers.addAll(servers);
            }
            mCondition.getExtraValues().put("selected_servers",
                    data.getExtras().getString("selected_servers"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
