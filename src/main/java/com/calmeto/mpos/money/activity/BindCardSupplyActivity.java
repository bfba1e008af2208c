/*
 * Collects a bank card number, its bound mobile number, the chosen bank and an SMS code, and binds
 * that card to the logged-in user, whose name and ID card number come from LoginInfo. Picking a
 * bank sets bankCode and the bank label through onActivityResult. The verify-code button checks
 * every field but the code and posts an auth request. The server's status then decides whether to
 * resend the SMS or start a 60-second countdown. Commit checks all fields and submits the code
 * with the flow id, but only once the last status reads auth SUCCESS and code SENT. verifyStatus
 * is the shared state, replaced by each successful response from the auth, verify and resend
 * tasks.
 */
package com.calmeto.mpos.money.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import com.calmeto.mpos.money.R;
import com.calmeto.mpos.money.app.LoginInfo;
import com.calmeto.mpos.money.bean.BaseEntity;
import com.calmeto.mpos.money.bean.CreditAuthPostInfo;
import com.calmeto.mpos.money.bean.CreditVerifyStatusInfo;
import com.calmeto.mpos.money.util.BindCardStatCode;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.ThreeButtonDialog;
import unnamed.Logger2;
import unnamed.ResendVerifyCodeTask;
import unnamed.TaskCallback;
import unnamed.BankCardAuthTask;
import unnamed.VerifyBankCodeTask;

/**
 * <p>
 * Description:添加银行卡
 */
