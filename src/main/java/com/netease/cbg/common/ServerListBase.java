package com.netease.cbg.common;

import com.netease.cbg.models.Server;
import com.netease.cbg.models.ServerArea;
import com.netease.cbgbase.utils.JsonUtil;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Server picker of the older screens: the area/server picker of the current screens, plus reading
 * the servers of one area given as JSON.
 */
public abstract class ServerListBase extends com.netease.cbg.activities.ServerListBase {

    /**
     * One server node for each server of the area JSON ({"areaid", "area_name", "servers": [...]}),
     * each server filled in with its area.
     */
    protected ArrayList<ItemNode> getAreaChildNodes(JSONObject areaJson) {
        ServerArea area = JsonUtil.parse(areaJson.toString(), ServerArea.class);
        fixArePlatform(area);
        ArrayList<ItemNode> nodes = new ArrayList<ItemNode>();
        if (area.servers != null) {
            for (Server server : area.servers) {
                nodes.add(new ItemNode(server));
            }
        }
        return nodes;
    }
}
