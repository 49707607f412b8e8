/*
 * Loads server areas from config/app_server_list.json under the given directory and looks servers
 * up by id. loadConfig runs the base loading, turns each value of the parsed mData into a
 * ServerArea, copies the area name and id onto its servers, and publishes the list in one
 * assignment. Both lookups scan areas in list order and return the first match, or null when
 * nothing matches or nothing is loaded. When the static thunder is set and canDrop accepts the
 * call, each method returns ThunderUtil's result instead of running its body.
 */
package com.netease.cbg.config;

import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.models.Server;
import com.netease.cbg.models.ServerArea;
import com.netease.cbgbase.staticfiles.BaseStaticConfig;
import com.netease.cbgbase.utils.JsonUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;

public class ServerListData extends BaseStaticConfig {
    public static Thunder thunder;
    /**
     * Null until loadConfig completes; both lookups treat null as an empty list.
     */
    public List<ServerArea> serverData;

    public ServerListData(String filedir) {
        super(filedir + "/config/app_server_list.json");
        init();
    }

    @Override
    public void loadConfig() throws IOException, JSONException {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1425)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1425);
            return;
        }
        super.loadConfig();
        // A JSONException from getString leaves this method before the assignment below, so
        // serverData keeps its previous list.
        List<ServerArea> tmpList = new ArrayList<>();
        ServerArea area;
        // org.json does not promise key order, so area order can vary, and so can which area's
        // server a duplicate id resolves to.
        Iterator<String> it = mData.keys();
        while (it.hasNext()) {
            // Each value is itself a JSON string, read with getString and then parsed into a
            // ServerArea.
            area = JsonUtil.parse(mData.getString(it.next()), ServerArea.class);
            // Copying the area fields down lets a Server returned by a lookup carry its area
            // without a link back to the ServerArea.
            for (Server server : area.servers) {
                server.area_name = area.area_name;
                server.areaid = area.areaid;
            }
            tmpList.add(area);
        }
        serverData = tmpList;
    }

    public Server getServerById(int id) {
        if (thunder != null) {
            Class[] paramTypes = {int.class};
            if (ThunderUtil.canDrop(new Object[]{id}, paramTypes, this, thunder, false, 1426)) {
                return (Server) ThunderUtil.drop(new Object[]{id}, paramTypes, this, thunder, false, 1426);
            }
        }
        if (serverData != null) {
            for (ServerArea a : serverData) {
                for (Server s : a.servers) {
                    // The first server with this id wins, even if a later area also lists it.
                    if (id == s.serverid) {
                        return s;
                    }
                }
            }
        }
        return null;
    }

    public Server getMasterServerById(int id) {
        if (thunder != null) {
            Class[] paramTypes = {int.class};
            if (ThunderUtil.canDrop(new Object[]{id}, paramTypes, this, thunder, false, 1427)) {
                return (Server) ThunderUtil.drop(new Object[]{id}, paramTypes, this, thunder, false, 1427);
            }
        }
        if (serverData == null) {
            return null;
        }
        for (ServerArea area : serverData) {
            for (Server s : area.servers) {
                // Both conditions must hold: a server with this id but without is_master_name is
                // skipped, and the scan goes on to later areas.
                if (id == s.serverid && s.is_master_name) {
                    return s;
                }
            }
        }
        return null;
    }
}
