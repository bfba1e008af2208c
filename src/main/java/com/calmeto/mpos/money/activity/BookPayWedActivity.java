/*
 * Turns an entered count into a payment amount and starts a card payment for it. Every edit of the
 * count and every package switch runs refreshAmount, which checks the count against the selected
 * package's limit and multiplies it by that package's unit price (50 or 100). The result goes into
 * amountFen, and the pay button is enabled only when checkAmout accepts it. Tapping pay checks
 * amountFen again, then wraps it in a ConsumeModel inside an OperateModel, stores that with
 * setOpModel and starts the intent from get2posIntent.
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
import com.calmeto.mpos.money.service.OperateModel;
import com.calmeto.mpos.support.model.ConsumeModel;

import java.math.BigDecimal;

import unnamed.StringUtils2;

/**
 * 预约支付
 */
public class BookPayWedActivity extends BaseActivity implements View.OnClickListener {
    private EditText amountInput;
    private Button packageOneButton;
    private Button packageTwoButton;
    private Button bookWedButton;
    private boolean isPackageOne;
    /**
     * Last computed amount as a decimal string; refreshAmount rewrites it only when the entered
     * count passes isAmountValid, and onClick reads it when paying.
     */
    private String amountFen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_pay_wed);
        initTitleAndSlid(R.id.root, R.string.title_book_pay);
        initViews();
    }

    private void initViews() {
        amountInput = (EditText) findViewById(R.id.et_person_amount);
        // 让光标到最后
        amountInput.setSelection(amountInput.getText().length());
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Recomputes on every keystroke, so the button text and enabled state always
                // follow the current input.
                refreshAmount();
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
        bookWedButton = (Button) findViewById(R.id.btn_book_wed);
        packageOneButton = (Button) findViewById(R.id.btn_package_one);
        packageTwoButton = (Button) findViewById(R.id.btn_package_two);
        packageOneButton.setOnClickListener(this);
        packageTwoButton.setOnClickListener(this);
        bookWedButton.setOnClickListener(this);
        // The pay button starts disabled; only refreshAmount enables it.
        setButtonStus(false, bookWedButton);

        // Selecting package one first sets isPackageOne, so the refreshAmount that follows
        // validates and prices the count against package one.
        selectPackage(true);
        refreshAmount();
    }

    /**
     * Derives amountFen from the count and package. Each path sets the button text and enabled
     * state together, so a disabled button never shows a stale amount.
     */
    private void refreshAmount() {
        String personStr = amountInput.getText().toString();
        boolean isPersonValid = isAmountValid(personStr);
        if (isPersonValid) {
            // The regex in isAmountValid limits the text to at most four digits, so this parse
            // cannot fail or overflow.
            int amount = Integer.parseInt(personStr);
            if (isPackageOne) {
                // For example, a count of 3 gives "150" under package one and "300" under package
                // two.
                amountFen = (50 * amount) + "";
            } else {
                amountFen = (100 * amount) + "";
            }
            boolean isAmoutValid = checkAmout(amountFen);
            if (isAmoutValid) {
                // Formats the amount with two decimals, so "150" is shown as "150.00元".
                bookWedButton.setText("刷卡付款 " + String.format("%.2f", new BigDecimal(amountFen).floatValue()) + "元");
                setButtonStus(true, bookWedButton);
            } else {
                bookWedButton.setText("刷卡付款 ");
                setButtonStus(false, bookWedButton);
            }
        } else {
            bookWedButton.setText("刷卡付款 ");
            setButtonStus(false, bookWedButton);
        }
    }

    /**
     * Accepts only counts from 1 up to the selected package's cap: 2000 for package one, 1000 for
     * package two. Empty text is rejected.
     */
    private boolean isAmountValid(String personStr) {
        boolean ret = !StringUtils2.isEmpty(personStr);

        // matches() must cover the whole string. A first digit of 1-9 followed by up to three
        // digits allows 1 to 9999 with no leading zero, so "0", "012" and "12345" are all
        // rejected.
        if (ret && personStr.matches("^[1-9]\\d{0,3}")) {
            int person = Integer.parseInt(personStr);
            if (isPackageOne) {
                boolean isValid = person <= 2000 ? true : false;
                return isValid;
            } else {
                boolean isValid = person <= 1000 ? true : false;
                return isValid;
            }
        } else {
            ret = false;
        }

        return ret;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_package_one:
                selectPackage(true);
                // Switching packages changes both the count limit and the unit price, so the
                // amount is recomputed right away.
                refreshAmount();
                break;
            case R.id.btn_package_two:
                selectPackage(false);
                refreshAmount();
                break;
            case R.id.btn_book_wed:
                Intent intent = get2posIntent();
                // Checks amountFen again at tap time rather than relying only on the button's
                // enabled state.
                if (checkAmout(amountFen)) {
                    OperateModel opModel = new OperateModel();
                    opModel.setOperateType(0);
                    ConsumeModel consumeModel = new ConsumeModel();
                    consumeModel.setAmount(toFen(amountFen));
                    consumeModel.setOrderNo(getOrderNo());
                    consumeModel.setRemark("bz");
                    opModel.setConsumeModel(consumeModel);
                    // The model is stored before the payment intent is started.
                    setOpModel(opModel);
                    startActivity(intent);
                } else {
                    showDialog("金额输入不符合规则");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sets isPackageOne and swaps the two buttons' background and text colour, so exactly one of
     * them is shown as selected.
     */
    private void selectPackage(boolean isOne) {
        isPackageOne = isOne;
        if (isOne) {
            packageOneButton.setBackgroundResource(R.drawable.shape_book_wed_corner);
            packageOneButton.setTextColor(getResources().getColor(R.color.white));

            packageTwoButton.setBackgroundResource(R.drawable.shape_white_default);
            packageTwoButton.setTextColor(getResources().getColor(R.color.gray_light));
        } else {
            packageTwoButton.setBackgroundResource(R.drawable.shape_book_wed_corner);
            packageTwoButton.setTextColor(getResources().getColor(R.color.white));

            packageOneButton.setBackgroundResource(R.drawable.shape_white_default);
            packageOneButton.setTextColor(getResources().getColor(R.color.gray_light));
        }
    }
}
