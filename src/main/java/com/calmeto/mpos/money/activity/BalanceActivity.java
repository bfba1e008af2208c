/*
 * Shows the balance already held in the operation model, formatted into the result text, with a
 * button that only closes the screen. initViews must run before the balance is written because it
 * is what fills balanceText.
 */
package com.calmeto.mpos.money.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calmeto.mpos.money.R;
import com.calmeto.mpos.money.util.AssetMngUtil;

public class BalanceActivity extends BaseActivity {
	private TextView iconText;
	private TextView balanceText;
	private Button balanceButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_balance);
		this.initTitleAndSlid(R.id.root, R.string.title_swipcard_balance);
		this.initViews();
		
		String value = this.getOpModel().getBalanceModel().getBalance();
		this.balanceText.setText(String.format("当前余额：%s元", value));
	}
	
	private void initViews(){
		this.iconText = (TextView) this.findViewById(R.id.tv_balance_icon);
		AssetMngUtil.setIconFontFor(this, iconText);
		
		this.balanceText = (TextView) this.findViewById(R.id.tv_balance_result);
		this.balanceButton = (Button) this.findViewById(R.id.btn_balance);
		this.balanceButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				finishWithAnim();
			}
		});
	}
}
