/*
 * Second step of password recovery: takes the new password twice and submits it with the code and
 * phone passed in by RecoverPwdActivity1. Submit is enabled only while both fields pass checkPwd,
 * and the trimmed values must match on tap. The password is hashed with Md5Util before
 * FindPasswordTask sends it, and this activity receives the task's callbacks.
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
import com.calmeto.mpos.money.bean.BaseEntity;
import com.calmeto.mpos.money.util.Md5Util;

import unnamed.FindPasswordTask;

/**
 * 找回密码第二步
 */
public class RecoverPwdActivity2 extends BaseActivity implements View.OnClickListener {

	private EditText newPwdAgainEdit;
	private EditText oldPwdEdit;
	private Button submitButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recover_pwd_2);
		initTitleAndSlid(R.id.root, R.string.pwd_recover, false);

		newPwdAgainEdit = (EditText) findViewById(R.id.pwd_recover_new_pwd_again);
		oldPwdEdit = (EditText) findViewById(R.id.pwd_recover_old_pwd);
		submitButton = (Button) findViewById(R.id.pwd_recover_submit);
		submitButton.setOnClickListener(this);

		setButtonStus(false, submitButton);

		oldPwdEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each watcher checks its own new text together with the other field, so submit
				// turns on only when both pass checkPwd.
				if (checkPwd(s.toString())
						&& checkPwd(newPwdAgainEdit.getText().toString())) {
					setButtonStus(true, submitButton);
				} else {
					setButtonStus(false, submitButton);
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

		newPwdAgainEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (checkPwd(s.toString())
						&& checkPwd(oldPwdEdit.getText().toString())) {
					setButtonStus(true, submitButton);
				} else {
					setButtonStus(false, submitButton);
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
	public void onPreExecute() {
		showLoading("正在重置...");
	}

	@Override
	public void onPostExecute(BaseEntity entity) {
		closeLoading();
		if (entity.isSuccess()) {
			// On success the login screen opens; this activity is not finished here.
			startActivity(new Intent(this, LoginActivity.class));
		} else {
			showDialog(entity.getMsg());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pwd_recover_submit:
			String pwd = oldPwdEdit.getText().toString().trim();
			// The watchers check the untrimmed text, but this comparison uses trimmed values, so
			// "abc123 " and "abc123" count as equal.
			if (pwd.equals(newPwdAgainEdit.getText().toString().trim())) {
				resetPassword(pwd);
			} else {
				showDialog("密码不一致");
				return;
			}
			break;
		default:
			break;
		}
	}

	private void resetPassword(String oldPwd) {
		Intent intent = getIntent();
		// These extras are set by RecoverPwdActivity1 before it starts this screen; getStringExtra
		// returns null for any that are absent.
		String captcha = intent.getStringExtra("captcha");
		String phone = intent.getStringExtra("phone");

		FindPasswordTask task = new FindPasswordTask(this);
		task.findPassword(captcha, Md5Util.MD5(oldPwd), phone);
	}

}
