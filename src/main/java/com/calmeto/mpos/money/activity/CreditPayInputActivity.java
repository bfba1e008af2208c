/*
 * Collects a repayment amount for a credit card passed in under the intent extra
 * "intent_extra_card_info" and starts the card-reading step. loadCardInfo looks up the card's
 * issuing bank in the database to get the fee, minimum repayment and arrival text. If the bank is
 * not found, the screen closes. The confirm button is enabled only while the agreement box is
 * checked and RegexUtil accepts the amount; the checkbox listener and the text watcher both
 * re-evaluate this same condition. On confirm, checkAmount enforces the range from minPayAmount to
 * 50000. A ReadCardModel with operate type 5 is then stored through setOpModel before the intent
 * from get2posIntent starts.
 */
package com.calmeto.mpos.money.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmeto.mpos.money.R;
import com.calmeto.mpos.money.bean.CreditInfo;
import com.calmeto.mpos.money.db.CreditBiz;
import com.calmeto.mpos.money.db.DataBaseManager;
import com.calmeto.mpos.money.service.OperateModel;
import com.calmeto.mpos.money.util.ImageDisplayUtil;
import com.calmeto.mpos.money.util.RegexUtil;
import com.calmeto.mpos.support.model.ReadCardModel;

import java.math.BigDecimal;

import unnamed.ImageDisplayer;
import unnamed.PinyinUtils;

/**
 * 信用卡支付 - 填写金额界面
 */
public class CreditPayInputActivity extends BaseActivity {
    private TextView bankNameText;
    private TextView repayDesText;
    private TextView cardNoText;
    private TextView feeHintText;  // 放附加说明和到账天数的地方
    private Button confirmButton;
    private CheckBox agreeCheckBox;
    private ImageView bankIconView;
    private EditText amountInput;

