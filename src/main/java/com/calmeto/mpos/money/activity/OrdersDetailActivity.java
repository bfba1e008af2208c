/*
 * Shows one mall order passed in the intent extra order_item: its number, time, contact, phone,
 * address, status and amount. Below those it adds one inflated row per goods item, with image,
 * name, price and count. initViews must run before fillOrder, which writes into the views found
 * there.
 */
package com.calmeto.mpos.money.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmeto.mpos.money.R;
import com.calmeto.mpos.money.bean.mall.MallOrders;

import java.math.BigDecimal;

import unnamed.DisplayOptions;
import unnamed.ImageDisplayer;

//订单详情
public class OrdersDetailActivity extends BaseActivity {
	
	private TextView orderNoText;
	private TextView nameText;
	private TextView phoneText;
	private TextView timeText;
	private TextView addressText;
	private TextView statusText;
	private TextView amountText;
	private LinearLayout goodsContainer;
	
	/**
	 * Groups one goods row's views; a new holder is made for each row and dropped after filling.
	 */
	class GoodsViewHolder {
		ImageView iconView;
		TextView descriptionView;
		TextView countView;
		TextView priceView;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orders_detail);
		initTitleAndSlid(R.id.root, R.string.title_order_detail);
		initViews();
		fillOrder();
	}
	private void initViews() {
		orderNoText = (TextView) findViewById(R.id.tv_order_no);
		timeText = (TextView) findViewById(R.id.tv_order_time);
		nameText = (TextView) findViewById(R.id.tv_order_name);
		phoneText = (TextView) findViewById(R.id.tv_order_phone);
		addressText = (TextView) findViewById(R.id.tv_order_address);
		amountText = (TextView) findViewById(R.id.tv_order_amount);
		statusText = (TextView) findViewById(R.id.tv_order_status);
		goodsContainer = (LinearLayout) findViewById(R.id.ll_order_detail_item);
	}
	
	private void fillOrder() {
		Intent intent = getIntent();
		if(intent != null) {
			MallOrders.Orders item = (MallOrders.Orders) intent.getSerializableExtra("order_item");
			Log.i(tag, "order_amount:" + item.getAmount());
			orderNoText.setText(item.getOrderNo());
			timeText.setText(item.getCreateTime());
			nameText.setText(item.getLinkMan());
			phoneText.setText(item.getMobile());
			
			// Passed through BigDecimal so toPlainString prints the amount without an exponent.
			BigDecimal  bd = new BigDecimal(item.getAmount());
			amountText.setText(bd.toPlainString());
			addressText.setText(item.getAddress());
			statusText.setText(item.getStatus());
			
			// Shared by all goods images: the loading picture also stands in on error, images are
			// cached in memory and on disk, and RGB_565 uses two bytes per pixel with no alpha.
			DisplayOptions options = new DisplayOptions.DisplayOptionsBuilder()
			.setLoadingImage(R.drawable.pic_loading)  //加载中图片
			.setErrorImage(R.drawable.pic_loading)  //加载出错图片
			.setMemoryCache(true)  //内存缓存
			.setDiskCache(true)  //sdcard缓存
			.setBitmapConfig(Bitmap.Config.RGB_565) //图片色彩格式
			.build();
			
			//填充商品列表
			for(int i = 0; i< item.getList().size(); i++) {
				MallOrders.OrderGoods good = item.getList().get(i);
				// Inflated without a parent, so the layout attributes on the row's root are
				// dropped and the container's defaults apply when it is added.
				View  view = getLayoutInflater().inflate(R.layout.item_order_detail_good, null);
				goodsContainer.addView(view);
				GoodsViewHolder holder = new GoodsViewHolder();
				holder.iconView = (ImageView) view.findViewById(R.id.iv_list_added_goods_icon);
				holder.descriptionView = (TextView) view.findViewById(R.id.tv_list_added_goods_des);
				holder.countView = (TextView) view.findViewById(R.id.tv_list_added_goods_count);
				holder.priceView = (TextView) view.findViewById(R.id.tv_list_added_goods_price);	
			
				
				ImageDisplayer.getInstance().displayImage(good.getImageURL(), holder.iconView, options);
				holder.descriptionView.setText(good.getGoodsName());
				holder.priceView.setText(good.getPrice());
				// The count gets an X prefix, e.g. 3 shows as X3.
				holder.countView.setText("X" + good.getCount());
			}
			
			
		}
	}
}
