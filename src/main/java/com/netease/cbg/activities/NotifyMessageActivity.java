/*
 * Displays a single notification message: after the base setup it loads its layout, sets up the
 * toolbar, titles the screen "消息提醒" and puts the intent's message_detail extra into the text view.
 */
package com.netease.cbg.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.netease.cbg.R;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;

public class NotifyMessageActivity extends NewActivityBase {
    public static Thunder thunder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (thunder != null) {
            Class[] argClasses = new Class[]{Bundle.class};
            if (ThunderUtil.canDrop(new Object[]{savedInstanceState}, argClasses, this, thunder, false, 449)) {
                ThunderUtil.dropVoid(new Object[]{savedInstanceState}, argClasses, this, thunder, false, 449);
                return;
            }
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_message);
        Intent intent = getIntent();
        // Called after setContentView so the layout is in place before the toolbar is set up.
        setupToolbar();
        setTitle("消息提醒");
        TextView txt_message_detail = (TextView) findViewById(R.id.txt_message_detail);
        // A missing extra yields null, which the TextView shows as empty text.
        String messageDetail = intent.getStringExtra("message_detail");
        txt_message_detail.setText(messageDetail);
    }
}
