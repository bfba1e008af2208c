/*
 * Computes an HMAC-style MD5 digest of a message under a key and returns it as a hex string.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class HmacUtil {

    /**
     * HMAC 方式的消息摘要签名，通过散列函数来验证消息的完整性和真实性。<br/>
     * 内层摘要只取前16字节参与外层摘要。<br/>
     * 
     * @param message 要处理的信息
     * @param key 用户给定的密钥
     * @param encode 编码方式如gbk,gb2312等
     * @return  摘要字节数组的<b>十六进制</b>字符串
     */
    public static String hmacDigest(String message, String key, String encode) {
        String digest = new String();

        int blocksize = 64;
        byte[] temp, ipad = new byte[blocksize], opad = new byte[blocksize];
        byte[] keyb, messageb;

        try {
            // If the named charset is unsupported, both strings fall back to the platform default
            // encoding.
            keyb = key.getBytes(encode);
            messageb = message.getBytes(encode);
        } catch (UnsupportedEncodingException e) {
            keyb = key.getBytes();
            messageb = message.getBytes();
        }

        // Bytes past the key length get the plain pad constants, and the loop below XORs the key
        // into the first bytes. A key longer than the 64-byte block makes these fill calls throw
        // IllegalArgumentException.
        Arrays.fill(ipad, keyb.length, blocksize, (byte) 0x36);
        Arrays.fill(opad, keyb.length, blocksize, (byte) 0x5c);

        for (int i = 0; i < keyb.length; i++) {
            ipad[i] = (byte) (keyb[i] ^ 0x36);
            opad[i] = (byte) (keyb[i] ^ 0x5c);
        }

        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // Returns null when MD5 is unavailable.
            return null;
        }

        md.update(ipad);
        md.update(messageb);

        temp = md.digest();

        md.reset();

        md.update(opad);
        // MD5 always yields 16 bytes, so the whole inner digest goes into the outer hash.
        md.update(temp, 0, 16);

        temp = md.digest();

        digest = StringUtils2.bytesToHex(temp);

        return digest;
    }
}
