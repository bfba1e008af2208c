// Stand-in for the card reader itself, shared by the stand-ins of two reader SDKs: the one renamed into package
// unnamed (DeviceManager, CardReaderCore, SwiperController) and com.landicorp (BasicReader). It is what sits at the
// other end of the connection: its serial number, its memory, its keys, its clock and the card the run presents.
// - Serial number: the system property mpos.reader.sn; without it, a Bluetooth reader's serial is the prefix of its
//   family followed by the hex digits of its address (prefix "00" and 00:11:22:AA:BB:CC give 00001122AABBCC).
//   A Bluetooth reader is there when Android's adapter is on and knows a bonded device with that address (a test
//   makes Robolectric's adapter report it); an audio reader is there when a wired headset is plugged in
//   (AudioManager) and the run names its serial. Readers are remembered by serial number, so a reconnect finds the
//   same memory.
// - Keys, as the stand-in host hands them out (stubs.server.PosKeys): see Keys. A check value given as 4 zero bytes
//   is not checked.
// - The card: the one the run presents in system properties (see Card).
package stubs.reader;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.media.AudioManager;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import static stubs.reader.Keys.hex;
import static stubs.reader.Keys.unhex;

public final class StandInReader {

    private static final Map<String, StandInReader> READERS = new HashMap<String, StandInReader>();

    public final String sn;
    /** What the app stores in the reader, by the names its SDK uses (parameters, records, EMV tables). */
    public final Map<String, byte[]> memory = new TreeMap<String, byte[]>();
    /** Whatever else an SDK's stand-in keeps in the reader (e.g. its terminal data object). */
    public final Map<String, Object> objects = new HashMap<String, Object>();
    private final Keys keys;
    private long clockOffset;
    private int atc;

    private StandInReader(String sn) {
        this.sn = sn;
        this.keys = new Keys(sn);
    }

