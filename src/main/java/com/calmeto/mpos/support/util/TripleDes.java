/*
 * Encrypts and decrypts strings with Triple DES through the JCE DESede algorithm, with the
 * provider's default mode and padding, and carries ciphertext as Base64 text via Base64Util. Every
 * public call goes through encrypt or decrypt, which first call initKey to rebuild the key, random
 * source and cipher in instance fields before using them. Exceptions are caught, so a failed call
 * returns null.
 */
package com.calmeto.mpos.support.util;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * 3DES 加密工具类
 */
public class TripleDes {

	public static final int MODE_EBC = 0;
	public static final int MODE_CBC = 1;

	/**
	 * Created lazily by getInstance on first use; the constructor is public, so separate instances
	 * can also be made.
	 */
	private static TripleDes instance = null;

	private int mode = MODE_EBC;// EBC模式为0，CBC模式为1

	private Cipher cipher = null;

	private SecretKey secretKey = null;

	private SecureRandom random = null;

	public TripleDes() {
	}

	public static TripleDes getInstance() {
		if (instance == null) {
			initInstance();
		}
		return instance;
	}

	private synchronized static void initInstance() {
		instance = new TripleDes();
	}

	private final String defaultKey = "KEY_PLACEHOLDER_24_BYTES";

	/**
	 * 对传入的字符串进行EBC模式的3DES加密
	 * 
	 * @param src
	 * @return
	 */
	public String encryptEBC(String src) {
		return encryptEBC(defaultKey, src);
	}

	/**
	 * 使用EBC模式的3DES对字符串进行加密
	 * 
	 * @param key
	 * @param src
	 * @return
	 */
	public String encryptEBC(String key, String src) {
		String result = null;
		try {
			// key.getBytes() uses the platform charset and must yield at least 24 bytes, because
			// DESedeKeySpec reads the first 24.
			byte[] encodedByte = encrypt(key.getBytes(), src.getBytes(), MODE_EBC);
			result = new String(Base64Util.encode(encodedByte));
		} catch (Exception ce) {
		}
		return result;
	}

	/**
	 * 3des加密
	 */
	private byte[] encrypt(byte[] key, byte[] src, int mode) {
		initKey(key, mode);

		byte[] r = null;
		try {
			cipher.init(Cipher.ENCRYPT_MODE, secretKey, random);
			r = cipher.doFinal(src);

		} catch (Exception e) {
		}
		return r;
	}

	/**
	 * 对传入的字符串进行EBC模式的3DES解密
	 * 
	 * @param dest
	 * @return
	 */
	public String decryptEBC(String dest) {
		return decryptEBC(defaultKey, dest);
	}

	/**
	 * 使用EBC模式的3DES解密
	 * 
	 * @param key
	 * @param dest
	 * @return
	 */
	public String decryptEBC(String key, String dest) {
		String result = null;
		try {
			byte[] encodedByte = Base64Util.decode2(dest);
			byte[] decodeByte = decrypt(key.getBytes(), encodedByte, MODE_EBC);
			// When decrypt fails it returns null, the String constructor then throws, and this
			// method returns null as well.
			result = new String(decodeByte);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 3des 解密
	 * 
	 * @param key
	 *            密钥
	 * @param src
	 *            加密的字节
	 * @return
	 */
	private byte[] decrypt(byte[] key, byte[] src, int mode) {
		initKey(key, mode);

		byte[] r = null;
		try {
			cipher.init(Cipher.DECRYPT_MODE, secretKey, random);
			r = cipher.doFinal(src);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return r;
	}

	/**
	 * 初始化密钥，EBC模式时创建加解密器
	 * 
	 * @param key
	 * @param mode
	 */
	private void initKey(byte[] key, int mode) {
		try {

			// Key and cipher are rebuilt on every call, and the cipher is only created while the
			// mode field is MODE_EBC.
			random = new SecureRandom();

			DESedeKeySpec spec = new DESedeKeySpec(key);

			secretKey = SecretKeyFactory.getInstance("DESede").generateSecret(spec);

			if (this.mode == MODE_EBC) {
				cipher = Cipher.getInstance("DESede");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
