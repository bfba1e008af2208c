/*
 * Lets the merchant pick one of the bound readers and connect to it, then opens SwipCardActivity
 * and closes this screen. The list starts from the bound readers. A merchant with no terminals in
 * the login data only gets a dialog, and confirming it closes the screen. While a headset is
 * plugged in, only audio rows are added and no Bluetooth search runs; otherwise a search with
 * timeout 5 starts.
 */
package com.calmeto.mpos.money.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.calmeto.mpos.money.R;
import com.calmeto.mpos.money.app.LoginInfo;
import com.calmeto.mpos.money.bean.DeviceInfo;
import com.calmeto.mpos.money.bean.DeviceInfo.DevConStus;
import com.calmeto.mpos.money.bean.LoginBean;
import com.calmeto.mpos.money.util.DeviceManageUtil;

import java.util.List;

import unnamed.DeviceAdapter;
import unnamed.Logger;
import unnamed.ThreeButtonDialog;

public class DeviceConnectActivity extends DeviceBaseActivity implements DeviceAdapter.OnOperateListener {

	private ListView listView;
	private Button searchButton;

	/**
	 * Terminal list from the login data; only whether it is empty is checked here.
	 */
	List<LoginBean.TerminalInfo> terminals;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_connect);
		initTitleAndSlid(R.id.root, R.string.title_device_connect);
		Logger.getLogger(DeviceConnectActivity.class).setEnabled(false);
		initViews();
		initData();
	}

	private void initViews() {
		listView = (ListView) findViewById(R.id.listview_device);
		searchButton = (Button) findViewById(R.id.btn_device_search);
		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startSearch(5);

			}
		});
	}

	private void initData() {
		terminals = LoginInfo.getInstance().getLoginBean().getTerminals();
		deviceList = DeviceManageUtil.getBindedDeviceList();
		adapter = new DeviceAdapter(this, deviceList, this);
		listView.setAdapter(adapter);

		if (terminals == null || terminals.size() == 0) {
			showDialog("未绑定任何设备,请联系服务商", false, new ThreeButtonDialog.ButtonListener() {

				@Override
				public void onConfirm(Dialog dialog) {
					finishWithAnim();
				}

				@Override
				public void onCancel(Dialog dialog) {
				}
			});
			return;
		}

		if (isHeadsetOn()) {
			DeviceManageUtil.updateAudioDeviceList(deviceList, true);
			adapter.notifyDataSetChanged();
		} else {
			startSearch(5);
		}
	}

	@Override
	public void onOperate(int index) {
		DeviceInfo info = deviceList.get(index);
		DevConStus status = info.getStatus();
		// Taps on rows in any other status, such as connecting, connected or offline, are ignored.
		if (status == DevConStus.toconnect || status == DevConStus.reconnect) {
			// Other reconnect rows are reset first, so afterwards only the chosen row can show
			// reconnect.
			resetOtherDevices(index);
			connectDevice(info);
		}
	}

	/**
	 * 将除当前设备外处于重连状态的设备重置为待连接
	 * @param index 当前设备
	 */
	private void resetOtherDevices(int index) {
		for (int i = 0; i < deviceList.size(); i++) {
			if (i != index && deviceList.get(i).getStatus() == DevConStus.reconnect) {
				deviceList.get(i).setStatus(DevConStus.toconnect);
			}
		}
	}

	@Override
	protected void onDeviceConnected(DeviceInfo device) {
		// finish follows startActivity so that going back from the card screen does not return
		// here.
		startActivity(new Intent(this, SwipCardActivity.class));
		finish();
	}

}
