/*
 * Shows the transaction receipt image and offers ways to share it. loadReceipt reads the shared
 * OperateModel and downloads the image from the obtain_receipt_url_2 extra through
 * LotteryImageTask; its start and finish arrive at this activity's onPreExecute and onPostExecute.
 * After the download, order-type deals pass the order number to NotifyOrderPayTask. The right
 * title button toggles a popup, and its choice opens the barcode or message share screen with the
 * operate type and reference number.
 */
package com.calmeto.mpos.money.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calmeto.mpos.money.R;
import com.calmeto.mpos.money.bean.BaseEntity;
import com.calmeto.mpos.money.service.OperateModel;
import com.calmeto.mpos.support.model.ConsumeModel;

import java.util.ArrayList;

import unnamed.ActivityStack;
import unnamed.LotteryImageTask;
import unnamed.NotifyOrderPayTask;
import unnamed.PopupMenu;
import unnamed.TaskCallback;

public class ReceiptActivity extends BaseActivity {

	private PopupMenu shareDialog;
	/**
	 * Tracks whether the last right-button press opened or closed the popup; each press flips it.
	 */
	private boolean shareDialogShowing;

	LotteryImageTask receiptTask;
	private String receiptUrl;

	private ImageView receiptImage;
	private RelativeLayout resultLayout;
	
	private OperateModel operateModel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_receipt);
		initTitleAndSlid(R.id.root,R.string.title_receipt,true,true,"获取");
		initViews();
		loadReceipt();
	}
	
	private void initViews(){
		
		receiptImage=(ImageView)findViewById(R.id.iv_receipt_show);
		
		resultLayout=(RelativeLayout)findViewById(R.id.rl_receipt_result);
	}

	private void loadReceipt() {
		
		operateModel= getOpModel();
		// For a re-sign, the result area and its click handler are left out.
		if(operateModel.isReSign()){
			resultLayout.setVisibility(View.GONE);
		}else{
			resultLayout.setVisibility(View.VISIBLE);
			resultLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				
					// Closes the cart, mall and prepay screens still on the stack before moving
					// on, so Back does not return to them.
					ActivityStack.getInstance().finishActivity(ShoppingCartActivity.class);
					ActivityStack.getInstance().finishActivity(MallActivity.class);
					ActivityStack.getInstance().finishActivity(PrePayActivity.class);
					// Type 0, the value PrePayActivity sets, opens a fresh MallActivity; any other
					// type just closes this screen.
					if(operateModel.getOperateType()==0){
						startActivity(new Intent(ReceiptActivity.this, MallActivity.class));
						finish();
						
					}else {
						finishWithAnim();		
					}//if
				}
			});
		}//if
		receiptUrl=getIntent().getStringExtra("obtain_receipt_url_2");
		if (receiptUrl != null) {
			

			receiptTask = new LotteryImageTask(ReceiptActivity.this);
			// This download is cancelled when onLoadingCancel runs.
			receiptTask.startDownload(receiptUrl, FilePath, "4332.321321");
		} else {
			showDialog("小票地址错误");
		}//if
		
	}

	private void shareByType(int type) {

		ArrayList<String> list = new ArrayList<String>();
		Intent intent = new Intent();
		// The share screens receive a two-item list: the operate type as text, then the order's
		// reference number.
		list.add(operateModel.getOperateType()+"");
		list.add(operateModel.getOrderModel().getReferNo());

		// Popup index 0 is the barcode item and 1 is the message item, matching the order of the
		// labels.
		if (type == 0) {
			intent.setClass(ReceiptActivity.this, ShareBarcodeActivity.class);
			intent.putExtra("obtain_receipt_url_2", receiptUrl);
		} else if (type == 1) {
			intent.setClass(ReceiptActivity.this, ShareMesgActivity.class);
		}//if

		intent.putStringArrayListExtra("obtain_trade_refer_list",
				list);
		startActivity(intent);
	}

	private class ShareItemListener implements PopupMenu.ItemClickListener{

		@Override
		public void onItemClick(int index) {
			shareByType(index);
		}
	}
	@Override
	protected void onRightBtnClick() {
		
		if (shareDialogShowing==false) {
			shareDialogShowing=true;
			
			if (shareDialog == null) {
				shareDialog = new PopupMenu(ReceiptActivity.this, new String[] { "二维码获取",
						"短信获取" });
			}//if

			shareDialog.show(btn_title_right, new ShareItemListener());
		} else {
			shareDialogShowing=false;
			if (shareDialog != null) {
				shareDialog.dismiss();
			}//if
			
		}
		return;
	}

	@Override
	public void onPostExecute(BaseEntity result) {
		closeLoading();
		if (result.isSuccess()) {
			Bitmap defaultBitmap = (Bitmap) result.getTempObject();
			receiptImage.setImageBitmap(defaultBitmap);
			
		} else {
			showDialog(result.getMsg());
		}//if
		
		// This runs whether or not the image loaded, so an order payment is still reported when
		// the receipt fails.
		if (ConsumeModel.DealType.ORDER==  operateModel.getOrderModel().getDealType()) {
			loadOrderDetail();
		}
	}

	@Override
	public void onPreExecute() {
		showLoading("正在加载小票");
	}

	@Override
	protected void onLoadingCancel() {
		super.onLoadingCancel();
		if (receiptTask != null) {
			receiptTask.cancel(true);
		}

	}

	private void loadOrderDetail(){
		NotifyOrderPayTask notifyOrderPayTask=new NotifyOrderPayTask(new TaskCallback() {
			
			@Override
			public void onPreExecute() {
				
			}
			
			@Override
			public void onPostExecute(BaseEntity result) {


				
			}
		});
		
		// The callback is empty, so the notify result is neither shown nor checked.
		notifyOrderPayTask.notifyPayment(operateModel.getOrderModel().getOrderNo());
		
	}
}
