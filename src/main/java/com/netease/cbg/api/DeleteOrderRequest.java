/*
 * Builds the user_trade.py del_order call, sending the order id as a decimal string.
 */
package com.netease.cbg.api;

/**
 * Deletes an unpaid order.
 */
public class DeleteOrderRequest extends CbgRequest {
    public DeleteOrderRequest(int orderId) {
        super("user_trade.py", "del_order");
        addParam("orderid", String.valueOf(orderId));
    }
}
