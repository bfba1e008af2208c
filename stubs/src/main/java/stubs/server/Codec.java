package stubs.server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in back end: the server's side of the app's field encryption (3DES-ECB, Base64), its
 * password digest (MD5, lowercase hex) and the form MAC (HMAC-MD5 over the sorted fields).
 */
final class Codec {
    /** The 3DES key that the app's LoginInfo.getKey() returns. */
    private static final byte[] DES_KEY = "a1b2c3d4e5f6g7h8i9j0klmn".getBytes(StandardCharsets.US_ASCII);
    /**
     * The MAC key that the app's tasks pass to HmacUtil (empty). HMAC pads a key with zero bytes, so
     * a single zero byte gives the same MAC and is accepted by javax.crypto.
     */
    private static final byte[] MAC_KEY = new byte[1];

    private Codec() {
    }

    static String encrypt(String plain) {
        try {
            Cipher c = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(DES_KEY, "DESede"));
            return Base64.getEncoder().encodeToString(c.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Returns null when the text is not a 3DES/Base64 value under the app's key. */
    static String decrypt(String cipherText) {
        if (cipherText == null) {
            return null;
        }
        try {
            Cipher c = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(DES_KEY, "DESede"));
            return new String(c.doFinal(Base64.getMimeDecoder().decode(cipherText)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    static String md5(String s) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The MAC the app puts in the "mac" field. A form post signs "k1=v1&k2=v2..." in key order; a
     * multipart post signs the map's toString() with commas turned into '&' and spaces dropped.
     */
    static String mac(Map<String, String> fields, boolean multipart) {
        TreeMap<String, String> sorted = new TreeMap<>(fields);
        sorted.remove("mac");
        String text;
        if (multipart) {
            text = sorted.toString().replace(",", "&").replace(" ", "");
            text = text.substring(1, text.length() - 1);
        } else {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> e : sorted.entrySet()) {
                sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
            }
            text = sb.toString();
        }
        try {
            Mac mac = Mac.getInstance("HmacMD5");
            mac.init(new SecretKeySpec(MAC_KEY, "HmacMD5"));
            return hex(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
