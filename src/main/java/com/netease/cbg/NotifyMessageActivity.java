/*
 * Shows one notification message taken from the intent's message_detail extra under a fixed title,
 * and uses the colour of the product named in the product extra as the header colour when that
 * product is known.
 */
package com.netease.cbg;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.netease.cbg.common.NewActivityBase;
import com.netease.cbg.config.AutoConfig;

public class NotifyMessageActivity extends NewActivityBase {

    @Override
    protected void    onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_message);

        Intent intent = getIntent();

        // 设置标题
        setupToolbar();
        setTitle("消息提醒");

        // 设置顶部颜色
        String productName = intent.getStringExtra("product");
        // Only products present in AutoConfig's game map get a theme colour; a missing or unknown
        // product keeps the default header.
        if (productName != null && AutoConfig.get().mGameMap.containsKey(productName)) {
            setThemeColor(productName);
        }

        // 显示消息
        TextView detailView = (TextView) findViewById(R.id.txt_message_detail);
        detailView.setText(intent.getStringExtra("message_detail"));
    }

    @Override
    protected void setThemeColor() {
        // it is set dynamic
    }
}
