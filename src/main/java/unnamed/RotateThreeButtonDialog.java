/*
 * Shows a modal dialog over an activity with a title, a hint and either one or two buttons, and
 * tells a listener which was tapped. Callers set the title, hint, button mode and listener, then
 * call showDialog. onCreate looks up the views, and onStart, which runs on every show, arranges
 * the buttons for the current mode and fills in the text. Any tap closes the dialog first. The
 * negative button calls onCancel; the neutral and positive buttons call onConfirm.
 */
package unnamed;

import com.calmeto.mpos.money.R;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class RotateThreeButtonDialog extends Dialog implements View.OnClickListener {
    /**
     * Mode 1 shows only the neutral button. Any other value shows the positive and negative pair
     * instead.
     */
    private int buttonMode = 1;

    private Activity activity;
    private RotateButtonListener listener;
    private TextView titleView, hintView;
    private Button positiveButton, negativeButton, neutralButton;

    private String titleText = "", hint = "";
    /**
     * Default labels are confirm and cancel, and the neutral button shares the confirm label. This
     * class has no setters for these labels.
     */
    private String positiveText = "确定", negativeText = "取消", neutralText = "确定";

    public RotateThreeButtonDialog(Activity context) {
        super(context, R.style.ModelDialog);
        this.activity = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rotate_model);

        titleView = (TextView) findViewById(R.id.tv_dialog_title_ro);
        hintView = (TextView) findViewById(R.id.tv_dialog_hint_ro);
        positiveButton = (Button) findViewById(R.id.btn_positive_ro);
        negativeButton = (Button) findViewById(R.id.btn_negative_ro);
        neutralButton = (Button) findViewById(R.id.btn_neutral_ro);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Mode and texts are read here rather than in the setters, so changes take effect on the
        // next show.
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

    public void setListener(RotateButtonListener listener) {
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
    
    public String getNegativeText() {
        return negativeText;
    }

    public String getNeutralText() {
        return neutralText;
    }

    public void setButtonMode(int buttonMode) {
        this.buttonMode = buttonMode;
    }

    @Override
    public void onClick(View v) {
        // If the activity is finishing, the dialog stays up, but the listener is still called.
        dismissDialog();

        if (listener != null) {
            int id = v.getId();
            if (id == R.id.btn_negative_ro) {
                listener.onCancel(this);
            } else if (id == R.id.btn_neutral_ro) {
                listener.onConfirm(this);
            } else if (id == R.id.btn_positive_ro) {
                listener.onConfirm(this);
            }
        }
    }

    public void showDialog(boolean canCancel) {
        // A second call while the dialog is showing does nothing, so the dialog never opens twice.
        if (!activity.isFinishing() && !isShowing()) {
            setCancelable(canCancel);
            show();
        }
    }
    
    public void dismissDialog() {
        if (!activity.isFinishing() && isShowing()) {
            dismiss();
        }
    }
    
    public boolean isActivityFinishing() {
        return activity.isFinishing();
    }

    public interface RotateButtonListener {
        /**
         * Both callbacks receive this dialog, which is already dismissed when they run.
         */
        public void onConfirm(Dialog dialog);

        public void onCancel(Dialog dialog);
    }
}
