/*
 * Lists a merchant's transactions between the start and end dates passed in the intent, a page at
 * a time, grouped by day with daily and overall totals. onResume sends the first-page query
 * whenever the static needRefresh flag is set, and onPostExecute stores the server count and
 * replaces the list through showRecords(false). The footer button calls loadNextPage, whose own
 * callback appends through showRecords(true), until currentPage passes getPageCount. records and
 * dailySums are shared by reference with RecordAdapter. recordsByDate only feeds the sums, which
 * are rebuilt from every loaded record after each page.
 */
package com.calmeto.mpos.money.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmeto.mpos.money.R;
import com.calmeto.mpos.money.app.LoginInfo;
import com.calmeto.mpos.money.bean.BaseEntity;
import com.calmeto.mpos.money.bean.DealQueryBean;
import com.calmeto.mpos.money.util.AssetMngUtil;
import com.calmeto.mpos.money.util.ResUtil;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import unnamed.Logger2;
import unnamed.TaskCallback;
import unnamed.ToastUtil;
import unnamed.TransactionQueryTask;

/**
 * 交易查询
 */
public class DealQueryActivity extends BaseActivity {
    /**
     * Start and end of the query range, read from the intent and sent unchanged with every page
     * request.
     */
    private String startDate;
    private String endDate;
    private RecordAdapter adapter;
    /**
     * Taken from the latest response and handed to the detail screen along with each tapped
     * record.
     */
    private String serverDate;
    /**
     * Sum of all daily sums, rebuilt in showRecords and shown in sumText.
     */
    private double totalAmount;
    private ListView listView;
    private TextView sumText;
    private TextView moneyLabel;
    /**
     * Every loaded record in server order; the adapter reads this same list, so it is cleared and
     * refilled, never replaced.
     */
    private List<DealQueryBean.TradeRecord> records = new LinkedList<>();
    /**
     * Maps a day key ("yyyy-MM-dd") to the total of that day's SUCCESS and SETTLED amounts; shared
     * with the adapter for the day headers.
     */
    private Map<String, Double> dailySums = new HashMap<>();
    /**
     * Maps a day key to that day's loaded records; kept across appended pages so the daily sums
     * cover every page.
     */
    private Map<String, List<DealQueryBean.TradeRecord>> recordsByDate = new HashMap<>();
    /**
     * Record dates must match "yyyy-MM-dd HH:mm:ss". A record that fails to parse is logged and
     * left out of the list, grouping and sums.
     */
    private SimpleDateFormat fullDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Formats a record's time of day for its row.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    private TextView footerButton;
    /**
     * Public and static, so it can be set from elsewhere. onCreate sets it so the first onResume
     * queries, and onResume clears it before querying, so each request to refresh loads once.
     */
    public static boolean needRefresh = false;
    /**
     * The server's total record count, set only from the first-page response and used to count
     * pages.
     */
    private int totalCount = 0;
    /**
     * Next page to request; starts at 1 and goes up by one after each successful response.
     */
    private int currentPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needRefresh = true;
        setContentView(R.layout.activity_deal_query);
        initTitleAndSlid(R.id.root, R.string.title_activity_deal_sum, false);

        startDate = getIntent().getStringExtra("start_date");
        endDate = getIntent().getStringExtra("end_date");

        // get title objects
        moneyLabel = (TextView) findViewById(R.id.deal_query_money_label);
        sumText = (TextView) findViewById(R.id.deal_query_money_sum);
        listView = (ListView) findViewById(R.id.deal_query_expandablelistview);

        AssetMngUtil.setIconFontFor(this, moneyLabel);
        moneyLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

        View footer = LayoutInflater.from(this).inflate(R.layout.deal_query_lv_footer, null, false);
        // The footer is added before setAdapter, which older Android list views require for a
        // footer to appear.
        listView.addFooterView(footer);
        footerButton = (TextView) footer.findViewById(R.id.deal_query_footer_btn);

        footerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with totalCount 32 there are 3 pages; after pages 1 to 3 load,
                // currentPage is 4, so the next tap only shows the "加载完毕" toast.
                if (currentPage > getPageCount()) {
                    ToastUtil.showToast("加载完毕");
                    return;
                }
                loadNextPage();
            }
        });

        /*创建adapter*/
        adapter = new RecordAdapter(this, records, dailySums);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (needRefresh) {
            needRefresh = false;
            // A refresh starts over from page 1, and its result replaces the list in
            // onPostExecute.
            currentPage = 1;
            TransactionQueryTask task = new TransactionQueryTask(this);
            Logger2.info(tag, "交易查询 ：oncreate " + " startDate " + startDate + " endDate " + endDate + " curPage " + currentPage);
            // The merchant id comes from the stored login; the response returns to this activity's
            // onPreExecute and onPostExecute below.
            task.queryTransactions(LoginInfo.getInstance().getLoginBean().getMerchId(), startDate, endDate, currentPage);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger2.info(tag, "交易查询：onDestroy");
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        this.showLoading("正在加载数据...");
    }

    @Override
    public void onPostExecute(BaseEntity result) {
        super.onPostExecute(result);
        this.closeLoading();
        if (result.isSuccess()) {
            DealQueryBean dealQueryBean = fromJson(result.getData(), DealQueryBean.class);
            serverDate = dealQueryBean.getServerDate();
            // Only the first-page response sets totalCount; a count that is not an integer string
            // makes Integer.parseInt throw NumberFormatException.
            totalCount = Integer.parseInt(dealQueryBean.getCount());
            showRecords(false, dealQueryBean.getResult());
            // The page advances only after a successful load, so after a failure the next request
            // asks for the same page again.
            currentPage++;
        } else {
            showDialog(result.getMsg());
        }
    }


    private void loadNextPage() {
        // Uses its own callback rather than this activity's, so later pages are appended and
        // totalCount stays as the first page set it.
        TransactionQueryTask task=new TransactionQueryTask(new TaskCallback() {
            @Override
            public void onPreExecute() {
                DealQueryActivity.this.showLoading("正在加载数据...");
            }

            @Override
            public void onPostExecute(BaseEntity result) {
                DealQueryActivity.this.closeLoading();
                if (result.isSuccess()) {
                    DealQueryBean dealQueryBean = fromJson(result.getData(), DealQueryBean.class);
                    serverDate = dealQueryBean.getServerDate();
                    showRecords(true, dealQueryBean.getResult());
                    currentPage++;
                } else {
                    showDialog(result.getMsg());
                }
            }
        });
        // Requests currentPage as it stands; the callback advances it on success.
        task.queryTransactions(LoginInfo.getInstance().getLoginBean().getMerchId(), startDate, endDate, currentPage);
    }

    private void showRecords(boolean append, List<DealQueryBean.TradeRecord> records) {
        // A first-page load drops the previously loaded records and day groups; an append keeps
        // both.
        if(!append){
            this.records.clear();
            this.recordsByDate.clear();
        }

        /*按照日期将record分成组 */
        for (DealQueryBean.TradeRecord record : records) {
            try {
                // The record's full timestamp is cut down to its day key, and the record joins
                // records only after this parse succeeds.
                String date = dateFormat.format(fullDateFormat.parse(record.getDate()));
                this.records.add(record);
                // The first record of a day creates that day's list; later records of that day
                // join it.
                if (this.recordsByDate.containsKey(date)) {
                    this.recordsByDate.get(date).add(record);
                } else {
                    List<DealQueryBean.TradeRecord> recordsTemp = new ArrayList<>();
                    recordsTemp.add(record);
                    this.recordsByDate.put(date, recordsTemp);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // 按日计算总金额
        dailySums.clear();
        // Daily sums and the total are rebuilt from recordsByDate in full on every call, so an
        // appended page adds to the totals of days already loaded.
        totalAmount = 0;
        // Example: day A with SUCCESS 10.00, FAIL 3.00 and SETTLED 5.50 sums to 15.50, day B with
        // only a REFUND of 2.00 sums to 0.0, and the total line reads "交易合计：15.50".
        for (String date : this.recordsByDate.keySet()) {
            List<DealQueryBean.TradeRecord> temp = this.recordsByDate.get(date);
            Double sum = 0.0;
            // Double.valueOf runs only for counted records and throws NumberFormatException if
            // such an amount is not numeric.
            for (DealQueryBean.TradeRecord record : temp) {
                // 只计算成功和已结算的交易
                sum = ("SUCCESS".equals(record.getStatus()) || "SETTLED".equals(record.getStatus()))
                        ? sum + Double.valueOf(record.getAmount()) : sum;
            }
            // 将日总金额放入dailySums
            this.dailySums.put(date, sum);
            this.totalAmount += sum;
        }
        adapter.notifyDataSetChanged();
        // The overall total is printed with two decimals, so 15.5 becomes "15.50".
        sumText.setText("交易合计：" + String.format("%.2f", this.totalAmount));
    }

    /**
     * Page count is totalCount divided by a page size of 15, rounded up: 30 gives 2, 31 gives 3
     * and 0 gives 0.
     */
    private int getPageCount(){
        int pageCount=0;
        pageCount=totalCount/15;
        pageCount+=(totalCount%15==0)?0:1;
        return pageCount;
    }

    /**
     * Draws one row per record, with a day header (date and daily sum) shown only on the first row
     * of each day; it reads the activity's collections directly.
     */
    class RecordAdapter extends BaseAdapter {
        private List<DealQueryBean.TradeRecord> records;
        private Context context;
        private Map<String, Double> dailySums;

        public RecordAdapter(Context ctx, List<DealQueryBean.TradeRecord> records, Map<String, Double> dailySums) {
            this.context = ctx;
            this.records = records;
            this.dailySums = dailySums;
        }

        public boolean isEnabled(int position) {
            return super.isEnabled(position);
        }

        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public Object getItem(int position) {
            return getRecord(position);
        }

        public DealQueryBean.TradeRecord getRecord(int position) {
            return records.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is simply its position.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            // A row is inflated only when no recycled view is given; its child views are cached in
            // a ViewHolder tag so reuse skips the lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.deal_query_lv_item, null, false);
                vh = new ViewHolder();
                vh.dailyLayout = (RelativeLayout) convertView.findViewById(R.id.deal_query_daily_layout);
                vh.dataLayout = (RelativeLayout) convertView.findViewById(R.id.rl_deal_data_layout);
                vh.dailyDateText = (TextView) convertView.findViewById(R.id.deal_query_daily_date);
                vh.dailySumText = (TextView) convertView.findViewById(R.id.deal_query_daily_sum);
                vh.bankLogoView = (ImageView) convertView.findViewById(R.id.deal_query_content_bank_logo);
                vh.bankNumText = (TextView) convertView.findViewById(R.id.deal_query_content_bank_num);
                vh.moneyText = (TextView) convertView.findViewById(R.id.deal_query_content_money);
                vh.timeText = (TextView) convertView.findViewById(R.id.deal_query_content_time);
                vh.stateText = (TextView) convertView.findViewById(R.id.deal_query_content_state);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            final DealQueryBean.TradeRecord record = getRecord(position);

            /*如果日期与前一个日期相同，则不显示额外的信息（日期，合计金额）*/
            if (position - 1 > -1) {
                DealQueryBean.TradeRecord preRecord = getRecord(position - 1);
                try {
                    if (dateFormat.format(fullDateFormat.parse(record.getDate()))
                            .equals(dateFormat.format(fullDateFormat.parse(preRecord.getDate())))) {
                        vh.dailyLayout.setVisibility(View.GONE);
                    } else {
                        vh.dailyLayout.setVisibility(View.VISIBLE);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            // The first row has no previous record, so its header is always shown.
            if (position == 0) {
                vh.dailyLayout.setVisibility(View.VISIBLE);
            }

            Date date = null;
            try {
                // Parsed again here for the header date, the daily sum lookup and the time text.
                date = fullDateFormat.parse(record.getDate());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            /*根据卡类型设置银行图标*/
            String cardType = record.getCardType();
            /*cardtype 为空时使用默认图标*/
            if(TextUtils.isEmpty(cardType)){
                cardType="UNKNOWNBANK";
            }
            int logoId = ResUtil.getInstance().getDrawableIdByName(context, cardType.toLowerCase());
            // A logo id of 0 means no drawable with that name was found, and no image is set.
            if (logoId != 0) {
                vh.bankLogoView.setImageResource(logoId);
            }
            vh.bankNumText.setText(record.getCardNo());
            vh.dailyDateText.setText(dateFormat.format(date));
            // The day's sum is read from dailySums under the same day key that showRecords used.
            double sum = this.dailySums.get(dateFormat.format(date));
            vh.dailySumText.setText(getString(R.string.deal_query_daily_sum_formatting, sum));
            vh.timeText.setText(timeFormat.format(date));
            // The row shows the record's own amount whatever its status, unlike the daily sums.
            double sumByItem = Double.valueOf(record.getAmount());
            vh.moneyText.setText(context.getResources().getString(R.string.deal_query_daily_sum_formatting, (Double) sumByItem));


            /*设置状态的颜色*/
            AssetMngUtil.setIconFontFor(context, vh.stateText);
            vh.stateText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            // Statuses fall into four groups. SUCCESS, SETTLED and REFUND show the success text in
            // one colour, and REPEAL shows the same text in another. INIT, AUTHORIZED and FAIL
            // show the failure text, and any other status gets an empty label.
            if ("SUCCESS".equals(record.getStatus())
                    || "SETTLED".equals(record.getStatus())
                    || "REFUND".equals(record.getStatus())) {
                vh.stateText.setText(R.string.deal_query_state_succ);
                vh.stateText.setTextColor(Color.parseColor("#37bc5f"));
            } else if ("REPEAL".equals(record.getStatus())) {
                vh.stateText.setText(R.string.deal_query_state_succ);
                vh.stateText.setTextColor(Color.parseColor("#FF9924"));
            } else if ("INIT".equals(record.getStatus())
                    || "AUTHORIZED".equals(record.getStatus())
                    || "FAIL".equals(record.getStatus())) {
                vh.stateText.setText(R.string.deal_query_state_fail);
                vh.stateText.setTextColor(Color.parseColor("#f05c39"));
            }else{
                vh.stateText.setText("");
            }

            /*为交易信息数据布局添加点击效果*/
            vh.dataLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String recordStatus = record.getStatus();
                    if ("INIT".equals(recordStatus) || "AUTHORIZED".equals(recordStatus) || "FAIL".equals(recordStatus)) {
                        ToastUtil.showToast("该笔交易失败");
                    } else {
                        // The application context here only names the target class; the launch
                        // itself is done by the activity's startActivity.
                        Intent intent = new Intent(DealQueryActivity.this.getApplicationContext(), DealQueryDetailActivity.class);
                        // records.get(position) is the record shown in this row, and serverDate
                        // goes along with it.
                        intent.putExtra("record", (Serializable) records.get(position));
                        intent.putExtra("serverDate", serverDate);
                        startActivity(intent);
                    }
                }
            });
            return convertView;
        }

        /**
         * Caches a row's child views so getView does not repeat findViewById when the row is
         * reused.
         */
        class ViewHolder {
            ImageView bankLogoView;
            TextView bankNumText;
            TextView moneyText;
            TextView timeText;

            TextView stateText;
            TextView dailySumText;
            TextView dailyDateText;
            RelativeLayout dailyLayout;
            RelativeLayout dataLayout;
        }
    }
}
