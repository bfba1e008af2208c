/*
 * Creates a WP30 connector for a device address, registers it with a service locator, and hands
 * out device wrappers around it. initDriver only succeeds after connectionDevice or
 * connectionDeviceMy has created the connector, so one of those must run first.
 */
package com.calmeto.mpos.support.wp30;

import android.content.Context;

import com.calmeto.mpos.support.MposDevice;
import com.calmeto.mpos.support.MposDeviceEventListener;
import com.calmeto.mpos.support.MposDriver;

import unnamed.ServiceLocator;
import unnamed.Wp30Connector;

public class WP30Driver implements MposDriver {

    private Context context;

    /**
     * Stays null until a connection method runs. Both initDriver and getCurrentDevice read
     * whatever value is here at the time of the call.
     */
    Wp30Connector device;

    public WP30Driver(Context context) {
        this.context = context;
    }

    @Override
    public boolean initDriver() {
        boolean bool = false;
        if (device != null) {
            ServiceLocator.getInstance().register(device);
            bool = true;
        }
        return bool;
    }

    @Override
    public void connectionDevice(String mac, MposDeviceEventListener listener) {
        // Uses an empty device type and connects at once. connectionDeviceMy, by contrast, only
        // creates the connector.
        device = Wp30Connector.create(context, mac, "", listener);
        device.connect();
    }

    public void connectionDeviceMy(String mac, String deviceType, MposDeviceEventListener listener) {
        device = Wp30Connector.create(context, mac, deviceType, listener);
    }

    @Override
    public void connectionDeviceByAudio( MposDeviceEventListener listener) {

    }

    @Override
    public MposDevice getCurrentDevice() {
        // Returns a new wrapper on every call, built around the current connector, which is null
        // if no connection method has run.
        return new WP30Device(device);
    }

}
