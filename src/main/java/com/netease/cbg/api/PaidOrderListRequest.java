package com.netease.cbg.api;

/**
 * One page of the user's paid orders (answer: orders[]).
 */
public class PaidOrderListRequest extends CbgRequest {
    public PaidOrderListRequest(int page) {
        super("user_info.py", "my_orders");
        addParam("status", "2");
        addParam("page", String.valueOf(page));
    }
}
