/*
 * Collects a payment amount on a custom on-screen keypad and hands it, with a product type, to the
 * payment screen from get2posIntent. Key presses edit three shared fields (integer digits, decimal
 * digits, and whether the point was entered). refreshAmount renders those fields as a two-decimal
 * amount and enables the pay button when isAmountValid accepts it. Pressing pay checks the login
 * data for terminals and for products whose type contains P0. It then calls startPay directly or
 * through a product popup, and startPay clears the input a second later.
 */
package com.calmeto.mpos.money.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmeto.mpos.money.R;
import com.calmeto.mpos.money.app.LoginInfo;
import com.calmeto.mpos.money.bean.LoginBean;
import com.calmeto.mpos.money.service.OperateModel;
import com.calmeto.mpos.money.util.LocationUtil;
import com.calmeto.mpos.support.model.ConsumeModel;

import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;

import unnamed.Logger2;
import unnamed.ProductPopup;

public class MultiPayActivity extends BaseActivity{

	private RelativeLayout rootLayout;
	private View bottomView;
	private TextView amountText;
	private Button payButton;
	private RelativeLayout keyboardLayout;

	/**
	 * Created on the first pay press that finds several products and reused afterwards, so it
	 * keeps the product list read at that moment; onKeyDown closes it on back.
	 */
	private ProductPopup productPopup;

	
	/**
	 * Needs at least one terminal and one product in the login data. Product types are upper-cased
	 * and counted when they contain P0. With one match its upper-cased id goes straight to
	 * startPay, e.g. p01 and Q1 give P01. With several, the popup offers the full product list and
	 * startPay gets the pick. Any exception is logged and shown as a payment failure.
	 */
	private View.OnClickListener payClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				String productId = "";
				//判断有无设备
				List<LoginBean.TerminalInfo> terminalInfos = LoginInfo.getInstance().getLoginBean().getTerminals();
				if(terminalInfos == null || terminalInfos.size() == 0) {
					showDialog("未绑定任何设备,请联系服务商");
					return;
				}
				List<LoginBean.Product> products = LoginInfo.getInstance().getLoginBean().getProducts();
				if(products == null || products.size() == 0) {
					showDialog("正在开通，请稍后重新登录");
					return;
				}
				//统计P0类产品数量
				int count = 0;
				for(LoginBean.Product product : products) {
					String id = product.getProductType();
					if(id != null && id.toUpperCase().contains("P0")) {
						productId = id.toUpperCase();
						count ++;
					}
				}
				if(count == 0) {
					showDialog("正在开通，请稍后重新登录");
					return;
				}else if(count == 1) {
					//直接跳转
					startPay(productId);
				}else {
					if(productPopup == null) {
						productPopup = new ProductPopup(MultiPayActivity.this, LoginInfo.getInstance().getLoginBean().getProducts());
					}
					productPopup.show(rootLayout, new ProductPopup.OnProductSelectListener() {
						@Override
						public void onProductSelected(View v, String productId) {
							startPay(productId);
						}
					});
				}
			} catch (Exception e) {
				Logger2.info(tag, "支付失败 " + e);
				showDialog("支付失败，请重新登录");
			}
		}
	};
	
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_multi_pay);
		initTitleAndSlid(R.id.root, R.string.title_face_pay);
		int currentapiVersion = Build.VERSION.SDK_INT;
		// On API 19 and up the navigation bar is hidden in sticky immersive mode.
		if (currentapiVersion >= 19){
		    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
		initViews();
		// Started here so that startPay can read a location from LocationUtil when it builds the
		// request.
		LocationUtil.requestLocation();
	}
	
	private void initViews() {
		bottomView = findViewById(R.id.mul_bottom_view);
		rootLayout = (RelativeLayout) findViewById(R.id.root);
		amountText = (TextView) findViewById(R.id.tv_multi_face_amout);
		payButton = (Button) findViewById(R.id.btn_multi_face_pay);
		keyboardLayout = (RelativeLayout) findViewById(R.id.rl_key_board);
		buildKeyboard(keyboardLayout);
		payButton.setOnClickListener(payClickListener);
		setButtonStus(false, payButton);
	}
	
	/**
	 * Takes the amount from the display text, which refreshAmount keeps in two-decimal form, and
	 * sends operate type 0 with a new order number, a fixed remark, the product id and the
	 * location; setOpModel must run before the activity starts.
	 */
	private void startPay(String productId) {
		Logger2.info(tag, "当前的产品id " + productId);
		Intent intent = get2posIntent();
		OperateModel opModel = new OperateModel();
		opModel.setOperateType(0);
		
		ConsumeModel model = new ConsumeModel();
		model.setAmount(toFen(amountText.getText().toString()));
		model.setOrderNo(getOrderNo());
		model.setRemark("remark");
		model.setProId(productId);
		model.setAddress(LocationUtil.getLaction());
		
		opModel.setConsumeModel(model);
		setOpModel(opModel);
		startActivity(intent);	
		//清除当前输入 
		amountText.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// Runs one second after launching payment: resets all input state, shows 0.00 and
				// disables the button.
				decimalDigits = new StringBuilder();
				integerDigits = new StringBuilder();
				decimalEntered = false;
				amountText.setText("0.00");
				setButtonStus(false, payButton);
			}
		}, 1000);
	} 
	
	/**
	 * 数字小键盘
	 * 	布局从上到下为4行显示 1、2、3    4、5、6  	 7、8、9   .、0、退格
	    数字面板使用linearlayout构造
	 * @param layout
	 */
	private void buildKeyboard(RelativeLayout layout) {
		List<Button> buttons = new LinkedList<>();
		DisplayMetrics  dm = new DisplayMetrics ();     
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int realWidth = dm.widthPixels ;
		
		// The keypad is two thirds as tall as the screen is wide, e.g. 1080 px gives 720 px;
		// weight 1 in paramLin1 splits it over four rows, and paramLin2 gives three equal keys per
		// row.
		int keyboardHeight = realWidth * 2 / 3;
		//Layout
		RelativeLayout.LayoutParams paramLin = new RelativeLayout.LayoutParams(realWidth, keyboardHeight);
		LinearLayout lin = new LinearLayout(MultiPayActivity.this);
		lin.setShowDividers(LinearLayout.SHOW_DIVIDER_BEGINNING | LinearLayout.SHOW_DIVIDER_MIDDLE | LinearLayout.SHOW_DIVIDER_END);
		lin.setDividerDrawable(getResources().getDrawable(R.drawable.shape_gray_hor_divider));
		lin.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams paramLin1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
		LinearLayout.LayoutParams paramLin2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
		 
		for (int i = 0; i < 4; i++) {
			LinearLayout linLayout = new LinearLayout(MultiPayActivity.this);
			linLayout.setBackgroundColor(Color.TRANSPARENT);
			linLayout.setOrientation(LinearLayout.HORIZONTAL);
			//设置带分割线
			linLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
			linLayout.setDividerDrawable(getResources().getDrawable(R.drawable.shape_gray_ver_divider));
			for (int j = 0; j < 3; j++) {
				View button = new Button(MultiPayActivity.this);
				((Button) button).setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
				button.setBackgroundResource(R.drawable.selector_white_gray);
				((Button) button).setTextColor(getResources().getColor(R.color.tv_multi_dial));
				// Keys are numbered 1 to 12 row by row: 1 to 9 show their number, 10 is the point,
				// 11 is zero and 12 becomes an ImageButton for delete.
				String text = ""+(i*3+j+1);
				//第四行第一个
				if(text.equals("10")) {
					((Button) button).setTypeface(Typeface.DEFAULT_BOLD);
					((Button) button).setText( "." + "");
				}else if (text.equals("11")) {
					((Button) button).setText( "0" + "");
					
				}
				else if(text.equals("12")) {
					button = new ImageButton(MultiPayActivity.this);
					((ImageButton)button).setImageResource(R.drawable.multi_delete);
					button.setBackgroundResource(R.drawable.selector_white_gray);
				}
				else {
					((Button) button).setText(""+ text);
				}
				// keyClickListener reads this tag, not the label, so the text-less delete key is
				// still found as 12.
				button.setTag(i*3+j+1);
				button.setOnClickListener(keyClickListener);
				linLayout.addView(button,paramLin2);
			}
			lin.addView(linLayout,paramLin1);
		}
		layout.addView(lin,paramLin);
	}
	
	/**
	 * 键盘点击逻辑<br/>
	 * 1.不能超过两个小数<br /> 
	 * 2.第一个必须是数字
	 */
	private StringBuilder integerDigits = new StringBuilder(); // 整数部分
	private StringBuilder decimalDigits = new StringBuilder(); // 小数部分
	/**
	 * Holds whether the point was entered. It is set by the point key, or by zero as the first
	 * key, and cleared when deletion closes the decimal part. decimalDigits only grows while it is
	 * set.
	 */
	private boolean decimalEntered; // 是否输入过小数点
	private View.OnClickListener  keyClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int tag = (int) v.getTag();
			switch (tag) {
			// 10为. 11为0  12为退格
					case 10:
						// Only sets the flag, adding a leading 0 when no integer digit exists;
						// pressing it again changes nothing.
						decimalEntered = true;
						if (integerDigits.length() == 0) {
							appendIntegerDigit(0);
						}
						break;
					case 11:
						if (decimalEntered) {
							appendDecimalDigit(0);
						} else {
							// Zero as the first key also opens the decimal part, so a following 5
							// gives 0.5 rather than 05.
							if (integerDigits.length() == 0) {
								decimalEntered = true;
							}
							appendIntegerDigit(0);
						}
						break;
					case 12:
						deleteDigit();
						break;
					default:
						if (decimalEntered) {
							appendDecimalDigit(tag);
						} else {
							appendIntegerDigit(tag);
						}
						break;
					}
				refreshAmount();
			}
		};
		
	protected boolean isAmountValid(String amount) {  
		// Passes 100000 as the limit to the inherited checkAmoutMax, with the formatted display
		// text.
		return checkAmoutMax(amount, 100000);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes an open product popup and consumes the event.
			if(productPopup != null && productPopup.isShowing()) {
				productPopup.dismiss();
				flag = true;
			}else {
				flag = super.onKeyDown(keyCode, event);
			}
		}else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	private void appendDecimalDigit(int digit) {
		// At most two decimal digits, and a 0 after a lone 0 is dropped, so 5.0 then 0 stays 5.0.
		if(decimalDigits.length() < 2) {
			if(digit == 0 && "0".equals(decimalDigits.toString())) {
				return;
			}
			decimalDigits.append(digit+"");
		}
	}

	private void appendIntegerDigit(int digit) {
		// A lone 0 integer part takes no further digits, keeping out 05; otherwise up to six
		// digits, at most 999999.
		if("0".equals(integerDigits.toString())) {
			return;
		}
		if(integerDigits.length() < 6) {  //整数部分最多6位
			integerDigits.append(digit + "");
		}
		
	}

	private void deleteDigit() {
		// With no decimal digits, or only a 0, backspace removes the point together with the last
		// integer digit, e.g. 12. becomes 1.
		if(decimalDigits.length() > 0) {
			if("00".equals(decimalDigits.toString())) {
				//去除.
				clearLastInput();
			} else if("0".equals(decimalDigits.toString())) {
				clearLastInput();
			}else {
				removeLastDigit();
			}
		}else {
			clearLastInput();
		}
	}
	
	private void clearLastInput() {
		decimalEntered = false;
		decimalDigits.delete(0, decimalDigits.length());//清空decimalDigits
		if(integerDigits.length() > 0) {
			integerDigits.deleteCharAt(integerDigits.length() - 1);
		}
	}
	
	private void removeLastDigit() {
		// If the remaining decimal part is empty or 0 it is closed, e.g. 3.05 becomes 3; a lone 0
		// integer part also goes, so 0.5 becomes empty.
		if(decimalDigits.length() > 0) {
			decimalDigits.deleteCharAt(decimalDigits.length() - 1);
			if("0".equals(decimalDigits.toString()) || decimalDigits.length() == 0) {
				decimalEntered = false;
				decimalDigits.setLength(0);
				if("0".equals(integerDigits.toString())) {
					integerDigits.deleteCharAt(0);
				}
			}
		}
	}
	
	private void refreshAmount() {
		String amount = "";
		if(decimalEntered) {
			amount  = integerDigits.toString() + "." + decimalDigits.toString();
		}else {
			amount = integerDigits.toString();
		}
		try {
			// Gives two decimals, e.g. 12. gives 12.00; when parsing fails, as for empty input,
			// the raw text is shown.
			amount = String.format("%.2f", new BigDecimal(amount));
		} catch (Exception e) {
		
		}
		amountText.setText(amount);
	
		if(isAmountValid(amount)) {
			setButtonStus(true, payButton);
		}else {
			setButtonStus(false, payButton);
		}
	}
}
