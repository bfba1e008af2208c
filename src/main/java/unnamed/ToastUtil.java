/*
 * Shows short toasts through one shared custom view, built lazily with the application context on
 * first use. Each call changes the text and shows the same Toast object again.
 */
package unnamed;

import com.calmeto.mpos.money.R;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.calmeto.mpos.core.app.MBaseApplication;

public class ToastUtil {

    private static Toast toast;
    private static TextView hintView;

    private static void createToast() {
        toast = new Toast(MBaseApplication.getInstance());
        View v = LayoutInflater.from(MBaseApplication.getInstance()).inflate(R.layout.toast_model, null);
        v.getBackground().setAlpha(220);
        hintView = (TextView) v.findViewById(R.id.tv_toast_hint);
        toast.setDuration(Toast.LENGTH_SHORT);
        // Bottom-centred and lifted 160 pixels from the bottom edge.
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 160);
        toast.setView(v);
    }

    public static void showToast(String msg) {
        // Built only once and then reused, so hintView is set before setText runs.
        if (toast == null)
            createToast();

        hintView.setText(msg);
        toast.show();
    }
}
