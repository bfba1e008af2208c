/*
 * Lets the user change the login password in two server steps: the old password is checked first,
 * and only on success is the change submitted. The submit button stays disabled until the old
 * password passes isLoginPwdValid and both new fields pass checkPwd. Each of the three text
 * watchers re-checks all three fields, so editing any field updates the button. Passwords are sent
 * as MD5 hashes of the trimmed input.
 */
package com.calmeto.mpos.money.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.calmeto.mpos.money.R;
import com.calmeto.mpos.money.bean.BaseEntity;
import com.calmeto.mpos.money.util.Md5Util;
import com.calmeto.mpos.money.util.RegexUtil;

import unnamed.QueryByAccountTask;
import unnamed.SessionSubmitTask;
import unnamed.TaskCallback;
import unnamed.ToastUtil;

public class ModifyPwdActivity extends BaseActivity implements View.OnClickListener{

    private EditText oldPwdEdit;
    private EditText newPwdEdit;
    private EditText confirmPwdEdit;

    private Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_pwd);
        initTitleAndSlid(R.id.root, R.string.pwd_modify, false);
        oldPwdEdit = (EditText) findViewById(R.id.pwd_modify_old_pwd);
        newPwdEdit = (EditText) findViewById(R.id.pwd_modify_new_pwd);
        confirmPwdEdit = (EditText) findViewById(R.id.pwd_modify_new_pwd_again);
        submitButton = (Button) findViewById(R.id.pwd_modify_submit);

        submitButton.setOnClickListener(this);
        setButtonStus(false, submitButton);
        // Reads its own field from the callback argument and the other two from their views, so
        // all three rules are checked on every edit.
        oldPwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (isLoginPwdValid(charSequence.toString())
                        && checkPwd(newPwdEdit.getText().toString())
                        && checkPwd(confirmPwdEdit.getText().toString())) {
                    setButtonStus(true, submitButton);
                } else {
                    setButtonStus(false, submitButton);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        newPwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (checkPwd(charSequence.toString())
                        && isLoginPwdValid(oldPwdEdit.getText().toString())
                        && checkPwd(confirmPwdEdit.getText().toString())) {
                    setButtonStus(true, submitButton);
                } else {
                    setButtonStus(false, submitButton);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        confirmPwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (checkPwd(charSequence.toString())
                        && checkPwd(newPwdEdit.getText().toString())
                        && isLoginPwdValid(oldPwdEdit.getText().toString())) {
                    setButtonStus(true, submitButton);
                } else {
                    setButtonStus(false, submitButton);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.pwd_modify_submit:
                // Values are trimmed here, while the watchers validated the untrimmed text.
                String oldPwd = oldPwdEdit.getText().toString().trim();
                String newPwd = newPwdEdit.getText().toString().trim();
                String conPwd = confirmPwdEdit.getText().toString().trim();
                // A mismatch or reuse of the old password is caught locally before any request;
                // for example, new and confirm both equal to the old value fail the second check.
                if (!newPwd.equals(conPwd)) {
                    showDialog("两次输入的新密码不一致");
                    return;
                }
                if(newPwd.equals(oldPwd)){
                    showDialog("新密码与旧密码相同");
                    return;
                }
                // Starts the two-step chain; changePassword runs only from the verification
                // callback.
                verifyOldPassword(oldPwd, newPwd);
                break;
        }
    }
    private void changePassword(final String oldPwd, final String newPwd) {
        // On success, shows a toast and closes the screen; on failure, shows the server message in
        // a dialog and keeps the screen open for another try.
        new SessionSubmitTask(new TaskCallback() {
            @Override
            public void onPreExecute() {
                showLoading("正在修改密码...");
            }

            @Override
            public void onPostExecute(BaseEntity entity) {
                closeLoading();
                if (entity.isSuccess()){
                    ToastUtil.showToast("密码修改成功");
                    finishWithAnim();
                } else {
                    showDialog(entity.getMsg());
                }
            }
        }).submitBySession(Md5Util.MD5(oldPwd), Md5Util.MD5(newPwd));
    }

    private void verifyOldPassword(final String oldPwd, final String newPwd) {
        // The old password is verified by its MD5 hash; a failed check shows the server message
        // and stops the chain.
        new QueryByAccountTask(new TaskCallback() {
            @Override
            public void onPreExecute() {
                showLoading("正在验证旧密码...");
            }

            @Override
            public void onPostExecute(BaseEntity entity) {
                closeLoading();
                if (entity.isSuccess()) {
                    changePassword(oldPwd, newPwd);
                } else {
                    showDialog(entity.getMsg());
                }
            }
        }).queryByAccount(Md5Util.MD5(oldPwd));
    }

    /**
     * The old password uses the RegexUtil login rule, while the new fields use the inherited
     * checkPwd.
     */
    private boolean isLoginPwdValid(String pwd){
        return RegexUtil.isLoginPasswordValid(pwd);
    }
}
