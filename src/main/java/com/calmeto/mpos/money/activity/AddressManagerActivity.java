/*
 * Shows the saved addresses in a swipe-to-delete list backed by addressList, and each change to
 * that list is followed by notifyDataSetChanged. QueryAddressTask fills the list once from
 * onCreate. An address created in AddressAddActivity (request code 16) is inserted at the top, and
 * tapping a row returns it as the "data" extra with RESULT_OK. A swipe asks for confirmation
 * before DeleteAddressTask removes the address on the server and, only after success, locally; if
 * the deleted id matches the address held in LoginInfo, that address is cleared there too.
 */
package com.calmeto.mpos.money.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.calmeto.mpos.money.R;
import com.calmeto.mpos.money.app.LoginInfo;
import com.calmeto.mpos.money.bean.BaseEntity;
import com.calmeto.mpos.money.bean.mall.AddressInfo;
import com.calmeto.mpos.money.bean.mall.AddressResult;
import com.calmeto.mpos.money.ui.SlideCutListView;

import java.util.ArrayList;
import java.util.List;

import unnamed.AddressAdapter;
import unnamed.DeleteAddressTask;
import unnamed.Logger2;
import unnamed.QueryAddressTask;
import unnamed.TaskCallback;
import unnamed.ThreeButtonDialog;

public class AddressManagerActivity extends BaseActivity {
	private Button addButton;
	private SlideCutListView listView;
	private AddressAdapter adapter;
	private List<AddressInfo> addressList;
	/**
	 * Row chosen for the pending delete, read again in the task callback to find the id and the
	 * row to remove.
	 */
	private int deletePosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addressmanager);
		this.initTitleView(R.string.title_address_manager, false, true);
		this.initViews();
		
		this.loadAddresses();
	}

	private void initViews() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		addButton = (Button) findViewById(R.id.btn_add_address);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddressManagerActivity.this, AddressAddActivity.class);
				startActivityForResult(intent, 16);
				loadActivityAnimation();
			}
		});

		listView = (SlideCutListView) this.findViewById(R.id.listview_address);
		listView.setRemoveListener(removeListener);
		// Caps the swipe distance at 100 dp converted to pixels by screen density, e.g. 200 px at
		// density 2.0.
		listView.setMaxMove((int) (100 * metric.density));

		this.addressList = new ArrayList<AddressInfo>();
		adapter = new AddressAdapter(this, addressList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("data", addressList.get(position));
				setResult(RESULT_OK, intent);
				finishWithAnim();
			}
		});
	}
	
	public void loadAddresses(){
		QueryAddressTask queryOrdersTask = new QueryAddressTask(new TaskCallback(){
			@Override
			public void onPreExecute() {
				showLoading("正在加载数据");
			}

			@Override
			public void onPostExecute(BaseEntity be) {
				closeLoading();
				if(be.isSuccess()){
					AddressResult ar = AddressManagerActivity.this.fromJson(be.getData(), AddressResult.class);
					String count = ar.getCount();
					Logger2.info(tag, "count:" + count);
					// count arrives as a string, so a non-numeric value makes parseInt throw
					// NumberFormatException. Rows are appended to whatever the list already holds.
					if(Integer.parseInt(count) > 0){
						Logger2.info(tag, "list:" + ar.getList());
						addressList.addAll(ar.getList());
						adapter.notifyDataSetChanged();
					}
				}else{
					showDialog(be.getMsg());
				}
			}
			
		});
		queryOrdersTask.queryAddresses();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (RESULT_OK == resultCode && 16 == requestCode) {
			// New addresses go to index 0 so the latest one appears first.
			AddressInfo address = (AddressInfo) data.getSerializableExtra("data");
			
			this.addressList.add(0, address);
			
			this.adapter.notifyDataSetChanged();
		}
	}
	
	private SlideCutListView.RemoveListener removeListener = new SlideCutListView.RemoveListener(){
		@Override
		public void onRemove(final SlideCutListView listView, final int position) {
			// The swiped row is reset before the dialog opens, whatever the user then answers.
			listView.resetItem();
			
			// 弹出确认删除对话框
			showDialog("温馨提示", "是否要删除收货地址：" + addressList.get(position).getAddress(),
					2, true, 
					new ThreeButtonDialog.ButtonListener(){
						@Override
						public void onConfirm(Dialog dialog) {
							deletePosition = position;
							new DeleteAddressTask(new TaskCallback(){
								@Override
								public void onPreExecute() {
									showLoading("正在删除地址");
								}

								@Override
								public void onPostExecute(BaseEntity be) {
									closeLoading();
									if(be.isSuccess()){
										// 判断要删除的记录的地址id是否和当前登录账户的地址id是否一样，一样则删除当前登录账户的地址id
										String addressid = addressList.get(deletePosition).getId();
										AddressInfo currentAddress = LoginInfo.getInstance().getAddressInfo();
										if(addressid != null && currentAddress != null && addressid.equals(currentAddress.getId())){
											LoginInfo.getInstance().setAddressInfo(null);
										}
										// Local removal happens only after the server reports
										// success.
										addressList.remove(deletePosition);
										adapter.notifyDataSetChanged();
									}else{
										showDialog(be.getMsg());
									}
								}
							}).deleteAddress(addressList.get(deletePosition).getId());
						}
						@Override
						public void onCancel(Dialog dialog) {}
			});
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
	}
}
