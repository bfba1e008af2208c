/*
 * Drives the connection life cycle for an ME3x terminal over Bluetooth. initDriver must run first
 * because it obtains the DeviceManager that connectionDevice later uses. connectionDevice
 * initialises and connects the manager, then wraps the device in ME3xMposDeviceImpl, primes its
 * parameter cache and reports it through the caller's listener. The connection-close listener
 * forwards failed or user-cancelled closes to that same listener.
 */
package com.calmeto.mpos.support.me3x;

import android.content.Context;
import android.os.Handler;

import com.newland.me.ConnUtils;
import com.newland.me.DeviceManager;
import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtypex.bluetooth.BlueToothV100ConnParams;
import com.calmeto.mpos.support.MposDevice;
import com.calmeto.mpos.support.MposDeviceEventListener;
import com.calmeto.mpos.support.MposDriver;

public class ME3xMposDriverImpl implements MposDriver{
	
	protected final String tag = "com.calmeto.mpos.support.me3x.ME3xMposDriverImpl";
	
	protected Context context;
	protected DeviceManager deviceManager;
	protected String driver;
	protected DeviceEventListener<ConnectionCloseEvent> listener;
	protected MposDeviceEventListener mposDeviceEventListener;
	protected ME3xMposDeviceImpl me3xMposDevice;
	
	
	public ME3xMposDriverImpl(Context context) {
		if(context == null){
			throw new RuntimeException("context is null");
		}
		this.context = context;
	}

	@Override
	public boolean initDriver() {
		this.driver = "com.newland.me.ME3xDriver";
		deviceManager = ConnUtils.getDeviceManager();
		MeLogger.logI(tag, "deviceManager " + deviceManager);
		return true;
	}

	
	@Override
	public void connectionDeviceByAudio(MposDeviceEventListener listener) {
		
	}

	@Override
	public void connectionDevice(String deviceAddress, MposDeviceEventListener mposDeviceEventListener) {
		//设备通讯参数  
		try {
			BlueToothV100ConnParams connParamProvider = new BlueToothV100ConnParams(deviceAddress);
			//设备管理器初始化及开启，方便起见，直接采用连接关闭监听者实例化接口返回值
			deviceManager.init(context, this.driver, connParamProvider, getListener());
			deviceManager.connect();
			//设备初始化，开始与设备交互
			deviceManager.getDevice().setBundle(connParamProvider);
			// This field is read by the close listener from getListener, so closes are forwarded
			// to the listener of the last successful connection.
			this.mposDeviceEventListener = mposDeviceEventListener;
		} catch (Exception e) {
			MeLogger.logI(tag, "设备连接失败");
			try {
				deviceManager.destroy();
			} catch (Exception ignored) {
			}
			mposDeviceEventListener.fail("设备连接失败");
			return;
		} 
		// at this point, the driver can safely regard the device is present
		me3xMposDevice = new ME3xMposDeviceImpl(deviceManager.getDevice());
		MeLogger.logI(tag, "Device SN :" + me3xMposDevice.getDeviceSn());
		me3xMposDevice.initCacher();
		mposDeviceEventListener.success(me3xMposDevice);
	}

	@Override
	public MposDevice getCurrentDevice() {
		return me3xMposDevice;
	}
	
	/**
	 * Each call replaces the listener field with a new instance. Closes that neither failed nor
	 * were cancelled by the user are not reported.
	 */
	protected DeviceEventListener<ConnectionCloseEvent> getListener() {
		listener = new DeviceEventListener<ConnectionCloseEvent>() {
			@Override
			public void onEvent(ConnectionCloseEvent event, Handler handler) {
				if (event.isFailed() || event.isUserCanceled()) {
					mposDeviceEventListener.closed();
				}
			}

			@Override
			public Handler getUIHandler() {
				return null;
			}
		};
		return listener;
	}
}
