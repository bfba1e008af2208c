/*
 * Charges 200 per entered day. A TextWatcher re-runs updatePayButton after each edit; it stores
 * totalAmount and enables the pay button only for a valid day count whose total checkAmout
 * accepts. Tapping the button checks the total again and hands a consume order of operate type 0
 * to the card-payment screen, the same way the person-and-day screen does.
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
import com.calmeto.mpos.support.model.ConsumeModel;

import java.math.BigDecimal;

import unnamed.StringUtils2;

public class BookPayTourActivity extends BaseActivity {
	private EditText daysAmountInput;
	private Button tourPayButton;
	/**
	 * Last total from updatePayButton; null until a valid day count is first entered.
	 */
	private String totalAmount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_pay_tour);
		initTitleAndSlid(R.id.root, R.string.title_book_pay);
		initViews();
	}

	private void initViews() {
		daysAmountInput = (EditText) findViewById(R.id.et_days_amount);
		daysAmountInput.setSelection(daysAmountInput.getText().length());

		daysAmountInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				updatePayButton();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		tourPayButton = (Button) findViewById(R.id.btn_book_tour);
		tourPayButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = get2posIntent();
				// Checks the stored total again before filling the consume model and starting the
				// payment screen.
				if (checkAmout(totalAmount)) {
					OperateModel operateModel = new OperateModel();
					operateModel.setOperateType(0);
					ConsumeModel consumeModel = new ConsumeModel();
					consumeModel.setAmount(toFen(totalAmount));
					consumeModel.setOrderNo(getOrderNo());
					consumeModel.setRemark("bz");
					operateModel.setConsumeModel(consumeModel);
					setOpModel(operateModel);
					startActivity(intent);
				} else {
					showDialog("金额输入不符合规则");
				}
			}
		});
		// Starts disabled, then evaluates any prefilled day count.
		setButtonStus(false, tourPayButton);
		updatePayButton();
	}

	private void updatePayButton() {
		String days = daysAmountInput.getText().toString();
		if (isValidDays(days)) {
			// Days times 200, for example 3 days gives "600", shown as "600.00". The 500-day cap
			// keeps the product within int range, at most 100000.
			int totalYuan = Integer.parseInt(days) * 200;
			totalAmount = totalYuan + "";
			if (checkAmout(totalAmount)) {
				tourPayButton.setText("刷卡付款 " + String.format("%.2f", new BigDecimal(totalAmount).floatValue())
						+ "元");
				setButtonStus(true, tourPayButton);
			} else {
				tourPayButton.setText(("刷卡付款 "));
				setButtonStus(false, tourPayButton);
			}
		} else {
			tourPayButton.setText(("刷卡付款 "));
			setButtonStus(false, tourPayButton);
		}
	}

	private boolean isValidDays(String amount) {
		// Needs a non-zero first digit followed only by digits, so "0" and "07" are rejected.
		if (StringUtils2.isEmpty(amount) || !amount.matches("^[1-9]\\d{0,}")) {
			return false;
		}
		// The length test runs before parseInt, so long inputs are rejected without overflowing
		// it. "1000" fails on length and "501" on value, which leaves 1 to 500.
		if (amount.length() > 3 || Integer.parseInt(amount) > 500) {
			return false;
		}

		return true;
	}
}
