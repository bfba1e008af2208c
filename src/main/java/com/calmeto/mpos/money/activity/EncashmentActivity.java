/*
 * Drives the TD withdrawal (提现) screen. On creation it confirms the account is open, either from a
 * cached "1" flag in LoginInfo or by a status query. It then fills the masked card, name and bank,
 * from LoginInfo when all three are cached or otherwise from a card query that also caches them,
 * and loads the withdrawable balance. A withdrawal runs in three steps: local checks on the
 * amount, a fee request whose result is shown for confirmation, and, once confirmed, the apply
 * request, whose success refreshes the balance. Each request goes through a task object whose
 * TaskCallback gets onPreExecute before the request and onPostExecute with the resulting
 * BaseEntity after it.
 */
package com.calmeto.mpos.money.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmeto.mpos.money.R;
import com.calmeto.mpos.money.app.LoginInfo;
import com.calmeto.mpos.money.bean.BaseEntity;
import com.calmeto.mpos.money.bean.td.TDbalance;
import com.calmeto.mpos.money.bean.td.TDcards;
import com.calmeto.mpos.money.bean.td.TDfee;
import com.calmeto.mpos.money.bean.td.TDstatus;
import com.calmeto.mpos.money.util.AssetMngUtil;
import com.calmeto.mpos.money.util.HttpUtil;
import com.calmeto.mpos.money.util.RegexUtil;

import java.math.BigDecimal;
import java.util.List;

import unnamed.EncashBalanceTask;
import unnamed.ApplyTDTask;
import unnamed.BalanceQueryTask;
import unnamed.PaymentTask;
import unnamed.StringUtils2;
import unnamed.TaskCallback;
import unnamed.TdStatusTask;
import unnamed.ThreeButtonDialog;

public class EncashmentActivity extends BaseActivity {

    /**
     * 根布局
     */
    private RelativeLayout rootLayout;

    private TextView feeText;
    //可提现余额
    private TextView balanceText;
    private TextView tdDesText;

    /**
     * Rotation played on balanceRefreshIcon while a balance query runs; it is started in
     * queryBalance's onPreExecute and cleared in its onPostExecute.
     */
    private Animation rotateAnim;
    private TextView balanceRefreshIcon;

    //开户信息，客户名以星号显示
    private TextView nameText;
    private TextView cardText;
    private TextView bankText;

    /**
     * The amount is re-read as a string at every step of the withdrawal flow, so the value sent on
     * confirmation is whatever the field holds at that moment.
     */
    private EditText amountInput;

    /**
     * Starts disabled and is enabled only while the amount field is non-empty.
     */
    private Button submitButton;

