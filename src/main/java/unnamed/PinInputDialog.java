/*
 * A PIN pad built in code over a key order from LibMpos.keyboard(). Each digit key's tag is its
 * position in that order, not the digit it shows. Key presses therefore collect position indexes,
 * and OK hands them to Supplyment.setPinIndex. Cancelling the dialog cancels the Supplyment unless
 * OK has already finished input. The no-PIN key hands control to the callback without closing the
 * dialog.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmeto.mpos.support.LibMpos;
import com.calmeto.mpos.support.model.Supplyment;

/**
 * 密码键盘（读卡器无密码键盘时使用）。数字键的位置每次随机排列，交给 Supplyment 的是所按键的
 * 位置序号（pinIndex），由 LibMpos.keypin 按同一排列还原，界面层不接触明文密码。
 */
public class PinInputDialog extends Dialog implements View.OnClickListener {

    /**
     * Presses beyond 12 are ignored.
     */
    private static final int MAX_PIN = 12;
    /**
     * OK with fewer than 4 presses shows a toast and keeps the dialog open.
     */
    private static final int MIN_PIN = 4;

    private final Supplyment supplyment;
    private final String amountText;
    private final StringBuilder pinIndex = new StringBuilder();
    private PinInputCallback callback;
    private TextView maskView;
    /**
     * Set only by a successful OK. It stops a later cancel from calling supplyment.cancel().
     */
    private boolean finished;

    public PinInputDialog(Activity activity, Supplyment supplyment, String amountText) {
        super(activity);
        this.supplyment = supplyment;
        this.amountText = amountText;
        setCanceledOnTouchOutside(false);
        // Runs on cancel, such as the back key, but not on dismiss().
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (!finished) {
                    PinInputDialog.this.supplyment.cancel();
                }
            }
        });
    }

    /**
     * 在 anchor 所在的界面上弹出密码键盘
     */
    public void show(View anchor, PinInputCallback callback) {
        this.callback = callback;
        LinearLayout content = new LinearLayout(anchor.getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        TextView amount = new TextView(anchor.getContext());
        amount.setText(amountText);
        content.addView(amount);
        maskView = new TextView(anchor.getContext());
        maskView.setHint("请输入密码");
        content.addView(maskView);

        GridLayout keys = new GridLayout(anchor.getContext());
        keys.setColumnCount(3);
        // For a key order beginning "58", the key showing 5 adds "0" and the key showing 8 adds
        // "1".
        String order = LibMpos.keyboard();
        for (int i = 0; i < order.length(); i++) {
            // The no-PIN key goes just before the last digit. With ten digits in three columns,
            // the last row is no-PIN, last digit, delete.
            if (i == order.length() - 1) {
                keys.addView(key("无密", "nopin"));
            }
            keys.addView(key(String.valueOf(order.charAt(i)), String.valueOf(i)));
        }
        keys.addView(key("删除", "del"));
        content.addView(keys);
        // OK sits below the grid, outside it.
        content.addView(key("确定", "ok"));
        setContentView(content);
        show();
    }

    private Button key(String text, String tag) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setTag(tag);
        button.setOnClickListener(this);
        return button;
    }

    @Override
    public void onClick(View v) {
        String tag = (String) v.getTag();
        if ("del".equals(tag)) {
            if (pinIndex.length() > 0) {
                pinIndex.deleteCharAt(pinIndex.length() - 1);
            }
        } else if ("nopin".equals(tag)) {
            // Does not set finished or close the dialog; the callback decides what follows.
            callback.onNoPinRequest(this, supplyment);
        } else if ("ok".equals(tag)) {
            if (pinIndex.length() < MIN_PIN) {
                ToastUtil.showToast("请输入" + MIN_PIN + "至" + MAX_PIN + "位密码");
                return;
            }
            // finished is set before dismiss(). onInputFinish runs before the indexes reach
            // Supplyment.
            finished = true;
            callback.onInputFinish();
            dismiss();
            supplyment.setPinIndex(pinIndex.toString());
        } else if (pinIndex.length() < MAX_PIN) {
            pinIndex.append(tag);
        }
        // Shows one dot per stored press. It also runs after delete and no-PIN, but not after a
        // rejected OK, which returns early.
        maskView.setText(pinIndex.toString().replaceAll(".", "●"));
    }

    public interface PinInputCallback {
        void onInputFinish();

        void onNoPinRequest(PinInputDialog pinDialog, Supplyment info);
    }
}
