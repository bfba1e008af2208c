/*
 * Lets the user choose a date range for a trade summary and opens DealQueryActivity with it. Three
 * preset buttons fill the start and end texts (today, the seven days ending today, or the month so
 * far) and highlight themselves. Tapping either date row opens a picker seeded from that row's
 * text. Both texts always hold yyyy-MM-dd strings written by formatDate. That is the format
 * showDatePicker parses and the one the query button sends as the start_date and end_date extras.
 */
package com.calmeto.mpos.money.activity;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmeto.mpos.money.R;
import com.calmeto.mpos.money.util.AssetMngUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DealSumActivity extends BaseActivity implements View.OnClickListener {

    /**
     * lastWeekButton selects the seven days ending today rather than a calendar week.
     */
    public Button         todayButton, lastWeekButton, thisMonthButton;// 今日，本周，本月
    public Button         querySumButton; // 汇总查询,两个日期选择控件
    public TextView       startDateText, endDateText;
    /**
     * Icon-font arrows beside each date row; they point up while a picker is open and down
     * otherwise.
     */
    public TextView       startArrowText, endArrowText;
    public RelativeLayout startLayout, endLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deal_sum);
        initTitleAndSlid(R.id.root, R.string.title_activity_deal_sum, false);
        todayButton = (Button) findViewById(R.id.deal_sum_today);
        lastWeekButton = (Button) findViewById(R.id.deal_sum_last_week);
        thisMonthButton = (Button) findViewById(R.id.deal_sum_this_month);
        querySumButton = (Button) findViewById(R.id.deal_sum_query_sum);
        startDateText = (TextView) findViewById(R.id.deal_sum_time_start);
        endDateText = (TextView) findViewById(R.id.deal_sum_time_end);
        startArrowText = (TextView) findViewById(R.id.deal_sum_time_start_arrow);
        endArrowText = (TextView) findViewById(R.id.deal_sum_time_end_arrow);
        startLayout = (RelativeLayout) findViewById(R.id.deal_sum_time_start_layout);
        endLayout = (RelativeLayout) findViewById(R.id.deal_sum_time_end_layout);
        // The arrow texts need the icon font to render as arrows; their size is fixed at 20 sp.
        AssetMngUtil.setIconFontFor(this, startArrowText);
        AssetMngUtil.setIconFontFor(this, endArrowText);
        startArrowText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
        endArrowText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
        todayButton.setOnClickListener(this);
        lastWeekButton.setOnClickListener(this);
        thisMonthButton.setOnClickListener(this);
        querySumButton.setOnClickListener(this);
        startLayout.setOnClickListener(this);
        endLayout.setOnClickListener(this);
        // The screen opens with today as both start and end, matching the today button's
        // highlighted state.
        Date curDate = new Date();
        startDateText.setText(formatDate(curDate));
        endDateText.setText(formatDate(curDate));

        // 默认今天
        todayButton.setBackgroundResource(R.color.category_blue_selected);
        todayButton.setTextColor(getResources().getColor(R.color.white));
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
        // 今日
            case R.id.deal_sum_today:
                // Start and end are the same instant, so the range covers just today.
                Calendar calendar = Calendar.getInstance(Locale.CHINA);
                calendar.setTime(new Date());
                Date curDate = calendar.getTime();
                Date startDate = calendar.getTime();
                startDateText.setText(formatDate(startDate));
                endDateText.setText(formatDate(curDate));
                // Each preset resets the other two buttons to their normal backgrounds and black
                // text, so only one button is highlighted at a time.
                todayButton.setBackgroundResource(R.color.category_blue_selected);
                lastWeekButton.setBackgroundResource(R.drawable.category_this_month_bg_normal);
                thisMonthButton.setBackgroundResource(R.drawable.category_last_month_bg_normal);
                todayButton.setTextColor(getResources().getColor(R.color.white));
                lastWeekButton.setTextColor(getResources().getColor(R.color.black));
                thisMonthButton.setTextColor(getResources().getColor(R.color.black));
                break;
            // 本周
            case R.id.deal_sum_last_week:
                Calendar lastWeekCalenar = Calendar.getInstance(Locale.CHINA);
                lastWeekCalenar.setTime(new Date());
                Date lastDate = lastWeekCalenar.getTime();
                // Going back six days gives a seven-day range that includes today: on the 10th the
                // start is the 4th. Calendar.add rolls across month boundaries, so on the 3rd the
                // start falls in the previous month.
                lastWeekCalenar.add(Calendar.DAY_OF_MONTH, -6);
                Date startLastDate = lastWeekCalenar.getTime();

                startDateText.setText(formatDate(startLastDate));
                endDateText.setText(formatDate(lastDate));
                todayButton.setBackgroundResource(R.drawable.category_today_bg_normal);
                lastWeekButton.setBackgroundResource(R.color.category_blue_selected);
                thisMonthButton.setBackgroundResource(R.drawable.category_last_month_bg_normal);
                todayButton.setTextColor(getResources().getColor(R.color.black));
                lastWeekButton.setTextColor(getResources().getColor(R.color.white));
                thisMonthButton.setTextColor(getResources().getColor(R.color.black));
                break;
            // 本月
            case R.id.deal_sum_this_month:
                Calendar thisMonthCalenar = Calendar.getInstance(Locale.CHINA);
                thisMonthCalenar.setTime(new Date());
                Date mLastDate = thisMonthCalenar.getTime();
                int monthStart = 1;
                // Moving to day 1 of the current month gives month-to-date: on the 10th the range
                // runs from the 1st to the 10th.
                thisMonthCalenar.set(Calendar.DAY_OF_MONTH, monthStart);
                Date startMLastDate = thisMonthCalenar.getTime();
                startDateText.setText(formatDate(startMLastDate));
                endDateText.setText(formatDate(mLastDate));
                todayButton.setBackgroundResource(R.drawable.category_today_bg_normal);
                lastWeekButton.setBackgroundResource(R.drawable.category_this_month_bg_normal);
                thisMonthButton.setBackgroundResource(R.color.category_blue_selected);
                todayButton.setTextColor(getResources().getColor(R.color.black));
                lastWeekButton.setTextColor(getResources().getColor(R.color.black));
                thisMonthButton.setTextColor(getResources().getColor(R.color.white));
                break;
            case R.id.deal_sum_time_start_layout:
                // The arrow flips up before the picker opens, and the dismiss listener in
                // showDatePicker flips it back. Choosing a date this way leaves the preset
                // highlight as it was.
                startArrowText.setText(R.string.arrow_up);
                showDatePicker(startDateText);

                break;
            case R.id.deal_sum_time_end_layout:
                endArrowText.setText(R.string.arrow_up);
                showDatePicker(endDateText);

                break;
            case R.id.deal_sum_query_sum:
                Intent intent = new Intent(this, DealQueryActivity.class);
                // The range is sent as the displayed yyyy-MM-dd strings, exactly as the two rows
                // show them.
                intent.putExtra("start_date", startDateText.getText().toString());
                intent.putExtra("end_date", endDateText.getText().toString());
                startActivity(intent);
                break;
        }

    }

    /**
     * Formats in the device's default locale. The pattern must stay the same as the one
     * showDatePicker parses, or the date rows could no longer seed their picker.
     */
    private String formatDate(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String startTime = sdf.format(date);
        return startTime;
    }

    /**
     * Seeds the picker with the date shown in dateText and writes the chosen date back to the same
     * view. Calendar months are zero-based on both sides, so month values pass straight through
     * without adjustment.
     */
    private void showDatePicker(final TextView dateText) {
        String dateString = dateText.getText().toString();
        SimpleDateFormat simpleFormatter = new SimpleDateFormat("yyyy-MM-dd");
        final Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(simpleFormatter.parse(dateString));
            DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    calendar.set(Calendar.YEAR, year);
                    calendar.set(Calendar.MONTH, monthOfYear);
                    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    dateText.setText(formatDate(calendar.getTime()));
                }

            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            // Dismissal resets both arrows, whichever row opened the picker, and runs whether or
            // not a date was chosen.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    startArrowText.setText(R.string.arrow_down);
                    endArrowText.setText(R.string.arrow_down);

                }
            });
            dialog.show();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
}
