package com.netease.cbg.api;

/**
 * Fetches one cross-server order, answered in the same form as an order of this server.
 */
public class CrossServerOrderRequest extends CbgRequest {
    public CrossServerOrderRequest(String crossServerOrderId) {
        super("user_info.py", "get_cross_server_order");
        addParam("cross_server_orderid", crossServerOrderId);
    }
}
