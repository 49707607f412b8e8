package com.netease.cbg.api;

/**
 * Starts the payment of a cross-server order.
 */
public class CrossServerOrderPayRequest extends CbgRequest {
    public CrossServerOrderPayRequest(int crossServerOrderId) {
        super("pay.py", "pay_cross_server_order");
        addParam("cross_server_orderid", String.valueOf(crossServerOrderId));
    }
}
