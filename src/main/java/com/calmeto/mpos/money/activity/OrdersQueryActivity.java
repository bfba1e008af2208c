/*
 * Shows orders in a list that grows page by page as the user scrolls. initAdapter binds an adapter
 * to the shared orders list and requests page 1 from QueryOrderListTask. The task is given this
 * activity, whose onPreExecute and onPostExecute show the loading dialog, append each page and
 * advance pageIndex. When the list reaches the bottom, loadNextPage requests another page only
 * while pageIndex is within the page count worked out from the last reported total. Tapping a row
 * opens OrdersDetailActivity with that order.
 */
package com.calmeto.mpos.money.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;

import com.calmeto.mpos.money.R;
import com.calmeto.mpos.money.bean.BaseEntity;
import com.calmeto.mpos.money.bean.mall.MallOrders;
import com.calmeto.mpos.money.bean.mall.MallOrders.Orders;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.OrderListAdapter;
import unnamed.OrderListAdapter.OnItemClickListener;
import unnamed.QueryOrderListTask;

/**
 * 订单查询中心
 */
public class OrdersQueryActivity extends BaseActivity {

	private ListView ordersListView;
	private OrderListAdapter ordersAdapter;
	private List<Orders> orders;

	/**
	 * The next page to request. It starts at 1 and goes up by one after each successful response.
	 */
	private int pageIndex = 1;
	/**
	 * The total order count from the last response. It is 0 until the first response arrives, so
	 * scrolling before then requests nothing.
	 */
	private int orderCount;
	private String queryDate = "2015-12-15";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orders_manage);
		initTitleView(R.string.title_orders_manage, false, true);
		initListView();
		initAdapter();
	}
	
	private void initListView() {

		ordersListView = (ListView) findViewById(R.id.lv_orders_manage);
		ordersListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				int lastItemIndex = view.getLastVisiblePosition();
				// More orders load only when scrolling has stopped and the final row is visible.
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
						&& lastItemIndex == view.getCount() - 1) {
					loadNextPage();
				}//if
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
	}

	private void initAdapter() {

		DisplayMetrics displayMetrics = new DisplayMetrics();
		OrdersQueryActivity.this.getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		
		int width = (int) (displayMetrics.density * 80.0F);
		
		Pair<Integer, Integer> imageWH = new Pair<Integer, Integer>(width, width);
		
		orders = new ArrayList<Orders>();
		
		ordersAdapter = new OrderListAdapter(OrdersQueryActivity.this, orders,
				imageWH, itemClickListener);
		
		ordersListView.setAdapter(ordersAdapter);

		QueryOrderListTask queryOrderTask = new QueryOrderListTask(OrdersQueryActivity.this);
		queryOrderTask.queryOrders("", pageIndex, queryDate, getCurrentDate());
	}

	/**
	 * This is a field initializer, so it runs before onCreate and is set by the time initAdapter
	 * passes it to the adapter, even though it is declared below.
	 */
	private OnItemClickListener itemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(int index) {

			Orders item = orders.get(index);

			Intent intent = new Intent(OrdersQueryActivity.this,
					OrdersDetailActivity.class);

			intent.putExtra("order_item", item);

			startActivity(intent);
		}
	};

	@Override
	public void onPostExecute(BaseEntity entity) {

		closeLoading();

		if (entity.isSuccess()) {

			MallOrders orderResp = fromJson(entity.getData(), MallOrders.class);

			try {
				// A missing or non-numeric count falls back to 0, which shows the empty toast and
				// makes the page count 0, so no further pages are requested.
				orderCount = Integer.parseInt(orderResp.getCount());
			} catch (Exception e) {
				orderCount = 0;
			}

			if (orderCount == 0) {
				showToast("暂无订单");
			}//if

			// The page is appended to the same list the adapter holds, so notifying the adapter is
			// enough to redraw it.
			orders.addAll(orderResp.getList());

			ordersAdapter.notifyDataSetChanged();

			pageIndex++;

		} else {
			showDialog(entity.getMsg());
		}//if
	}

	@Override
	public void onPreExecute() {
		showLoading("正在加载订单");
	}
	
	private void loadNextPage() {

		// With 25 orders, pages 1 to 3 load; once pageIndex reaches 4, scrolling to the end sends
		// no request.
		if (pageIndex <= getPageCount()) {

			QueryOrderListTask queryOrderTask = new QueryOrderListTask(
					OrdersQueryActivity.this);
			
			queryOrderTask.queryOrders("", pageIndex, queryDate, getCurrentDate());
		}//if
	}

	private int getPageCount() {

		// This is orderCount / 10 rounded up, treating each page as 10 orders: 25 orders give 2 +
		// 1 = 3 pages, and 20 give 2 + 0 = 2.
		return orderCount / 10 + (orderCount % 10 == 0 ? 0 : 1);
	}
	
	private String getCurrentDate() {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(new Date());
	}
}
