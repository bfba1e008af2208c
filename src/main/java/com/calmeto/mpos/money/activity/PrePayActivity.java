/*
 * Collects a payment amount and remark, checks them, and starts the payment activity returned by
 * get2posIntent with a consume request. onCreate wires the views first. checkTerminalAndInit then
 * either closes the screen when the login has no bound terminals, or builds the image options and,
 * through initFromIntent, queries the shop whose name and icon are shown on the form. Pressing pay
 * runs checkAmount. If it passes, startPay fills an OperateModel with a ConsumeModel, stores it
 * with setOpModel, and starts the intent.
 */
package com.calmeto.mpos.money.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmeto.mpos.money.R;
import com.calmeto.mpos.money.app.LoginInfo;
import com.calmeto.mpos.money.bean.BaseEntity;
import com.calmeto.mpos.money.bean.LoginBean;
import com.calmeto.mpos.money.bean.mall.MallQueryShopInfo;
import com.calmeto.mpos.money.bean.mall.MallShopInfo;
import com.calmeto.mpos.money.service.OperateModel;
import com.calmeto.mpos.money.util.LocationUtil;
import com.calmeto.mpos.money.util.RegexUtil;
import com.calmeto.mpos.support.model.ConsumeModel;

import java.math.BigDecimal;
import java.util.List;

import unnamed.DisplayOptions;
import unnamed.ImageDisplayer;
import unnamed.Logger2;
import unnamed.QueryShopTask;
import unnamed.RoundedDisplayer;
import unnamed.TaskCallback;
import unnamed.ThreeButtonDialog;

public class PrePayActivity extends BaseActivity {

	private EditText amountEdit;
	private EditText remarkEdit;
	private EditText nameEdit;
	private EditText phoneEdit;

	private Button payButton;
	
	private TextView shopNameView;
	private ImageView shopIconView;

	private DisplayOptions imageOptions;
	/**
	 * The shop's customer number, taken from the launching intent's "customerNo" extra and passed
	 * to queryShops.
	 */
	private String customerNo="";

