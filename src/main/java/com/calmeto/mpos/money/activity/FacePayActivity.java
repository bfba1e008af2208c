/*
 * Takes a face-to-face payment amount, applies the discount rate of the chosen radio button, and
 * hands the discounted amount, converted by toFen, to the card-payment screen. Six toggle
 * checkboxes keep a count of how many are ticked. The pay button is enabled only when at least one
 * is ticked and the discounted amount passes checkAmout. refreshPayButton recomputes payAmount and
 * the button label after amount edits, checkbox changes and discount selections, and startPay
 * reads that payAmount.
 */
package com.calmeto.mpos.money.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.calmeto.mpos.money.R;
import com.calmeto.mpos.money.service.OperateModel;
import com.calmeto.mpos.money.util.RegexUtil;
import com.calmeto.mpos.support.model.ConsumeModel;

import java.math.BigDecimal;

public class FacePayActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    private EditText amountInput;

    private Button payButton;
    LinearLayout layoutType1, layoutType2;
    private CheckBox faceCheck1, faceCheck2, faceCheck3, faceCheck4,
            faceCheck5, faceCheck6;

    private RadioButton noDiscountRadio, discount95Radio, discount90Radio,
            discount85Radio, discount80Radio;

    /**
     * Raised on each tick and lowered on each untick; any value above zero permits paying.
     */
    private int checkedCount;
    /**
     * Sent as the order remark in the ConsumeModel.
     */
    private String remark = "remark";
    private String note = "";
    /**
     * Multiplier applied to the typed amount. "1" leaves it unchanged until a discount radio
     * supplies its tag.
     */
    private String discountRate = "1";
    /**
     * The discounted amount with two decimals, written by refreshPayButton and read by startPay.
     */
    private String payAmount = "";//实际支付

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_pay);
        initTitleAndSlid(R.id.root, R.string.title_face_pay);
        initViews();
    }

    private void initViews() {

        amountInput = (EditText) findViewById(R.id.et_face_amout);
        payButton = (Button) findViewById(R.id.btn_face_pay);
        layoutType1 = (LinearLayout) findViewById(R.id.ll_face_type_1);
        layoutType2 = (LinearLayout) findViewById(R.id.ll_face_type_2);
        faceCheck1 = (CheckBox) findViewById(R.id.cb_face_1);
        faceCheck2 = (CheckBox) findViewById(R.id.cb_face_2);
        faceCheck3 = (CheckBox) findViewById(R.id.cb_face_3);
        faceCheck4 = (CheckBox) findViewById(R.id.cb_face_4);
        faceCheck5 = (CheckBox) findViewById(R.id.cb_face_5);
        faceCheck6 = (CheckBox) findViewById(R.id.cb_face_6);
        faceCheck1.setOnCheckedChangeListener(this);
        faceCheck2.setOnCheckedChangeListener(this);
        faceCheck3.setOnCheckedChangeListener(this);
        faceCheck4.setOnCheckedChangeListener(this);
        faceCheck5.setOnCheckedChangeListener(this);
        faceCheck6.setOnCheckedChangeListener(this);

        noDiscountRadio = (RadioButton) findViewById(R.id.rb_face_no_discount);
        discount95Radio = (RadioButton) findViewById(R.id.rb_face_dis_95);
        discount90Radio = (RadioButton) findViewById(R.id.rb_face_dis_90);
        discount85Radio = (RadioButton) findViewById(R.id.rb_face_dis_85);
        discount80Radio = (RadioButton) findViewById(R.id.rb_face_dis_80);
        noDiscountRadio.setOnCheckedChangeListener(discountListener);
        discount95Radio.setOnCheckedChangeListener(discountListener);
        discount90Radio.setOnCheckedChangeListener(discountListener);
        discount85Radio.setOnCheckedChangeListener(discountListener);
        discount80Radio.setOnCheckedChangeListener(discountListener);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Integer division happens first, so a 1080-pixel-wide screen at density 3 gives 360 - 84
        // = 276 pixels for each row.
        int layoutHeight = (int) (dm.widthPixels / 3 - dm.density * 28);
        layoutType1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                layoutHeight));
        layoutType2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                layoutHeight));

        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (RegexUtil.longThan2point(s.toString())) {
                    // Drops the last character rather than the inserted one and puts the cursor at
                    // the end. setText re-enters this watcher with the shorter text, which then
                    // reaches refreshPayButton.
                    amountInput.setText(s.toString().substring(0,
                            s.length() - 1));
                    amountInput.setSelection(s.length() - 1);
                } else {
                    refreshPayButton();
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
        payButton.setOnClickListener(this);
        setButtonStus(false, payButton);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_face_pay:
                startPay();
                break;
        }
    }

    private void startPay() {
        Intent intent = get2posIntent();

        // The discounted payAmount, not the typed text, is validated and charged.
        if (checkAmout(payAmount)) {
            OperateModel model = new OperateModel();
            model.setOperateType(0);
            ConsumeModel consumeModel = new ConsumeModel();
            // The discounted amount is passed through toFen before it goes into the model.
            consumeModel.setAmount(toFen(payAmount));
            consumeModel.setOrderNo(getOrderNo());
            consumeModel.setRemark(remark);
            model.setConsumeModel(consumeModel);
            // The model is stored before the activity starts, so it is already in place when that
            // screen opens.
            setOpModel(model);
            startActivity(intent);
        } else {
            showDialog("金额输入不符合规则");
        }
    }

    /*
     *  状态改变事件
     * */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            checkedCount++;
            // Ticked boxes get white text and their own oval background; unticked boxes all share
            // one gray look.
            buttonView.setTextColor(Color.WHITE);
            switch (buttonView.getId()) {
                case R.id.cb_face_1:
                    buttonView.setBackgroundResource(R.drawable.shape_oval_1);
                    break;
                case R.id.cb_face_2:
                    buttonView.setBackgroundResource(R.drawable.shape_oval_2);
                    break;
                case R.id.cb_face_3:
                    buttonView.setBackgroundResource(R.drawable.shape_oval_3);
                    break;
                case R.id.cb_face_4:
                    buttonView.setBackgroundResource(R.drawable.shape_oval_4);
                    break;
                case R.id.cb_face_5:
                    buttonView.setBackgroundResource(R.drawable.shape_oval_5);
                    break;
                case R.id.cb_face_6:
                    buttonView.setBackgroundResource(R.drawable.shape_oval_6);
                    break;
            }
        } else {
            checkedCount--;
            buttonView.setTextColor(getResources().getColor(R.color.gray_bc));
            buttonView.setBackgroundResource(R.drawable.shape_oval_gray);
        }
        refreshPayButton();
    }

    /**
     * 刷新支付按钮
     */
    private void refreshPayButton() {
        boolean check = false;
        if (checkedCount > 0) {
            check = true;
        }
        String am = amountInput.getText().toString();

        try {
            BigDecimal a = new BigDecimal(am);
            BigDecimal b = new BigDecimal(discountRate);
            // Rounded half-up to two decimals. At the default rate "1", "12.5" becomes 12.50; with
            // a tag of 0.95, 33.33 × 0.95 = 31.6635 becomes 31.66.
            BigDecimal c = a.multiply(b).setScale(2, BigDecimal.ROUND_HALF_UP);
            payAmount = c.toString();
            if (checkAmout(payAmount)) {
                payButton.setText("刷卡付款 " + payAmount + "元");
                // 设置支付按钮是否可操作
                check &= true;
                setButtonStus(check, payButton);
            } else {
                payButton.setText("刷卡付款 ");
                check &= false;
                setButtonStus(check, payButton);
            }
        } catch (Exception e) {
            payButton.setText("刷卡付款 ");
            check &= false;
            setButtonStus(check, payButton);
        }
        // This runs after the try, so empty input replaces the catch's label with "0.00元".
        if (am.equals("")) {
            payButton.setText("刷卡付款 0.00元");
            check &= false;
            setButtonStus(check, payButton);
        }

    }

    /*
    * 折扣选择
    * */
    private CompoundButton.OnCheckedChangeListener discountListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            if (isChecked) {
                buttonView.setTextColor(getResources().getColor(
                        R.color.btn_red_normal));
                // The radio's tag must be a String holding the rate, or this cast throws.
                discountRate = (String) buttonView.getTag();
                refreshPayButton();
            } else {
                // Unchecking only restores the color; the newly checked radio's event replaces the
                // rate.
                buttonView.setTextColor(getResources()
                        .getColor(R.color.gray_bc));
            }
        }
    };

}
