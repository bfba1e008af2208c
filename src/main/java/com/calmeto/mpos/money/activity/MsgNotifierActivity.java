/*
 * Shows the message notifier layout only, extending the platform Activity directly rather than the
 * app's base screen.
 */
package com.calmeto.mpos.money.activity;

import android.app.Activity;
import android.os.Bundle;

import com.calmeto.mpos.money.R;

public class MsgNotifierActivity extends Activity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_notifier);
    }
}
