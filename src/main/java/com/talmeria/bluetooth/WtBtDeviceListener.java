/*
 * Defines a Bluetooth link contract: connect to a device or listen, exchange raw byte arrays,
 * check the connection and close, with state changes reported through a nested callback interface.
 */
package com.talmeria.bluetooth;

import android.bluetooth.BluetoothDevice;

public interface WtBtDeviceListener {
	public enum BT_STATE {
		STATE_NONE, STATE_LISTEN, STATE_CONNECTING, STATE_CONNECTED,STATE_DISCONNECTED
	};
	public interface StateChangeListener{
		void onStateChanged(BT_STATE newState);
	}
	public int connect(BluetoothDevice device,boolean secure);
	public void listen();
	public void write(byte [] data);
	public byte [] read();
	public boolean isConnected();
	public void close();
}
