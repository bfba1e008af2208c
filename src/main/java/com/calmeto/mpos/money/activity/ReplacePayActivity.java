/*
 * Takes an amount and a reference number for one of three payment kinds and starts a card payment.
 * The tab buttons only restyle themselves and change the hint of the reference field. Watchers on
 * both fields call refreshPayButton, which enables pay and shows the amount with two decimals once
 * the reference is non-empty and checkAmout accepts the amount. Pay stores an OperateModel holding
 * a ConsumeModel through setOpModel, then starts the intent from get2posIntent.
 */
package com.calmeto.mpos.money.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.calmeto.mpos.money.R;
import com.calmeto.mpos.money.service.OperateModel;
import com.calmeto.mpos.money.util.RegexUtil;
import com.calmeto.mpos.support.model.ConsumeModel;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import unnamed.StringUtils2;

public class ReplacePayActivity extends BaseActivity implements
		View.OnClickListener {

	private Button phoneButton, propertyButton, debitButton, payButton;
	private EditText amountEdit;
	private EditText typeEdit;
	private List<Button> tabButtons;

	/**
	 * 交易金额
	 */
	private String amount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_replace_pay);
		initTitleAndSlid(R.id.root, R.string.title_replace_pay);

		initViews();
	}

	private void initViews() {
		amountEdit = (EditText) findViewById(R.id.et_replace_amount);
		typeEdit = (EditText) findViewById(R.id.et_replace_type);
		payButton = (Button) findViewById(R.id.btn_replace_pay);
		phoneButton = (Button) findViewById(R.id.btn_replace_phone);
		propertyButton = (Button) findViewById(R.id.btn_replace_property);
		debitButton = (Button) findViewById(R.id.btn_replace_debit);

		// This order matters only to the loop in selectTab. No tab is highlighted until the first
		// tab click, because initViews never calls selectTab.
		tabButtons = new ArrayList<Button>();
		tabButtons.add(debitButton);
		tabButtons.add(phoneButton);
		tabButtons.add(propertyButton);

		payButton.setOnClickListener(this);
		phoneButton.setOnClickListener(this);
		propertyButton.setOnClickListener(this);
		debitButton.setOnClickListener(this);

		amountEdit.addTextChangedListener(amountWatcher);

		typeEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				refreshPayButton();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});

		payButton.setOnClickListener(this);

		setButtonStus(false, payButton);

		// Runs once up front so the empty amount shows 0.00元 before any typing.
		refreshPayButton();
	}

	private void selectTab(int viewId) {

		for (Button button : tabButtons) {
			if (viewId == button.getId()) {
				// The selected button's drawable depends on its id: property gets the no-corner
				// shape, phone the left-corner shape, and any other id (debit here) the
				// right-corner shape.
				if (viewId == R.id.btn_replace_property) {
					button.setBackgroundResource(R.drawable.shape_book_wed_no_corner);
					typeEdit.setHint("用户编号");
				} else if (viewId == R.id.btn_replace_phone) {
					button.setBackgroundResource(R.drawable.shape_book_wed_left_corner);
					typeEdit.setHint("手机号码");
				} else {
					button.setBackgroundResource(R.drawable.shape_book_wed_right_corner);
					typeEdit.setHint("单号");
				}
				button.setTextColor(getResources().getColor(R.color.white));
			} else {
				button.setBackgroundResource(R.color.full_transparent);
				button.setTextColor(getResources().getColor(R.color.gray_light));
			}
		}
	}

	private void refreshPayButton() {
		String amount = amountEdit.getText().toString();
		if (StringUtils2.isEmpty(typeEdit.getText().toString())
				|| !checkAmout(amount)) {
			payButton.setText("刷卡付款 ");
			setButtonStus(false, payButton);
		} else {

			try {
				// BigDecimal parses the text and %.2f rounds it; for example, "12.5" gives 刷卡付款
				// 12.50元. If parsing fails, the label falls back to the disabled form.
				payButton.setText("刷卡付款 " + String.format("%.2f", new BigDecimal(amount))
						+ "元");
				setButtonStus(true, payButton);
			} catch (Exception e) {
				payButton.setText("刷卡付款 ");
				setButtonStus(false, payButton);
			}

		}
		// This runs after either branch, so an empty amount always shows 0.00元 even though pay
		// stays disabled.
		if (amount.equals("")) {
			payButton.setText("刷卡付款 0.00元");
		}
	}

	private TextWatcher amountWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// When RegexUtil.longThan2point accepts the text, the last character is dropped. The
			// setText call fires this watcher again with the shorter text, and that second pass
			// reaches refreshPayButton.
			if (RegexUtil.longThan2point(s.toString())) {
				amountEdit.setText(s.toString().substring(0, s.length() - 1));
				amountEdit.setSelection(s.length() - 1);
			} else {
				refreshPayButton();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		switch (id) {
		case R.id.btn_replace_phone:
			selectTab(id);
			break;
		case R.id.btn_replace_property:
			selectTab(id);
			break;
		case R.id.btn_replace_debit:
			selectTab(id);
			break;
		case R.id.btn_replace_pay:
			Intent intent = get2posIntent();
			/**
			 * 检测交易金额
			 */
			amount = amountEdit.getText().toString();
			// The amount is re-checked on tap. Operate type 0 and remark "bz" are fixed values,
			// the amount goes through toFen, and the order number comes from getOrderNo. The model
			// is stored with setOpModel before the payment activity is started.
			if (checkAmout(amount)) {

				// set reqeust operate model and start 2pos activity
				OperateModel operateModel = new OperateModel();
				operateModel.setOperateType(0);

				ConsumeModel consumeModel = new ConsumeModel();
				consumeModel.setAmount(toFen(amount));

				consumeModel.setOrderNo(getOrderNo());
				consumeModel.setRemark("bz");

				operateModel.setConsumeModel(consumeModel);
				setOpModel(operateModel);
				startActivity(intent);
			} else {
				showDialog("金额输入不符合规则");
			}

			break;
		}
	}

}
