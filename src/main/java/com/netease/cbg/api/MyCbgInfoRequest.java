package com.netease.cbg.api;

/**
 * The current user's summary: unread message count (new_msg_cnt), listed equipment count (store_equip_cnt).
 */
public class MyCbgInfoRequest extends CbgRequest {
    public MyCbgInfoRequest() {
        super("user_info.py", "get_user_data");
    }
}
