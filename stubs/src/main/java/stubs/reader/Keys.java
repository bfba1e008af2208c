package stubs.reader;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in card readers: a reader's key store and the key scheme that all the stand-in readers (StandInReader,
 * Wp30Reader, ArqReader, the com.newland stand-in's PinInput) and the stand-in POS host (stubs.server.PosKeys)
 * share. DES for 8-byte keys, 3DES for 16-byte (2-key) and 24-byte keys, ECB, no padding.
 * - Transport key: the MD5 digest of the reader's serial number (the key injected at the factory).
 * - Keys arrive encrypted under another key: the master key under the transport key, the PIN and MAC keys under
 *   the master key. A key is refused when a check value is given and its first 4 bytes differ from the key's
 *   (first 4 bytes of the key's encryption of 8 zero bytes).
 * - MAC: the China UnionPay ECB MAC (XOR of the zero-padded 8-byte blocks as 16 hex characters; first 8
 *   encrypted, XORed with the last 8, encrypted again; first 8 hex characters, ASCII).
 * - PIN block: ANSI X9.8 format 0 (PIN field 0, length, digits, F padding, XOR 0000 and the 12 rightmost card
 *   digits before the check digit); no PIN gives 8 zero bytes.
 */
public final class Keys {
    private final byte[] transportKey;
    private final Map<String, byte[]> keys = new HashMap<String, byte[]>();

    public Keys(String serial) {
        transportKey = transportKey(serial);
    }

    /**
     * Stores under name the key sent encrypted under the key named kek (null: the transport key); its 4-byte check
     * value, or null when refused (no such kek, not a key of 8, 16 or 24 bytes, a check value given that differs).
     */
    public synchronized byte[] load(String name, String kek, byte[] encrypted, byte[] check) {
        byte[] k = kek == null ? transportKey : keys.get(kek);
        int n = encrypted == null ? 0 : encrypted.length;
        if (k == null || (n != 8 && n != 16 && n != 24)) {
            return null;
        }
        byte[] key = decrypt(k, encrypted);
        byte[] cv = checkValue(key);
        if (check != null && !Arrays.equals(cv, Arrays.copyOf(check, 4))) {
            return null;
        }
        keys.put(name, key);
        return cv;
    }

    public synchronized void clear() {
        keys.clear();
    }

    /** data encrypted with the key name, or null without that key. */
    public synchronized byte[] encrypt(String name, byte[] data) {
        byte[] k = keys.get(name);
        return k == null ? null : encrypt(k, data);
    }

    /** The MAC of data with the key name, or null without that key. */
    public synchronized byte[] mac(String name, byte[] data) {
        byte[] k = keys.get(name);
        return k == null ? null : mac(k, data);
    }

    /** The PIN block of pin for this card number encrypted with the key name, or null without that key. */
    public synchronized byte[] pinBlock(String name, String pin, String pan) {
        byte[] k = keys.get(name);
        if (k == null) {
            return null;
        }
        return pin.isEmpty() ? new byte[8] : encrypt(k, xorPan(unhex((String.format("%02X", pin.length()) + pin
                + "FFFFFFFFFFFFFF").substring(0, 16)), pan));
    }

    // ---- the scheme on given keys ----

    public static byte[] transportKey(String serial) {
        try {
            return MessageDigest.getInstance("MD5").digest(serial.getBytes(StandardCharsets.US_ASCII));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The first 4 bytes of the key's encryption of 8 zero bytes. */
    public static byte[] checkValue(byte[] key) {
        return Arrays.copyOf(encrypt(key, new byte[8]), 4);
    }

    public static byte[] mac(byte[] key, byte[] data) {
        byte[] x = new byte[8];
        for (int i = 0; i < data.length; i++) {
            x[i % 8] ^= data[i];
        }
        byte[] h = hex(x).getBytes(StandardCharsets.US_ASCII);
        byte[] e = encrypt(key, Arrays.copyOf(h, 8));
        for (int i = 0; i < 8; i++) {
            e[i] ^= h[8 + i];
        }
        return hex(encrypt(key, e)).substring(0, 8).getBytes(StandardCharsets.US_ASCII);
    }

    /** A PIN field XORed with the card number's field (0000 and the 12 digits before the check digit), or back. */
    public static byte[] xorPan(byte[] block, String pan) {
        byte[] panField = unhex("0000" + pan.substring(pan.length() - 13, pan.length() - 1));
        for (int i = 0; i < 8; i++) {
            block[i] ^= panField[i];
        }
        return block;
    }

    public static byte[] encrypt(byte[] key, byte[] data) {
        return ecb(Cipher.ENCRYPT_MODE, key, data);
    }

    public static byte[] decrypt(byte[] key, byte[] data) {
        return ecb(Cipher.DECRYPT_MODE, key, data);
    }

    private static byte[] ecb(int mode, byte[] key, byte[] data) {
        try {
            Cipher c;
            if (key.length == 8) {
                c = Cipher.getInstance("DES/ECB/NoPadding");
                c.init(mode, new SecretKeySpec(key, "DES"));
            } else {
                byte[] k = key;
                if (key.length == 16) {
                    k = Arrays.copyOf(key, 24);
                    System.arraycopy(key, 0, k, 16, 8);
                }
                c = Cipher.getInstance("DESede/ECB/NoPadding");
                c.init(mode, new SecretKeySpec(k, "DESede"));
            }
            return c.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }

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
}
