package stubs.server;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in back end: the POS host's side of the reader's keys and crypto (the reader is the com.newland
 * stand-in's PinInput). DES for 8-byte keys, 2-key 3DES for 16-byte keys, ECB, no padding.
 * - Transport key of a reader: the MD5 digest of its serial number (what the reader holds from the factory).
 * - Master key (TMK) travels in the TMS download encrypted under the transport key; PIN and MAC working keys
 *   (TPK, TAK) travel in the sign-in answer encrypted under the TMK, each followed by its check value.
 * - Check value: the first 4 bytes of the key's encryption of 8 zero bytes.
 * - MAC: the China UnionPay ECB MAC (XOR of the zero-padded 8-byte blocks, as 16 hex characters; first 8
 *   encrypted, XORed with the last 8, encrypted again; first 8 hex characters of the result, ASCII).
 * - PIN block: ANSI X9.8 format 0 under the TPK.
 */
final class PosKeys {
    private static final SecureRandom RANDOM = new SecureRandom();

    private PosKeys() {
    }

    static byte[] newKey() {
        byte[] k = new byte[16];
        RANDOM.nextBytes(k);
        return k;
    }

    static byte[] transportKey(String sn) {
        try {
            return MessageDigest.getInstance("MD5").digest(sn.getBytes(StandardCharsets.US_ASCII));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] encrypt(byte[] key, byte[] data) {
        return ecb(Cipher.ENCRYPT_MODE, key, data);
    }

    /** The key encrypted under kek, followed by its 4-byte check value. */
    static byte[] wrap(byte[] kek, byte[] key) {
        byte[] out = Arrays.copyOf(encrypt(kek, key), key.length + 4);
        System.arraycopy(encrypt(key, new byte[8]), 0, out, key.length, 4);
        return out;
    }

    static byte[] mac(byte[] key, byte[] data) {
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

    /** The PIN in an encrypted format-0 block for this card, or null when the block is not one. */
    static String pin(byte[] tpk, byte[] block, String pan) {
        if (block == null || block.length != 8 || pan.length() < 13) {
            return null;
        }
        byte[] plain = ecb(Cipher.DECRYPT_MODE, tpk, block);
        String panField = "0000" + pan.substring(pan.length() - 13, pan.length() - 1);
        for (int i = 0; i < 8; i++) {
            plain[i] ^= (byte) Integer.parseInt(panField.substring(2 * i, 2 * i + 2), 16);
        }
        String s = hex(plain);
        int n = Integer.parseInt(s.substring(0, 2), 16);
        if (n < 4 || n > 12 || !s.substring(2, 2 + n).matches("\\d+") || !s.substring(2 + n).matches("F*")) {
            return null;
        }
        return s.substring(2, 2 + n);
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02X", x & 0xFF));
        }
        return sb.toString();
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