    /** The Bluetooth reader at this address, or null when none is there. */
    public static StandInReader bluetooth(String prefix, String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled() || address == null) {
            return null;
        }
        for (BluetoothDevice d : adapter.getBondedDevices()) {
            if (address.equalsIgnoreCase(d.getAddress())) {
                return of(Card.serial(prefix, address));
            }
        }
        return null;
    }

    /** The reader on the headset jack, or null when none is there. */
    public static StandInReader audio(Context context) {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        String sn = Card.serial(null, null);
        return audio == null || !audio.isWiredHeadsetOn() || sn == null ? null : of(sn);
    }

    private static StandInReader of(String sn) {
        synchronized (READERS) {
            return READERS.computeIfAbsent(sn, StandInReader::new);
        }
    }

    public Date now() {
        return new Date(System.currentTimeMillis() + clockOffset);
    }

    public void setNow(Date date) {
        clockOffset = date.getTime() - System.currentTimeMillis();
    }

    // ---- keys (see Keys) ----

    /** Loads the master key sent encrypted under the transport key; its check value, or null when refused. */
    public byte[] loadMasterKey(byte[] encrypted, byte[] check) {
        return keys.load("master", null, encrypted, checked(check));
    }

    /** Loads a PIN or MAC key sent encrypted under the master key; its check value, or null when refused. */
    public byte[] loadWorkingKey(boolean pin, byte[] encrypted, byte[] check) {
        return keys.load(pin ? "pin" : "mac", "master", encrypted, checked(check));
    }

    /** Splits key and check value (key of 8 or 16 bytes, then 4 bytes) and loads it; false when refused. */
    public boolean loadWorkingKey(boolean pin, byte[] keyAndCheck) {
        int n = keyAndCheck.length - 4;
        return (n == 8 || n == 16) && loadWorkingKey(pin, Arrays.copyOf(keyAndCheck, n),
                Arrays.copyOfRange(keyAndCheck, n, n + 4)) != null;
    }

    /** A check value given as 4 zero bytes is not checked. */
    private static byte[] checked(byte[] check) {
        return check == null || Arrays.equals(check, new byte[4]) ? null : check;
    }

    /** The MAC of the data (8 ASCII hex characters), or null without a MAC key. */
    public byte[] mac(byte[] data) {
        return keys.mac("mac", data);
    }

    /** A clear 8-byte PIN block encrypted with the PIN key, or null without one. */
    public byte[] encryptPin(byte[] clearBlock) {
        return clearBlock == null || clearBlock.length != 8 ? null : keys.encrypt("pin", clearBlock);
    }

    /** What the reader's own PIN pad gives: the typed PIN's block encrypted for this card, or null when none is typed. */
    public byte[] typedPinBlock() {
        String pin = Card.pin(), pan = Card.pan();
        return pin.isEmpty() || pan == null || pan.length() < 13 ? null : keys.pinBlock("pin", pin, pan);
    }

    /**
     * The chip's answer to a request to go online (EMV data objects as TLV): the terminal's data (amount, currency,
     * date, type, the last 8 characters of the serial as 9F1E), a cryptogram over them (the MD5 of those values,
     * cut to 8 bytes: the card's keys are not modelled), then, after 9F41, the application and the card's own data.
     */
    public byte[] chipData(String aid, String amount12, String currency4, String date6, String type2) {
        int counter;
        synchronized (this) {
            counter = ++atc;
        }
        byte[] random = new byte[4];
        new SecureRandom().nextBytes(random);
        ByteArrayOutputStream terminal = new ByteArrayOutputStream();
        tlv(terminal, "9F02", unhex(amount12));
        tlv(terminal, "9F03", new byte[6]);
        tlv(terminal, "5F2A", unhex(currency4));
        tlv(terminal, "9F1A", unhex(currency4));
        tlv(terminal, "9A", unhex(date6));
        tlv(terminal, "9C", unhex(type2));
        tlv(terminal, "9F37", random);
        tlv(terminal, "9F36", new byte[] { (byte) (counter >> 8), (byte) counter });
        tlv(terminal, "95", new byte[5]);
        tlv(terminal, "82", unhex("7C00"));
        tlv(terminal, "9F33", unhex("E0E1C8"));
        tlv(terminal, "9F34", unhex(Card.pin().isEmpty() ? "1F0302" : "420300"));
        tlv(terminal, "9F35", unhex("22"));
        tlv(terminal, "9F1E", sn.substring(Math.max(0, sn.length() - 8)).getBytes(StandardCharsets.US_ASCII));
        tlv(terminal, "84", unhex(aid));
        tlv(terminal, "9F09", unhex("0020"));
        byte[] t = terminal.toByteArray();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest((Card.pan() + hex(t)).getBytes(StandardCharsets.US_ASCII));
            tlv(out, "9F26", Arrays.copyOf(digest, 8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        tlv(out, "9F27", unhex("80"));
        out.write(t, 0, t.length);
        tlv(out, "9F41", unhex(String.format("%08d", counter)));
        tlv(out, "9F06", unhex(aid));
        tlv(out, "5A", unhex(Card.pan().length() % 2 == 0 ? Card.pan() : Card.pan() + "F"));
        String t2 = Card.track2().replace('=', 'D');
        tlv(out, "57", unhex(t2.length() % 2 == 0 ? t2 : t2 + "F"));
        if (Card.expiry() != null) {
            tlv(out, "5F24", unhex(Card.expiry() + "31"));
        }
        if (Card.sequence() != null) {
            tlv(out, "5F34", new byte[] { (byte) Integer.parseInt(Card.sequence()) });
        }
        return out.toByteArray();
    }

    private static void tlv(ByteArrayOutputStream out, String tag, byte[] value) {
        byte[] t = unhex(tag);
        out.write(t, 0, t.length);
        if (value.length > 127) {
            out.write(0x81);
        }
        out.write(value.length);
        out.write(value, 0, value.length);
    }
}
