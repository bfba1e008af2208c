/*
 * Connects both ME1x variants through ReaderLink.connect and checks three things: MposManager
 * built the matching device class, it reports the reader's serial, and a balance query with PIN
 * 246810 answers 500.00. The Bluetooth test bonds a device at the reader's address. The jack test
 * supplies the serial by system property and plugs in a wired headset.
 */
package com.calmeto.mpos.support.me1x;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.media.AudioManager;

import com.calmeto.mpos.support.MposDevice;
import com.calmeto.mpos.support.MposManager;
import com.calmeto.mpos.support.ReaderLink;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The ME1x driver through MposManager, each asking a card's balance: the ME15 over Bluetooth, the ME11 on the headset jack. */
@RunWith(RobolectricTestRunner.class)
public class ME1xDriverTest {
    private static final String PAN = "6222020000001234";

    /**
     * Clears the card and serial properties and disconnects, so the next test starts unconnected.
     */
    @After
    public void clear() {
        System.clearProperty("mpos.card.track2");
        System.clearProperty("mpos.reader.sn");
        MposManager.disconnect();
    }

    @Test
    public void me15OverBluetooth() throws Exception {
        ReaderLink.hostsAndCard(PAN, "Q0001122AABB15");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Only bonding is set here; ReaderLink.connect enables the adapter itself.
        shadowOf(adapter).setBondedDevices(Collections.singleton(adapter.getRemoteDevice("00:11:22:AA:BB:15")));

        MposDevice device = ReaderLink.connect(MposManager.DeviceType.XDL_ME1X, "00:11:22:AA:BB:15");

        // The instanceof check shows which ME1x class the manager built for the Bluetooth type.
        assertTrue(device instanceof ME15MposDeviceImpl);
        assertEquals("Q0001122AABB15", MposManager.getDeviceSN());
        assertEquals("500.00", ReaderLink.balance("246810"));
    }

    @Test
    public void me11OnTheHeadsetJack() throws Exception {
        ReaderLink.hostsAndCard(PAN, "ME11000000000011");
        System.setProperty("mpos.reader.sn", "ME11000000000011");
        ((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);

        // A null address with the headset plugged in takes the jack route.
        MposDevice device = ReaderLink.connect(MposManager.DeviceType.XDL_ME1X_A, null);

        assertTrue(device instanceof ME11MposDeviceImpl);
        assertEquals("ME11000000000011", MposManager.getDeviceSN());
        assertEquals("500.00", ReaderLink.balance("246810"));
    }
}
