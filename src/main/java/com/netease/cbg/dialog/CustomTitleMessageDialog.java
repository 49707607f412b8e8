/*
 * Shows a full-width popup banner under an anchor view for one TitleMessage and hides it after a
 * timeout. Call setMessage before showPopupWindow(View), because that method reads the message's
 * show length. The text and close clicks pass the current message to TitleMessageManager. Each
 * show stamps the anchor with a fresh tag, so only the newest timer on that anchor dismisses the
 * popup.
 */
package com.netease.cbg.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.netease.cbg.R;
import com.netease.cbgbase.common.LogHelper;
import com.netease.cbgbase.common.TitleMessageManager;
import com.netease.cbgbase.model.TitleMessage;

import java.util.UUID;

public class CustomTitleMessageDialog extends PopupWindow {
    /**
     * Used when a message's showTimeLength is zero or negative.
     */
    public static final int AUTO_DISMISS_TIME = 15 * 1000;// 自动消失时间ms  15s

    private TextView tipContent;
    private TitleMessage message;

    public CustomTitleMessageDialog(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_equip_tip, null);

        this.setContentView(view);
        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.WRAP_CONTENT);

        // Not focusable, so the window beneath keeps input focus while the banner is up.
        this.setFocusable(false);
        this.setOutsideTouchable(true);// outside可点击
        this.setTouchable(true);// 可触摸

        this.setAnimationStyle(R.style.anim_pop_menu);//动画

        tipContent = (TextView) view.findViewById(R.id.tv_tip_content);
        tipContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The message field is read at click time, so a later setMessage changes what a
                // click reports.
                TitleMessageManager.getInstance().onMessageClick(message);
            }
        });
        ImageView btnClose = (ImageView) view.findViewById(R.id.iv_tip_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TitleMessageManager.getInstance().onMessageCancel(message);
            }
        });
    }

    public void showPopupWindow(View anchor) {
        // Example: a showTimeLength of 5000 gives a 5 s timeout, and 0 gives 15000 ms. The message
        // is read outside any try, so calling this before setMessage throws.
        showPopupWindow(anchor, message.showTimeLength > 0 ? message.showTimeLength : AUTO_DISMISS_TIME);
    }

    public void showPopupWindow(final View anchor, long timeOutMills) {
        try {
            // Dismissing first lets a repeated call show the popup afresh under the given anchor
            // instead of leaving the old one up.
            if (this.isShowing()) {
                this.dismiss();
            }
            this.showAsDropDown(anchor);

            // The tag stored on the anchor under the layout id marks this show, and a later show
            // overwrites it. Example: a show at 0 s with 15 s, then another at 10 s. The first
            // timer fires at 15 s, finds the newer tag and does nothing; the second dismisses at
            // 25 s.
            final String tag = UUID.randomUUID().toString();
            anchor.setTag(R.layout.dialog_equip_tip, tag);

            anchor.postDelayed(new Runnable() {//吧任务放到队列中，超时消灭
                public void run() {
                    if (tag.equals(anchor.getTag(R.layout.dialog_equip_tip))) {
                        disMissPopupWindow();
                    }
                }
            }, timeOutMills);
        } catch (Exception e) {
            LogHelper.log("error show");
        }
    }

    public void disMissPopupWindow() {
        try {
            // Does nothing when the popup is hidden, and an exception from dismiss is logged
            // rather than thrown.
            if (this.isShowing()) {
                this.dismiss();
            }
        } catch (Exception e) {
            LogHelper.log("error dismiss");
        }
    }

    /**
     * Stores the message for the click handlers and the timeout, updates the text at once, and
     * returns this so a show can be chained.
     */
    public CustomTitleMessageDialog setMessage(TitleMessage notice) {
        this.message = notice;
        tipContent.setText(message.text);
        return this;
    }

}
