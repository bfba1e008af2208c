/*
 * Wraps the shared BasicReader to search for, open and update a card reader over Bluetooth or the
 * audio jack, reporting results to one device-event listener. initDriver must run with a non-null
 * context before connecting, since it initialises the reader and creates the device object that
 * the success callbacks hand out. The audio path also fetches device info and then terminal data,
 * keeping them in static fields shared by every instance.
 */
package com.landicorp.android.mpos.reader;

import android.content.Context;
import android.util.Log;

import com.landicorp.liu.comm.api.DownloadCallback;
import com.landicorp.mpos.reader.BasicReader;
import com.landicorp.mpos.reader.BasicReaderListeners;
import com.landicorp.mpos.reader.model.MPosDeviceInfo;
import com.landicorp.mpos.reader.model.UserData;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.robert.comm.api.DeviceInfo;
import com.calmeto.mpos.support.MposDeviceEventListener;
import com.calmeto.mpos.support.MposDriver;

public class LandiYeepayDriver implements MposDriver {
	private BasicReader mBasicReader;
	private Context mContext;
	private LandiYeepayDevice mPosDevice;
	/**
	 * Holds the listener from the most recent connect call; both connection paths report through
	 * it.
	 */
	private MposDeviceEventListener DeviceEventListener = null;
	/**
	 * Set only by a successful audio connection; null until then.
	 */
	private static MPosDeviceInfo globelDeviceInfo = null;
	/**
	 * Set by a successful audio connection or by setTerminalParam.
	 */
	private static UserData globelDeviceParam = null;
	private static LandiYeepayDriver mBasicSimpleReader = null;

	public Context getmContext() {
		return mContext;
	}

	public void setmContext(Context mContext) {
		this.mContext = mContext;
	}

	public LandiYeepayDriver() {
		mBasicReader = BasicReader.getInstance();
	}
	public LandiYeepayDriver(Context mContext) {
		this.mContext=mContext;
		Log.e("DEV", "LandiYeepayDriver here"+mContext);
		mBasicReader = BasicReader.getInstance();
	}
	public static MPosDeviceInfo getDeviceInfo() {
		return globelDeviceInfo;
	}

	public static UserData getTerminalParam() {
		return globelDeviceParam;
	}

	public static void setTerminalParam(UserData deviceParam) {
		globelDeviceParam = deviceParam;
	}
	/**
	 * Returns the first driver ever created, ignoring the context passed on later calls. If
	 * construction throws, null is returned and the next call tries again.
	 */
	public static synchronized LandiYeepayDriver getInstance(Context context) {
		if (LandiYeepayDriver.mBasicSimpleReader != null) {
			return LandiYeepayDriver.mBasicSimpleReader;
		}

		try {
			LandiYeepayDriver.mBasicSimpleReader = new LandiYeepayDriver(
					context);
		} catch (Exception localThrowable) {
			LandiYeepayDriver.mBasicSimpleReader = null;
		}

		return LandiYeepayDriver.mBasicSimpleReader;
	}
	/**
	 * Opens the reader over Bluetooth, using the address as the identifier. Success hands out the
	 * current device, which is null if initDriver has not succeeded, and failure passes a null
	 * message.
	 */
	@Override
	public void connectionDevice(String bluetoothAddress,
			MposDeviceEventListener mPosDeviceEventListener) {
		
		 DeviceEventListener = mPosDeviceEventListener;
 
		DeviceInfo deviceInfo = new DeviceInfo();


		Log.e("XXXXXXXX", bluetoothAddress);
		deviceInfo.setIdentifier(bluetoothAddress);
		deviceInfo.setDevChannel(CommunicationManagerBase.DeviceCommunicationChannel.BLUETOOTH);
		Log.e("XXXXXXXX", deviceInfo.getIdentifier()+"     "+deviceInfo.getDevChannel());

		mBasicReader.openDevice(deviceInfo, new BasicReaderListeners.OpenDeviceListener() {

			@Override
			public void openSucc() {
				DeviceEventListener.success(getCurrentDevice());
				
			}

			@Override
			public void openFail() {
				DeviceEventListener.fail(null);
				
			}
		});
	}

	/**
	 * initDriver must have succeeded first, because the device object is dereferenced right away.
	 */
	@Override
	public void connectionDeviceByAudio(MposDeviceEventListener mPosDeviceEventListener) {
		
		DeviceEventListener = mPosDeviceEventListener;
		mPosDevice.setMposDeviceEventListener(DeviceEventListener);

		DeviceInfo deviceInfo = new DeviceInfo();

		deviceInfo
				.setDevChannel(CommunicationManagerBase.DeviceCommunicationChannel.AUDIOJACK);
		// Once the device opens, device info and then terminal data are requested, each only after
		// the previous step succeeds. The listener hears success only after both are stored, and a
		// failure at any step gives the same audio-open-failed message.
		this.mBasicReader.openDevice(
				CommunicationManagerBase.CommunicationMode.MODE_MASTERSLAVE,
				deviceInfo, new BasicReaderListeners.OpenDeviceListener() {
					@Override
					public void openSucc() {
						BasicReaderListeners.GetDeviceInfoListener l = new BasicReaderListeners.GetDeviceInfoListener() {
							@Override
							public void onGetDeviceInfoSucc(
									MPosDeviceInfo deviceInfo) {
								LandiYeepayDriver.globelDeviceInfo = deviceInfo;

								mBasicReader
										.getTerminalData(
												new BasicReaderListeners.GetTaximeterDataListener() {

													@Override
													public void onError(
															int errorCode,
															String message) {
														DeviceEventListener
																.fail("音频打开失败");

													}

													@Override
													public void onGetTaximeterDataSucc(
															UserData userData) {
														LandiYeepayDriver.globelDeviceParam = userData;
														DeviceEventListener
																.success(getCurrentDevice());

													}

												}, 30);

							}

							@Override
							public void onError(int errorCode, String message) {
								DeviceEventListener.fail("音频打开失败");

							}

						};

						mBasicReader.getDeviceInfo(l, (byte) 0x0D);
					}

					@Override
					public void openFail() {
						DeviceEventListener.fail("音频打开失败");

					}
				});

	}

	@Override
	public LandiYeepayDevice getCurrentDevice() {
		
		return this.mPosDevice;
	}

	/**
	 * Without a context, returns false and does nothing. Otherwise it initialises the reader and
	 * creates a new device object, so a repeat call discards the previous device.
	 */
	@Override
	public boolean initDriver() {

		boolean blo = false;
		if (mContext == null) {
			blo = false;
		} else {
			mBasicReader.init(mContext);
			mPosDevice = new LandiYeepayDevice();
			blo = true;
		}
		return blo;
	
	}

	public void startSearchDev(CommunicationManagerBase.DeviceSearchListener listener, boolean ifBonded,
			boolean ifSearchBle, long timeout) {
		mBasicReader.startSearchDev(listener, ifBonded, ifSearchBle, timeout);
	}

	public void stopSearchDev() {
		mBasicReader.stopSearchDev();
	}

	public void enterFirmwareUpdateMode(BasicReaderListeners.EnterFirmwareUpdateModeListener listener) {
		mBasicReader.enterFirmwareUpdateMode(listener);
	}

	public void updateFirmware(String filePath, DownloadCallback callback) {
		mBasicReader.updateFirmware(filePath, callback);
	}


}
