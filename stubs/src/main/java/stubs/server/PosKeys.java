package stubs.server;

import java.security.SecureRandom;
import java.util.Arrays;

import stubs.reader.Keys;

/**
 * Stand-in back end: the POS host's side of the reader's keys and crypto, in the scheme of the stand-in readers
 * (stubs.reader.Keys: transport key, check values, DES/3DES ECB, the ECB MAC, the format-0 PIN block).
 * - Master key (TMK) travels in the TMS download encrypted under the reader's transport key; PIN and MAC working
 *   keys (TPK, TAK) travel in the sign-in answer encrypted under the TMK, each followed by its check value.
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

    /** The key encrypted under kek, followed by its 4-byte check value. */
    static byte[] wrap(byte[] kek, byte[] key) {
        byte[] out = Arrays.copyOf(Keys.encrypt(kek, key), key.length + 4);
        System.arraycopy(Keys.checkValue(key), 0, out, key.length, 4);
        return out;
    }

    /** The PIN in an encrypted format-0 block for this card, or null when the block is not one. */
    static String pin(byte[] tpk, byte[] block, String pan) {
        if (block == null || block.length != 8 || pan.length() < 13) {
            return null;
        }
        String s = Keys.hex(Keys.xorPan(Keys.decrypt(tpk, block), pan));
        int n = Integer.parseInt(s.substring(0, 2), 16);
        if (n < 4 || n > 12 || !s.substring(2, 2 + n).matches("\\d+") || !s.substring(2 + n).matches("F*")) {
            return null;
        }
        return s.substring(2, 2 + n);
    }
}
