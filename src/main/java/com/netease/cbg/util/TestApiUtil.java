/*
 * Sends fixed server requests for agent and registered-role actions, using hard-coded parameters.
 * Each static method builds a parameter map with an act key and issues it through the current
 * product's Http.get to user_trade.py or user_info.py. Each request gets a handler whose onSuccess
 * body is empty, so replies are processed only by the base handler. Before any of this, each
 * method lets ThunderUtil take the call when thunder is set and canDrop accepts its id.
 */
package com.netease.cbg.util;

import android.app.Activity;

import com.netease.cbg.common.LoginInformation;
import com.netease.cbg.common.ProductFactory;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.network.CbgAsyncHttpResponseHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TestApiUtil {
    public static Thunder thunder;

    /**
     * Requests agent_role for one fixed agent.
     */
    public static void agent_role(Activity act) {
        if (thunder != null) {
            Class[] paramTypes = {Activity.class};
            if (ThunderUtil.canDrop(new Object[]{act}, paramTypes, null, thunder, true, 2034)) {
                ThunderUtil.dropVoid(new Object[]{act}, paramTypes, null, thunder, true, 2034);
                return;
            }
        }

        // The fixed agent_id, days 8 and price 1000 are all sent as strings.
        Map<String, String> map = new HashMap<>();
        map.put("act", "agent_role");
        map.put("agent_id", "201804271101616-1-FB4BN0EN9JMRFM");
        map.put("days", "8");
        map.put("price", "1000");

        // Only the base handler acts on the reply, because this onSuccess does nothing with the
        // JSON.
        ProductFactory.getCurrent().Http.get(
                "user_trade.py",
                map,
                new CbgAsyncHttpResponseHandler(act) {
                    public static Thunder thunder;

                    @Override
                    public void onSuccess(JSONObject json_ret) {
                    }
                }
        );
    }

    /**
     * Lists agent roles; the request carries nothing but the act key.
     */
    public static void get_agent_roles(Activity act) {
        if (thunder != null) {
            Class[] paramTypes = {Activity.class};
            if (ThunderUtil.canDrop(new Object[]{act}, paramTypes, null, thunder, true, 2035)) {
                ThunderUtil.dropVoid(new Object[]{act}, paramTypes, null, thunder, true, 2035);
                return;
            }
        }

        Map<String, String> map = new HashMap<>();
        map.put("act", "get_agent_roles");

        // Goes to user_info.py rather than user_trade.py, with the same empty success handler.
        ProductFactory.getCurrent().Http.get(
                "user_info.py",
                map,
                new CbgAsyncHttpResponseHandler(act) {
                    public static Thunder thunder;

                    @Override
                    public void onSuccess(JSONObject json_ret) {
                    }
                }
        );
    }

    /**
     * Asks for the registered roles, first page only.
     */
    public static void myRegisterRoles(Activity act) {
        if (thunder != null) {
            Class[] paramTypes = {Activity.class};
            if (ThunderUtil.canDrop(new Object[]{act}, paramTypes, null, thunder, true, 2036)) {
                ThunderUtil.dropVoid(new Object[]{act}, paramTypes, null, thunder, true, 2036);
                return;
            }
        }

        Map<String, String> map = new HashMap<>();
        map.put("act", "my_register_roles");
        map.put("page", "1");

        ProductFactory.getCurrent().Http.get(
                "user_info.py",
                map,
                new CbgAsyncHttpResponseHandler(act) {
                    public static Thunder thunder;

                    @Override
                    public void onSuccess(JSONObject json_ret) {
                    }
                }
        );
    }

    /**
     * Requests take_back for the server in the current session.
     */
    public static void take_back(Activity act) {
        if (thunder != null) {
            Class[] paramTypes = {Activity.class};
            if (ThunderUtil.canDrop(new Object[]{act}, paramTypes, null, thunder, true, 2037)) {
                ThunderUtil.dropVoid(new Object[]{act}, paramTypes, null, thunder, true, 2037);
                return;
            }
        }

        // This is a raw Map, and the session's server id is turned into text by string
        // concatenation.
        Map map = new HashMap();
        map.put("act", "take_back");
        map.put("serverid", ProductFactory.getCurrent().Session.getServerId() + "");
        map.put("game_ordersn", "");

        ProductFactory.getCurrent().Http.get(
                "user_trade.py",
                map,
                new CbgAsyncHttpResponseHandler(act) {
                    public static Thunder thunder;

                    @Override
                    public void onSuccess(JSONObject json_ret) {
                    }
                }
        );
    }

    /**
     * Registers one fixed role on one fixed server.
     */
    public static void register_role(Activity act) {
        if (thunder != null) {
            Class[] paramTypes = {Activity.class};
            if (ThunderUtil.canDrop(new Object[]{act}, paramTypes, null, thunder, true, 2038)) {
                ThunderUtil.dropVoid(new Object[]{act}, paramTypes, null, thunder, true, 2038);
                return;
            }
        }
        LoginInformation.getInstance()
                .getDefaultChoseRole(ProductFactory.getCurrent().getIdentifier(), ProductFactory.getCurrent().Session.getServerId());
        // The roleid and serverid "1" are constants, not values taken from the session.
        Map<String, String> map = new HashMap<>();
        map.put("act", "register_role");
        map.put("roleid", "5adf19daf744b73f4bbd389f");
        map.put("serverid", "1");

        ProductFactory.getCurrent().Http.get(
                "user_trade.py",
                map,
                new CbgAsyncHttpResponseHandler(act) {
                    public static Thunder thunder;

                    @Override
                    public void onSuccess(JSONObject json_ret) {
                    }
                }
        );
    }

    /**
     * Cancels registration for one fixed agent_id through user_trade.py.
     */
    public static void cancel_register_role(Activity act) {
        if (thunder != null) {
            Class[] paramTypes = {Activity.class};
            if (ThunderUtil.canDrop(new Object[]{act}, paramTypes, null, thunder, true, 2039)) {
                ThunderUtil.dropVoid(new Object[]{act}, paramTypes, null, thunder, true, 2039);
                return;
            }
        }
        Map<String, String> map = new HashMap<>();
        map.put("act", "cancel_register_role");
        map.put("agent_id", "201804271501616-1-AE3NEFMJI3IMHM");

        // Like the other requests here, the reply is left to the base handler.
        ProductFactory.getCurrent().Http.get(
                "user_trade.py",
                map,
                new CbgAsyncHttpResponseHandler(act) {
                    public static Thunder thunder;

                    @Override
                    public void onSuccess(JSONObject json_ret) {
                    }
                }
        );
    }
}
