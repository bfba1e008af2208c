/*
 * Shows whether a card repayment succeeded, based on the ReadCardModel inside the OperateModel
 * from getOpModel. Success shows the success texts in green and hides the message line. Failure
 * shows the failure texts in red along with the repayment result message. Both buttons finish the
 * repayment and amount-input screens through ActivityStack; "home" then closes this screen, while
 * "continue" starts a new CreditRepayActivity and closes this one.
 */
package com.calmeto.mpos.money.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calmeto.mpos.money.R;
import com.calmeto.mpos.money.service.OperateModel;
import com.calmeto.mpos.money.util.AssetMngUtil;

import unnamed.ActivityStack;

/**
 * 信用卡支付 - 刷卡完毕的成功或者失败界面
 */
public class CreditPayResultActivity extends BaseActivity {
    private Button continueButton;
    private Button rehomeButton;
    private TextView statusText;
    private TextView hintText;
    private TextView resultText;
    private OperateModel operateModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creditpay_result);
        initTitleAndSlid(R.id.root, R.string.title_credit_repay_result);
        initViews();
        showResult();
    }

    private void initViews() {
        hintText = (TextView) findViewById(R.id.tv_repay_result_hint);
        statusText = (TextView) findViewById(R.id.tv_repay_status);
        resultText = (TextView) findViewById(R.id.tv_credit_result);
        continueButton = (Button) findViewById(R.id.btn_repay_result_continue);
        rehomeButton = (Button) findViewById(R.id.btn_repay_result_rehome);

        rehomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing the earlier screens of the flow means that closing this one does not
                // lead back to the amount input.
                ActivityStack.getInstance().finishActivity(CreditRepayActivity.class);
                ActivityStack.getInstance().finishActivity(CreditPayInputActivity.class);
                finishWithAnim();
            }
        });
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityStack.getInstance().finishActivity(CreditRepayActivity.class);
                ActivityStack.getInstance().finishActivity(CreditPayInputActivity.class);
                // A new repayment screen is started after the old one has been finished, so the
                // next repayment starts from a fresh screen.
                Intent intent = new Intent(CreditPayResultActivity.this, CreditRepayActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    private void showResult() {
        operateModel = getOpModel();
        // Assumes the stored OperateModel carries a ReadCardModel with the repayment outcome.
        boolean isSucc = operateModel.getReadCardModel().isRepaySucc();
        if (isSucc) {
            hintText.setText(R.string.tv_repay_status_succ);
            statusText.setText(R.string.operate_success);
            statusText.setTextColor(getResources().getColor(R.color.green_credit_normal));
            // The icon font is applied after the status text is set, in both branches.
            AssetMngUtil.setIconFontFor(this, statusText);
            resultText.setVisibility(View.GONE);
        } else {
            hintText.setText(R.string.tv_repay_status_fail);
            statusText.setText(R.string.operate_fail);
            statusText.setTextColor(getResources().getColor(R.color.btn_red_normal));
            AssetMngUtil.setIconFontFor(this, statusText);
            resultText.setVisibility(View.VISIBLE);
            resultText.setText(operateModel.getReadCardModel().getRepayResultMsg());
        }
    }
}
