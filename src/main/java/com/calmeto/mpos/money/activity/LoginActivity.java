/*
 * Logs a merchant in with a phone number and password, then opens the home screen. onCreate
 * pre-fills the phone field from the LoginInfo singleton and wires three buttons: login,
 * registration and password recovery. login checks that both inputs are non-empty and passes an
 * MD5 hash of the password, with the app and OS versions, to LoginTask. onPreExecute shows a
 * loading message, and onPostExecute closes it and reads the reply. A successful reply fills
 * LoginInfo with the merchant bean, the session id and the registration status before HomeActivity
 * starts.
 */
package com.calmeto.mpos.money.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.calmeto.mpos.money.R;
import com.calmeto.mpos.money.app.LoginInfo;
import com.calmeto.mpos.money.bean.BaseEntity;
import com.calmeto.mpos.money.bean.LoginBean;
import com.calmeto.mpos.money.util.Md5Util;
import com.calmeto.mpos.money.util.PkgManager;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.LoginTask;

/**
 * 登录页面：用户名（手机号）与密码登录，成功后进入首页
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText usrNmInput, pwdInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        usrNmInput = (EditText) findViewById(R.id.et_login_usrnm);
        pwdInput = (EditText) findViewById(R.id.et_login_pwd);
        // Null means no name has been stored yet, and the field then stays empty.
        String usrNm = LoginInfo.getInstance().getUsrNm();
        if (usrNm != null) {
            usrNmInput.setText(usrNm);
        }
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.tv_login_register).setOnClickListener(this);
        findViewById(R.id.tv_login_forget_pwd).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                login();
                break;
            case R.id.tv_login_register:
                startActivity(new Intent(this, SelfRegisterActivity.class));
                break;
            case R.id.tv_login_forget_pwd:
                startActivity(new Intent(this, RecoverPwdActivity1.class));
                break;
        }
    }

    private void login() {
        // Only the phone number is trimmed; spaces in the password are kept and become part of the
        // hash.
        String usrNm = usrNmInput.getText().toString().trim();
        String pwd = pwdInput.getText().toString();
        if (usrNm.length() == 0) {
            showToast("手机号不能为空");
            return;
        }
        if (pwd.length() == 0) {
            showToast("密码不能为空");
            return;
        }
        // The name is stored before the request is sent, so the singleton holds it whether or not
        // the login then succeeds.
        LoginInfo.getInstance().setUsrNm(usrNm);
        // Only the MD5 of the password leaves this screen; the last argument is passed as null.
        new LoginTask(this).login(Md5Util.MD5(pwd), usrNm, PkgManager.getVersion(this), PkgManager.getOSVersion(), null);
    }

    @Override
    public void onPreExecute() {
        showLoading("正在登录...");
    }

    @Override
    public void onPostExecute(BaseEntity entity) {
        closeLoading();
        // On a failed reply, the server message is shown in a dialog and nothing in LoginInfo
        // changes.
        if (!entity.isSuccess()) {
            showDialog(entity.getMsg());
            return;
        }
        try {
            // Parsing comes first, so data that is not a JSON object throws here before any
            // LoginInfo field is set, and the screen stays open.
            JSONObject data = new JSONObject(entity.getData());
            LoginInfo info = LoginInfo.getInstance();
            info.setLoginBean(fromJson(entity.getData(), LoginBean.class));
            info.setSid(data.optString("sid"));
            // optString returns an empty string, not null, when sid or registStatus is missing
            // from the reply.
            info.setRegistStatus(data.optString("registStatus"));
        } catch (JSONException e) {
            showDialog("服务器异常，请重试");
            return;
        }
        // Calling finish takes the login screen off the back stack, so Back from the home screen
        // does not return here.
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }
}
