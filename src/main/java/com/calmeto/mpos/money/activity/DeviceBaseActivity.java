/*
 * Shared base for the reader-list screens: it fills deviceList with bound, audio and discovered
 * readers, runs Bluetooth discovery, follows headset plugging and connects a chosen reader through
 * MposManager. Subclasses must create deviceList and adapter before startSearch or refreshList
 * runs, and must implement onDeviceConnected. A connection goes from connectDevice through the
 * MposManager listener callbacks into onConnectResult, which moves to the UI thread, checks the
 * reader's serial against the row, updates the row status and redraws. The headset receiver is
 * registered from onResume until onPause, and the device listener is removed in onDestroy.
 */
package com.calmeto.mpos.money.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.calmeto.mpos.money.bean.DeviceInfo;
import com.calmeto.mpos.money.bean.DeviceInfo.ConnectType;
import com.calmeto.mpos.money.bean.DeviceInfo.DevConStus;
import com.calmeto.mpos.money.util.BluetoothManager;
import com.calmeto.mpos.money.util.DeviceComparator;
import com.calmeto.mpos.money.util.DeviceListener;
import com.calmeto.mpos.money.util.DeviceManageUtil;
import com.calmeto.mpos.support.MposDevice;
import com.calmeto.mpos.support.MposDeviceEventListener;
import com.calmeto.mpos.support.MposManager;

import java.util.Collections;
import java.util.List;

import unnamed.DeviceAdapter;
import unnamed.Logger2;
import unnamed.ToastUtil;

public abstract class DeviceBaseActivity extends BaseActivity {

	protected List<DeviceInfo> deviceList;
	protected BluetoothManager bluetoothManager;

