/*
 * Collects a credit card number, an issuing bank and an optional monthly repayment-reminder day,
 * then submits them through CreditRepayRequest. Every input change (typing, toggling the reminder,
 * picking a day or returning with a bank) calls updateSubmitState, which enables the continue
 * button only when all checks pass. The bank name comes back from CreditListActivity through
 * onActivityResult, and the day comes from a DateSelectDialog created on first use. The
 * onPreExecute and onPostExecute overrides show a loading message, then either close with
 * RESULT_OK or show the returned message.
 */
package com.calmeto.mpos.money.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.calmeto.mpos.money.R;
import com.calmeto.mpos.money.bean.BaseEntity;
import com.calmeto.mpos.money.util.RegexUtil;

import unnamed.CreditRepayRequest;
import unnamed.DateSelectDialog;

/**
 * 注释：信用卡录入
 */
public class AddCreditActivity extends BaseActivity implements
		android.view.View.OnClickListener {
	private RelativeLayout rootLayout;
	private RelativeLayout cardLayout;
	private RelativeLayout dateSelectLayout;
	private TextView bankNameText;
	private TextView remindDateText;
	private ToggleButton remindToggle;
	private Button continueButton;
	private EditText cardNoEdit;
	private DateSelectDialog datePicker;

	/**
	 * Request code for the bank picker; onActivityResult accepts only results that carry it.
	 */
	private final int requestCode = 257;
	/**
	 * Reminder day sent with the request; it is reset to "0" whenever the reminder is turned on,
	 * turned off or abandoned without a pick.
	 */
	private String selectedDay = "0";
	/**
	 * Zero-based day to preselect in the dialog; -1 means none, and only a click in the dialog
	 * sets it.
	 */
	private int selectedDayIndex = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_credit);
		this.initTitleAndSlid(R.id.root, R.string.title_add_credit);
		this.initViews();
	}

	private void initViews() {
		rootLayout = (RelativeLayout) findViewById(R.id.root);
		remindDateText = (TextView) this.findViewById(R.id.tv_date_remind_perday);
		bankNameText = (TextView) this.findViewById(R.id.tv_selected_bank_name);
		cardNoEdit = (EditText) findViewById(R.id.et_credit_cardno);
		cardNoEdit.addTextChangedListener(cardNoWatcher);
		
		cardLayout = (RelativeLayout) findViewById(R.id.rl_add_credit_card);
		dateSelectLayout = (RelativeLayout) findViewById(R.id.rl_date_select);
		
		remindToggle = (ToggleButton) findViewById(R.id.tl_remind_repay);
		continueButton = (Button) findViewById(R.id.btn_add_credit_continue);
		remindToggle.setOnCheckedChangeListener(remindCheckListener);
		
		cardLayout.setOnClickListener(this);
		dateSelectLayout.setOnClickListener(this);
		continueButton.setOnClickListener(this);
		this.setButtonStus(false, this.continueButton);
	}

	/**
	 * Length before the latest edit, recorded in beforeTextChanged so formatCardNo can tell growth
	 * by one character apart from deletions.
	 */
	private int lastCardNoLength = 0;
	private TextWatcher cardNoWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			formatCardNo(s.toString());
			updateSubmitState();
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			lastCardNoLength = s.toString().length();
		}
		@Override
		public void afterTextChanged(Editable s) {}
	};

	// 输入卡号时每四位自动补一个空格
	private void formatCardNo(String cardNo) {
		int cardNoLen = cardNo.length();
		// A space is appended only when the text grows by exactly one character to length 4, 9 or
		// 14. Typing the 4th digit goes from 3 to 4 and appends a space; the nested change from 4
		// to 5 then matches nothing, so it does not loop. Deleting back past a space never re-adds
		// it, because the previous length is larger.
		if(cardNoLen == 4 && lastCardNoLength == 3){
			cardNoEdit.append(" ");
		}else if(cardNoLen == 9 && lastCardNoLength == 8){
			cardNoEdit.append(" ");
		}else if(cardNoLen == 14 && lastCardNoLength == 13){
			cardNoEdit.append(" ");
		}
	}

	private CompoundButton.OnCheckedChangeListener remindCheckListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				closeKeyBoard();
				// Turning the reminder on clears any earlier day, and the placeholder text makes
				// isRemindValid fail until a day is picked.
				selectedDay = "0";
				selectedDayIndex = -1;
				dateSelectLayout.setVisibility(View.VISIBLE);
				remindDateText.setText("每月号");
				updateSubmitState();
			} else {
				if(datePicker != null && datePicker.isShowing()){
					datePicker.dismiss();
				}
				selectedDay = "0";
				// INVISIBLE rather than GONE, so the row keeps its space in the layout.
				dateSelectLayout.setVisibility(View.INVISIBLE);
				updateSubmitState();
			}
		}
	};

	@Override
	public void onPostExecute(BaseEntity be) {
		closeLoading();
		if (be.isSuccess()) {
			showToast("添加成功");
			this.setResult(RESULT_OK);
			this.finishWithAnim();
		} else {
			this.showDialog(be.getMsg());
		}
	}

	@Override
	public void onPreExecute() {
		showLoading("正在添加信用卡，请稍后");
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.rl_add_credit_card){
			setClick(cardLayout);
			Intent intent = new Intent(this, CreditListActivity.class);
			startActivityForResult(intent, requestCode);
			loadActivityAnimation();
		}else if(v.getId() == R.id.rl_date_select){
			// The dialog is created once and reused, so a second tap while it is showing closes
			// it.
			if(datePicker == null){
				datePicker = new DateSelectDialog(AddCreditActivity.this);
			}
			if(datePicker.isShowing()){
				datePicker.dismiss();
			}else{
				datePicker.show(rootLayout, new DateSelectDialog.OnDateSelectListener(){
					@Override
					public void onDateSelected(boolean isClick, int index, String day) {
						// isClick true means a day was picked, and the index is stored one lower
						// for the zero-based selectDay (index 5 becomes 4). Otherwise the dialog
						// closed without a pick; if the text is still the placeholder, the toggle
						// is clicked off, which runs its off branch.
						if(isClick){
							selectedDayIndex = index - 1;
							selectedDay = day;
							remindDateText.setText("每月" + day + "号");
							updateSubmitState();
						}else{
							if("每月号".equals(remindDateText.getText().toString())){
								selectedDay = "0";
								remindToggle.performClick();
								updateSubmitState();
							}
						}
					}
				});
				// Reopening after a pick preselects the stored day.
				if(selectedDayIndex >= 0){
					datePicker.selectDay(selectedDayIndex);				
				}
			}
		}else if(v.getId() == R.id.btn_add_credit_continue){
			
			// The spaces from formatCardNo are stripped before the length check, so "1234 5678
			// 9012 3456" becomes 16 digits and passes; anything under 14 or over 16 digits is
			// rejected.
			String cardNo = cardNoEdit.getText().toString().replace(" ", "");
			if(cardNo.length() < 14 || cardNo.length() > 16){
				showDialog("您输入的卡号不符合规则");
				return;
			}
			setClick(continueButton);
			CreditRepayRequest repayRequest = new CreditRepayRequest(this);
			// The third argument is empty and the fourth is a fixed string; selectedDay is "0"
			// when no reminder day is set.
			repayRequest.submit(cardNo, 
					bankNameText.getText().toString(), 
					"",
					"百付天下",
					selectedDay);
		}
	}

	@Override
	protected void onActivityResult(int requestCodeReturn, int resultCode, Intent data) {
		if(requestCodeReturn == requestCode && resultCode == RESULT_OK){
			// The intent data is read only on RESULT_OK; the bank name arrives under the
			// "intent_extra_card_name" extra.
			bankNameText.setText(data.getStringExtra("intent_extra_card_name"));
			
			// 更新提交按钮状态
			updateSubmitState();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back closes an open day dialog first and leaves the screen only on the next press.
		if(this.datePicker != null && this.datePicker.isShowing()){
			this.datePicker.dismiss();
		}else{
			super.onBackPressed();
		}
	}
	
	private boolean isRemindValid(){
		// Valid when the reminder is off, or when it is on and the text is no longer the
		// placeholder set when the toggle was turned on.
		return !remindToggle.isChecked() || !"每月号".equals(remindDateText.getText().toString());
	}
	
	private boolean isCardNoValid(){
		// Checks the raw text, including the inserted spaces; what counts as valid is decided
		// inside RegexUtil.
		return RegexUtil.isBankNoValid(cardNoEdit.getText().toString());
	}
	
	private boolean isDefaultValid(){
		return true;
	}
	
	private boolean isBankSelected(){
		// The bank counts as chosen once the label differs from the default prompt text.
		return !"选择发卡行".equals(bankNameText.getText().toString());
	}
	
	private void updateSubmitState(){
		if(!this.isRemindValid() || 
				!this.isBankSelected() || 
				!this.isDefaultValid() ||
				!this.isCardNoValid()){
			this.setButtonStus(false, this.continueButton);
		}else{
			this.setButtonStus(true, this.continueButton);
		}
	}
}
