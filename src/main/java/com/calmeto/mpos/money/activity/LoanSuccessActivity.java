/*
 * Shows the message handed in through the "loan_success_msg" intent extra, and closes itself,
 * through the base class's animated finish, when its one button is tapped.
 */
package com.calmeto.mpos.money.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calmeto.mpos.money.R;

/**
 * 贷款申请提交成功页面，显示服务器返回的提示
 */
public class LoanSuccessActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan_success);
        // The text set below comes straight from the caller's intent; if the extra is missing,
        // setText receives null and the view shows empty text.
        initTitleView("贷款申请", false, true);
        ((TextView) findViewById(R.id.tv_loan_success_msg)).setText(getIntent().getStringExtra("loan_success_msg"));
        findViewById(R.id.btn_loan_success).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithAnim();
            }
        });
    }
}
