/*
 * Shows a fixed layout under a title read from the home-page name array, with no other behaviour.
 */
package com.calmeto.mpos.money.activity;

import android.os.Bundle;

import com.calmeto.mpos.money.R;

/**
 * 首页第 8 格（理财入口）页面
 */
public class LanMaoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lanmao);
        // Index 7 is the eighth name, so the array needs at least eight entries or this line
        // throws.
        initTitleView(getResources().getStringArray(R.array.frag_home_names_new)[7], false, true);
    }
}
