/*
 * Shows a list of text choices as a drop-down window under an anchor view and reports which choice
 * was tapped. show builds one button per item, tags each button with its index as a string, and
 * opens a new PopupWindow. onClick reads the tag back, closes the window and passes the index to
 * the listener given to show. show must therefore run before any click.
 */
package unnamed;

import com.calmeto.mpos.money.R;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

public class PopupMenu implements View.OnClickListener {
    private Activity activity;
    private PopupWindow popupWindow;

    private String[] items;
    private ItemClickListener listener;

    public PopupMenu(Activity activity, String[] items) {
        this.activity = activity;
        this.items = items;
    }

    public void show(View anchor, ItemClickListener listener) {
        this.listener = listener;

        LinearLayout popupLayout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.window_popup_model, null);

        for (int i = 0; i < items.length; i++) {
            Button button = new Button(activity);
            // The index is stored as text, e.g. "2" for the third item, and onClick parses it back
            // with Integer.parseInt.
            button.setTag("" + i);
            button.setText(items[i]);
            button.setBackgroundResource(R.drawable.selector_popup_menu);
            button.setOnClickListener(this);
            button.setTextSize(18);
            button.setTextColor(activity.getResources().getColor(R.color.blue_title));
            button.setPadding(10, 10, 10, 10);
            popupLayout.addView(button);
        }

        // An alpha of 180 out of 255 makes the menu background partly see-through.
        popupLayout.getBackground().setAlpha(180);

        // Each call to show makes a new window and overwrites the field. A window that is already
        // open is not closed first.
        popupWindow = new PopupWindow(popupLayout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(activity.getResources().getDrawable(android.R.color.transparent));
        // With a background drawable set and outside touches allowed, a tap outside the menu
        // closes it.
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(anchor, 0, 10);
    }

    public void dismiss() {
        if (popupWindow != null && isShowing())
            popupWindow.dismiss();
    }

    public boolean isShowing() {
        return popupWindow != null ? popupWindow.isShowing() : false;
    }

    @Override
    public void onClick(View v) {
        int index = Integer.parseInt((String) v.getTag());

        // The window closes before the listener runs, so the listener sees isShowing as false.
        dismiss();
        listener.onItemClick(index);
    }

    public static interface ItemClickListener {
        public void onItemClick(int index);
    }
}
