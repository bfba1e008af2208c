/*
 * Encrypts and decrypts strings with Triple DES, giving ciphertext as Base64 text and taking
 * Base64 text to decrypt. Each public String method turns the key and data into bytes with the
 * platform default charset and calls a private byte method. That method runs init to rebuild the
 * key, cipher and random source in the instance fields before doFinal, so every call overwrites
 * the state left by the previous one. Failures end in a null result instead of an exception.
 */
package com.calmeto.mpos.money.util;

import android.util.Base64;

import com.calmeto.mpos.money.app.LoginInfo;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

import unnamed.ToastUtil;
import unnamed.Logger2;
import unnamed.StringUtils2;

/**
 * 3des加密
 */
public class TripleDes {

    public static final int MODE_EBC = 0; // ECB
    public static final int MODE_CBC = 1; // CBC

    private static TripleDes mInstance = null;

    /**
     * Creates the shared instance on first use; later calls return the same object.
     */
    public static TripleDes getInstance() {
        if (mInstance == null) {
            createInstance();
        }
        return mInstance;
    }

    private static synchronized void createInstance() {
        mInstance = new TripleDes();
    }

    private int mMode = MODE_EBC;

    private final String tag = "com.calmeto.mpos.money.util.TripleDes";

    private Cipher mCipher = null;
    private SecretKey mSecurekey = null;
    private SecureRandom mSecureRandom = null;

    /**
     * Uses the key held by LoginInfo. A null or empty result also raises a toast, and any
     * exception from showing it is dropped so the caller still gets that result.
     */
    public String encryptEBC(String data) {
        String encrypt = encryptEBC(LoginInfo.getInstance().getKey(), data);
        if (StringUtils2.isEmpty(encrypt)) {
            try {
                ToastUtil.showToast("数据加密失败");
            } catch (Exception e) {
            }
        }
        return encrypt;
    }

    /**
     * 3des加密
     */
    public String encryptEBC(String key, String data) {
        String encrypt = null;
        try {
            byte[] srcByte = encryptEBC(key.getBytes(), data.getBytes(),
                    MODE_EBC);
            // If the byte method failed it returns null, the encode call then throws, and the
            // catch leaves the result null.
            encrypt = Base64.encodeToString(srcByte, Base64.DEFAULT);
        } catch (Exception e) {
        }
        return encrypt;
    }

    private byte[] encryptEBC(byte[] keyByte, byte[] srcByte, int mode) {
        init(keyByte, mode);
        byte[] encryptByte = null;
        try {
            mCipher.init(Cipher.ENCRYPT_MODE, mSecurekey, mSecureRandom);
            encryptByte = mCipher.doFinal(srcByte);
        } catch (Exception e) {
        }
        return encryptByte;
    }

    public String decryptEBC(String data) {
        return decryptEBC(LoginInfo.getInstance().getKey(), data);
    }

    /**
     * 3DES解密
     */
    public String decryptEBC(String key, String data) {
        String decrypt = null;
        try {
            byte[] enrByte = Base64.decode(data.getBytes(), Base64.DEFAULT);
            byte[] srcByte = decryptEBC(key.getBytes(), enrByte, MODE_EBC);
            // A failed decryption returns null bytes; building the String from them throws and the
            // catch yields null.
            decrypt = new String(srcByte);
        } catch (Exception e) {
        }

        return decrypt;
    }

    private byte[] decryptEBC(byte[] keyByte, byte[] srcByte, int mode) {
        init(keyByte, mode);
        byte[] decryptByte = null;
        try {
            mCipher.init(Cipher.DECRYPT_MODE, mSecurekey, mSecureRandom);
            decryptByte = mCipher.doFinal(srcByte);
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.info(tag, e.toString());
        }
        return decryptByte;
    }

    /**
     * DESedeKeySpec reads the first 24 key bytes and throws for shorter keys. The catch then nulls
     * the cipher and key, so the following mCipher.init throws and the caller returns null. The
     * cipher name gives no mode or padding, so provider defaults apply.
     */
    private void init(byte[] keyByte, int mode) {
        try {
            mSecureRandom = new SecureRandom();
            DESedeKeySpec spec = new DESedeKeySpec(keyByte);

            SecretKeyFactory factory = SecretKeyFactory.getInstance("DESede");
            mSecurekey = factory.generateSecret(spec);
            // 加密算法选择
            if (mMode == MODE_EBC)
                mCipher = Cipher.getInstance("DESede");

        } catch (Exception e) {
            e.printStackTrace();
            mCipher = null;
            mSecurekey = null;
        }
    }
}
