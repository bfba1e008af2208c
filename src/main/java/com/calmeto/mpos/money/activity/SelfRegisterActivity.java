/*
 * Runs merchant self-registration: phone number, password typed twice, SMS code and an agreement
 * checkbox. A text watcher and the checkbox listener enable the send-code button once the phone
 * and both passwords pass checkPhone and checkPwd. They enable the register button once the code
 * also has six characters and the box is checked. Sending a code is a chain: CheckPhoneTask, then
 * on a positive answer a 60-second countdown thread plus MobileCodeTask. Registering sends the MD5
 * of the password and on success opens RealAuthActivity. The volatile captchaReady flag is shared
 * by the UI thread and the countdown thread and blocks re-sending while a countdown runs.
 */
package com.calmeto.mpos.money.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.calmeto.mpos.money.R;
import com.calmeto.mpos.money.app.LoginInfo;
import com.calmeto.mpos.money.bean.BaseEntity;
import com.calmeto.mpos.money.util.Md5Util;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CheckPhoneTask;
import unnamed.MobileCodeTask;
import unnamed.RegisterTask;
import unnamed.StringUtils2;
import unnamed.TaskCallback;

/**
 * 商户自助注册页面
 */
public class SelfRegisterActivity extends BaseActivity implements View.OnClickListener {

    // 手机号，密码，再次输入密码，验证码
    private EditText phoneInput, pwdInput, pwdAgainInput, validInput;

    private Button sendCaptchaButton, registerButton;

    private CheckBox agreeCheckBox;

    // 验证码发送结果提示、注册协议入口、密码规则提示
    private TextView validHintText, procText, pwdHintText;

    // 验证码是否就绪可用
    private volatile boolean captchaReady = true;

    private TaskCallback checkPhoneCallback = new TaskCallback() {

        @Override
        public void onPreExecute() {
            showLoading("正在检查手机号，请稍后");
        }

        @Override
        public void onPostExecute(BaseEntity entity) {
            // The success path leaves the loading dialog open and hands off to MobileCodeTask,
            // whose sendCaptchaCallback closes it. Every other path here closes the dialog itself.
            if (entity.isSuccess()) {
                try {
                    JSONObject respose = new JSONObject(entity.getData());
                    // A true "regist" is the branch that goes on to send the code; false is
                    // reported to the user as an already-registered number.
                    boolean isExist = respose.getBoolean("regist");
                    if (isExist) {
                        // The countdown starts before the code request returns, so the send button
                        // stays locked for 60 seconds even if that request fails.
                        startCountdown();
                        new MobileCodeTask(sendCaptchaCallback).requestMobileCode(phoneInput.getText()
                                .toString());
                    } else {
                        closeLoading();
                        showDialog("该手机号已注册");
                    }
                } catch (JSONException e) {
                    closeLoading();
                    e.printStackTrace();
                    showDialog("服务器异常，请重试");
                }
            } else if ("997".equals(entity.getCode())) {
                closeLoading();
                showDialog("验证码发送失败，请稍后重试");
            } else {
                closeLoading();
                showDialog(entity.getMsg());
            }
        }
    };

    private TaskCallback sendCaptchaCallback = new TaskCallback() {

        @Override
        public void onPreExecute() {
            showLoading("正在发送验证码，请稍后");
        }

        @Override
        public void onPostExecute(BaseEntity entity) {
            closeLoading();
            if (entity.isSuccess()) {
                // Shows the masked number; for example 13812345678 is shown as 138****5678.
                validHintText.setText("已发送至" + maskPhone(phoneInput.getText().toString()));
            } else {
                showDialog(entity.getMsg());
            }
        }
    };

