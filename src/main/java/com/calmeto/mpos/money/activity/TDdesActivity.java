/*
 * Shows a help screen whose body is the bundled td.html asset, loaded into a WebView below a title
 * bar with the title_td_des string.
 */
package com.calmeto.mpos.money.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.calmeto.mpos.money.R;

/**
 * 说明界面
 *
 */
public class TDdesActivity extends BaseActivity
{
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creditpay_des);

        initTitleView(R.string.title_td_des, false, true);

        webView = (WebView) findViewById(R.id.wb_credit_pay_des);
        webView.loadUrl("file:///android_asset/td.html");
    }

}
