/*
 * Takes an order payment from four inputs: an amount, a payer name, an order number and a choice
 * among six product checkboxes. It then hands a consume request to the payment screen from
 * get2posIntent. Checking a box sets productId and unchecks the others. Every box change and every
 * field edit runs refreshButtonState, which enables pay only when all fields are filled,
 * checkAmout accepts the amount and a box is checked. The amount watcher also trims excess
 * decimals and keeps the button label showing the amount.
 */
package com.calmeto.mpos.money.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.calmeto.mpos.money.R;
import com.calmeto.mpos.money.service.OperateModel;
import com.calmeto.mpos.money.util.RegexUtil;
import com.calmeto.mpos.support.model.ConsumeModel;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import unnamed.StringUtils2;

public class OrderPayActivity extends BaseActivity implements	View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	
	private EditText amountEdit;
	private EditText payerEdit;
	private EditText orderNoEdit;
	
	private Button payButton;
	
	private CheckBox checkBox1;
	private CheckBox checkBox2;
	private CheckBox checkBox3;
	private CheckBox checkBox4;
	private CheckBox checkBox5;
	private CheckBox checkBox6;
	
	/**
	 * Lets uncheckOthers and isAnyChecked walk all six boxes.
	 */
	private List<CheckBox> checkBoxes;
	
	/**
	 * Holds the last checked box's product and is not cleared on uncheck; the button state relies
	 * on isAnyChecked instead.
	 */
	private String productId;
	LinearLayout typeLayout1;
	LinearLayout typeLayout2;
	private String remark = "remark";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_pay);
		initTitleAndSlid(R.id.root, R.string.title_order_pay);
		initViews();
	}

	private void initViews() {
		amountEdit = (EditText) findViewById(R.id.et_order_amount);
		payerEdit = (EditText) findViewById(R.id.et_order_payer);
		orderNoEdit = (EditText) findViewById(R.id.et_order_no);
		payButton = (Button) findViewById(R.id.btn_order_pay);
		typeLayout1 = (LinearLayout) findViewById(R.id.ll_order_type_1);
		typeLayout2 = (LinearLayout) findViewById(R.id.ll_order_type_2);
		checkBox1 = (CheckBox) findViewById(R.id.cb_order_1);
		checkBox2 = (CheckBox) findViewById(R.id.cb_order_2);
		checkBox3 = (CheckBox) findViewById(R.id.cb_order_3);
		checkBox4 = (CheckBox) findViewById(R.id.cb_order_4);
		checkBox5 = (CheckBox) findViewById(R.id.cb_order_5);
		checkBox6 = (CheckBox) findViewById(R.id.cb_order_6);
		checkBoxes = new ArrayList<>();
		checkBoxes.add(checkBox1);
		checkBoxes.add(checkBox2);
		checkBoxes.add(checkBox3);
		checkBoxes.add(checkBox4);
		checkBoxes.add(checkBox5);
		checkBoxes.add(checkBox6);
		checkBox1.setOnCheckedChangeListener(this);
		checkBox2.setOnCheckedChangeListener(this);
		checkBox3.setOnCheckedChangeListener(this);
		checkBox4.setOnCheckedChangeListener(this);
		checkBox5.setOnCheckedChangeListener(this);
		checkBox6.setOnCheckedChangeListener(this);
		
		DisplayMetrics metrics = new DisplayMetrics();   
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Each row of boxes is a third of the screen width less 28 dp, e.g. 1080 px at density 3
		// gives 360 - 84 = 276 px.
		int size = (int) (metrics.widthPixels / 3 - 28 * metrics.density);
		typeLayout1.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, size));
		typeLayout2.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, size));
		
		amountEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				//小数不超过2位
				if(RegexUtil.longThan2point(s.toString())) {
					// When longThan2point matches, the last character is cut, e.g. 1.234 would
					// become 1.23; setText runs this watcher again on the shorter text.
					amountEdit.setText(s.toString().substring(0, s.length() - 1));
					amountEdit.setSelection(s.length() - 1);
				}else {
					refreshButtonState();
					updatePayButtonText();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		orderNoEdit.addTextChangedListener(inputWatcher);
		payerEdit.addTextChangedListener(inputWatcher);
		
		payButton.setOnClickListener(this);
		setButtonStus(false, payButton);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_order_pay:
			submitPay();
			break;

		default:
			break;
		}
	}
	
	/**
	 * The order number sent is a new one from getOrderNo rather than the order-number field, and
	 * the payer is not sent; both fields only gate the button. The amount is checked again, and a
	 * failure shows a dialog instead of starting payment.
	 */
	private void submitPay() {
		Intent intent = get2posIntent();
		String amount = amountEdit.getText().toString();
		if(checkAmout(amount)) {
			OperateModel opModel = new OperateModel();
			opModel.setOperateType(0);
			
			ConsumeModel model = new ConsumeModel();
			model.setProId(productId);
			model.setAmount(toFen(amount));
			model.setOrderNo(getOrderNo());
			model.setRemark(remark);
			opModel.setConsumeModel(model);
			
			setOpModel(opModel);
			startActivity(intent);
		}else {
			showDialog("金额输入不符合规则");
		}
		
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Boxes one to three give P01 to P03, and boxes four to six all give P04; a checked box
		// gets white text and its own oval background.
		if (isChecked) {// 选中后显示白色字体和对应背景
			buttonView.setTextColor(Color.WHITE); 
			switch (buttonView.getId()) {
			case R.id.cb_order_1:
				productId = "P01";
				buttonView.setBackgroundResource(R.drawable.shape_oval_1);
				break;
			case R.id.cb_order_2:
				productId = "P02";
				buttonView.setBackgroundResource(R.drawable.shape_oval_2);
				break;
			case R.id.cb_order_3:
				productId = "P03";
				buttonView.setBackgroundResource(R.drawable.shape_oval_3);
				break;
			case R.id.cb_order_4:
				productId = "P04";
				buttonView.setBackgroundResource(R.drawable.shape_oval_4);
				break;
			case R.id.cb_order_5:
				productId = "P04";
				buttonView.setBackgroundResource(R.drawable.shape_oval_5);
				break;
			case R.id.cb_order_6:
				productId = "P04";
				buttonView.setBackgroundResource(R.drawable.shape_oval_6);
				break;
			default: 
				break;
			}
			// Unchecking fires this listener for the box that was checked, restoring its gray
			// look, so at most one box stays checked.
			uncheckOthers(buttonView.getId());
			
		}else {
			buttonView.setTextColor(getResources().getColor(R.color.gray_bc));
			buttonView.setBackgroundResource(R.drawable.shape_oval_gray);
		}
		
		refreshButtonState();
	}
	
	private void uncheckOthers(int id) {
		for(CheckBox checkBox : checkBoxes) {
			if(checkBox.getId() != id) {
				checkBox.setChecked(false);
			}
		}
	}
	
	/**
	 * A valid amount is shown with two decimals after a float conversion, e.g. 12.5 gives 12.50.
	 * Otherwise only the label is shown, and an empty field shows 0.00.
	 */
	private void updatePayButtonText() {
		String amount = amountEdit.getText().toString();
		if(checkAmout(amount)) {
			try {
				amount = String.format("%.2f", new BigDecimal(amount).floatValue());
				payButton.setText("刷卡付款 " + amount + "元");
			} catch (Exception e) {
				payButton.setText("刷卡付款 ");
				setButtonStus(false, payButton);
			}
		}else {
			payButton.setText("刷卡付款 ");
		}
		// Formatting never yields an empty string, so this holds only when the field itself was
		// empty.
		if(amount.equals("")) {
			payButton.setText("刷卡付款 0.00元");
		}
	}
	/**
	 * Shared by the payer and order-number fields; it only re-checks the button.
	 */
	private TextWatcher inputWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			refreshButtonState();
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	private void refreshButtonState() {
		String amount = amountEdit.getText().toString();
		String orderNo = orderNoEdit.getText().toString();
		String payName = payerEdit.getText().toString();
		
		// submitPay runs the same checkAmout test, so a press on an enabled button normally passes
		// it there too.
		if(!StringUtils2.isEmpty(orderNo) && !StringUtils2.isEmpty(payName) && !StringUtils2.isEmpty(amount) 
				&& checkAmout(amount) && isAnyChecked()) {
			setButtonStus(true, payButton);
		}else {
			setButtonStus(false, payButton);
		}
	}
	
	private boolean isAnyChecked() {
		boolean isAnyChecked = false; 
		for(CheckBox checkBox : checkBoxes) {
			if(checkBox.isChecked()) {
				isAnyChecked = true;
				break;
			}
		}
		return isAnyChecked;
	}
	
}
