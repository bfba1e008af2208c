/*
 * Shows one pushed message, started by MyReceiver when a notification is opened. It fills the
 * title, date and content views from the "title", "date" and "content" intent extras.
 */
package com.calmeto.mpos.money.notify;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.calmeto.mpos.money.R;
import com.calmeto.mpos.money.activity.BaseActivity;

/**
 * 推送消息界面
 * 
 */
public class NotificationDetailActivity extends BaseActivity {

    private TextView tv_msg_title;
    private TextView tv_msg_date;
    private TextView tv_msg_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notification_detail);
        initTitleAndSlid(R.id.root, "消息详情");

        tv_msg_title = (TextView) findViewById(R.id.tv_msg_title);
        tv_msg_date = (TextView) findViewById(R.id.tv_msg_date);
        tv_msg_content = (TextView) findViewById(R.id.tv_msg_content);

        // Runs after the three views are looked up, since it writes into them.
        initData();
    }

    private void initData() {
        Intent intent = this.getIntent();
        // A missing extra is shown as an empty string instead of leaving the layout's default
        // text.
        if (intent != null) {
            tv_msg_title
                    .setText(intent.getStringExtra("title") != null ? intent.getStringExtra("title") : "");
            tv_msg_date
                    .setText(intent.getStringExtra("date") != null ? intent.getStringExtra("date") : "");
            tv_msg_content.setText(intent.getStringExtra("content") != null ? intent
                    .getStringExtra("content") : "");
            
        }

    }

}