    private CreditInfo.CreditCardInfo cardInfo; // 传入的信用卡信息
    private String fee;  // 单笔手续费
    private String cardNumber;  // 信用卡全卡号
    /**
     * Parsed as a whole number from the bank's getMinPay text. It is used both for the hint and
     * for the lower bound in checkAmount.
     */
    private int minPayAmount;  // 该信用卡的最低还款金额

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creditpay_input);
        initTitleAndSlid(R.id.root, R.string.title_credit_input);
        initViews();
        // Runs after initViews because it writes into the views found there.
        loadCardInfo();
    }

    private void initViews() {
        bankNameText = (TextView) findViewById(R.id.tv_credit_input_bankname);
        repayDesText = (TextView) findViewById(R.id.tv_repay_des);
        cardNoText = (TextView) findViewById(R.id.tv_credit_input_no);
        feeHintText = (TextView) findViewById(R.id.tv_credit_fee_hint);
        confirmButton = (Button) findViewById(R.id.btn_confirm_repay);
        bankIconView = (ImageView) findViewById(R.id.iv_credit_input_icon);
        amountInput = (EditText) findViewById(R.id.et_credit_repay_amount);
        agreeCheckBox = (CheckBox) findViewById(R.id.cb_read_repay_des);

        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Reads the field's current text, since the checkbox change carries no amount of
                // its own.
                if (isChecked && isAmountValid(amountInput.getText().toString())) {
                    setButtonStus(true, confirmButton);
                } else {
                    setButtonStus(false, confirmButton);
                }
            }
        });
        amountInput.addTextChangedListener(amountWatcher);
        confirmButton.setOnClickListener(confirmClickListener);
        setButtonStus(false, confirmButton);

        repayDesText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CreditPayInputActivity.this, CreditRepayDesActivity.class);
                startActivity(intent);
            }
        });
    }

    private TextWatcher amountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            boolean agreeCheck = agreeCheckBox.isChecked();
            // Uses the new text s directly, so the check follows the edit that is happening.
            if (agreeCheck && isAmountValid(s.toString())) {
                setButtonStus(true, confirmButton);
            } else {
                setButtonStus(false, confirmButton);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private boolean isAmountValid(String amountYuan) {
        return RegexUtil.isCreditPayValid(amountYuan);
    }

    // 确认支付按钮的监听
    private View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // checkAmount shows its own toast on failure, so this listener simply stops.
            if (!checkAmount()) {
                return;
            }

            Intent intent = get2posIntent();
            OperateModel opModel = new OperateModel();
            opModel.setOperateType(5);

            ReadCardModel readCardModel = new ReadCardModel();
            String userAmountYuan = amountInput.getText().toString();
            // The total is the fee plus the amount, each passed through toFen before summing. The
            // separate amount field keeps the amount without the fee.
            readCardModel.setAmountFenTotal(Long.parseLong(toFen(fee)) + Long.parseLong(toFen(userAmountYuan)));
            readCardModel.setAmountFen(Long.parseLong(toFen(userAmountYuan)));
            readCardModel.setCreditCardNumber(cardNumber);
            readCardModel.setFee(fee);
            readCardModel.setCardholder("示例商户");
            readCardModel.setIssuingBank(bankNameText.getText().toString());
            opModel.setReadCardModel(readCardModel);

            setOpModel(opModel);
            startActivity(intent);

        }
    };

    /**
     * The amount must lie between minPayAmount and 50000 inclusive. For example, with a minimum of
     * 100, "99.5" fails, "50000" passes and "50000.01" fails. compareTo ignores scale, so "100.00"
     * counts as equal to 100.
     */
    private boolean checkAmount() {
        boolean ret = true;
        String userAmountYuan = amountInput.getText().toString();
        BigDecimal userAmout = new BigDecimal(userAmountYuan);
        if (userAmout.compareTo(new BigDecimal(minPayAmount)) == -1) {
            showToast("单笔还款最低金额不能小于" + minPayAmount + "元");
            ret = false;
        } else if (userAmout.compareTo(new BigDecimal("50000")) == 1) {
            showToast("单笔还款最高金额不能大于50000元");
            ret = false;
        }
        return ret;
    }

    // 加载Intent传进来的信用卡信息
    private void loadCardInfo() {
        cardInfo = (CreditInfo.CreditCardInfo) getIntent().getSerializableExtra("intent_extra_card_info");
        bankNameText.setText(cardInfo.getIssuingBank());

        // The bank data is found by the issuing bank name shown on the card info.
        CreditBiz creditBiz = DataBaseManager.getInstance().getCreditByName(cardInfo.getIssuingBank());
        if (creditBiz == null) {
            showToast("没有该信用卡的信息");
            // Returns right after finishing, so fee and minPayAmount are never set for an unknown
            // bank.
            finishWithAnim();
            return;
        }
        fee = creditBiz.getFee();
        minPayAmount = Integer.parseInt(creditBiz.getMinPay());
        String arrive = creditBiz.getArrive();
        // Exact string comparison: only "0" gives the zero-fee text. A value such as "0.00" shows
        // the fee line instead.
        if ("0".equals(fee)) {
            feeHintText.setText("0手续费，" + arrive + "到账");
        } else {
            feeHintText.setText("手续费：" + fee + "元，" + arrive + "到账");
        }
        cardNumber = cardInfo.getCreditCardNumber();
        // Only a shortened form from getEnd4CardNumber is displayed; the full number stays in
        // cardNumber for the payment model.
        cardNoText.setText(getEnd4CardNumber(cardNumber));

        String[] pinyinParts = PinyinUtils.toPinyinParts(cardInfo.getIssuingBank());
        ImageDisplayer.getInstance().displayImage(ImageDisplayUtil.getBankUrl(RegexUtil.getCreditIconName(pinyinParts[0], pinyinParts[1])),
                bankIconView, ImageDisplayUtil.getOptions());

        amountInput.setHint("单笔最低还款金额：" + minPayAmount + "元");
    }
}