	private RelativeLayout rootLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prepay);
		initTitleAndSlid(R.id.root,R.string.title_prepay);
		initViews();
		// This must run after initViews, because the shop query callback writes to shopNameView
		// and shopIconView.
		checkTerminalAndInit();
	}

	public void initFromIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			customerNo = intent.getStringExtra("customerNo");
			queryShopInfo();
		}// if

	}
	
	public void queryShopInfo() {
		QueryShopTask queryShopTask = new QueryShopTask(new TaskCallback() {
			@Override
			public void onPreExecute() {
				showLoading("正在加载数据");
			}

			@Override
			public void onPostExecute(BaseEntity result) {
				closeLoading();
				if (result.isSuccess()) {
					MallQueryShopInfo shopInfo = fromJson(result.getData(), MallQueryShopInfo.class);
					// The count is parsed from the response string, and only the first shop in the
					// list is displayed.
					int count = Integer.parseInt(shopInfo.getCount());

					if (count > 0) {
						MallShopInfo shop = shopInfo.getList().get(0);
						shopNameView.setText(shop.getShopName());
						ImageDisplayer.getInstance().display(shop.getImageURL(), shopIconView, imageOptions);
					}// if
				} else {
					showDialog(result.getMsg());
				}// if
			}
		});
		queryShopTask.queryShops(customerNo);
	}
	
	private void initViews(){
		
		rootLayout=(RelativeLayout)findViewById(R.id.root);
		rootLayout.setOnTouchListener(touchListener);
		amountEdit=(EditText)findViewById(R.id.et_prepay_amount);
		amountEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				int len = s.length();
				String str = s.toString();

				// When RegexUtil.longThan2point matches the new text, its last character is
				// removed; that removal fires this watcher again with the shorter text.
				if (RegexUtil.longThan2point(str)) {
					amountEdit.getText().delete(len - 1, len);
				}//if
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		remarkEdit=(EditText)findViewById(R.id.et_prepay_remark);
		nameEdit=(EditText)findViewById(R.id.et_prepay_name);
		phoneEdit=(EditText)findViewById(R.id.et_prepay_phone);
		shopNameView=(TextView)findViewById(R.id.tv_prepay_shop_name);
		payButton=(Button)findViewById(R.id.btn_prepay);
		payButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (checkAmount()) {
					pay();
				}//if
				
			}
		});
		shopIconView=(ImageView)findViewById(R.id.iv_prepay_shop_icon);
		// Name and phone are prefilled from the logged-in session in LoginInfo.
		nameEdit.setText(LoginInfo.getInstance().getLoginBean()
				.getCustomerName());
		phoneEdit.setText(LoginInfo.getInstance().getUsrNm());
	}
	
	private View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			closeKeyBoard();
			// Returning false leaves the touch unconsumed, so the layout still handles it after
			// the keyboard closes.
			return false;
		}
	};

	public Boolean checkAmount() {
		String amount = amountEdit.getText().toString();
		remarkEdit.getText().toString();
		
		// BigDecimal is only built after isAmoutValid passes. compareTo returns -1, 0 or 1, so ">=
		// 1" accepts only amounts above zero; "0" or "0.00" fall through to the error toast.
		if (RegexUtil.isAmoutValid(amount) && new BigDecimal(amount).compareTo(new BigDecimal(0)) >= 1) {
			// A valid positive amount can still fail here when checkAmoutMax rejects it against
			// the limit of 100000.
			if (!checkAmoutMax(amount, 100000)) {
				showToast("交易金额不超过10万");
				return false;
			}//if

		} else {
			showToast("请输入正确的交易金额！");
			return false;
		}//if

		return true;
	}

	private void checkTerminalAndInit() {

		List<LoginBean.TerminalInfo> terminalList = LoginInfo.getInstance().getLoginBean()
				.getTerminals();

		// With no terminals, confirming the dialog closes this screen, and neither the image
		// options nor the shop query are set up.
		if (terminalList == null || terminalList.size() == 0) {
			showDialog("未绑定任何设备,请联系服务商", false, new ThreeButtonDialog.ButtonListener() {

				@Override
				public void onConfirm(Dialog dialog) {
					finishWithAnim();
				}

				@Override
				public void onCancel(Dialog dialog) {

				}
			});
		} else {

			DisplayMetrics displayMetrics = new DisplayMetrics();
			PrePayActivity.this.getWindowManager().getDefaultDisplay()
					.getMetrics(displayMetrics);

			// 120 dp converted to pixels by screen density and passed to RoundedDisplayer, for
			// example 360 px at density 3.0.
			int px = (int) (displayMetrics.density * 120.0F);

			imageOptions = new DisplayOptions.DisplayOptionsBuilder()
					.displayer(new RoundedDisplayer(px)).bitmapConfig(Bitmap.Config.RGB_565).build();

			initFromIntent();
		}// if
	}

	private void pay() {

		// Payment from this screen always starts with an empty product id.
		startPay("");

	}

	private void startPay(String pro_order_id) {

		Logger2.info(tag, "当前的产品id " + pro_order_id);

		Intent intent = get2posIntent();

		OperateModel opModel = new OperateModel();

		// Operate type 0 is the value ReceiptActivity checks to reopen MallActivity after the
		// receipt.
		opModel.setOperateType(0);

		ConsumeModel payModel = new ConsumeModel();

		// The typed amount goes through toFen before it is placed in the consume request.
		payModel.setAmount(toFen(amountEdit.getText().toString()));
		payModel.setOrderNo(getOrderNo());
		payModel.setRemark(remarkEdit.getText().toString());
		payModel.setProId(pro_order_id);
		payModel.setAddress(LocationUtil.getLaction());

		opModel.setConsumeModel(payModel);
		// The model is stored before the payment activity starts; ReceiptActivity later reads an
		// OperateModel back through getOpModel.
		setOpModel(opModel);

		startActivity(intent);
	}
}
