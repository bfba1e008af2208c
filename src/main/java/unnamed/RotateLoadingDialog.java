/*
 * Shows a modal loading dialog with a rotating-style layout and one hint line over an activity.
 * showLoading stores the hint, updates the view if it exists, and opens the dialog only while the
 * activity is not finishing and the dialog is not already up. onCreate inflates the layout once,
 * and onStart applies the stored hint again each time the dialog shows.
 */
package unnamed;

import com.calmeto.mpos.money.R;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

public class RotateLoadingDialog extends Dialog {
    private TextView hintView;

    private Activity activity;
    private String hint;

    private final String emptyText = "";

    public RotateLoadingDialog(Activity context) {
        super(context, R.style.ModelLoading);
        this.activity = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = activity.getLayoutInflater().inflate(R.layout.progress_rotate_model, null);
        hintView = (TextView) view.findViewById(R.id.tv_loading_hint_ro);
        hintView.setText(hint);
        // An alpha of 210 out of 255 leaves the background slightly see-through.
        view.getBackground().setAlpha(210);
        setCanceledOnTouchOutside(false);
        setContentView(view);
    }

    @Override
    protected void onStart() {
        // onCreate runs only on the first show, but onStart runs on every show, so the text set
        // most recently wins here.
        hintView.setText(hint);
        super.onStart();
    }

    public void showLoading(String hint, boolean canCancel, WindowManager.LayoutParams lp) {
        // A null hint becomes the empty text, so the stored hint is never null after this call.
        if (hint == null || hint.equals(""))
            hint = emptyText;

        this.hint = hint;
        if (hintView != null)
            hintView.setText(hint);

        if (!activity.isFinishing() && !isShowing()) {
            setCancelable(canCancel);
            if (lp != null)
                getWindow().setAttributes(lp);
            show();
        }
    }

    public void dismissLoading() {
        // Does nothing while the activity is finishing or the dialog is already hidden.
        if (!activity.isFinishing() && isShowing()) {
            dismiss();
        }
    }
    
    public boolean isActivityFinishing() {
        return activity.isFinishing();
    }
}
