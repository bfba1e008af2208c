/*
 * Lists credit-card repayment records from one year ago up to today, one page at a time.
 * requestRecords starts a QueryTransactionsTask with this activity as its owner, and onPreExecute
 * and onPostExecute show the loading state and take in the result. Each successful response
 * advances pageNo, drops records with status INIT, appends the rest and updates totalCount. The
 * footer button requests the next page until pageNo passes the page count derived from totalCount.
 */
package com.calmeto.mpos.money.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calmeto.mpos.money.R;
import com.calmeto.mpos.money.bean.BaseEntity;
import com.calmeto.mpos.money.bean.PayRecordBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import unnamed.PayRecordAdapter;
import unnamed.QueryTransactionsTask;

/**
 * 信用卡还款 - 还款记录
 */
public class CreditPayRecordActivity extends BaseActivity {
    private ListView listView;
    private TextView loadMoreButton;
    private List<PayRecordBean.PayRecord> records;
    /**
     * The next page to request. It starts at 1 and is incremented only after a successful
     * response, so a failed request asks for the same page again.
     */
    private int pageNo = 1;
    private int pageSize = 10;
    private int totalCount = 0;
    /**
     * Set by the footer button. While it is false, a successful response replaces the list instead
     * of appending to it.
     */
    private boolean isLoadingMore;

    private PayRecordAdapter recordAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creditpay_record);
        initTitleAndSlid(R.id.root, R.string.title_credit_repay_record);
        initViews();
        setupList();
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.lv_pay_record);
        View view = LayoutInflater.from(this).inflate(R.layout.deal_query_lv_footer, null, false);
        listView.addFooterView(view);
        loadMoreButton = (TextView) view.findViewById(R.id.deal_query_footer_btn);

        loadMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, with a totalCount of 25 there are 3 pages; after three successful
                // loads pageNo is 4, so only the toast appears.
                if (pageNo > getPageCount()) {
                    showToast("加载完毕");
                } else {
                    isLoadingMore = true;
                    requestRecords();
                }
            }
        });
    }

    private void setupList() {
        records = new ArrayList<PayRecordBean.PayRecord>();
        recordAdapter = new PayRecordAdapter(this, records);
        listView.setAdapter(recordAdapter);

        requestRecords();
    }

    private void requestRecords() {
        QueryTransactionsTask task = new QueryTransactionsTask(this);
        // Page size and page number are sent as strings, along with an empty third argument.
        task.queryTransactions(getStartDate(), getEndDate(),
                "", pageSize + "", pageNo + "");
    }

    private String getStartDate() {
        GregorianCalendar now = new GregorianCalendar();
        // The start date is the same day one year back, formatted like the end date.
        now.add(Calendar.YEAR, -1);
        return new SimpleDateFormat("yyyy-MM-dd").format(now.getTime());
    }

    private String getEndDate() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    @Override
    public void onPreExecute() {
        showLoading("");
    }

    @Override
    public void onPostExecute(BaseEntity res) {
        closeLoading();

        // On failure, the list, pageNo and totalCount are left untouched.
        if (res.isSuccess()) {
            pageNo++;
            if (!isLoadingMore) {
                isLoadingMore = false;
                records.clear();
            }

            PayRecordBean result = fromJson(res.getData(), PayRecordBean.class);
            List<PayRecordBean.PayRecord> statusRemovedRecords = new ArrayList<PayRecordBean.PayRecord>();
            for (PayRecordBean.PayRecord r : result.getCreditsRepaymentDetailsList()) {
                // Case-insensitive filter, so a page can show fewer than pageSize rows even when
                // more records exist.
                if (!"INIT".equalsIgnoreCase(r.getStatus())) {
                    statusRemovedRecords.add(r);
                }
            }
            records.addAll(statusRemovedRecords);

            String totalCountStr = result.getTotalCount();
            // A null or empty total keeps the previous totalCount.
            if (totalCountStr != null && !totalCountStr.equals("")) {
                totalCount = Integer.parseInt(totalCountStr);
            }

            recordAdapter.setCurrentMonth(result.getSystemTime());
            recordAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Rounds up: a totalCount of 20 gives 2 pages and 21 gives 3. A totalCount of 0 gives 0.
     */
    private int getPageCount() {
        int count = totalCount / pageSize;
        return count + (totalCount % pageSize == 0 ? 0 : 1);
    }
}
