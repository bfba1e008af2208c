// Stand-in for the card-reader SDK's BlueToothV100ConnParams: a connection to the reader with this
// Bluetooth address (see com.newland.me.DeviceManager).
package com.newland.mtypex.bluetooth;

public class BlueToothV100ConnParams {

    private final String address;

    public BlueToothV100ConnParams(String address) {
        this.address = address;
    }

    /** The address the app connects to; read by the stand-in's DeviceManager. */
    public String getAddress() {
        return address;
    }
}
