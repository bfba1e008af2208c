// Stand-in for the card-reader SDK's PinInput: the reader's key store, PIN pad and MAC/encryption unit.
// Keys are kept by index, in the scheme all the stand-in readers share (stubs.reader.Keys: transport key, check
// values, DES/3DES ECB, the ECB MAC, the format-0 PIN block); the transport key stands for any kek index named.
// - loadMainKey(MAIN_KEY, i, data, kek): data is a main key encrypted under the transport key; stored at index i.
// - loadWorkingKey(type, i, j, data): data is a working key encrypted under main key i; stored at index j.
// - Each load returns the key's check value followed by 4 zero bytes. The ...AndVerify forms refuse (throw) a key
//   whose check value differs from the first 4 bytes passed, and store nothing.
// - calcMac(MAC_ECB, key j, data): the ECB MAC with key j.
// - startStandardPinInput(key j, ...): the cardholder types the PIN of the card (mpos.card.pin, see stubs.reader.Card);
//   the answer is the PIN block of that PIN and the swiped card number, encrypted with key j. Enter without a PIN
//   gives 8 zero bytes. It answers at once, so cancelPinInput has nothing to cancel.
// - encrypt(key j, ECB, data, iv): data encrypted with key j (ECB takes no iv).
package com.newland.mtype.module.common.pin;

import com.newland.mtype.Device;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.swiper.SwipResult;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import stubs.reader.Card;
import stubs.reader.Keys;

public class PinInput {

    private final Keys keys;

    public PinInput(Device device) {
        keys = new Keys(device.getDeviceInfo().getSN());
    }

    public byte[] loadMainKey(KekUsingType type, int index, byte[] data, int kekIndex) {
        return loadMainKeyAndVerify(type, index, data, null, kekIndex);
    }

    public byte[] loadMainKeyAndVerify(KekUsingType type, int index, byte[] data, byte[] checkValue, int kekIndex) {
        return load(keys.load("main" + index, null, data, checkValue));
    }

    public byte[] loadWorkingKey(WorkingKeyType type, int mainIndex, int index, byte[] data) {
        return loadWorkingKeyAndVerify(type, mainIndex, index, data, null);
    }

    public byte[] loadWorkingKeyAndVerify(WorkingKeyType type, int mainIndex, int index, byte[] data,
            byte[] checkValue) {
        return load(keys.load("work" + index, "main" + mainIndex, data, checkValue));
    }

    private static byte[] load(byte[] checkValue) {
        if (checkValue == null) {
            throw new IllegalArgumentException("key refused");
        }
        return Arrays.copyOf(checkValue, 8);
    }

    public byte[] calcMac(MacAlgorithm algorithm, WorkingKey key, byte[] data) {
        return need(keys.mac("work" + key.index, data), key);
    }

    public byte[] encrypt(WorkingKey key, EncryptType type, byte[] data, byte[] iv) {
        return need(keys.encrypt("work" + key.index, data), key);
    }

    public void startStandardPinInput(WorkingKey key, PinManageType manageType, AccountInputType accountType,
            String acctHashId, int maxLength, byte[] padding, boolean enterEnabled, String message, long timeout,
            TimeUnit unit, DeviceEventListener<PinInputEvent> listener) {
        String pan = Card.pan();
        String pin = Card.pin();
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

    /** The PIN block for an online PIN, encrypted with the working key; 8 zero bytes for no PIN. Also used by the
     *  stand-in's EmvModule. */
    public byte[] onlinePin(WorkingKey key, String pin, String pan) {
        return pin.isEmpty() ? new byte[8] : need(keys.pinBlock("work" + key.index, pin, pan), key);
    }

    private static byte[] need(byte[] result, WorkingKey key) {
        if (result == null) {
            throw new IllegalStateException("no key at index " + key.index);
        }
        return result;
    }
}
