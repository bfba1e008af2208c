/*
 * Drives the remaining reader types through MposManager in the same way. Each test registers the
 * card and serial with ReaderLink.hostsAndCard, makes a bonded Bluetooth device or a plugged
 * headset available, connects, checks the serial MposManager reports and asks the balance with a
 * PIN. System properties describe the presented card and the jack reader's serial. They are
 * cleared, and the device disconnected, before and after each test, so nothing carries over
 * between tests. A last test reads a chip card directly and inspects its IC data.
 */
package com.calmeto.mpos.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.media.AudioManager;

import com.calmeto.mpos.money.AppRun;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.HexUtil2;

/** The readers beside ME3x: each driver connects, reports the reader's serial to MposManager and asks a card's balance. */
@RunWith(RobolectricTestRunner.class)
public class OtherReadersTest {
    private static final String ADDRESS = "00:11:22:AA:BB:CC";
    private static final String PAN = "6222020000001234";

    @Before
    public void presentCard() {
        // Clearing first means each test starts from the same properties, whatever ran before it.
        clear();
        System.setProperty("mpos.card.track2", PAN + "=25121010000000000000");
    }

    @After
    public void clear() {
        for (String p : new String[] { "mpos.card.track2", "mpos.card.pan", "mpos.card.expiry", "mpos.card.pin",
                "mpos.card.ic", "mpos.card.seq", "mpos.reader.sn" }) {
            System.clearProperty(p);
        }
        MposManager.disconnect();
    }

    @Test
    public void ic159OverBluetooth() throws Exception {
        // 500.00 and PIN 246810 belong to the card that ReaderLink.hostsAndCard sets up.
        assertEquals("500.00", balance(MposManager.DeviceType.ITRON, ADDRESS, "00001122AABBCC", "246810"));
    }

    @Test
    public void ici21bOverBluetoothRefusesAWrongPin() throws Exception {
        assertEquals("500.00", balance(MposManager.DeviceType.ITRON_I21B, ADDRESS, "B1001122AABBCC", "246810"));
        // On the same connection, a query with another PIN gets the host's failure text, carrying
        // code 55, instead of a balance.
        assertEquals("查询余额失败(55,密码错误)", ReaderLink.balance("135790"));
    }

    @Test
    public void ici21OnTheHeadsetJack() throws Exception {
        // A null address sends the connection to the headset jack, with the serial supplied
        // through a system property.
        assertEquals("500.00", balance(MposManager.DeviceType.ITRON_I21A, null, "A1000000000021", "246810"));
    }

    @Test
    public void landiOnTheHeadsetJack() throws Exception {
        assertEquals("500.00", balance(MposManager.DeviceType.LANDI_AUDIO, null, "DE000000000031", "246810"));
    }

    @Test
    public void hxOnTheHeadsetJack() throws Exception {
        assertEquals("500.00", balance(MposManager.DeviceType.HX_A, null, "DC000000000041", "246810"));
    }

    @Test
    public void chipCardGivesItsDataUpTo9F41() throws Exception {
        System.setProperty("mpos.card.ic", "true");
        connect(MposManager.DeviceType.ITRON_I21B, bluetooth(), "B1001122AABBCC");
        MposManager.getCurrentMposDevice().clearAllAID();
        MposCardInfo card = read();
        assertTrue(card.isICCard());
        assertEquals(PAN, card.getAccount());
        // Tag 9F02 with six bytes 000000000100 carries the 100 passed to readCard, and tag 9F41
        // with four bytes must be present. Tag 5A with eight bytes must not be present.
        String field55 = HexUtil2.bytesToHex(card.getIcTag55Data());
        assertTrue(field55, field55.contains("9F0206000000000100") && field55.contains("9F4104"));
        assertFalse(field55, field55.contains("5A08"));
    }

    private static String bluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(Collections.singleton(adapter.getRemoteDevice(ADDRESS)));
        return ADDRESS;
    }

    /**
     * Returning null makes balance pass no address, so the driver uses the jack and reads the
     * reader's serial from mpos.reader.sn.
     */
    private static String headset(String sn) {
        System.setProperty("mpos.reader.sn", sn);
        ((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
        return null;
    }

    /** Connects the reader (over Bluetooth at address, else on the headset jack) and asks the card's balance with the PIN. */
    private static String balance(MposManager.DeviceType type, String address, String sn, String pin) throws Exception {
        ReaderLink.hostsAndCard(PAN, sn);
        // Only whether address is null matters here; the Bluetooth route always connects to
        // ADDRESS.
        connect(type, address == null ? headset(sn) : bluetooth(), sn);
        return ReaderLink.balance(pin);
    }

    private static void connect(MposManager.DeviceType type, String address, String sn) throws Exception {
        // A one-element array lets the anonymous listener hand the device back. fail and closed
        // are ignored, so a failed connection leaves it null and the assertion below fails.
        MposDevice[] connected = new MposDevice[1];
        MposManager.addDeviceListener(new MposDeviceEventListener() {
            @Override
            public void success(MposDevice device) {
                connected[0] = device;
            }

            @Override
            public void fail(String message) {
            }

            @Override
            public void closed() {
            }
        });
        MposManager.connectDevice(type, RuntimeEnvironment.getApplication(), address);
        AppRun.waitFor(() -> connected[0] != null);
        assertNotNull("connected", connected[0]);
        assertEquals(sn, MposManager.getDeviceSN());
    }

    private static MposCardInfo read() {
        Card card = new Card();
        // The card info is set only by readCardSuccess or inputPinSuccess; after any other outcome
        // info stays null and the assertion fails.
        MposManager.getCurrentMposDevice().getMposCardReader().readCard(100, 30, card);
        assertNotNull("card read", card.info);
        return card.info;
    }

    /**
     * Keeps the card info from the last read or PIN entry; the other callbacks do nothing.
     */
    private static class Card implements MposCardListener {
        MposCardInfo info;

        @Override
        public void readCardSuccess(MposCardInfo cardInfo) {
            info = cardInfo;
        }

        @Override
        public void inputPinSuccess(MposCardInfo cardInfo) {
            info = cardInfo;
        }

        @Override
        public void notifyReadCard() {
        }

        @Override
        public void notifyPinInput() {
        }

        @Override
        public void cancelReadCard() {
        }

        @Override
        public void cancelPinInput() {
        }

        @Override
        public void failReadCard() {
        }

        @Override
        public void emvSecondIssuanceSuccess(MposCardInfo cardInfo) {
        }
    }
}
