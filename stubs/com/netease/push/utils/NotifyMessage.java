/* Stand-in for the closed push SDK com.netease.push.utils: the message a PushClientReceiver is given,
 * built on the tree's NotifyMessageImpl. */
package com.netease.push.utils;

public class NotifyMessage extends NotifyMessageImpl {

    public NotifyMessage(NotifyMessageImpl message) {
        super(message.getTitle(), message.getMsg(), message.getExt(), message.getNotifyid(),
                message.getReqid(), message.getServiceType());
        mIcon = message.getIcon();
    }
}