	protected DeviceAdapter adapter;
	protected DeviceInfo currentDevice;
	/**
	 * Holds the listener registered by connectDevice so that onDestroy can remove it from
	 * MposManager.
	 */
	private MposDeviceEventListener deviceListener;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MposManager.removeDeviceListener(deviceListener);
	}

	protected void startSearch(int timeout) {
		// Every search rebuilds the list from scratch. Bound readers come first, and audio entries
		// are added only while a wired headset is plugged in.
		deviceList.clear();
		deviceList.addAll(DeviceManageUtil.getBindedDeviceList());

		if (isHeadsetOn()) {
			DeviceManageUtil.updateAudioDeviceList(deviceList, true);
		}

		// When a reader is already connected, its row is found by serial and marked connected. If
		// that reader uses the audio jack, every other audio row is marked offline.
		if (hasAliveDevice()) {
			currentDevice = getCurDevice();
			for (int i = 0; i < deviceList.size(); i++) {
				DeviceInfo temp = deviceList.get(i);
				if (temp.getSn().equals(currentDevice.getSn())) {
					temp.setStatus(DevConStus.connected);
				} else {
					if (currentDevice.getConnectType() == ConnectType.audioConn && temp.getConnectType() == ConnectType.audioConn) {
						temp.setStatus(DevConStus.offline);
					}
				}
			}
		}
		refreshList(true);

		if (bluetoothManager == null) {
			bluetoothManager = new BluetoothManager(this);
		}

		showLoading("正在搜索", true);
		bluetoothManager.setDeviceListener(new DeviceListener() {

			@Override
			public void discoverFail(String tips) {
				closeLoading();
				// A discovery failure is treated as Bluetooth being off. The user is asked to
				// enable it with request code 1, and onActivityResult restarts the search if they
				// agree.
				Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableIntent, 1);
			}

			@Override
			public void discoverFinished(List<BluetoothDevice> result) {
				closeLoading();
			}

			@Override
			public void discovered(BluetoothDevice device) {

				// Each found device is merged into the list as it arrives, so rows appear during
				// the search rather than at discoverFinished.
				if (DeviceManageUtil.updateBluetoothDeviceList(deviceList, device)) {
					refreshList(true);
				}
			}

		});
		bluetoothManager.discover(timeout);
	}

	protected void connectDevice(final DeviceInfo info) {
		Logger2.info(tag, "当前是否有连接设备" + MposManager.hasAliveDevice());
		Logger2.info(tag, "设备UUID : " + info.getUuid());

		// The row shows connecting before the attempt starts. refreshList(false) skips sorting so
		// the row stays in place while the user waits.
		info.setStatus(DeviceInfo.DevConStus.connecting);
		refreshList(false);

		showLoading("正在连接", false);

		try {
			MposManager.addDeviceListener(deviceListener = new MposDeviceEventListener() {

				@Override
				public void closed() {
					Logger2.info(tag, info.getName() + " 连接失败");
					onConnectResult(info, false, null);
				}

				@Override
				public void success(MposDevice dev) {
					Logger2.info(tag, info.getName() + " 连接成功");
					onConnectResult(info, true, null);
				}

				@Override
				public void fail(String msg) {
					Logger2.info(tag, info.getName() + " 连接失败");
					onConnectResult(info, false, msg);
				}
			});

			MposManager.connectDevice(info.getDeviceType(), getApplicationContext(), info.getUuid());
		} catch (Exception e) {
			Logger2.info(tag, info.getName() + " 连接异常");
			onConnectResult(info, false, null);
		}
	}

	protected void onConnectResult(final DeviceInfo device, final boolean success, final String msg) {

		// Dialogs, status changes and list redraws are posted to the UI thread, because the
		// connection callbacks may arrive on another thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				closeLoading();

				if (success) {
					try {
						// A reported success counts only if the reader's serial equals the row's.
						// For example, if the row has serial A but the connected reader reports B,
						// the reader is disconnected and the row is flagged reconnect.
						if (isCurrentDeviceConnected(device)) {
							device.setStatus(DevConStus.connected);
							saveCurDevice(device);
							onDeviceConnected(device);
						} else {
							MposManager.disconnect();
							// Offline rows keep their status, since the subclasses start a
							// connection only from toconnect and reconnect rows.
							if (device.getStatus() != DeviceInfo.DevConStus.offline) {
								device.setStatus(DevConStus.reconnect);
							}
							showDialog("请连接正确设备");
						}
					} catch (Exception e) {
						MposManager.disconnect();
						if (device.getStatus() != DeviceInfo.DevConStus.offline) {
							device.setStatus(DevConStus.reconnect);
						}
						showDialog("连接失败，请重试");
					}
				} else {
					if (device.getStatus() != DeviceInfo.DevConStus.offline) {
						device.setStatus(DevConStus.reconnect);
					}
					if (msg == null) {
						showDialog("连接失败，请重试");
					} else {
						showDialog(msg);
					}
				}

				refreshList(false);
			}
		});

	}

	@Override
	protected void onLoadingCancel() {
		super.onLoadingCancel();
		// Cancelling the loading dialog also stops a running discovery. The null check covers the
		// case where no search has created the manager yet.
		if (bluetoothManager != null) {
			bluetoothManager.stopDiscovery();
		}
	}

	/**
	 * Returns false when the reader reports no serial, so a null serial never matches a row.
	 */
	private boolean isCurrentDeviceConnected(DeviceInfo info) {
		String sn = MposManager.getDeviceSN();
		return sn != null && sn.equals(info.getSn());
	}

	protected abstract void onDeviceConnected(DeviceInfo device);

	protected boolean isHeadsetOn() {
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		return audioManager.isWiredHeadsetOn();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Plug changes are handled only while the screen is resumed. The headset-plug broadcast is
		// sticky, so registering here also delivers the current plug state.
		registerHeadsetReceiver();

	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterHeadsetReceiver();

	}

	private void registerHeadsetReceiver() {
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
		registerReceiver(headsetReceiver, mIntentFilter);
	}

	private void unregisterHeadsetReceiver() {
		unregisterReceiver(headsetReceiver);
	}

	private BroadcastReceiver headsetReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
				// A state of 0 means unplugged and 1 means plugged; any other value is ignored.
				int state = intent.getExtras().getInt("state");

				if (state == 0) {
					onHeadsetChanged(false);
				} else if (state == 1) {
					onHeadsetChanged(true);
				}
			}
		}
	};

	protected void onHeadsetChanged(boolean headsetOn) {
		DeviceManageUtil.updateAudioDeviceList(deviceList, headsetOn);
		refreshList(true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 请求开启蓝牙的返回结果
		if (requestCode == 1) {
			// Request code 1 is the Bluetooth-enable prompt from discoverFail. If the user
			// accepts, the search restarts with timeout 6.
			if (resultCode == RESULT_OK) {
				startSearch(6);
			} else {
				ToastUtil.showToast("请打开蓝牙设备");
			}
		}
	}

	/**
	 * Sorting is optional so that callers that only change a status can redraw without reordering
	 * the rows.
	 */
	protected void refreshList(boolean isSort) {
		if (isSort) {
			Collections.sort(deviceList, new DeviceComparator());
		}
		adapter.notifyDataSetChanged();
	}
}
