/*
 * Groups integer codes for the kinds of component a message can carry: rich text, order link and
 * equipment link.
 */
package com.netease.cbg.models;

public class MessageType {

    public static class ComponentType {
        public static final int COMPONENT_TYPE_RICHTEXT = 1;//富文本
        public static final int COMPONENT_TYPE_ORDER = 2;//订单链接
        public static final int COMPONENT_TYPE_EQUIP = 3;//装备链接
    }
}
