/*
 * Defines the click events for the main and mine screens: each shared constant carries the click
 * log type, an event id and a Chinese description, so a click is reported by passing one of these
 * constants.
 */
package com.netease.cbg.statis;

import com.netease.cbg.tracker.action.BaseClickAction;

public class ClickAction extends BaseClickAction {

    public ClickAction(String eventId, String describe) {
        super(CbgLogType.TYPE_CLICK_EVENT, eventId, describe);
    }

    /**
     * Ids are a screen prefix plus a running number, e.g. main_1 to main_3 and mine_1 to mine_3.
     */
    public static final ClickAction CLICK_MAIN_ALL_EQUIP = new ClickAction("main_1", "点击全部商品");
    public static final ClickAction CLICK_MAIN_ALL_EQUIP_BOTTOM = new ClickAction("main_2", "点击查看全部");
    public static final ClickAction CLICK_MAIN_TOPIC = new ClickAction("main_3", "点击专题");
    public static final ClickAction CLICK_MINE_COLLECT = new ClickAction("mine_1", "点击我的收藏");
    public static final ClickAction CLICK_MINE_REGISTER = new ClickAction("mine_2", "点击我的登记");
    public static final ClickAction CLICK_MINE_SALE = new ClickAction("mine_3", "点击我的出售");


}
