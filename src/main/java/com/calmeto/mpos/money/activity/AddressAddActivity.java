/*
 * Lets the user enter an address. Name, phone and street detail come from edit fields, while
 * province, city and county are picked in SelectOperateActivity under request code 17 and kept in
 * fields until submission. The title bar's right button runs validateInput and, if it passes,
 * submitAddress sends everything through CreateAddressTask. On success the returned data is parsed
 * into an AddressInfo and returned to the caller as the "data" extra with RESULT_OK before the
 * screen closes.
 */
package com.calmeto.mpos.money.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import com.calmeto.mpos.money.R;
import com.calmeto.mpos.money.bean.BaseEntity;
import com.calmeto.mpos.money.bean.mall.AddressInfo;

import unnamed.CreateAddressTask;
import unnamed.TaskCallback;

public class AddressAddActivity extends BaseActivity {
    private TableRow provinceRow;
    private EditText nameEdit, phoneEdit, addressDetailEdit;
    private TextView provinceText;
    
    private String selectedProvince;
	private String selectedCity;
	private String selectedCounty;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addressadd);
        this.initTitleAndSlid(R.id.root, R.string.title_address_add, true, true, "保存");
        this.initViews();
    }

    private void initViews() {
    	provinceRow = (TableRow) findViewById(R.id.tr_select_province);
    	nameEdit = (EditText) findViewById(R.id.et_customer_name);
    	phoneEdit = (EditText) findViewById(R.id.et_customer_phone);
    	addressDetailEdit = (EditText) findViewById(R.id.et_customer_addressdetail);
    	provinceText = (TextView) findViewById(R.id.tv_customer_province);
    	
    	provinceRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddressAddActivity.this, SelectOperateActivity.class);
				startActivityForResult(intent, 17);
				loadActivityAnimation();
			}
		});
    	
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Only successful results for request 17 are read, so a cancelled pick keeps the earlier
    	// selection.
    	if(RESULT_OK == resultCode && 17 == requestCode){
    		selectedProvince = data.getStringExtra("operat_province");
    		selectedCity = data.getStringExtra("operat_city");
        	selectedCounty = data.getStringExtra("operat_county");
        	// The three parts are joined with ideographic spaces (U+3000); validateInput checks
        	// only that this label is not empty.
        	provinceText.setText(selectedProvince + "\u3000" + selectedCity + "\u3000" + selectedCounty);
    	}
    }
    
    @Override
    protected void onRightBtnClick() {
    	super.onRightBtnClick();
    	
    	if(validateInput()){
    		submitAddress();
    	}
    }
    
    public void submitAddress(){
		CreateAddressTask createAddressTask = new CreateAddressTask(new TaskCallback(){
			@Override
			public void onPreExecute() {
				showLoading("正在上传地址");
			}

			@Override
			public void onPostExecute(BaseEntity be) {
				closeLoading();
				if(be.isSuccess()){
					showToast("添加地址成功！");
					
					// The response data, not the local input, becomes the returned AddressInfo, so
					// the caller receives the record as the server sent it.
					AddressInfo addressInfo = AddressAddActivity.this.fromJson(be.getData(), AddressInfo.class);
					
					Intent intent = new Intent();
					intent.putExtra("data", addressInfo);
					
					AddressAddActivity.this.setResult(RESULT_OK, intent);
					AddressAddActivity.this.finishWithAnim();
					
				}else{
					showDialog(be.getMsg());
				}
			}
			
		});
		// Region parts come from the last successful pick; the text fields are read untrimmed at
		// submit time.
		createAddressTask.createAddress(selectedProvince, 
				selectedCity, selectedCounty,
				addressDetailEdit.getText().toString(),
				nameEdit.getText().toString(),
				phoneEdit.getText().toString());
	}
    
    public boolean validateInput(){
		// Checks run in order and only the first failure is shown. Name and detail are trimmed, so
		// input that is only whitespace is rejected, while the phone and region label are compared
		// untrimmed.
		if(nameEdit.getText().toString().trim().equals("")){
			showToast("姓名不能为空");
			return false;
		}else if(phoneEdit.getText().toString().equals("")){
			showToast("手机号不能为空");
			return false;
		}else if(addressDetailEdit.getText().toString().trim().equals("")){
			showToast("详细地址不能为空");
			return false;
		}else if(provinceText.getText().toString().equals("")){
			showToast("省市选择不能为空");
			return false;
		}else{
			return true;
		}
	}
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }
}
