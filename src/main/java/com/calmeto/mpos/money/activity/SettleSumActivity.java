/*
 * Chooses a date range for a settlement summary or, when launched with query_type
 * "query_type_encashment", for encashment records. The range lives only as yyyy-MM-dd text in two
 * TextViews. Preset buttons write both fields, tapping a date row opens a DatePickerDialog seeded
 * from that text, and the query button forwards both strings as start_date and end_date. The
 * destination is the activity that matches the query type. The last-seven-days preset is applied
 * at startup.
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

public class SettleSumActivity extends BaseActivity implements View.OnClickListener {

	// 开始和结束日期控件
	public TextView startDateText, endDateText, startArrow, endArrow;

	// 开始和结束时间layout控件
	public RelativeLayout startLayout, endLayout;

	// 最近7日、本月和上月控件
	public Button lastSevenButton, thisMonthButton, lastMonthButton;

	// 查询控件
	public Button queryButton;

	/**
	 * Read once in onCreate and used for both the title and the destination; any other value,
	 * including null, means settlement.
	 */
	private String queryType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settle_sum);
		queryType = getIntent().getStringExtra("query_type");
		if ("query_type_encashment".equals(queryType)) {
			initTitleAndSlid(R.id.root, R.string.title_activity_encash_query, false);
		} else {
			initTitleAndSlid(R.id.root, R.string.title_activity_settle_sum, false);
		}

		initViews();
		// Must follow initViews, because the simulated click goes through the click listener set
		// there.
		selectDefaultPeriod();
	}

	private void initViews() {
		startArrow = (TextView) findViewById(R.id.settle_sum_time_start_arrow);
		endArrow = (TextView) findViewById(R.id.settle_sum_time_end_arrow);
		startDateText = (TextView) findViewById(R.id.settle_sum_time_start);
		endDateText = (TextView) findViewById(R.id.settle_sum_time_end);

		lastSevenButton = (Button) findViewById(R.id.settle_sum_last_seven);
		thisMonthButton = (Button) findViewById(R.id.settle_sum_this_month);
		lastMonthButton = (Button) findViewById(R.id.settle_sum_last_month);
		queryButton = (Button) findViewById(R.id.settle_sum_query);

		startLayout = (RelativeLayout) findViewById(R.id.settle_sum_time_start_layout);
		endLayout = (RelativeLayout) findViewById(R.id.settle_sum_time_end_layout);

		AssetMngUtil.setIconFontFor(this, startArrow);
		AssetMngUtil.setIconFontFor(this, endArrow);
		
		startArrow.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		endArrow.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

		lastSevenButton.setOnClickListener(this);
		thisMonthButton.setOnClickListener(this);
		lastMonthButton.setOnClickListener(this);
		queryButton.setOnClickListener(this);

		startLayout.setOnClickListener(this);
		endLayout.setOnClickListener(this);
	}

	private void selectDefaultPeriod() {
		// performClick goes through onClick, so the fields get the same dates and highlight as a
		// real tap.
		lastSevenButton.performClick();
	}

	private String formatDate(Date date) {
		// This pattern must match the one parsed in showDatePicker; if they differed, parsing
		// would fail and no picker would open.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(date);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.settle_sum_last_seven:
			Calendar calendar = Calendar.getInstance(Locale.CHINA);

			calendar.setTime(new Date());
			Date endLastSeven = calendar.getTime();

			// Going back six days makes today the seventh day; on the 10th the range is the 4th to
			// the 10th.
			calendar.add(Calendar.DAY_OF_MONTH, -6);
			Date startLastSeven = calendar.getTime();

			startDateText.setText(formatDate(startLastSeven));
			endDateText.setText(formatDate(endLastSeven));

			highlightPeriodButton(lastSevenButton);
			
			break;

		case R.id.settle_sum_this_month:
			calendar = Calendar.getInstance(Locale.CHINA);

			calendar.setTime(new Date());
			Date endThisMonth = calendar.getTime();

			// This month runs from the 1st up to and including today.
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			Date startThisMonth = calendar.getTime();

			startDateText.setText(formatDate(startThisMonth));
			endDateText.setText(formatDate(endThisMonth));

			highlightPeriodButton(thisMonthButton);

			break;

		case R.id.settle_sum_last_month:
			calendar = Calendar.getInstance(Locale.CHINA);

			calendar.setTime(new Date());
			// Setting day 1 and then subtracting a day lands on the last day of the previous
			// month; from any day in March this gives the last day of February. Setting day 1
			// again then gives the first day of that same month.
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			calendar.add(Calendar.DAY_OF_MONTH, -1);
			Date endLastMonth = calendar.getTime();

			calendar.set(Calendar.DAY_OF_MONTH, 1);
			Date startLastMonth = calendar.getTime();

			startDateText.setText(formatDate(startLastMonth));
			endDateText.setText(formatDate(endLastMonth));

			highlightPeriodButton(lastMonthButton);

			break;

		case R.id.settle_sum_time_start_layout:
			// The arrow points up while the picker is open; the dismiss listener turns both arrows
			// down again.
			startArrow.setText(R.string.arrow_up);
			showDatePicker(startDateText);

			break;

		case R.id.settle_sum_time_end_layout:
			endArrow.setText(R.string.arrow_up);
			showDatePicker(endDateText);

			break;

		case R.id.settle_sum_query:
			Intent intent;
			if ("query_type_encashment".equals(queryType)) {
				intent = new Intent(this, EncashRecordActivity.class);
			} else {
				intent = new Intent(this, SettleSumDetailActivity.class);			
			}
			// The dates are sent as displayed and are not compared, so a start after the end is
			// passed on unchanged.
			intent.putExtra("start_date", startDateText.getText().toString());
			intent.putExtra("end_date", endDateText.getText().toString());
			startActivity(intent);

			break;

		default:
			break;
		}
	}

	/**
	 * All three presets are reset to their normal look first, so only the given button ends up
	 * highlighted.
	 */
	private void highlightPeriodButton(Button period) {
		lastSevenButton.setBackgroundResource(R.drawable.category_today_bg_normal);
		thisMonthButton.setBackgroundResource(R.drawable.category_this_month_bg_normal);
		lastMonthButton.setBackgroundResource(R.drawable.category_today_bg_normal);

		lastSevenButton.setTextColor(getResources().getColor(R.color.black));
		thisMonthButton.setTextColor(getResources().getColor(R.color.black));
		lastMonthButton.setTextColor(getResources().getColor(R.color.black));

		period.setBackgroundResource(R.color.category_blue_selected);
		period.setTextColor(getResources().getColor(R.color.white));
	}

	private void showDatePicker(final TextView dateText) {
		// The picker is seeded from the field's current text. If that text does not parse, the
		// exception is only logged and no dialog appears.
		final String date = dateText.getText().toString();
		SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy-MM-dd");
		// The listener captures this calendar and updates it on every pick before formatting it
		// back into the same field.
		final Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(simpleFormat.parse(date));
			final DatePickerDialog dialog = new DatePickerDialog(SettleSumActivity.this, new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					calendar.set(Calendar.YEAR, year);
					// Both DatePicker and Calendar.MONTH count months from zero, so the value is
					// passed on unchanged.
					calendar.set(Calendar.MONTH, monthOfYear);
					calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
					final String selectedDate = formatDate(calendar.getTime());

					dateText.setText(selectedDate);
				}
			}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
			// Resets both arrows, whichever row opened the picker and whether a date was set or
			// the dialog was cancelled.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {  
			        @Override  
			        public void onDismiss(DialogInterface dialog) {  
			            startArrow.setText(R.string.arrow_down);
			            endArrow.setText(R.string.arrow_down);
			        }  
			    });
			dialog.show();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
}