    /**
     * Must be ticked before any withdrawal check or request is made.
     */
    private CheckBox agreementCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because every findViewById there depends on it.
        setContentView(R.layout.activity_encashment_t0);
        // The right-hand title button is labelled 明细, and its click is handled by onRightBtnClick.
        initTitleAndSlid(R.id.root, R.string.encashment_title, true, true, "明细");
        initViews();
        // The views must already exist here, because the account check may fill the card fields
        // and start the balance animation straight away.
        checkTdAccount();
    }

    /**
     * 初始化UI
     */
    private void initViews() {
        rotateAnim = AnimationUtils.loadAnimation(this,
                R.anim.rotate_accout_fresh);
        // Linear interpolation keeps the spin at a constant speed instead of easing in and out.
        rotateAnim.setInterpolator(new LinearInterpolator());
        //初始化余额刷新按钮
        balanceRefreshIcon = (TextView) findViewById(R.id.tv_encash_balance_fre);
        AssetMngUtil.setIconFontFor(this,
                balanceRefreshIcon);

        rootLayout = (RelativeLayout) findViewById(R.id.root);
        balanceText = (TextView) findViewById(R.id.tv_encashment_balance);
        nameText = (TextView) findViewById(R.id.tv_encashment_name);
        cardText = (TextView) findViewById(R.id.tv_encashment_card);
        bankText = (TextView) findViewById(R.id.tv_encashment_bank);
        tdDesText = (TextView) findViewById(R.id.tv_td_des);
        tdDesText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(EncashmentActivity.this, TDdesActivity.class));
            }
        });
        agreementCheck = (CheckBox) findViewById(R.id.cb_td_des);
        // 金额输入框初始化
        amountInput = (EditText) findViewById(R.id.et_encashment_amount);

        // 手续费文本
        feeText = (TextView) findViewById(R.id.tv_encashment_fee);

        // 初始化按钮，默认为不可用状态
        submitButton = (Button) findViewById(R.id.btn_encashment);
        submitButton.setOnClickListener(submitClickListener);
        // Disabled until the text watcher sees at least one character.
        setButtonStus(false, submitButton);

        amountInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                //按钮可操作状态
                if (s.length() > 0) {
                    setButtonStus(true, submitButton);
                } else {
                    setButtonStus(false, submitButton);
                }
                //如果第二个小数。输入第三个小数时失效
                if (RegexUtil.longThan2point(s.toString())) {
                    // An edit that leaves more than two decimals is undone by keeping only the
                    // text before the edit start and placing the cursor there. For example, typing
                    // "5" at position 5 of "12.34" gives back "12.34". The setText call re-enters
                    // this watcher with the shorter text, which passes the check and re-enables
                    // the button.
                    amountInput.setText(s.subSequence(0, start));
                    amountInput.setSelection(start);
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


    /**
     * 检查开户状态
     */
    private void checkTdAccount() {

        // "1".equals also handles a null flag. Any value other than "1" sends the screen to the
        // status query.
        if ("1".equals(LoginInfo.getInstance().getTd_account_isok())) {
            loadBankCard();// 加载银行卡信息
        } else { // 非1时查询当前是否开通日结通功能
            queryTdStatus();
        }
    }

    /**
     * 查询当前是否开通日结通功能
     */
    private void queryTdStatus() {
        // On success with open equal to "1", the flag is cached so later visits skip this query. A
        // closed account or a failed response shows a dialog instead, and confirming it finishes
        // the screen.
        TdStatusTask accountInfoTask = new TdStatusTask(new TaskCallback() {

            @Override
            public void onPreExecute() {
                showLoading("正在请求请稍后");
            }

            @Override
            public void onPostExecute(BaseEntity entity) {
                closeLoading();
                if (entity.isSuccess()) {
                    TDstatus tDstatus = fromJson(entity.getData(), TDstatus.class);
                    if ("1".equals(tDstatus.getOpen())) {
                        // Caching the flag here lets checkTdAccount go straight to loadBankCard
                        // next time.
                        LoginInfo.getInstance().setTd_account_isok("1");
                        loadBankCard();
                    } else {
                        showDialog("未开通此功能", false, new ThreeButtonDialog.ButtonListener() {
                            @Override
                            public void onConfirm(Dialog dialogInterface) {
                                finishWithAnim();
                            }

                            @Override
                            public void onCancel(Dialog dialogInterface) {

                            }
                        });
                    }
                } else {
                    // The response's message is shown, and confirming also finishes the screen,
                    // since nothing below works without an open account.
                    showDialog(entity.getMsg(), false, new ThreeButtonDialog.ButtonListener() {
                        @Override
                        public void onConfirm(Dialog dialogInterface) {
                            finishWithAnim();
                        }

                        @Override
                        public void onCancel(Dialog dialogInterface) {

                        }
                    });
                }
            }
        });
        accountInfoTask.queryStatus();
    }

    /**
     * 任务回调,提现按钮点击事件
     */
    private View.OnClickListener submitClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The checks run in order and stop at the first failure: agreement ticked, amount
            // format, minimum of 10, then not above the displayed balance. Only then is the fee
            // requested.
            if (!agreementCheck.isChecked()) {
                showDialog("请先同意日结通服务协议");
            } else if (!RegexUtil.isAmoutValid(amountInput.getText().toString())) {
                showDialog("输入的金额不符合规则");
            } else if (new BigDecimal(amountInput.getText().toString()).compareTo(new BigDecimal(10)) < 0) {//最小值为10
                showDialog("每笔最低10.00元");
            } else if (!checkAmoutMax(amountInput.getText().toString(), balanceText.getText().toString().replace(",", ""))) {//超过余额
                showDialog("提取金额已超过余额");
            } else {
                // This fee request is the only way to reach showFeeConfirm, and through it the
                // actual apply request.
                PaymentTask paymentTask = new PaymentTask(new TaskCallback() {

                    @Override
                    public void onPreExecute() {
                        showLoading("正在计算手续费");
                    }

                    @Override
                    public void onPostExecute(BaseEntity entity) {
                        closeLoading();
                        if (entity.isSuccess()) {
                            TDfee tDfee = fromJson(entity.getData(), TDfee.class);
                            showFeeConfirm(tDfee.getFee());
                        } else {
                            showDialog(entity.getMsg());
                        }
                    }
                });

                paymentTask.submitPayment(amountInput.getText().toString());
            }
        }
    };

    //提现回调
    private TaskCallback withdrawCallback = new TaskCallback() {

        @Override
        public void onPreExecute() {
            showLoading("正在出款，请稍后");
        }

        @Override
        public void onPostExecute(final BaseEntity entity) {
            // The result is handled 1000 ms later on the UI thread, through the view's handler, so
            // the loading dialog stays up for that extra second.
            bankText.postDelayed(new Runnable() {

                @Override
                public void run() {
                    closeLoading();
                    if (entity.isSuccess()) {
                        // 提现申请成功的处理
                        showDialog("出款成功", false, new ThreeButtonDialog.ButtonListener() {
                            @Override
                            public void onConfirm(Dialog dialogInterface) {
                                // Confirming the success dialog reloads the balance so the
                                // displayed limit reflects the payout.
                                queryBalance();
                            }

                            @Override
                            public void onCancel(Dialog dialogInterface) {

                            }
                        });
                    } else {
                        // 其他状态提示包括失败
                        showDialog(entity.getMsg());
                    }
                }
            }, 1000);

        }

    };

    /**
     * 提现手续费确认
     */
    private void showFeeConfirm(String fee) {
        StringBuffer sb = new StringBuffer();
        // The amount is re-read from the field, and %.2f shows it with two decimals ("10.5"
        // becomes 10.50). The fee is shown exactly as returned.
        BigDecimal amount = new BigDecimal(amountInput.getText().toString());
        sb.append("提现金额：").append(String.format("%.2f", amount)).append("元").append("\n").append("手续费：").append(fee).append("元");
        showDialog("温馨提示", sb.toString(), 2, true, new ThreeButtonDialog.ButtonListener() {
            @Override
            public void onConfirm(Dialog dialogInterface) {

                // 提交提现申请
                ApplyTDTask applyTDTask = new ApplyTDTask(withdrawCallback);
                // The apply request sends the field's amount with the card value cached in
                // LoginInfo by loadBankCard, and withdrawCallback handles its result.
                applyTDTask.submitApply(amountInput.getText().toString(), LoginInfo.getInstance().getTd_account_card());
            }

            @Override
            public void onCancel(Dialog dialogInterface) {

            }
        });
    }

    /**
     * 查询余额
     */
    private void queryBalance() {
        EncashBalanceTask accountInfoTask = new EncashBalanceTask(new TaskCallback() {

            @Override
            public void onPreExecute() {
                // Input is locked and the refresh icon spins while the balance loads; the input is
                // re-enabled in onPostExecute when the query succeeds.
                amountInput.setEnabled(false);
                startBalanceAnim();
            }

            @Override
            public void onPostExecute(BaseEntity entity) {
                stopBalanceAnim();
                if (entity.isSuccess()) {
                    amountInput.setEnabled(true);
                    TDbalance tDbalance = fromJson(entity.getData(), TDbalance.class);
                    // The balance string is shown as returned; the submit check later strips its
                    // commas.
                    balanceText.setText(tDbalance.getBalance());
                } else {
                    showDialog(entity.getMsg());
                }
            }
        });
        accountInfoTask.queryAccount();
    }

    /**
     * 加载银行卡
     */
    private void loadBankCard() {
        //从登录信息取出cardNumber,customerName,bankName
        String cardNum = LoginInfo.getInstance().getTd_account_card();
        String bankName = LoginInfo.getInstance().getTd_account_bank();
        String customerName = LoginInfo.getInstance().getTd_account_name();

        // The cached values are used only when all three are non-empty; otherwise the card list is
        // queried.
        if (!StringUtils2.isEmpty(cardNum) &&
                !StringUtils2.isEmpty(bankName) &&
                !StringUtils2.isEmpty(customerName)) {
            // The card value goes through decrypt before masking, so the cached value is never
            // shown as stored.
            cardText.setText(maskCardNumber(decrypt(cardNum)));
            nameText.setText(maskName(customerName));
            bankText.setText(bankName);
            queryBalance();
        } else {
            BalanceQueryTask balanceQueryTask = new BalanceQueryTask(new TaskCallback() {

                @Override
                public void onPreExecute() {
                    showLoading("加载账户中，请稍等");
                }

                @Override
                public void onPostExecute(BaseEntity entity) {
                    closeLoading();
                    // The balance is queried whether or not the card query succeeded.
                    queryBalance();
                    if (entity.isSuccess()) {
                        TDcards tDbalance = fromJson(entity.getData(), TDcards.class);
                        List<TDcards.Cards> cardsList = tDbalance.getCards();
                        if (cardsList != null && cardsList.size() > 0) {
                            // Only the first card is used. It is cached in LoginInfo so later
                            // visits take the cached branch above.
                            TDcards.Cards card = cardsList.get(0);
                            LoginInfo.getInstance().setTd_account_card(card.getCard());
                            LoginInfo.getInstance().setTd_account_name(card.getName());
                            LoginInfo.getInstance().setTd_account_bank(card.getBank());
                            cardText.setText(maskCardNumber(decrypt(card.getCard())));
                            nameText.setText(maskName(card.getName()));
                            bankText.setText(card.getBank());
                        }
                    } else {
                        showDialog(entity.getMsg());
                    }
                }


            });
            balanceQueryTask.queryBalance();
        }
    }

    private void startBalanceAnim() {
        balanceRefreshIcon.startAnimation(rotateAnim);
    }

    private void stopBalanceAnim() {
        balanceRefreshIcon.clearAnimation();
    }

    /**
     * 结算查询按钮
     */
    @Override
    protected void onRightBtnClick() {
        // Opens SettleSumActivity with query_type set to query_type_encashment.
        Intent intent = new Intent(EncashmentActivity.this,
                SettleSumActivity.class);
        intent.putExtra("query_type",
                "query_type_encashment");
        startActivity(intent);
    }

    @Override
    protected void finishWithAnim() {
        super.finishWithAnim();
        // HttpUtil.abort runs after the base finish on every close through finishWithAnim,
        // including the not-open and failure dialogs.
        HttpUtil.abort();
    }

    /**
     * 卡号掩码，前6后4位显示
     */
    private String maskCardNumber(String input) {
        if (StringUtils2.isEmpty(input))
            return "";
        int len = input.length();
        // Values longer than 10 characters keep the first 6 and last 4 with four stars between, so
        // 1234567890123456 becomes 123456****3456. Ten or fewer characters give an empty string.
        if (len > 10)
            return input.substring(0, 6) + "****"
                    + input.substring(len - 4, len);
        return "";
    }

    /*
     *用户名的掩码，前面显示*，尾号显示
     */
    private String maskName(String input) {
        if (StringUtils2.isEmpty(input))
            return "";
        int len = input.length();
        if (len > 0) {
            StringBuilder sb = new StringBuilder();
            // Each character except the last becomes a star, so "张三丰" becomes "**丰", and a
            // one-character name is shown as is.
            for (int i = 1; i < len; i++) {
                sb.append("*");
            }
            sb.append(input.substring(len - 1, len));
            return sb.toString();
        }
        return "";
    }

}
