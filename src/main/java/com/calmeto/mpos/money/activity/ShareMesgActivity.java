/*
 * Sends a receipt for a trade to a phone number by text message. The send button stays disabled
 * until the typed text passes RegexUtil.isMobileNumValid, which is checked again on every change.
 * A click starts a SendReceiptTask with this activity as its callback, and onPostExecute closes
 * the screen on success or shows the server message.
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
import com.calmeto.mpos.money.util.RegexUtil;

import java.util.ArrayList;

import unnamed.SendReceiptTask;
import unnamed.ToastUtil;

public class ShareMesgActivity extends BaseActivity implements View.OnClickListener {
    private EditText phoneEdit;
    private Button sendButton;
    private String phone;
    
    /**
     * Type passed to sendReceipt from this screen, with the phone number as the last argument.
     */
    private final String sendType = "1";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_mesg);
        initTitleAndSlid(R.id.root, R.string.title_get_receipt);
        initViews();
    }

    private void initViews() {
        sendButton = (Button) findViewById(R.id.btn_share_mesg_send);
        phoneEdit = (EditText) findViewById(R.id.et_share_phone);
        
        sendButton.setOnClickListener(this);
        // Starts disabled because the field is empty and onTextChanged has not yet run.
        setButtonStus(false, sendButton);
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (RegexUtil.isMobileNumValid(s.toString())) {
                    setButtonStus(true, sendButton);
                } else {
                    setButtonStus(false, sendButton);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The number is read from the field at click time; the watcher only toggles the button.
        phone = phoneEdit.getText().toString();
        // Items 0 and 1 of the intent's trade reference list identify the trade to the server.
        ArrayList<String> tradeReferList =
                getIntent().getStringArrayListExtra("obtain_trade_refer_list");

        SendReceiptTask task = new SendReceiptTask(this);
        task.sendReceipt(tradeReferList.get(0), tradeReferList.get(1), sendType, phone);
    }

    @Override
    public void onPreExecute() {
        showLoading("正在发送");
    }

    @Override
    public void onPostExecute(BaseEntity result) {
        closeLoading();
        // On success, shows a toast and leaves with the exit animation; on failure, the screen
        // stays open so the user can send again.
        if (result.isSuccess()) {
            ToastUtil.showToast("发送成功");
            this.finishWithAnim();
        } else {
            this.showDialog(result.getMsg());
        }
    }
}
