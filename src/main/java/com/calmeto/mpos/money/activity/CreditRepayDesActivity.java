/*
 * Shows the credit card repayment instructions by loading a bundled HTML page from the app's
 * assets folder into a WebView below the titled header.
 */
package com.calmeto.mpos.money.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.calmeto.mpos.money.R;

/**
 * 信用卡还款说明界面
 */
public class CreditRepayDesActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creditpay_des);
        initTitleView(R.string.title_credit_repay_des,false,true);

        webView = (WebView) findViewById(R.id.wb_credit_pay_des);
        webView.loadUrl("file:///android_asset/credit.html");
    }
}
