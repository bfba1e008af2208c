/*
 * Shows a modal dialog over an activity with a title, a hint and either one neutral button or a
 * positive and negative pair, and reports the tap to a listener. Callers set the texts, button
 * mode and listener, then call showDialog. onCreate finds the views once, and onStart, run on
 * every show, arranges the buttons for the current mode and applies the text. A tap closes the
 * dialog, then calls onCancel for the negative button and onConfirm for the other two.
 */
package unnamed;

import com.calmeto.mpos.money.R;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class ThreeButtonDialog extends Dialog implements View.OnClickListener {
    /**
     * Mode 1 shows only the neutral button. Any other value, e.g. 2, shows the positive and
     * negative pair.
     */
    private int buttonMode = 1;

    private Activity activity;
    private ButtonListener listener;
    private TextView titleView, hintView;
    private Button positiveButton, negativeButton, neutralButton;

    private String titleText = "", hint = "";
    /**
     * Default labels read confirm, cancel and confirm. The setters below replace them, and the
     * change shows from the next show on.
     */
    private String positiveText = "确定", negativeText = "取消", neutralText = "确定";

    public ThreeButtonDialog(Activity context) {
        super(context, R.style.ModelDialog);
        this.activity = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_model);

        titleView = (TextView) findViewById(R.id.tv_dialog_title);
        hintView = (TextView) findViewById(R.id.tv_dialog_hint);
        positiveButton = (Button) findViewById(R.id.btn_positive);
        negativeButton = (Button) findViewById(R.id.btn_negative);
        neutralButton = (Button) findViewById(R.id.btn_neutral);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Hidden buttons are set to GONE, not INVISIBLE, so they take no space in the layout.
        if (buttonMode == 1) {
            positiveButton.setVisibility(View.GONE);
            negativeButton.setVisibility(View.GONE);
            neutralButton.setVisibility(View.VISIBLE);
            neutralButton.setText(getNeutralText());
            neutralButton.setOnClickListener(this);
        } else {
            positiveButton.setVisibility(View.VISIBLE);
            negativeButton.setVisibility(View.VISIBLE);
            neutralButton.setVisibility(View.GONE);
            positiveButton.setText(getPositiveText());
            negativeButton.setText(getNegativeText());
            positiveButton.setOnClickListener(this);
            negativeButton.setOnClickListener(this);
        }
        titleView.setText(getTitleText());
        hintView.setText(getHint());
        // Touches outside never close the dialog. The back key closes it only when showDialog was
        // given canCancel true.
        setCanceledOnTouchOutside(false);
    }

    public void setListener(ButtonListener listener) {
        this.listener = listener;
    }

    public String getTitleText() {
        return titleText;
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getPositiveText() {
        return positiveText;
    }

    public void setPositiveText(String positiveText) {
        this.positiveText = positiveText;
    }

    public String getNegativeText() {
        return negativeText;
    }

    public void setNegativeText(String negativeText) {
        this.negativeText = negativeText;
    }

    public String getNeutralText() {
        return neutralText;
    }

    public void setNeutralText(String neutralText) {
        this.neutralText = neutralText;
    }

    public void setButtonMode(int buttonMode) {
        this.buttonMode = buttonMode;
    }

    @Override
    public void onClick(View v) {
        // When the activity is finishing, the dialog is left up, but the listener below still
        // runs.
        dismissDialog();

        if (listener != null) {
            int id = v.getId();
            if (id == R.id.btn_negative) {
                listener.onCancel(this);
            } else if (id == R.id.btn_neutral) {
                // Neutral and positive both lead to onConfirm.
                listener.onConfirm(this);
            } else if (id == R.id.btn_positive) {
                listener.onConfirm(this);
            }
        }
    }

    public void showDialog(boolean canCancel) {
        // Does nothing while the activity is finishing or the dialog is already showing, so
        // repeated calls cannot stack dialogs.
        if (!activity.isFinishing() && !isShowing()) {
            setCancelable(canCancel);
            show();
        }
    }

    public void dismissDialog() {
        // Skipped while the activity is finishing, and when the dialog is not showing.
        if (!activity.isFinishing() && isShowing()) {
            dismiss();
        }
    }

    public interface ButtonListener {
        public void onConfirm(Dialog dialog);

        public void onCancel(Dialog dialog);
    }
}
