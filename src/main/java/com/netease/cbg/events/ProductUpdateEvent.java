/*
 * Event object carrying a product string, stored unchanged in a public field.
 */
package com.netease.cbg.events;

public class ProductUpdateEvent {
    public String mProductStr;

    public ProductUpdateEvent(String product) {
        mProductStr = product;
    }
}
