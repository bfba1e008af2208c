/*
 * Collects a loan application of contact name, 11-character phone number and amount, prefilled
 * from the LoanInit cached in LoginInfo or, when none is cached, fetched by a MerchantInfoTask
 * that reports to this fragment's own onPreExecute and onPostExecute. Every text change re-checks
 * completeness to enable or disable the submit button. Submitting validates the fields and sends
 * them with the local Wi-Fi IP through a TransferTask whose separate callback ends in
 * onLoanResult. Cancelling the loading dialog cancels whichever of the two tasks exists.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.calmeto.mpos.money.R;
import com.calmeto.mpos.money.activity.LoanSuccessActivity;
import com.calmeto.mpos.money.app.LoginInfo;
import com.calmeto.mpos.money.bean.BaseEntity;
import com.calmeto.mpos.money.bean.LoanInit;
import com.calmeto.mpos.money.util.RegexUtil;

public class LoanFragment extends BaseFragment implements View.OnClickListener,
		View.OnTouchListener {

	private EditText contactEdit, contactNumEdit, amountEdit;
	private Button submitButton;
	private String contactName;
	private String contactTel;
	private int amount;
	/**
	 * Filled only on the path that queries the server for LoanInit; with a cached LoanInit it
	 * keeps its initial value when submitted.
	 */
	private String localIp = "";
	private MerchantInfoTask loanInitTask;
	private TransferTask loanSubmitTask;
	private ScrollView scrollView;
	private Handler handler = new Handler();
	private ImageView picView;



	public static LoanFragment restoreTransition() {

		LoanFragment fragment = new LoanFragment();

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		RelativeLayout convertView = (RelativeLayout) inflater.inflate(
				R.layout.activity_loan, container, false);

		initViews(convertView);
		loadLoanInit();

		return convertView;
	}

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
	}

	@Override
	public void onDetach() {

		super.onDetach();
	}

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
			checkDebounce();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	private void initViews(View view) {
		submitButton = (Button) view.findViewById(R.id.btn_loan_submit);

		contactEdit = (EditText) view.findViewById(R.id.et_loan_contact);
		contactNumEdit = (EditText) view.findViewById(R.id.et_loan_contact_num);
		amountEdit = (EditText) view.findViewById(R.id.et_loan_amount_top7);

		// Only the two contact fields get the touch listener; onTouch relies on this when it
		// treats every other view as the phone field.
		contactEdit.addTextChangedListener(textWatcher);
		contactNumEdit.addTextChangedListener(textWatcher);
		amountEdit.addTextChangedListener(textWatcher);

		contactEdit.setOnTouchListener(this);
		contactNumEdit.setOnTouchListener(this);

		picView = (ImageView) view.findViewById(R.id.iv_loan_pic);
		scrollView = (ScrollView) view.findViewById(R.id.sl_loan);

		scrollView.setOnTouchListener(touchListener);
		submitButton.setOnClickListener(this);
		setPicSize();
		// The button starts disabled and is enabled only by checkDebounce once isInputIncomplete
		// is false.
		setButtonEnabled(false, submitButton);
	}

	private View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View arg0, MotionEvent arg1) {
			// Returning false lets the scroll view still scroll after the keyboard is hidden.
			hideKeyboard();
			return false;
		}
	};

	private void setPicSize() {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Keeps a 1.69 width-to-height ratio at full screen width, e.g. 1080 px wide gives 639 px
		// high; these params need a LinearLayout parent.
		int picHeight = (int) (dm.widthPixels / 1.69);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dm.widthPixels, picHeight);
		picView.setLayoutParams(params);
	}

	private void loadLoanInit() {
		LoanInit loanInit = LoginInfo.getInstance().getLoanInit();
		if (loanInit == null) {
			localIp = getLocalIp();
			loanInitTask = new MerchantInfoTask(this);
			loanInitTask.queryMerchant();
		} else {
			fillForm(loanInit);
		}
	}

	private void fillForm(LoanInit loanInit) {
		contactEdit.setText(loanInit.getName());

		// A name from the server locks the contact field; it stays editable only when the name is
		// null or empty.
		if (loanInit.getName() == null || loanInit.getName().equals("")) {
			contactEdit.setFocusable(true);
		} else {
			contactEdit.setFocusable(false);
		}

		contactNumEdit.setText(loanInit.getTel());
	}

	@Override
	public void onPreExecute() {
		showLoading("");
	}

	@Override
	public void onPostExecute(BaseEntity result) {
		dismissLoading();
		if (result.isSuccess()) {
			LoanInit loanInit = fromJson(result.getData(), LoanInit.class);
			LoginInfo.getInstance().setLoanInit(loanInit);
			fillForm(loanInit);
		} else if (result.isCancel()) {
			ToastUtil.showToast(result.getMsg());
		} else {
			showWarning(result.getMsg());
		}
	}

	private boolean validateInput() {
		contactName = contactEdit.getText().toString();
		contactTel = contactNumEdit.getText().toString();

		if (!StringUtils2.isChinese(contactName)) {
			showWarning("输入的联系人不符合规则");
			return false;
		}

		if (!RegexUtil.isMobileNumValid(contactTel)) {
			showWarning("输入的手机号不符合规则");
			return false;
		}

		try {
			String amts = amountEdit.getText().toString();
			// A leading zero, text that fails to parse, or an empty string (whose substring
			// throws) all become 0 and are rejected below.
			if (amts == null || amts.substring(0, 1).equals("0")) {
				amount = 0;
			} else {
				amount = Integer.parseInt(amts);
			}
		} catch (Exception e) {
			amount = 0;
		}
		// Accepted range is 1 to 100: "100" passes, "101" and "050" fail.
		if (amount > 100 || amount <= 0) {
			showWarning("输入的贷款金额不符合规则");
			return false;
		}
		return true;
	}

	/**
	 * The phone must be exactly 11 characters here; RegexUtil checks its format only on submit.
	 */
	private boolean isInputIncomplete() {
		return StringUtils2.isEmpty(contactEdit.getText().toString())
				|| StringUtils2.isEmpty(contactNumEdit.getText().toString())
				|| contactNumEdit.getText().toString().length() != 11
				|| StringUtils2.isEmpty(amountEdit.getText().toString());
	}

	@Override
	public void onClick(View view) {

		// This check runs before the view switch, so a tap with missing fields does nothing even
		// if the button was enabled.
		if (isInputIncomplete()) {
			return;
		}

		switch (view.getId()) {
		case R.id.btn_loan_submit:
			if (!validateInput()) {
				return;
			}
			TaskCallback callback = new TaskCallback() {

				@Override
				public void onPreExecute() {
					showLoading("");
				}

				@Override
				public void onPostExecute(BaseEntity result) {
					onLoanResult(result.isSuccess(), result);
				}
			};
			loanSubmitTask = new TransferTask(callback);
			loanSubmitTask.submitTransfer(contactName, contactTel, amount + "",
					localIp);
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		if (v.getId() == R.id.et_loan_contact) {
			scrollToView(contactEdit);
		} else {
			scrollToView(contactNumEdit);
		}
		// Returning false leaves the touch to the EditText so it still takes focus.
		return false;
	}

	public void scrollToView(final View v) {
		// Posted 100 ms later, the scroll to the bottom and the focus request run after the
		// current touch event finishes.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				scrollView.fullScroll(View.FOCUS_DOWN);
				v.requestFocus();
			}
		}, 100);
	}

	public void checkDebounce() {

		if (isInputIncomplete()) {

			setButtonEnabled(false, submitButton);

		} else {

			setButtonEnabled(true, submitButton);

		}
	}

	public void onLoanResult(boolean success, BaseEntity result) {

		dismissLoading();
		if (success) {

			Intent intent = new Intent(activity, LoanSuccessActivity.class);
			intent.putExtra("loan_success_msg", result.getMsg());
			startActivity(intent);
		} else {

			// On failure the button is re-enabled for a retry; on success the next screen gets the
			// server message under loan_success_msg.
			setButtonEnabled(true, submitButton);
			showWarning(result.getMsg());
		}
	}

	@Override
	protected void onCancelLoading() {
		if (loanInitTask != null) {
			loanInitTask.cancel(true);
		}
		if (loanSubmitTask != null) {
			loanSubmitTask.cancel(true);
		}
	}

	private String getLocalIp() {

		String ip = "";
		try {

			WifiManager wifiManager = (WifiManager) activity
					.getSystemService(Context.WIFI_SERVICE);
			// Switches Wi-Fi on if it is off; any exception leaves the returned IP as the empty
			// string.
			if (!wifiManager.isWifiEnabled()) {

				wifiManager.setWifiEnabled(true);
			}
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			int ipAddress = wifiInfo.getIpAddress();
			ip = ipToString(ipAddress);
		} catch (Exception ex) {
		}

		return ip;
	}

	// converts the little-endian int address to dotted IPv4 form
	private String ipToString(int i) {

		// Masking each shifted byte with 0xFF keeps every part within 0 to 255 even for a negative
		// int; the lowest byte comes first.
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
				+ "." + ((i >> 24) & 0xFF);
	}
}
