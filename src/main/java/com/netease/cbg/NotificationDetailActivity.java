/*
 * Shows a notification's title and content taken from the launching intent's extras. Reading them
 * in onResume refreshes the text each time the screen returns to the front.
 */
package com.netease.cbg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.netease.tx2cbg.R;

public class NotificationDetailActivity extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_detail);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        // getStringExtra returns null for an absent key, so missing extras are shown as empty
        // text.
        if(title == null){
            title = "";
        }
        String content = intent.getStringExtra("content");
        if(content == null){
            content = "";
        }
        ((TextView)findViewById(R.id.notification_title)).setText(title);
        ((TextView)findViewById(R.id.notification_content)).setText(content);
    }
}
