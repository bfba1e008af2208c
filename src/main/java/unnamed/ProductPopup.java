/*
 * Builds a popup of product buttons once, in the constructor, and reports a tap through the
 * listener given to the latest show call. The product list is read only during construction, so
 * later changes to it never reach the popup. Each button's tag holds the upper-cased type, and
 * onClick hands that tag back as the product id.
 */
package unnamed;

import com.calmeto.mpos.money.R;
import com.calmeto.mpos.money.bean.LoginBean;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.util.List;

/**
 * Product chooser of the pay keypad: one button per product whose type contains P0, the products
 * that can pay. A tap closes the chooser and hands on the type upper-cased, e.g. "p02" as "P02".
 */
public class ProductPopup implements View.OnClickListener {
    /**
     * Created once in the constructor; show, dismiss and isShowing all act on this one window.
     */
    private PopupWindow popupWindow;
    /**
     * Replaced on every show call, even when the chooser is already up, so the most recent caller
     * receives the tap.
     */
    private OnProductSelectListener listener;

    public ProductPopup(Activity activity, List<LoginBean.Product> products) {
        LinearLayout popupLayout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.window_popup_model, null);

        for (LoginBean.Product product : products) {
            String type = product.getProductType();
            // The type is upper-cased before the test, so a lower-case "p01" passes. A null type
            // is skipped rather than throwing.
            if (type == null || !type.toUpperCase().contains("P0")) {
                continue;
            }
            Button button = new Button(activity);
            // The tag holds the same upper-cased text as the label, and onClick casts it back to
            // String.
            button.setTag(type.toUpperCase());
            button.setText(type.toUpperCase());
            button.setBackgroundResource(R.drawable.selector_popup_menu);
            button.setOnClickListener(this);
            button.setTextSize(18);
            button.setTextColor(activity.getResources().getColor(R.color.blue_title));
            button.setPadding(10, 10, 10, 10);
            popupLayout.addView(button);
        }

        // Wrap-content sizing means an empty or fully filtered list gives an empty popup, not an
        // error.
        popupWindow = new PopupWindow(popupLayout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(activity.getResources().getDrawable(android.R.color.transparent));
        // With a background set as well, a touch outside the popup can close it.
        popupWindow.setOutsideTouchable(true);
    }

    /**
     * Shows the chooser in the middle of the anchor's window.
     */
    public void show(View anchor, OnProductSelectListener listener) {
        this.listener = listener;
        if (!isShowing()) {
            popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
        }
    }

    public void dismiss() {
        if (isShowing())
            popupWindow.dismiss();
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    @Override
    public void onClick(View v) {
        // The popup closes before the listener runs, so a listener that opens another screen
        // starts with the chooser already gone.
        dismiss();
        listener.onProductSelected(v, (String) v.getTag());
    }

    public static interface OnProductSelectListener {
        public void onProductSelected(View v, String productId);
    }
}
