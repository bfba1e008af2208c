/*
 * Encrypts a byte array with single DES in ECB mode with PKCS5 padding, and wraps any failure in a
 * RuntimeException.
 */
package unnamed;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesEcbCrypto {
    /**
     * DES/ECB/PKCS5Padding,加密
     */
    public static byte[] encrypt(byte[] dataBytes, byte[] keyBytes) {

        SecureRandom sr = new SecureRandom();

        try {
            // DESKeySpec reads the first 8 key bytes. A shorter key throws, and the error surfaces
            // as the RuntimeException below.
            DESKeySpec dks = new DESKeySpec(keyBytes);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("Des");
            SecretKey k1 = keyFactory.generateSecret(dks);

            Cipher cipher = Cipher.getInstance("Des/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, k1, sr);

            // Padding rounds the output up to whole 8-byte blocks: 10 input bytes give 16 output
            // bytes, and so do 8.
            return cipher.doFinal(dataBytes);
        } catch (Exception e) {
            throw new RuntimeException("Des算法，ECB模式加密数据出错", e);
        }
    }

}
