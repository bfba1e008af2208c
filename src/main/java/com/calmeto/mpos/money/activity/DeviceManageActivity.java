/*
 * Reader management screen that lists bound, audio and discovered readers and connects one without
 * leaving the screen. It starts with an empty list and fills it through startSearch. If the login
 * data has no terminals, it shows a dialog instead, and confirming it closes the screen. Taps are
 * refused while an audio reader is connected, and a successful audio connection marks every other
 * audio row offline.
 */
package com.calmeto.mpos.money.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.calmeto.mpos.money.R;
import com.calmeto.mpos.money.app.LoginInfo;
import com.calmeto.mpos.money.bean.DeviceInfo;
import com.calmeto.mpos.money.bean.DeviceInfo.ConnectType;
import com.calmeto.mpos.money.bean.DeviceInfo.DevConStus;
import com.calmeto.mpos.money.bean.LoginBean;

import java.util.ArrayList;
import java.util.List;

import unnamed.DeviceAdapter;
import unnamed.Logger;
import unnamed.ThreeButtonDialog;

public class DeviceManageActivity extends DeviceBaseActivity implements DeviceAdapter.OnOperateListener {

	private ListView listView;
	private Button searchButton;

	List<LoginBean.TerminalInfo> terminals;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_manage);
		initTitleAndSlid(R.id.root, R.string.title_device_manage);
		Logger.getLogger(DeviceManageActivity.class).setEnabled(false);
		initViews();
		initData();
	}

	private void initViews() {
		listView = (ListView) findViewById(R.id.listview_manage_device);
		searchButton = (Button) findViewById(R.id.btn_device_manage_search);
		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startSearch(5);
			}
		});
	}

	private void initData() {
		// The list starts empty because startSearch clears and rebuilds it itself.
		deviceList = new ArrayList<DeviceInfo>();
		terminals = LoginInfo.getInstance().getLoginBean().getTerminals();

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

		startSearch(5);
	}

	@Override
	public void onOperate(int index) {
		// A connected audio row blocks taps on every row, even the one tapped, and tells the user
		// to unplug the audio reader first.
		for (DeviceInfo device : deviceList) {
			if (device.getStatus() == DevConStus.connected && device.getConnectType() == ConnectType.audioConn) {
				showToast("请先拔开音频设备");
				return;
			}
		}

		DeviceInfo info = deviceList.get(index);

		DevConStus status = info.getStatus();
		// Rows in any other status are ignored.
		if (status == DevConStus.toconnect || status == DevConStus.reconnect) {
			resetOtherDevices(index);
			connectDevice(info);
		}

	}

	/**
	 * 将除当前设备外处于已连接或重连状态的设备重置为待连接
	 * @param index 当前设备
	 */
	private void resetOtherDevices(int index) {
		for (int i = 0; i < deviceList.size(); i++) {
			if (i != index && (deviceList.get(i).getStatus() == DevConStus.connected || deviceList.get(i).getStatus() == DevConStus.reconnect)) {
				deviceList.get(i).setStatus(DevConStus.toconnect);
			}
		}
	}

	@Override
	protected void onDeviceConnected(DeviceInfo device) {
		// A Bluetooth connection leaves the other rows unchanged. An audio connection turns every
		// other audio row offline, so none of them can be tapped.
		if (device.getConnectType() == ConnectType.audioConn) {
			for (DeviceInfo temp : deviceList) {
				if (temp.getStatus() != DevConStus.connected && temp.getConnectType() == ConnectType.audioConn) {
					temp.setStatus(DevConStus.offline);
				}
			}
		}

		// Re-sorts after the status change. onConnectResult redraws again, without sorting, right
		// after this returns.
		refreshList(true);
	}
}
