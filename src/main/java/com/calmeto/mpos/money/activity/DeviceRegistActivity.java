/*
 * Registration screen for a new reader. It lists the Bluetooth readers that getRegistDevice
 * accepts and, while a headset is plugged in, the supported audio readers. Connecting to a row
 * reads the reader's serial, disconnects at once and returns the serial to the caller as the
 * device_sn extra with RESULT_OK. Unlike its base class, it never loads the bound readers, never
 * sorts and skips the serial match check.
 */
package com.calmeto.mpos.money.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.calmeto.mpos.money.R;
import com.calmeto.mpos.money.bean.DeviceInfo;
import com.calmeto.mpos.money.bean.DeviceInfo.ConnectType;
import com.calmeto.mpos.money.bean.DeviceInfo.DevConStus;
import com.calmeto.mpos.money.util.BluetoothManager;
import com.calmeto.mpos.money.util.DeviceListener;
import com.calmeto.mpos.money.util.DeviceManageUtil;
import com.calmeto.mpos.support.MposManager;

import java.util.ArrayList;
import java.util.List;

import unnamed.DeviceAdapter;
import unnamed.Logger2;

public class DeviceRegistActivity extends DeviceBaseActivity implements DeviceAdapter.OnOperateListener {

	private ListView listView;
	private Button searchButton;
	private TextView hintText;

	/**
	 * Scratch list that collects rows for removeAll; it is cleared right after each use.
	 */
	private List<DeviceInfo> foundDevices;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_connect);
		initTitleAndSlid(R.id.root, R.string.title_device_regist);
		initViews();
		initData();
	}

	private void initViews() {
		listView = (ListView) findViewById(R.id.listview_device);
		hintText = (TextView) findViewById(R.id.txt_device_regist_hint);
		searchButton = (Button) findViewById(R.id.btn_device_search);
		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startSearch(5);

			}
		});
	}

	private void initData() {
		foundDevices = new ArrayList<DeviceInfo>();
		deviceList = new ArrayList<DeviceInfo>();
		adapter = new DeviceAdapter(this, deviceList, this);

		listView.setAdapter(adapter);

		// With a headset plugged in, no Bluetooth search starts until the user presses search, and
		// the audio rows come from onHeadsetChanged.
		if (!isHeadsetOn()) {
			startSearch(5);
		}
	}

	@Override
	protected void startSearch(int timeout) {

		// Only the Bluetooth rows from the previous search are dropped. Audio rows stay, so a new
		// search keeps the plugged-in reader listed.
		for (int i = 0; i < deviceList.size(); i++) {
			if (deviceList.get(i).getConnectType() == ConnectType.bluetoothConn) {
				foundDevices.add(deviceList.get(i));
			}
		}
		deviceList.removeAll(foundDevices);
		foundDevices.clear();

		if (bluetoothManager == null) {
			bluetoothManager = new BluetoothManager(this);
		}

		showLoading("正在搜索", true);
		bluetoothManager.setDeviceListener(new DeviceListener() {

			@Override
			public void discoverFail(String tips) {
				closeLoading();
				Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableIntent, 1);
			}

			@Override
			public void discoverFinished(List<BluetoothDevice> result) {
				closeLoading();
			}

			@Override
			public void discovered(BluetoothDevice device) {
				// getRegistDevice returns null for devices it does not accept. Accepted ones are
				// appended in discovery order without sorting.
				DeviceInfo temp = DeviceManageUtil.getRegistDevice(device);
				if (temp != null) {
					deviceList.add(temp);
					adapter.notifyDataSetChanged();
				}
			}

		});
		bluetoothManager.discover(timeout);
	}

	@Override
	public void onOperate(int index) {
		DeviceInfo info = deviceList.get(index);

		DevConStus status = info.getStatus();
		if (status == DevConStus.toconnect || status == DevConStus.reconnect) {
			// Here the attempt starts before the reset: connectDevice marks this row connecting,
			// and then every other row becomes toconnect whatever its status.
			connectDevice(info);
			resetOtherDevices(index);
			adapter.notifyDataSetChanged();
		}
	}

	private void resetOtherDevices(int index) {
		for (int i = 0; i < deviceList.size(); i++) {
			if (i != index) {
				deviceList.get(i).setStatus(DevConStus.toconnect);
			}
		}
	}

	@Override
	protected void onConnectResult(final DeviceInfo device, final boolean success, final String msg) {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				closeLoading();

				if (success) {
					try {
						// The serial reported by the reader replaces the row's serial, and the
						// link is closed before the result is sent back.
						device.setStatus(DevConStus.connected);
						device.setSn(MposManager.getDeviceSN());
						MposManager.disconnect();

						Intent intent = new Intent();
						intent.putExtra("device_sn", device.getSn());
						setResult(Activity.RESULT_OK, intent);
						// onDeviceConnected is never called on this path.
						finishWithAnim();

					} catch (Exception e) {
						MposManager.disconnect();
						device.setStatus(DevConStus.reconnect);
						showConnectError(null);
					}
				} else {
					// Unlike the base class, a failure always sets reconnect, even on an offline
					// row.
					device.setStatus(DevConStus.reconnect);
					showConnectError(msg);
				}

				adapter.notifyDataSetChanged();
			}
		});
	}

	private void showConnectError(String msg) {
		// While a headset is plugged in, every failure shows the microphone-permission hint and
		// any message from the reader is dropped.
		if (isHeadsetOn()) {
			showDialog("连接失败，请检查是否开通麦克风权限");
		} else {
			if (msg == null) {
				showDialog("连接失败，请重试");
			} else {
				showDialog(msg);
			}

		}
	}

	@Override
	protected void onDeviceConnected(DeviceInfo device) {
	}

	@Override
	protected void onHeadsetChanged(boolean headsetOn) {
		Logger2.info(tag, "onAudio " + headsetOn);
		if (!headsetOn) {
			// Unplugging removes every audio row and hides the hint. Plugging in shows the hint
			// and inserts the supported audio readers at the top.
			hintText.setVisibility(View.GONE);
			for (int i = 0; i < deviceList.size(); i++) {
				if (deviceList.get(i).getConnectType() == ConnectType.audioConn) {
					foundDevices.add(deviceList.get(i));
				}
			}
			deviceList.removeAll(foundDevices);
			foundDevices.clear();
		} else {
			hintText.setVisibility(View.VISIBLE);
			// hasAudioDevice stops repeated plug events from adding the audio rows twice.
			if (!hasAudioDevice()) {
				deviceList.addAll(0, DeviceManageUtil.getSupportedAudio());
			}
		}
		adapter.notifyDataSetChanged();
	}

	private boolean hasAudioDevice() {
		if (deviceList != null && deviceList.size() > 0) {
			for (DeviceInfo device : deviceList) {
				if (ConnectType.audioConn == device.getConnectType()) {
					return true;
				}
			}
		}
		return false;
	}
}
