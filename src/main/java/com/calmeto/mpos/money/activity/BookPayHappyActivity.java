/*
 * Works out a payment total from a person count and a day count, shows it on the pay button, and
 * on tap passes a consume order for that amount to the card-payment screen. One TextWatcher
 * re-runs updatePayButton after every edit of either field. That method stores totalAmount and
 * enables the button only when both inputs are positive integers and checkAmout accepts the
 * result. onClick checks the stored total again, builds an operate model of type 0 carrying the
 * amount, an order number and a remark, saves it with setOpModel, and starts the intent from
 * get2posIntent.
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

public class BookPayHappyActivity extends BaseActivity implements View.OnClickListener {
	private EditText personAmountInput;
	private EditText daysAmountInput;
	private Button payButton;
	/**
	 * Last total computed by updatePayButton; null until both fields first hold valid numbers.
	 */
	private String totalAmount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_pay_happy);
		initTitleAndSlid(R.id.root, R.string.title_book_pay);
		initViews();

	}

	private void initViews() {
		personAmountInput = (EditText) findViewById(R.id.et_happy_person_amount);
		daysAmountInput = (EditText) findViewById(R.id.et_happy_days_amount);
		payButton = (Button) findViewById(R.id.btn_book_happy);
		// Puts the cursor after any prefilled text.
		personAmountInput.setSelection(personAmountInput.getText().length());
		daysAmountInput.setSelection(daysAmountInput.getText().length());

		personAmountInput.addTextChangedListener(amountWatcher);
		daysAmountInput.addTextChangedListener(amountWatcher);
		payButton.setOnClickListener(this);
		// The button starts disabled; updatePayButton then evaluates any prefilled values.
		setButtonStus(false, payButton);
		updatePayButton();
	}

	/**
	 * Initialised when the object is created, so it already exists when initViews attaches it to
	 * both fields.
	 */
	private TextWatcher amountWatcher = new TextWatcher() {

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
	};

	private void updatePayButton() {
		String days = daysAmountInput.getText().toString();
		String persons = personAmountInput.getText().toString();
		if (isPositiveInteger(days) && isPositiveInteger(persons)) {
			// Multiplies days by persons and then by 100 with BigDecimal, so there is no overflow.
			// For example, 3 days and 2 persons give "600", which the label formats as "600.00".
			BigDecimal totalYuan = new BigDecimal(days).multiply(new BigDecimal(persons));
			totalAmount = totalYuan.multiply(BigDecimal.valueOf(100)).toPlainString();
			if (checkAmout(totalAmount)) {
				payButton.setText("刷卡付款 " + String.format("%.2f", new BigDecimal(totalAmount).floatValue())
						+ "元");
				setButtonStus(true, payButton);
			} else {
				payButton.setText(("刷卡付款 "));
				setButtonStus(false, payButton);
			}
		} else {
			payButton.setText(("刷卡付款 "));
			setButtonStus(false, payButton);
		}
	}

	private boolean isPositiveInteger(String amount) {
		// Needs a non-zero first digit followed only by digits across the whole string, so "0",
		// "05", "1.5" and "" are rejected. There is no upper bound here.
		if (StringUtils2.isEmpty(amount) || !amount.matches("^[1-9]\\d{0,}")) {
			return false;
		}
		return true;
	}

	@Override
	public void onClick(View view) {
		Intent intent = get2posIntent();
		// Checks the value last stored by updatePayButton before building the order.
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
}
