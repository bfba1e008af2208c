// Stand-in for the card-reader SDK's DeviceManager: connects to a reader and hands out its Device.
// Bluetooth (BlueToothV100ConnParams): connect() succeeds when Android's Bluetooth adapter is on and knows a
// bonded device with that address (a test makes Robolectric's adapter report it); otherwise it throws, which the
// app's drivers report as a failed connection. Audio (AudioPortV100ConnParams): connect() succeeds when a wired
// headset is plugged in (AudioManager) and the run names the reader's serial number.
// The reader's serial number: see stubs.reader.Card, with "Q0", the prefix of the ME3x readers (00:11:22:AA:BB:CC
// gives Q0001122AABBCC). Readers are remembered by serial number, so a reconnect finds the same memory.
package com.newland.me;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.media.AudioManager;

import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.Device;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtypex.audioport.AudioPortV100ConnParams;
import com.newland.mtypex.bluetooth.BlueToothV100ConnParams;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import stubs.reader.Card;

public class DeviceManager {

    private static final Map<String, Device> READERS = new HashMap<String, Device>();

    private Context context;
    private Object connParams;
    private DeviceEventListener<ConnectionCloseEvent> listener;
    private Device device;

    /** driverName (the reader family) does not change what this stand-in does. */
    public void init(Context context, String driverName, Object connParams,
            DeviceEventListener<ConnectionCloseEvent> listener) {
        this.context = context;
        this.connParams = connParams;
        this.listener = listener;
        this.device = null;
    }

    public void connect() {
        String sn;
        if (connParams instanceof BlueToothV100ConnParams) {
            String address = ((BlueToothV100ConnParams) connParams).getAddress();
            if (!bonded(address)) {
                throw new IllegalStateException("no Bluetooth reader at " + address);
            }
            sn = Card.serial("Q0", address);
        } else if (connParams instanceof AudioPortV100ConnParams) {
            AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            sn = Card.serial(null, null);
            if (audio == null || !audio.isWiredHeadsetOn() || sn == null) {
                throw new IllegalStateException("no reader on the headset jack");
            }
        } else {
            throw new IllegalArgumentException("unknown connection parameters: " + connParams);
        }
        Device d;
        synchronized (READERS) {
            d = READERS.computeIfAbsent(sn, Device::new);
        }
        d.connected(listener);
        device = d;
    }

    /** Lets go of the reader and the close listener; a later init() starts afresh. */
    public void destroy() {
        listener = null;
        device = null;
    }

    /** The connected reader, or null before a successful connect(). */
    public Device getDevice() {
        return device;
    }

    private static boolean bonded(String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> devices = adapter == null || !adapter.isEnabled() ? null : adapter.getBondedDevices();
        if (devices != null && address != null) {
            for (BluetoothDevice d : devices) {
                if (address.equalsIgnoreCase(d.getAddress())) {
                    return true;
                }
            }
        }
        return false;
    }
}
