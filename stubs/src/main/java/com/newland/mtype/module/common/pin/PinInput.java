// Stand-in for the card-reader SDK's PinInput: the reader's key store, PIN pad and MAC/encryption unit.
// Keys are kept by index; a key of 8 bytes is single DES, of 16 or 24 bytes 3DES, all in ECB mode (javax.crypto).
// - Transport key: the reader holds one, whatever kek index the app names: the MD5 digest (16 bytes) of its serial
//   number. It stands in for the key injected at the factory; the stand-in host derives it the same way.
// - loadMainKey(MAIN_KEY, i, data, kek): data is a main key encrypted under the transport key; stored at index i.
// - loadWorkingKey(type, i, j, data): data is a working key encrypted under main key i; stored at index j.
// - Each load returns the key's check value: the first 4 bytes of the key's encryption of 8 zero bytes, followed
//   by 4 zero bytes. The ...AndVerify forms refuse (throw) a key whose check value differs from the first 4
//   bytes passed, and store nothing.
// - calcMac(MAC_ECB, key j, data): the ECB MAC of the China UnionPay POS specifications. The data, zero-padded to
//   a multiple of 8 bytes, is XORed block by block into 8 bytes; these are written as 16 upper-case hex characters;
//   the first 8 characters are encrypted with key j, the result XORed with the last 8 characters and encrypted
//   again; the MAC is the first 8 hex characters (ASCII) of that.
// - startStandardPinInput(key j, ...): the cardholder types the PIN of the card (mpos.card.pin, see CardReader);
//   the answer is the ANSI X9.8 format-0 PIN block of that PIN and the swiped card number, encrypted with key j.
//   Enter without a PIN gives 8 zero bytes. It answers at once, so cancelPinInput has nothing to cancel.
// - encrypt(key j, ECB, data, iv): data encrypted with key j (ECB takes no iv).
package com.newland.mtype.module.common.pin;

import com.newland.mtype.Device;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.cardreader.CardReader;
import com.newland.mtype.module.common.swiper.SwipResult;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class PinInput {

    private final Device device;
    private final Map<Integer, byte[]> mainKeys = new HashMap<Integer, byte[]>();
    private final Map<Integer, byte[]> workingKeys = new HashMap<Integer, byte[]>();

    public PinInput(Device device) {
        this.device = device;
    }

    public synchronized byte[] loadMainKey(KekUsingType type, int index, byte[] data, int kekIndex) {
        return loadMainKeyAndVerify(type, index, data, null, kekIndex);
    }

    public synchronized byte[] loadMainKeyAndVerify(KekUsingType type, int index, byte[] data, byte[] checkValue,
            int kekIndex) {
        try {
            byte[] tk = MessageDigest.getInstance("MD5")
                    .digest(device.getDeviceInfo().getSN().getBytes(StandardCharsets.US_ASCII));
            return store(mainKeys, index, ecb(Cipher.DECRYPT_MODE, tk, data), checkValue);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized byte[] loadWorkingKey(WorkingKeyType type, int mainIndex, int index, byte[] data) {
        return loadWorkingKeyAndVerify(type, mainIndex, index, data, null);
    }

    public synchronized byte[] loadWorkingKeyAndVerify(WorkingKeyType type, int mainIndex, int index, byte[] data,
            byte[] checkValue) {
        return store(workingKeys, index, ecb(Cipher.DECRYPT_MODE, key(mainKeys, mainIndex), data), checkValue);
    }

    public synchronized byte[] calcMac(MacAlgorithm algorithm, WorkingKey key, byte[] data) {
        byte[] k = key(workingKeys, key.index);
        byte[] x = new byte[8];
        for (int i = 0; i < data.length; i++) {
            x[i % 8] ^= data[i];
        }
        byte[] h = hex(x);
        byte[] e = ecb(Cipher.ENCRYPT_MODE, k, Arrays.copyOf(h, 8));
        for (int i = 0; i < 8; i++) {
            e[i] ^= h[8 + i];
        }
        return Arrays.copyOf(hex(ecb(Cipher.ENCRYPT_MODE, k, e)), 8);
    }

    public synchronized byte[] encrypt(WorkingKey key, EncryptType type, byte[] data, byte[] iv) {
        return ecb(Cipher.ENCRYPT_MODE, key(workingKeys, key.index), data);
    }

    public void startStandardPinInput(WorkingKey key, PinManageType manageType, AccountInputType accountType,
            String acctHashId, int maxLength, byte[] padding, boolean enterEnabled, String message, long timeout,
            TimeUnit unit, DeviceEventListener<PinInputEvent> listener) {
        String pan = CardReader.pan();
        String pin = CardReader.pin();
        PinInputEvent event;
        if (pan == null || !new SwipResult.Account(pan).getAcctHashId().equals(acctHashId)
                || pin.length() > maxLength || (pin.isEmpty() && !enterEnabled)) {
            event = new PinInputEvent(false, false, null);
        } else {
            event = new PinInputEvent(true, false, onlinePin(key, pin, pan));
        }
        listener.onEvent(event, listener.getUIHandler());
    }

    public void cancelPinInput() {
    }

    /**
     * The PIN block for an online PIN: format 0 (PIN field 0, length, digits, F padding, XOR 0000 and the 12
     * rightmost card digits before the check digit), encrypted with the working key; 8 zero bytes for no PIN.
     * Also used by the stand-in's EmvModule.
     */
    public synchronized byte[] onlinePin(WorkingKey key, String pin, String pan) {
        if (pin.isEmpty()) {
            return new byte[8];
        }
        byte[] pinField = unhex((String.format("%02X", pin.length()) + pin + "FFFFFFFFFFFFFF").substring(0, 16));
        byte[] panField = unhex("0000" + pan.substring(pan.length() - 13, pan.length() - 1));
        for (int i = 0; i < 8; i++) {
            pinField[i] ^= panField[i];
        }
        return ecb(Cipher.ENCRYPT_MODE, key(workingKeys, key.index), pinField);
    }

    private static byte[] store(Map<Integer, byte[]> keys, int index, byte[] key, byte[] checkValue) {
        byte[] cv = Arrays.copyOf(ecb(Cipher.ENCRYPT_MODE, key, new byte[8]), 8);
        Arrays.fill(cv, 4, 8, (byte) 0);
        if (checkValue != null && !Arrays.equals(Arrays.copyOf(cv, 4), Arrays.copyOf(checkValue, 4))) {
            throw new IllegalArgumentException("check value differs");
        }
        keys.put(index, key);
        return cv;
    }

    private static byte[] key(Map<Integer, byte[]> keys, int index) {
        byte[] k = keys.get(index);
        if (k == null) {
            throw new IllegalStateException("no key at index " + index);
        }
        return k;
    }

    private static byte[] ecb(int mode, byte[] key, byte[] data) {
        try {
            Cipher c;
            if (key.length == 8) {
                c = Cipher.getInstance("DES/ECB/NoPadding");
                c.init(mode, new SecretKeySpec(key, "DES"));
            } else {
                byte[] k = key.length == 16 ? Arrays.copyOf(key, 24) : key;
                if (key.length == 16) {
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

    private static byte[] hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02X", x & 0xFF));
        }
        return sb.toString().getBytes(StandardCharsets.US_ASCII);
    }

    private static byte[] unhex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }
}
