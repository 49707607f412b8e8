/*
 * Keeps at most one title message at a time and passes it to a pluggable MessageShowHelper for
 * display. showMessage wraps the message and its display time in a ValidObject and posts the swap
 * to the UI handler. Every change then goes through invalidate, which runs showValidMessage on the
 * UI thread. setShowHelper destroys the old helper and replays the current message to the new one.
 * Click, cancel, id, type and reset paths clear the message.
 */
package com.netease.cbgbase.common;

import android.text.TextUtils;

import com.netease.cbgbase.model.TitleMessage;
import com.netease.cbgbase.utils.HandlerUtil;
import com.netease.cbgbase.utils.Singleton;

public class TitleMessageManager {
    /**
     * Helper that ignores every call. It is installed at start and whenever setShowHelper receives
     * null, so showHelper is never null.
     */
    private static final MessageShowHelper noOpHelper = new MessageShowHelper() {
        public void showMessage(TitleMessage msg) {
        }

        public void onDestroy() {
        }

        public void dismiss() {
        }
    };

    private static final Singleton<TitleMessageManager> instanceHolder = new Singleton<TitleMessageManager>() {
        @Override
        protected TitleMessageManager init() {
            return createInstance();
        }

        protected TitleMessageManager createInstance() {
            return new TitleMessageManager();
        }
    };
    public static TitleMessageManager getInstance() {
        return instanceHolder.get();
    }

    private ValidObject<TitleMessage> currentMessage = new ValidObject<TitleMessage>();
    private MessageShowHelper showHelper = noOpHelper;

    private TitleMessageManager() {
    }

    public void showMessage(final TitleMessage msg) {
        HandlerUtil.getUIHandler().post(new Runnable() {
            public void run() {
                // A show length of zero or less falls back to 15000, so showTimeLength 0 gives a
                // 15000 entry.
                currentMessage = new ValidObject<TitleMessage>(msg, (msg.showTimeLength > 0 ? msg.showTimeLength : 15000L));
                invalidate();
            }
        });
    }

    public void invalidate() {
        if (!HandlerUtil.checkUiThread()) {
            HandlerUtil.getUIHandler().post(new Runnable() {
                public void run() {
                    showValidMessage();
                }
            });
        } else {
            showValidMessage();
        }
    }

    private void showValidMessage() {
        TitleMessage msg = currentMessage.get();
        long time = currentMessage.getValidTime();
        // Nothing is shown when there is no message or getValidTime() returns 100 or less.
        // Otherwise that value is written into the message as its show length before display.
        if (msg == null || time <= 100) {
            return;
        }
        showHelper.showMessage(msg.setShowTimeLength(time));
    }

    public void setShowHelper(MessageShowHelper showHelper) {
        // The outgoing helper gets onDestroy only when it is a different object, so setting the
        // same helper again keeps it alive.
        if (this.showHelper != null && this.showHelper != showHelper) {
            this.showHelper.onDestroy();
        }
        this.showHelper = showHelper;
        if (showHelper == null) {
            this.showHelper = noOpHelper;
        } else {
            invalidate();
        }
    }

    public void onMessageClick(TitleMessage msg) {
        removeMessage(msg);
        msg.onCLick();
    }

    public void onMessageCancel(TitleMessage msg) {
        removeMessage(msg);
        msg.onCancel();
    }

    /**
     * Matches by identity, so only the exact current instance is dismissed and cleared; any other
     * message is ignored.
     */
    public void removeMessage(TitleMessage msg) {
        if (currentMessage.get() == msg) {
            showHelper.dismiss();
            currentMessage.set(null);
            invalidate();
        }
    }

    public void removeMessageByType(int messageType) {
        TitleMessage msg = currentMessage.get();
        if (msg != null && msg.type == messageType) {
            removeMessage(msg);
        }
    }

    public void removeMessageById(String messageId) {
        TitleMessage msg = currentMessage.get();
        if (msg != null && TextUtils.equals(msg.id, messageId)) {
            removeMessage(msg);
        }
    }

    public void reset() {
        currentMessage.set(null);
        invalidate();
    }

    public interface MessageShowHelper {
        void showMessage(TitleMessage msg);
        void onDestroy();
        void dismiss();
    }
}
