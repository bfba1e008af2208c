package stubs.reader;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in card readers: the reader's key store, the same scheme as the com.newland stand-in and the stand-in
 * POS host. DES for 8-byte keys, 2-key 3DES for 16-byte keys, ECB.
 * - Transport key: the MD5 digest of the serial number (the key injected at the factory).
 * - Master key: loaded encrypted under the transport key. PIN and MAC keys: loaded encrypted under the master
 *   key, refused when a check value is given and differs (first 4 bytes of the key's encryption of 8 zero bytes).
 * - MAC: the China UnionPay ECB MAC (XOR of the zero-padded 8-byte blocks as 16 hex characters; first 8
 *   encrypted, XORed with the last 8, encrypted again; first 8 hex characters, ASCII).
 * - PIN block: ANSI X9.8 format 0 under the PIN key; no PIN gives 8 zero bytes.
 */
final class Keys {
    private final byte[] transportKey;
    private byte[] masterKey;
    private byte[] pinKey;
    private byte[] macKey;

    Keys(String serial) {
        try {
            transportKey = MessageDigest.getInstance("MD5").digest(serial.getBytes(StandardCharsets.US_ASCII));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    synchronized boolean loadMaster(byte[] cipher, byte[] check) {
        byte[] key = unwrap(transportKey, cipher, check);
        if (key != null) {
            masterKey = key;
        }
        return key != null;
    }

    synchronized boolean loadPinKey(byte[] cipher, byte[] check) {
        byte[] key = masterKey == null ? null : unwrap(masterKey, cipher, check);
        if (key != null) {
            pinKey = key;
        }
        return key != null;
    }

    synchronized boolean loadMacKey(byte[] cipher, byte[] check) {
        byte[] key = masterKey == null ? null : unwrap(masterKey, cipher, check);
        if (key != null) {
            macKey = key;
        }
        return key != null;
    }

    synchronized void clear() {
        masterKey = pinKey = macKey = null;
    }

    /** The MAC of data, or null without a MAC key. */
    synchronized byte[] mac(byte[] data) {
        if (macKey == null) {
            return null;
        }
        byte[] x = new byte[8];
        for (int i = 0; i < data.length; i++) {
            x[i % 8] ^= data[i];
        }
        byte[] h = hex(x).getBytes(StandardCharsets.US_ASCII);
        byte[] e = ecb(Cipher.ENCRYPT_MODE, macKey, Arrays.copyOf(h, 8));
        for (int i = 0; i < 8; i++) {
            e[i] ^= h[8 + i];
        }
        return Arrays.copyOf(hex(ecb(Cipher.ENCRYPT_MODE, macKey, e)).getBytes(StandardCharsets.US_ASCII), 8);
    }

    /** The encrypted PIN block of pin for this card number, or null without a PIN key. */
    synchronized byte[] pinBlock(String pin, String pan) {
        if (pinKey == null) {
            return null;
        }
        if (pin.isEmpty()) {
            return new byte[8];
        }
        byte[] block = unhex((String.format("%02X", pin.length()) + pin + "FFFFFFFFFFFFFF").substring(0, 16));
        byte[] panField = unhex("0000" + pan.substring(pan.length() - 13, pan.length() - 1));
        for (int i = 0; i < 8; i++) {
            block[i] ^= panField[i];
        }
        return ecb(Cipher.ENCRYPT_MODE, pinKey, block);
    }

    private static byte[] unwrap(byte[] kek, byte[] cipher, byte[] check) {
        if (cipher == null || (cipher.length != 8 && cipher.length != 16)) {
            return null;
        }
        byte[] key = ecb(Cipher.DECRYPT_MODE, kek, cipher);
        byte[] cv = Arrays.copyOf(ecb(Cipher.ENCRYPT_MODE, key, new byte[8]), 4);
        return check == null || check.length == 0 || Arrays.equals(cv, Arrays.copyOf(check, 4)) ? key : null;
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

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02X", x & 0xFF));
        }
        return sb.toString();
    }

    static byte[] unhex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }
}
