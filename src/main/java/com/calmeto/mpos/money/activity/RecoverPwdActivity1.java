/*
 * Collects a phone number and a six-digit SMS code as the first step of password recovery. Text
 * watchers turn on the send button while the phone passes checkPhone, and turn on next only when
 * the code is also exactly six digits. Sending runs FindPasswordCodeTask with this activity as its
 * callback, and its onPreExecute starts a 60-step countdown on countdownHandler. Next sends the
 * code to ResetPasswordTask and, on success, passes the code and phone to RecoverPwdActivity2 and
 * closes.
 */
package com.calmeto.mpos.money.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.calmeto.mpos.money.R;
import com.calmeto.mpos.money.bean.BaseEntity;
import com.calmeto.mpos.money.bean.CaptchaBean;
import com.calmeto.mpos.money.util.RegexUtil;

import unnamed.FindPasswordCodeTask;
import unnamed.ResetPasswordTask;
import unnamed.TaskCallback;

/**
 * 找回密码第一步
 */
public class RecoverPwdActivity1 extends BaseActivity implements
		View.OnClickListener {

	private EditText phoneEdit, captchaEdit;
	private Button captchaButton, nextButton;
	/**
	 * 获取验证码接口返回的手机验证码
	 */
	private String mobileCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recover_pwd_1);
		initTitleAndSlid(R.id.root, R.string.pwd_recover, false);

		phoneEdit = (EditText) findViewById(R.id.pwd_recover_input_phone);
		captchaEdit = (EditText) findViewById(R.id.pwd_recover_captcha);
		captchaButton = (Button) findViewById(R.id.pwd_recover_send_captcha);
		nextButton = (Button) findViewById(R.id.pwd_recover_next);

		captchaButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);

		// Both buttons start switched off; only the two watchers below switch them on again.
		setButtonStus(false, captchaButton);
		setButtonStus(false, nextButton);

		phoneEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// A phone change also re-evaluates next, because next needs both a valid phone and
				// a six-digit code; for example, a valid phone with code "12345" enables send but
				// not next.
				if (checkPhone(s.toString())) {
					setButtonStus(true, captchaButton);
					if (captchaEdit.getText().toString().matches("\\d{6}")) {
						setButtonStus(true, nextButton);
					} else {
						setButtonStus(false, nextButton);
					}
				} else {
					setButtonStus(false, captchaButton);
					setButtonStus(false, nextButton);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		captchaEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.toString().matches("\\d{6}")) {
					if (checkPhone(phoneEdit.getText().toString())) {
						setButtonStus(true, nextButton);
					} else {
						setButtonStus(false, nextButton);
					}
				} else {
					setButtonStus(false, nextButton);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pwd_recover_send_captcha:// 发送验证码
			String phone = phoneEdit.getText().toString().trim();
			// The tap re-checks the trimmed phone with RegexUtil, which is a separate test from
			// the checkPhone used by the watcher.
			if (RegexUtil.isMobileNumValid(phone)) {
				requestCaptcha(phone);
			} else {
				showDialog("手机号码格式有误");
			}

			break;
		case R.id.pwd_recover_next:// 下一步
			// 验证下一步
			final String captcha = captchaEdit.getText().toString().trim();
			if (captcha.matches("\\d{6}")) {
				// The code goes to the server for checking before moving on, with the loading
				// dialog shown while the request runs.
				ResetPasswordTask task = new ResetPasswordTask(new TaskCallback() {

					@Override
					public void onPreExecute() {
						showLoading("正在验证...");
					}

					@Override
					public void onPostExecute(BaseEntity entity) {
						closeLoading();
						if (entity.isSuccess()) {

							String phone = phoneEdit.getText().toString()
									.trim();

							// The phone is read again after the request returns, so any edit made
							// while waiting is the value passed on; "captcha" and "phone" are the
							// extra keys that RecoverPwdActivity2 reads in resetPassword.
							if (RegexUtil.isMobileNumValid(phone)) {
								Intent intent = new Intent(
										RecoverPwdActivity1.this,
										RecoverPwdActivity2.class);
								intent.putExtra("captcha", captcha);
								intent.putExtra("phone", phone);
								startActivity(intent);
								// Finishing takes this step off the back stack, so pressing back
								// from step two does not return here.
								RecoverPwdActivity1.this.finish();
							} else {
								showDialog("手机号码格式有误");
							}

						} else {
							showDialog(entity.getMsg());
						}
					}

				});
				task.requestPasswordReset(captcha, phoneEdit.getText()
						.toString().trim());
			} else {
				showDialog("验证码输入不正确");
			}

			break;
		default:
			break;
		}
	}

	private void requestCaptcha(String phoneNum) {
		// Passing this activity makes its onPreExecute and onPostExecute below the task's
		// callbacks.
		FindPasswordCodeTask task = new FindPasswordCodeTask(this);
		task.submitPasswordReset(phoneNum);
	}

	@Override
	public void onPreExecute() {
		// The countdown starts when the request begins, not when it succeeds, and next stays
		// disabled until a successful response arrives.
		Message msg = countdownHandler.obtainMessage();
		msg.what = 0;
		msg.arg1 = 60;
		countdownHandler.sendMessage(msg);

		nextButton.setEnabled(false);
	}

	@Override
	public void onPostExecute(BaseEntity entity) {
		if (entity.isSuccess()) {
			captchaButton.setText(getResources().getString(
					R.string.captcha_obtain));

			// The response data is parsed as a CaptchaBean, and its code is kept in mobileCode.
			CaptchaBean temp = fromJson(entity.getData(),
					CaptchaBean.class);
			mobileCode = temp.getMobileCode();

			nextButton.setEnabled(true);
		} else {
			showDialog(entity.getMsg());
		}
	}

	/**
	 * 验证码倒计时
	 */
	private Handler countdownHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Each message shows arg1 and schedules the next message with arg1 minus one after
			// 1000 ms. Starting at 60, the button shows 60, 59 … 1; then 0 falls to the else
			// branch and re-enables the button about a minute later. A value above 60 also ends
			// the countdown at once.
			switch (msg.what) {
			case 0:
				int count = msg.arg1;
				if (count > 0 && count <= 60) {
					captchaButton.setEnabled(false);
					captchaButton.setText(getResources().getString(
							R.string.captcha_count_dwon, count));
					Message temp = countdownHandler.obtainMessage();
					temp.what = 0;
					temp.arg1 = --count;
					countdownHandler.sendMessageDelayed(temp, 1000);
				} else {
					captchaButton.setEnabled(true);
					captchaButton.setText(getResources().getString(
							R.string.captcha_obtain));
				}
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Drops pending countdown messages so that none reach the views after the activity is
		// destroyed.
		countdownHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
