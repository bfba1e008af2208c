/*
 * Connects to a card terminal over Bluetooth or the audio port through the inherited device
 * manager and reports the result to the caller's listener. Both paths run the same sequence: init,
 * connect, attach the connection params to the device, then wrap the device, log its serial
 * number, init its cache and call success.
 */
package com.calmeto.mpos.support.me1x;

import android.content.Context;

import com.newland.mtypex.audioport.AudioPortV100ConnParams;
import com.newland.mtypex.bluetooth.BlueToothV100ConnParams;
import com.calmeto.mpos.support.MposDeviceEventListener;
import com.calmeto.mpos.support.me3x.ME3xMposDriverImpl;
import com.calmeto.mpos.support.me3x.MeLogger;

public class ME1xMposDriverImpl extends ME3xMposDriverImpl {

    public ME1xMposDriverImpl(Context context) {
        super(context);
    }

    @Override
    public void connectionDevice(String btMac, MposDeviceEventListener mposDeviceEventListener) {
        try {
            BlueToothV100ConnParams params = new BlueToothV100ConnParams(btMac);
            deviceManager.init(context, driver, params, getListener());
            deviceManager.connect();
            deviceManager.getDevice().setBundle(params);
            // The listener is stored only after init and connect both succeed; on failure it is
            // told through fail() but not kept.
            this.mposDeviceEventListener = mposDeviceEventListener;
        } catch (Exception e) {
            MeLogger.logI("com.calmeto.mpos.support.me3x.ME3xMposDriverImpl", "设备连接失败");
            mposDeviceEventListener.fail("设备连接失败");
            return;
        }
        // Reached only when nothing above threw; the Bluetooth path wraps the device in
        // ME15MposDeviceImpl, while the audio path uses ME11MposDeviceImpl.
        me3xMposDevice = new ME15MposDeviceImpl(deviceManager.getDevice());
        MeLogger.logI("com.calmeto.mpos.support.me3x.ME3xMposDriverImpl", "Device SN :" + me3xMposDevice.getDeviceSn());
        me3xMposDevice.initCacher();
        mposDeviceEventListener.success(me3xMposDevice);
    }

    @Override
    public void connectionDeviceByAudio(MposDeviceEventListener mposDeviceEventListener) {
        try {
            AudioPortV100ConnParams params = new AudioPortV100ConnParams();
            // Unlike the Bluetooth path, the driver is named here by a fixed class name instead of
            // the inherited driver field.
            deviceManager.init(context, "com.newland.me.ME11Driver", params, getListener());
            deviceManager.connect();
            deviceManager.getDevice().setBundle(params);
            this.mposDeviceEventListener = mposDeviceEventListener;
        } catch (Exception e) {
            MeLogger.logI("com.calmeto.mpos.support.me3x.ME3xMposDriverImpl", "设备连接失败");
            mposDeviceEventListener.fail("设备连接失败");
            return;
        }
        me3xMposDevice = new ME11MposDeviceImpl(deviceManager.getDevice());
        MeLogger.logI("com.calmeto.mpos.support.me3x.ME3xMposDriverImpl", "Device SN :" + me3xMposDevice.getDeviceSn());
        me3xMposDevice.initCacher();
        mposDeviceEventListener.success(me3xMposDevice);
    }
}
