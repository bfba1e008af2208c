/*
 * Lists settlement records between the start_date and end_date from the intent, 15 per page. The
 * activity is itself the callback for QueryStatementTask. Each successful response appends its
 * records to one list shared with the adapter and advances the page counter. A "load more" footer
 * requests the next page until the counter passes the page count derived from the server's total.
 */
package com.calmeto.mpos.money.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calmeto.mpos.money.R;
import com.calmeto.mpos.money.bean.BaseEntity;
import com.calmeto.mpos.money.bean.SettleQueryBean;

import java.util.ArrayList;
import java.util.List;

import unnamed.QueryStatementTask;
import unnamed.SettleQueryAdapter;
import unnamed.ToastUtil;

public class SettleSumDetailActivity extends BaseActivity {

	// 结算详情列表
	private ListView recordList;

	private TextView loadMoreButton;

	// 结算详情适配器
	private SettleQueryAdapter recordAdapter;

	// 查询日期
	private String startDate, endDate;

	// 结算详情列表
	private List<SettleQueryBean.SettleRecord> records;

	/**
	 * The next page to request. It advances only on success, so a failed page is asked for again
	 * on the next tap.
	 */
	private int page = 1;

	/**
	 * Starts at 1, giving a page count of 1 before any response, so the first page is never
	 * refused.
	 */
	private int totalCount = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settle_sum_detail);
		initTitleAndSlid(R.id.root, R.string.title_activity_settle_sum, false);
		initViews();
		loadFirstPage();
	}

	private void initViews() {
		recordList = (ListView) findViewById(R.id.lv_settle_query);
		View v = LayoutInflater.from(this).inflate(R.layout.deal_query_lv_footer, null, false);
		recordList.addFooterView(v);
		loadMoreButton = (TextView) v.findViewById(R.id.deal_query_footer_btn);
		loadMoreButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// After n successful pages, page is n+1. For 30 records the count is 2, so after
				// two loads page 3 is past it and only the toast appears.
				if (page > getPageCount()) {
					ToastUtil.showToast("加载完毕");
				} else {
					loadNextPage();
				}
			}
		});
	}

	private void loadFirstPage() {
		records = new ArrayList<SettleQueryBean.SettleRecord>();
		recordAdapter = new SettleQueryAdapter(this, records);
		recordList.setAdapter(recordAdapter);
		startDate = getIntent().getStringExtra("start_date");
		endDate = getIntent().getStringExtra("end_date");
		new QueryStatementTask(this).queryStatements(startDate, endDate, page);
	}

	private void loadNextPage() {
		new QueryStatementTask(this).queryStatements(startDate, endDate, page);
	}

	@Override
	public void onPreExecute() {
		showLoading("");
	}

	@Override
	public void onPostExecute(BaseEntity entity) {
		closeLoading();
		if (entity.isSuccess()) {
			SettleQueryBean queryResult = fromJson(entity.getData(), SettleQueryBean.class);
			// The total arrives as text; a non-numeric value makes parseInt throw.
			totalCount = Integer.parseInt(queryResult.getCount());
			if (totalCount == 0) {
				ToastUtil.showToast("无查询结果");
			}
			// Records are appended rather than replaced, so the list grows with each page loaded.
			records.addAll(queryResult.getResult());
			recordAdapter.notifyDataSetChanged();
			page++;
		} else {
			showDialog(entity.getMsg());
		}
	}

	// 每页15条，计算总页数
	private int getPageCount() {
		// Rounds up: 31 records give 2 full pages plus 1, so 3 pages; 0 records give 0.
		int pageCount = totalCount / 15;
		pageCount += totalCount % 15 == 0 ? 0 : 1;
		return pageCount;
	}
}
