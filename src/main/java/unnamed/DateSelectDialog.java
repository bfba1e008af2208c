/*
 * Builds the popup afresh on each show: a title, then four rows of seven day cells, each tagged
 * with its zero-based position. Clicks and dismissals both come back to this object, and the
 * picked flag stops a pick from also being reported as a cancel. selectDay colours the cells and
 * can run before show, skipping any cell not built yet.
 */
package unnamed;

import com.calmeto.mpos.money.R;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 选择每月还款日的弹出框，显示在界面底部，1号到28号（每个月都有的日子）。
 * A pick reports isClick=true with index = day (position + 1) and the day as text. Closing it
 * without a pick (touch outside, back key, dismiss()) reports isClick=false once.
 */
public class DateSelectDialog implements View.OnClickListener, PopupWindow.OnDismissListener {

    private static final int DAY_COUNT = 28;
    private static final int DAYS_PER_ROW = 7;

    private Activity activity;
    private PopupWindow popupWindow;
    private OnDateSelectListener listener;

    /**
     * Filled by show; the entries stay null until the first show, which selectDay allows for.
     */
    private TextView[] dayViews = new TextView[DAY_COUNT];
    /**
     * Reset on each show and set by onClick before dismiss, so onDismiss stays silent after a
     * pick.
     */
    private boolean picked;

    public DateSelectDialog(Activity activity) {
        this.activity = activity;
    }

    public void show(View anchor, OnDateSelectListener listener) {
        this.listener = listener;
        // Cleared here so that a pick in an earlier showing does not silence this showing's cancel
        // report.
        picked = false;

        LinearLayout popupLayout = new LinearLayout(activity);
        popupLayout.setOrientation(LinearLayout.VERTICAL);
        popupLayout.setBackgroundColor(Color.WHITE);
        popupLayout.setPadding(10, 10, 10, 20);

        TextView titleView = new TextView(activity);
        titleView.setText("请选择每月还款日");
        titleView.setTextSize(16);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(0, 10, 0, 10);
        popupLayout.addView(titleView);

        LinearLayout row = null;
        for (int i = 0; i < DAY_COUNT; i++) {
            // Starts a new row at positions 0, 7, 14 and 21, giving four full rows for 28 days.
            if (i % DAYS_PER_ROW == 0) {
                row = new LinearLayout(activity);
                row.setOrientation(LinearLayout.HORIZONTAL);
                popupLayout.addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            TextView dayView = new TextView(activity);
            dayView.setTag(i);
            dayView.setText(String.valueOf(i + 1));
            dayView.setTextSize(16);
            dayView.setGravity(Gravity.CENTER);
            dayView.setPadding(0, 20, 0, 20);
            dayView.setOnClickListener(this);
            // Zero width with weight 1 splits each row into seven equal columns.
            row.addView(dayView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            dayViews[i] = dayView;
        }
        // Gives every new cell the unselected look: white background and black text.
        selectDay(-1);

        popupWindow = new PopupWindow(popupLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // A background drawable is needed for outside touches and the back key to dismiss a
        // PopupWindow on older Android releases.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(this);
        popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 标出已选的日子
     * @param index 日子的位置，0 为 1 号；-1 不标出任何一天
     */
    public void selectDay(int index) {
        int blue = activity.getResources().getColor(R.color.blue_title);
        for (int i = 0; i < DAY_COUNT; i++) {
            if (dayViews[i] == null) {
                continue;
            }
            dayViews[i].setBackgroundColor(i == index ? blue : Color.WHITE);
            dayViews[i].setTextColor(i == index ? Color.WHITE : Color.BLACK);
        }
    }

    /**
     * Does nothing before show, or when the popup is already closed.
     */
    public void dismiss() {
        if (popupWindow != null && isShowing())
            popupWindow.dismiss();
    }

    public boolean isShowing() {
        return popupWindow != null ? popupWindow.isShowing() : false;
    }

    @Override
    public void onClick(View v) {
        // The tag holds the zero-based position; for example, the cell showing 15 has tag 14 and
        // is reported as index 15.
        int position = (Integer) v.getTag();
        picked = true;
        selectDay(position);
        // Dismissing fires onDismiss while picked is already true, so the listener hears only the
        // pick.
        dismiss();
        listener.onDateSelected(true, position + 1, String.valueOf(position + 1));
    }

    @Override
    public void onDismiss() {
        if (!picked && listener != null) {
            listener.onDateSelected(false, -1, "");
        }
    }

    public static interface OnDateSelectListener {
        public void onDateSelected(boolean isClick, int index, String day);
    }
}