public class BindCardSupplyActivity extends BaseActivity implements BindCardStatCode {
    private TextView bankNameText;
    private TableRow bankRow;
    /**
     * Request code that onActivityResult matches to recognise the bank picker's result.
     */
    private final int bankRequestCode = 33;
    /**
     * Empty until a bank is picked; becomes null if the picker's result has no "bank_code" extra.
     */
    private String bankCode = "";
    private Button verifyCodeButton;
    private Button commitButton;
    private EditText cardNoInput;
    private EditText phoneInput;
    private EditText verifyCodeInput;
    private String userName;
    private String idCardNo;
    /**
     * Latest status parsed from the server; null until the first successful response, and the gate
     * that submitBindCard checks before sending a code.
     */
    private CreditVerifyStatusInfo verifyStatus;
    /**
     * Kept in a field so onDestroy can cancel a countdown that is still running.
     */
    private CountDownTimer resendTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bindcard_supplyold);
        initTitleView(R.string.title_input_cardinfo, false, true);
        bindViews();
        // Name and ID card number are read once here and reused in every auth request.
        loadUserInfo();
    }

    private void bindViews() {
        bankNameText = (TextView) findViewById(R.id.tv_select_bankname);
        bankRow = (TableRow) findViewById(R.id.tr_select_bank);
        bankRow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(BindCardSupplyActivity.this, BankRegforBindcardActivity.class);
                // The picker's answer comes back through onActivityResult under bankRequestCode.
                startActivityForResult(intent, bankRequestCode);
                loadActivityAnimation();
            }
        });


        verifyCodeButton = (Button) findViewById(R.id.btn_get_verifycode);
        verifyCodeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passing false skips the SMS code, since none has been requested yet at this
                // point.
                if (checkInput(false)) {
                    requestVerifyCode();
                } else {
                    showToast("信息填写不完整！");
                }
            }
        });
        commitButton = (Button) findViewById(R.id.btn_bindcard_commit);
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing true also requires a code of at least 6 characters; submitBindCard
                // repeats its own length checks with more specific messages.
                if (checkInput(true)) {
                    submitBindCard();
                } else {
                    showToast("信息填写不完整！");
                }
            }
        });

        cardNoInput = (EditText) findViewById(R.id.et_input_cardno);
        phoneInput = (EditText) findViewById(R.id.et_input_phonenum);
        verifyCodeInput = (EditText) findViewById(R.id.et_input_verifycode);
    }

    /**
     * Disables the button, then counts down 60 s in 1 s ticks. The label shows the remaining
     * milliseconds divided by 1000 with truncation, so 45500 ms reads 45. onFinish restores the
     * label and re-enables the button.
     */
    private void startResendCountdown() {
        setButtonStus(false, verifyCodeButton);
        resendTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                verifyCodeButton.setText(millisUntilFinished / 1000 + "秒后重新获取");
            }

            @Override
            public void onFinish() {
                verifyCodeButton.setText(R.string.str_get_verifycode);
                setButtonStus(true, verifyCodeButton);
            }
        }.start();
    }

    private void loadUserInfo() {
        userName = LoginInfo.getInstance().getLoginBean().getName();
        idCardNo = LoginInfo.getInstance().getLoginBean().getIdCardNo();
    }

    /**
     * Sends the user's name and ID card number with the typed card number, bankCode and phone to
     * start card authentication. The callback below decides what happens next from the returned
     * status.
     */
    public void requestVerifyCode() {
        BankCardAuthTask task;
        task = new BankCardAuthTask(new TaskCallback() {

            @Override
            public void onPreExecute() {
                showLoading("正在校验银行卡");
                Logger2.info(tag, "verifyCredit");
            }

            @Override
            public void onPostExecute(BaseEntity result) {
                closeLoading();
                Logger2.info(tag, "code-msg:" + result.getCode() + ":" + result.getMsg());
                if (result.isSuccess()) {
                    // The response data is turned into a string and parsed; this assignment must
                    // come first because resendVerifyCode reads the flow id from verifyStatus.
                    verifyStatus = fromJson(result.getData().toString(), CreditVerifyStatusInfo.class);
                    Logger2.info(tag, "flowid:" + verifyStatus.getFlowId());
                    Logger2.info(tag, "auth2status:" + verifyStatus.getAuth2Status());
                    Logger2.info(tag, "codestatus:" + verifyStatus.getCodeStatus());
                    String auth2Status = verifyStatus.getAuth2Status();
                    String codeStatus = verifyStatus.getCodeStatus();
                    if ("SUCCESS".equals(auth2Status)) {
                        if ("NOT_SENT".equals(codeStatus)) {
                            // Auth passed but no SMS went out, so a resend is requested under the
                            // flow id just stored.
                            resendVerifyCode();
                        } else if ("SENT".equals(codeStatus)) {
                            // SMS sent: start the countdown so the button cannot be pressed again
                            // for 60 s. Any other code status under SUCCESS shows nothing.
                            startResendCountdown();
                            showToast("验证码已发送，请注意查收！");
                        }
                    } else {
                        // verifyStatus still holds this failed status, so commit refuses until a
                        // later request succeeds.
                        showDialog("银行卡认证失败，点击获取验证码重新验证");
                    }
                } else {
                    showDialog(result.getMsg());
                }

            }
        });
        CreditAuthPostInfo postInfo = new CreditAuthPostInfo();
        postInfo.setName(userName);
        postInfo.setBankCardNo(cardNoInput.getText().toString());
        postInfo.setBankCode(bankCode);
        postInfo.setBindMobile(phoneInput.getText().toString());
        postInfo.setIdCardNo(idCardNo);
        task.submitAuth(postInfo);
    }

    /**
     * Submits the typed SMS code against the stored flow id. The task is built first but only sent
     * if the code passes the checks below and verifyStatus shows auth SUCCESS with code SENT.
     */
    public void submitBindCard() {
        VerifyBankCodeTask task;
        task = new VerifyBankCodeTask(new TaskCallback() {

            @Override
            public void onPreExecute() {
                // The commit button stays disabled while the request runs and is re-enabled when
                // its result arrives.
                setButtonStus(false, commitButton);
                showLoading("正在提交信息！");
                Logger2.info(tag, "verify phone");
            }

            @Override
            public void onPostExecute(BaseEntity result) {
                setButtonStus(true, commitButton);
                closeLoading();
                Logger2.info(tag, "code-msg:" + result.getCode() + ":" + result.getMsg());
                if (result.isSuccess()) {
                    verifyStatus = fromJson(result.getData().toString(), CreditVerifyStatusInfo.class);
                    Logger2.info(tag, "flowid:" + verifyStatus.getFlowId());
                    Logger2.info(tag, "auth2status:" + verifyStatus.getAuth2Status());
                    Logger2.info(tag, "codestatus:" + verifyStatus.getCodeStatus());
                    String auth2Status = verifyStatus.getAuth2Status();
                    String codeStatus = verifyStatus.getCodeStatus();
                    if ("SUCCESS".equals(auth2Status)) {
                        // Only VERIFIED counts as bound. Confirming the dialog sets
                        // MyBankCardActivity.shouldRefresh and closes this screen; cancelling does
                        // nothing.
                        if ("VERIFIED".equals(codeStatus)) {
                            showDialog("绑卡成功", false, new ThreeButtonDialog.ButtonListener() {
                                @Override
                                public void onCancel(Dialog dialog) {

                                }

                                @Override
                                public void onConfirm(Dialog dialog) {
                                    MyBankCardActivity.shouldRefresh = true;
                                    finishWithAnim();
                                }
                            });
                        } else {
                            // Any other code status shows the server's remark text.
                            showDialog(verifyStatus.getRemark());
                        }
                    } else {
                        showDialog("信用卡绑定手机失败！");
                    }
                } else {
                    showDialog(result.getMsg());
                }
            }
        });
        String verifyCode = verifyCodeInput.getText().toString();
        // An empty code and a short code get separate messages; for example, "12345" has length 5
        // and gets the second one.
        if (verifyCode.equals("")) {
            showToast("验证码输入不能为空");
        } else if (verifyCode.length() < 6) {
            showToast("验证码不少于6位数字");
        } else {
            // The null check covers a commit made before any successful code request.
            if (verifyStatus != null && "SUCCESS".equals(verifyStatus.getAuth2Status())
                    && "SENT".equals(verifyStatus.getCodeStatus())) {
                task.submitVerify(verifyStatus.getFlowId(), verifyCode);
            } else {
                showToast("请先获取验证码！");
            }

        }
    }

    /**
     * Asks the server to send the SMS again for the current flow id, with no loading view or
     * countdown. verifyStatus must already be set; the only caller here runs it right after
     * storing a successful auth status.
     */
    public void resendVerifyCode() {
        new ResendVerifyCodeTask(new TaskCallback() {

            @Override
            public void onPreExecute() {
                Logger2.info(tag, "resend verify");
            }

            @Override
            public void onPostExecute(BaseEntity result) {
                Logger2.info(tag, "code-msg:" + result.getCode() + ":" + result.getMsg());
                if (result.isSuccess()) {
                    verifyStatus = fromJson(result.getData().toString(), CreditVerifyStatusInfo.class);
                    Logger2.info(tag, "flowid:" + verifyStatus.getFlowId());
                    Logger2.info(tag, "auth2status:" + verifyStatus.getAuth2Status());
                    Logger2.info(tag, "codestatus:" + verifyStatus.getCodeStatus());
                    String auth2Status = verifyStatus.getAuth2Status();
                    String codeStatus = verifyStatus.getCodeStatus();
                    // When auth is not SUCCESS, no message is shown.
                    if ("SUCCESS".equals(auth2Status)) {
                        if ("SENT".equals(codeStatus)) {
                            showToast("验证码已发送，请注意查收！");
                        } else {
                            showDialog("短信发送失败，请重试！");
                        }
                    }
                } else {
                    showDialog(result.getMsg());
                }
            }
        }).resendVerifyCode(verifyStatus.getFlowId());
    }

    /**
     * needVerifyCode picks between the commit rules and the code-request rules, which differ only
     * by the SMS code check.
     */
    private boolean checkInput(boolean needVerifyCode) {
        String cardNo = cardNoInput.getText().toString();
        String phoneNo = phoneInput.getText().toString();
        String vercode = verifyCodeInput.getText().toString();
        // A bank counts as picked when its label text is non-empty, not by checking bankCode.
        String bankName = bankNameText.getText().toString();
        if (needVerifyCode) {
            return isCardNoValid(cardNo) && isPhoneValid(phoneNo)
                    && isVerifyCodeValid(vercode) && !bankName.equals("");
        } else {
            return isCardNoValid(cardNo) && isPhoneValid(phoneNo) && !bankName.equals("");

        }
    }

    /**
     * Accepts lengths 16 to 19: for example, 15 characters fail and 19 pass. The digits themselves
     * are not checked here.
     */
    private boolean isCardNoValid(String cardNo) {
        return !"".equals(cardNo) && cardNo.length() > 15
                && cardNo.length() < 20;
    }

    /**
     * Needs exactly 11 characters that also match the mobile pattern.
     */
    private boolean isPhoneValid(String phoneNo) {
        return !"".equals(phoneNo) && phoneNo.length() == 11
                && isMobileNumber(phoneNo);
    }

    /**
     * Any value of 6 or more characters passes.
     */
    private boolean isVerifyCodeValid(String verCode) {
        return !"".equals(verCode) && verCode.length() > 5;
    }

    /**
     * Matches "1" followed by exactly 10 digits, so "13800000000" passes and "23800000000" fails.
     * The pattern is compiled again on each call.
     */
    public static boolean isMobileNumber(String mobiles) {
        if (mobiles == null || mobiles.equals("")) {
            return false;
        }
        Pattern p = Pattern.compile("^(1)\\d{10}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker leaves the previous bank name and code in place.
        if (resultCode == RESULT_OK) {
            if (requestCode == bankRequestCode) {
                String name = data.getStringExtra("bank_name");
                // A missing name shows an empty label, which checkInput treats as no bank picked.
                if (name == null) name = "";
                bankNameText.setText(name);
                bankCode = data.getStringExtra("bank_code");
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops onTick and onFinish from updating the button after the screen is gone.
        if (resendTimer != null) {
            resendTimer.cancel();
        }
        super.onDestroy();
    }
}