    private TaskCallback registerCallback = new TaskCallback() {

        @Override
        public void onPreExecute() {
            showLoading("正在注册，请稍后");
        }

        @Override
        public void onPostExecute(BaseEntity entity) {
            closeLoading();
            if (entity.isSuccess()) {
                // The phone number is kept as the user name in the LoginInfo singleton before
                // moving on to real-name authentication.
                LoginInfo.getInstance().setUsrNm(phoneInput.getText().toString());
                Intent intent = new Intent(SelfRegisterActivity.this, RealAuthActivity.class);
                intent.putExtra("regist_status", "REGISTED");
                startActivity(intent);
                // Finishing removes the form from the back stack, so Back from the next screen
                // does not return to it.
                finish();
            } else {
                showDialog(entity.getMsg());
            }
        }

    };

    /**
     * Runs on every edit of any of the four inputs and applies the same rules as
     * updateButtonStates. The two must stay in step when the enabling rules change.
     */
    private TextWatcher inputWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String phone = phoneInput.getText().toString();
            String pwd = pwdInput.getText().toString();
            String pwdAgain = pwdAgainInput.getText().toString();
            // Each password field only has to pass checkPwd on its own; whether the two are equal
            // is checked only when a button is tapped.
            if (checkPhone(phone) && checkPwd(pwd) && checkPwd(pwdAgain)) {
                // During a countdown the button stays disabled even with valid input; the end of
                // the countdown enables it again.
                if (captchaReady) {
                    setButtonStus(true, sendCaptchaButton);
                }
                validInput.setEnabled(true);
                String validCode = validInput.getText().toString();
                if (validCode != null && validCode.length() == 6) {
                    // 协议同意，且其他输入项都符合条件，且验证码是6位，才点亮注册按钮
                    if (agreeCheckBox.isChecked()) {
                        setButtonStus(true, registerButton);
                    } else {
                        setButtonStus(false, registerButton);
                    }
                } else {
                    // 其他输入没问题，但验证码不足6位，不能点亮注册按钮
                    setButtonStus(false, registerButton);
                }
            } else {
                setButtonStus(false, sendCaptchaButton);
                validInput.setEnabled(false);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_register);
        initTitleAndSlid(R.id.root, R.string.title_self_register, false);

        initViews();
        // The code field starts disabled until the watcher sees a valid phone and passwords.
        validInput.setEnabled(false);

        sendCaptchaButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);

        // Both buttons start disabled; only the text watcher, the checkbox listener and the end of
        // the countdown enable them.
        setButtonStus(false, sendCaptchaButton);
        setButtonStus(false, registerButton);
    }

    private void initViews() {
        phoneInput = (EditText) findViewById(R.id.et_register_phone);
        pwdInput = (EditText) findViewById(R.id.et_register_pwd);
        pwdAgainInput = (EditText) findViewById(R.id.et_register_pwd_again);
        validInput = (EditText) findViewById(R.id.et_register_valid);
        sendCaptchaButton = (Button) findViewById(R.id.btn_send_captcha);
        registerButton = (Button) findViewById(R.id.btn_self_register);
        agreeCheckBox = (CheckBox) findViewById(R.id.cb_self_register);
        validHintText = (TextView) findViewById(R.id.tv_self_register_valid);
        procText = (TextView) findViewById(R.id.tv_self_register_proc);
        pwdHintText = (TextView) findViewById(R.id.tv_pwd_hint);

        phoneInput.addTextChangedListener(inputWatcher);
        pwdInput.addTextChangedListener(inputWatcher);
        pwdAgainInput.addTextChangedListener(inputWatcher);
        validInput.addTextChangedListener(inputWatcher);

        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking or unchecking the box does not fire the text watcher, so the button
                // rules are run again here.
                updateButtonStates();
            }
        });

        procText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SelfRegisterActivity.this, ProcActivity.class);
                startActivity(intent);
            }
        });

        pwdInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // When focus leaves the password field with an invalid password, the rule hint
                // turns red and is repeated in a dialog. Nothing here sets the colour back.
                if (!hasFocus) {
                    if (!checkPwd(pwdInput.getText().toString())) {
                        pwdHintText.setTextColor(Color.RED);
                        showDialog(pwdHintText.getText().toString());
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_send_captcha:
            // On a mismatch no request is sent and the countdown does not start.
            if (!pwdInput.getText().toString().equals(pwdAgainInput.getText().toString())) {
                showToast("两次密码输入不一致");
                break;
            }
            validHintText.setText("");
            // The phone is trimmed for this check and request, while the watcher and the register
            // request use the untrimmed text.
            String phone = phoneInput.getText().toString().trim();
            if (StringUtils2.isEmpty(phone)) {
                showDialog("用户名有误，请重新填写");
            } else {
                CheckPhoneTask task = new CheckPhoneTask(checkPhoneCallback);
                task.checkPhone(phone);
            }
            break;

        case R.id.btn_self_register:
            if (!pwdInput.getText().toString().equals(pwdAgainInput.getText().toString())) {
                showToast("两次密码输入不一致");
                break;
            }
            RegisterTask task = new RegisterTask(registerCallback);
            // Only the MD5 hash of the password leaves the device; the phone and code are sent as
            // typed.
            task.regist(phoneInput.getText().toString(), Md5Util.MD5(pwdInput.getText().toString()),
                    validInput.getText().toString());
            break;

        default:
            break;
        }
    }

    // 启动短信重发倒计时线程
    private void startCountdown() {
        // The button is disabled and the flag cleared on the UI thread before the worker starts,
        // so a text edit cannot re-enable the button mid-countdown.
        setButtonStus(false, sendCaptchaButton);
        captchaReady = false;
        new Thread() {
            @Override
            public void run() {
                // Shows "60 秒" down to "1 秒", one second apart. The flag is checked before each
                // tick, so onDestroy ends the loop within about a second. An interrupt is only
                // logged and the count goes on.
                int second = 60;
                while (second > 0) {
                    if (captchaReady) { // 倒计时被取消（如页面销毁）时直接结束该线程
                        return;
                    }
                    final int s = second;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sendCaptchaButton.setText(s + " 秒");
                        }
                    });
                    try {
                        sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    second--;
                }
                // Runs only when the loop completes, not after an early return. It resets the
                // flag, label, hint and send button on the UI thread, then calls
                // updateButtonStates last so it can disable the send button again if the inputs
                // are no longer valid.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        captchaReady = true;
                        sendCaptchaButton.setText("发送");
                        validHintText.setText("");
                        setButtonStus(true, sendCaptchaButton);
                        updateButtonStates();
                    }
                });
            }
        }.start();
    }

    private void updateButtonStates() {
        String phone = phoneInput.getText().toString();
        String pwd = pwdInput.getText().toString();
        String pwdAgain = pwdAgainInput.getText().toString();

        if (checkPhone(phone) && checkPwd(pwd) && checkPwd(pwdAgain)) {
            if (captchaReady) {
                setButtonStus(true, sendCaptchaButton);
            }

            validInput.setEnabled(true);
            String validCode = validInput.getText().toString();

            if (validCode != null && validCode.length() == 6) {
                if (agreeCheckBox.isChecked()) {
                    setButtonStus(true, registerButton);
                } else {
                    setButtonStus(false, registerButton);
                }
            } else {
                setButtonStus(false, registerButton);
            }
        } else {
            setButtonStus(false, sendCaptchaButton);
            validInput.setEnabled(false);
        }
    }

    /**
     * Returns "" for null or empty input. Only an 11-character number is masked, keeping the first
     * three and last four characters; any other length is returned unchanged.
     */
    private String maskPhone(String phone) {
        if (phone == null || phone.equals("")) {
            return "";
        }
        if (phone.length() == 11) {
            phone = phone.substring(0, 3) + "****" + phone.substring(7, 11);
        }
        return phone;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Setting the flag here is what makes a running countdown thread return at its next check
        // instead of touching views after the screen is gone.
        captchaReady = true;
    }
}
