/*
 * Shows the help center screen by inflating its layout, with no other behavior.
 */
package com.calmeto.mpos.money.activity;

import android.os.Bundle;

import com.calmeto.mpos.money.R;

/**
 * 帮助中心
 */
public class HelpCenterActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_center);
    }
}
