// Stand-in for the card reader itself, shared by the stand-ins of two reader SDKs: the one renamed into package
// unnamed (DeviceManager, CardReaderCore, SwiperController) and com.landicorp (BasicReader). It is what sits at the
// other end of the connection: its serial number, its memory, its keys, its clock and the card the run presents.
// - Serial number: the system property mpos.reader.sn; without it, a Bluetooth reader's serial is the prefix of its
//   family followed by the hex digits of its address (prefix "00" and 00:11:22:AA:BB:CC give 00001122AABBCC).
//   A Bluetooth reader is there when Android's adapter is on and knows a bonded device with that address (a test
//   makes Robolectric's adapter report it); an audio reader is there when a wired headset is plugged in
//   (AudioManager) and the run names its serial. Readers are remembered by serial number, so a reconnect finds the
//   same memory.
// - Keys, as the stand-in host hands them out (stubs.server.PosKeys): the transport key is the MD5 digest of the
//   serial number; the master key arrives encrypted under it, the PIN and MAC working keys encrypted under the
//   master key. DES for 8-byte keys, 3DES for 16 bytes, ECB. A check value is the first 4 bytes of the key's
//   encryption of 8 zero bytes; one given as 4 zero bytes is not checked. MAC: the China UnionPay ECB MAC with the
//   MAC key. PIN block: ANSI X9.8 format 0 encrypted with the PIN key.
// - The card, from system properties: mpos.card.track2 (e.g. 6222020000001234=25121010000000000000; without it
//   there is no card), mpos.card.pan (default: track 2 up to '='), mpos.card.expiry (YYMM; default: the 4 digits
//   after '='), mpos.card.pin (what the cardholder types; absent or empty: no PIN), mpos.card.ic (true: a chip
//   card, inserted; else a stripe card, swiped), mpos.card.seq (a chip card's sequence number, e.g. 001).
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

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class StandInReader {

    private static final Map<String, StandInReader> READERS = new HashMap<String, StandInReader>();

    public final String sn;
    /** What the app stores in the reader, by the names its SDK uses (parameters, records, EMV tables). */
    public final Map<String, byte[]> memory = new TreeMap<String, byte[]>();
    /** Whatever else an SDK's stand-in keeps in the reader (e.g. its terminal data object). */
    public final Map<String, Object> objects = new HashMap<String, Object>();
    private final Map<String, byte[]> keys = new HashMap<String, byte[]>();
    private long clockOffset;
    private int atc;

    private StandInReader(String sn) {
        this.sn = sn;
    }

    /** The Bluetooth reader at this address, or null when none is there. */
    public static StandInReader bluetooth(String prefix, String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled() || address == null) {
            return null;
        }
        for (BluetoothDevice d : adapter.getBondedDevices()) {
            if (address.equalsIgnoreCase(d.getAddress())) {
                String sn = System.getProperty("mpos.reader.sn");
                return of(sn == null || sn.isEmpty() ? prefix + address.replaceAll("[^0-9A-Fa-f]", "").toUpperCase() : sn);
            }
        }
        return null;
    }

    /** The reader on the headset jack, or null when none is there. */
    public static StandInReader audio(Context context) {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        String sn = System.getProperty("mpos.reader.sn");
        return audio == null || !audio.isWiredHeadsetOn() || sn == null || sn.isEmpty() ? null : of(sn);
    }

    private static StandInReader of(String sn) {
        synchronized (READERS) {
            StandInReader r = READERS.get(sn);
            if (r == null) {
                r = new StandInReader(sn);
                READERS.put(sn, r);
            }
            return r;
        }
    }

    public Date now() {
        return new Date(System.currentTimeMillis() + clockOffset);
    }

    public void setNow(Date date) {
        clockOffset = date.getTime() - System.currentTimeMillis();
    }

    // ---- keys ----

    /** Loads the master key sent encrypted under the transport key; its check value, or null when refused. */
    public synchronized byte[] loadMasterKey(byte[] encrypted, byte[] check) {
        try {
            byte[] tk = MessageDigest.getInstance("MD5").digest(sn.getBytes(StandardCharsets.US_ASCII));
            return store("master", ecb(Cipher.DECRYPT_MODE, tk, encrypted), check);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    /** Loads a PIN or MAC key sent encrypted under the master key; its check value, or null when refused. */
    public synchronized byte[] loadWorkingKey(boolean pin, byte[] encrypted, byte[] check) {
        byte[] master = keys.get("master");
        try {
            return master == null ? null : store(pin ? "pin" : "mac", ecb(Cipher.DECRYPT_MODE, master, encrypted), check);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Splits key and check value (key of 8 or 16 bytes, then 4 bytes) and loads it; false when refused. */
    public boolean loadWorkingKey(boolean pin, byte[] keyAndCheck) {
        int n = keyAndCheck.length - 4;
        return (n == 8 || n == 16) && loadWorkingKey(pin, Arrays.copyOf(keyAndCheck, n),
                Arrays.copyOfRange(keyAndCheck, n, n + 4)) != null;
    }

    private byte[] store(String name, byte[] key, byte[] check) {
        byte[] cv = Arrays.copyOf(ecb(Cipher.ENCRYPT_MODE, key, new byte[8]), 4);
        if (check != null && !Arrays.equals(check, new byte[4]) && !Arrays.equals(cv, Arrays.copyOf(check, 4))) {
            return null;
        }
        keys.put(name, key);
        return cv;
    }

    /** The MAC of the data (8 ASCII hex characters), or null without a MAC key. */
    public synchronized byte[] mac(byte[] data) {
        byte[] k = keys.get("mac");
        if (k == null) {
            return null;
        }
        byte[] x = new byte[8];
        for (int i = 0; i < data.length; i++) {
            x[i % 8] ^= data[i];
        }
        byte[] h = hex(x).getBytes(StandardCharsets.US_ASCII);
        byte[] e = ecb(Cipher.ENCRYPT_MODE, k, Arrays.copyOf(h, 8));
        for (int i = 0; i < 8; i++) {
            e[i] ^= h[8 + i];
        }
        return Arrays.copyOf(hex(ecb(Cipher.ENCRYPT_MODE, k, e)).getBytes(StandardCharsets.US_ASCII), 8);
    }

    /** A clear 8-byte PIN block encrypted with the PIN key, or null without one. */
    public synchronized byte[] encryptPin(byte[] clearBlock) {
        byte[] k = keys.get("pin");
        return k == null || clearBlock == null || clearBlock.length != 8 ? null : ecb(Cipher.ENCRYPT_MODE, k, clearBlock);
    }

    /** What the reader's own PIN pad gives: the typed PIN's block encrypted for this card, or null when none is typed. */
    public byte[] typedPinBlock() {
        String pin = pin(), pan = pan();
        if (pin.isEmpty() || pan == null || pan.length() < 13) {
            return null;
        }
        byte[] block = unhex((String.format("%02X", pin.length()) + pin + "FFFFFFFFFFFFFF").substring(0, 16));
        byte[] panField = unhex("0000" + pan.substring(pan.length() - 13, pan.length() - 1));
        for (int i = 0; i < 8; i++) {
            block[i] ^= panField[i];
        }
        return encryptPin(block);
    }

    // ---- the card ----

    public static String track2() {
        String t = System.getProperty("mpos.card.track2");
        return t == null || t.isEmpty() ? null : t;
    }

    public static String pan() {
        String p = System.getProperty("mpos.card.pan");
        return (p == null || p.isEmpty()) && track2() != null ? track2().split("[=D]")[0] : p;
    }

    /** YYMM */
    public static String expiry() {
        String e = System.getProperty("mpos.card.expiry");
        String t = track2();
        return (e == null || e.isEmpty()) && t != null && t.matches("\\d+[=D]\\d{4}.*") ? t.split("[=D]")[1].substring(0, 4) : e;
    }

    public static String pin() {
        return System.getProperty("mpos.card.pin", "");
    }

    public static boolean chip() {
        return Boolean.getBoolean("mpos.card.ic");
    }

    public static String sequence() {
        return System.getProperty("mpos.card.seq");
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
        tlv(terminal, "9F34", unhex(pin().isEmpty() ? "1F0302" : "420300"));
        tlv(terminal, "9F35", unhex("22"));
        tlv(terminal, "9F1E", sn.substring(Math.max(0, sn.length() - 8)).getBytes(StandardCharsets.US_ASCII));
        tlv(terminal, "84", unhex(aid));
        tlv(terminal, "9F09", unhex("0020"));
        byte[] t = terminal.toByteArray();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            tlv(out, "9F26", Arrays.copyOf(MessageDigest.getInstance("MD5").digest((pan() + hex(t)).getBytes(StandardCharsets.US_ASCII)), 8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        tlv(out, "9F27", unhex("80"));
        out.write(t, 0, t.length);
        tlv(out, "9F41", unhex(String.format("%08d", counter)));
        tlv(out, "9F06", unhex(aid));
        tlv(out, "5A", unhex(pan().length() % 2 == 0 ? pan() : pan() + "F"));
        String t2 = track2().replace('=', 'D');
        tlv(out, "57", unhex(t2.length() % 2 == 0 ? t2 : t2 + "F"));
        if (expiry() != null) {
            tlv(out, "5F24", unhex(expiry() + "31"));
        }
        if (sequence() != null) {
            tlv(out, "5F34", new byte[] { (byte) Integer.parseInt(sequence()) });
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

    // ---- hex and DES ----

    public static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02X", x & 0xFF));
        }
        return sb.toString();
    }

    public static byte[] unhex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    private static byte[] ecb(int mode, byte[] key, byte[] data) {
        try {
            Cipher c;
            if (key.length == 8) {
                c = Cipher.getInstance("DES/ECB/NoPadding");
                c.init(mode, new SecretKeySpec(key, "DES"));
            } else {
                byte[] k = Arrays.copyOf(key, 24);
                System.arraycopy(key, 0, k, 16, 8);
                c = Cipher.getInstance("DESede/ECB/NoPadding");
                c.init(mode, new SecretKeySpec(k, "DESede"));
            }
            return c.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
