package com.netease.cbg.api;

/**
 * Starts the payment of an order of this server.
 */
public class OrderPayRequest extends CbgRequest {
    public OrderPayRequest(int orderId) {
        super("pay.py", "pay_order");
        addParam("orderid", String.valueOf(orderId));
    }
}
