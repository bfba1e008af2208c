/*
 * Shows encash records between the start_date and end_date intent extras, one page at a time. The
 * first page loads on create, and each footer tap loads the next page until the page counter
 * passes the page count. EncashRecordQueryTask reports back through onPreExecute and
 * onPostExecute, and onPostExecute appends the page's records and advances the counter only on
 * success.
 */
package com.calmeto.mpos.money.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calmeto.mpos.money.R;
import com.calmeto.mpos.money.bean.BaseEntity;
import com.calmeto.mpos.money.bean.td.TDencashRecord;

import java.util.ArrayList;
import java.util.List;

import unnamed.SettleAdapter;
import unnamed.ToastUtil;
import unnamed.EncashRecordQueryTask;

public class EncashRecordActivity extends BaseActivity {

	private SettleAdapter adapter;

	/**
	 * Next page to request. It starts at 1 and goes up only after a successful response, so a
	 * failed page is requested again on the next tap.
	 */
	private int page = 1;
	/**
	 * Starts at 1 so that one page is allowed before the server's count is known.
	 */
	private int totalCount = 1;

	private ListView listView;
	private TextView footerButton;

	private List<TDencashRecord.Record> records;
	private String startDate;
	private String endDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_encash_record);
		initTitleAndSlid(R.id.root, R.string.title_activity_encash_query);
		initViews();
		loadRecords();
	}

	private void initViews() {
		records = new ArrayList<TDencashRecord.Record>();
		adapter = new SettleAdapter(this, records);
		listView = (ListView) findViewById(R.id.lv_encash_query);
		listView.setAdapter(adapter);

		View view = LayoutInflater.from(this).inflate(R.layout.deal_query_lv_footer, null, false);
		listView.addFooterView(view);
		footerButton = (TextView) view.findViewById(R.id.deal_query_footer_btn);
		footerButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (page > getPageCount()) {
					ToastUtil.showToast("加载完毕");
				} else {
					loadNextPage();
				}
			}
		});
	}

	private void loadRecords() {
		startDate = getIntent().getStringExtra("start_date").replace("-", "");
		endDate = getIntent().getStringExtra("end_date").replace("-", "");
		new EncashRecordQueryTask(this).queryTransactions(startDate, endDate, page);
	}

	@Override
	public void onPreExecute() {
		showLoading("");
	}

	@Override
	public void onPostExecute(BaseEntity entity) {
		closeLoading();
		if (entity.isSuccess()) {
			TDencashRecord bean = fromJson(entity.getData(), TDencashRecord.class);
			totalCount = Integer.parseInt(bean.getCount());
			if (totalCount == 0) {
				ToastUtil.showToast("无查询结果");
			}
			// Records are appended rather than replaced, so the list grows page by page.
			records.addAll(bean.getRecords());
			adapter.notifyDataSetChanged();
			page++;
		} else {
			showDialog(entity.getMsg());
		}
	}

	/**
	 * Assumes 15 records per page and rounds up. A count of 31 gives 2 full pages plus 1 for the
	 * remainder, 3 in all, so the footer reports done once page reaches 4. A count of 0 gives 0
	 * pages.
	 */
	private int getPageCount() {
		int count = totalCount / 15;
		count += totalCount % 15 == 0 ? 0 : 1;
		return count;
	}

	private void loadNextPage() {
		new EncashRecordQueryTask(this).queryTransactions(startDate, endDate, page);
	}
}
