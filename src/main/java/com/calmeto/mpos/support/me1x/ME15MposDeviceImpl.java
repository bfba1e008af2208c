/*
 * Provides ME15 key loading, MAC calculation and PIN encryption on top of ME3xMposDeviceImpl, and
 * reports that there is no printer, PIN keyboard or LCD. The PIN input module keeps keys in fixed
 * slots. loadMasterKey writes the master key at index 1, and loadWorkingKey loads the MAC and PIN
 * keys under it. calMac and transPin read the MAC and PIN slots that loadWorkingKey fills, so
 * those keys must be loaded before either call. Each getMposCardReader call returns a new
 * ME15MposCardReaderImpl.
 */
package com.calmeto.mpos.support.me1x;

import com.newland.mtype.Device;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.pin.EncryptType;
import com.newland.mtype.module.common.pin.KekUsingType;
import com.newland.mtype.module.common.pin.MacAlgorithm;
import com.newland.mtype.module.common.pin.PinInput;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.pin.WorkingKeyType;
import com.calmeto.mpos.support.MPosCardReader;
import com.calmeto.mpos.support.MposTransPin;
import com.calmeto.mpos.support.MposWorkingKeyType;
import com.calmeto.mpos.support.me3x.ME3xMposDeviceImpl;
import com.calmeto.mpos.support.me3x.MeLogger;

import java.util.Arrays;

public class ME15MposDeviceImpl extends ME3xMposDeviceImpl implements MposTransPin {

    public ME15MposDeviceImpl(Device device) {
        super(device);
    }

    @Override
    public boolean hasPrinter() {
        return false;
    }

    @Override
    public boolean hasPinKeyboard() {
        return false;
    }

    @Override
    public boolean hasLCD() {
        return false;
    }

    @Override
    public byte[] loadMasterKey(byte[] masterKey) {
        PinInput pinInput = (PinInput) device.getStandardModule(ModuleType.COMMON_PININPUT);
        // Uses main-key index 1, the same master index loadWorkingKey relies on; the module's
        // result is returned unchanged.
        return pinInput.loadMainKey(KekUsingType.MAIN_KEY, 1, masterKey, 9);
    }

    @Override
    public boolean loadWorkingKey(MposWorkingKeyType workingKeyType, byte[] encryKey,
            byte[] checkValue) {
        PinInput pinInput = (PinInput) getDevice().getStandardModule(ModuleType.COMMON_PININPUT);
        try {
            //主密钥索引 1，工作密钥索引[ MAC:3, PIN:2]
            byte[] realCheckValue = null;
            // A type that is neither MAC_KEY nor PIN_KEY leaves realCheckValue null, so the
            // comparison below returns false.
            if (MposWorkingKeyType.MAC_KEY.equals(workingKeyType)) {
                realCheckValue = pinInput.loadWorkingKey(WorkingKeyType.MAC, 1, 3, encryKey);
            } else if (MposWorkingKeyType.PIN_KEY.equals(workingKeyType)) {
                realCheckValue = pinInput.loadWorkingKey(WorkingKeyType.PININPUT, 1, 2, encryKey);
            }
            //校验值,HEX格式,注意只返回4个字节的校验值
            byte[] expectCheckValue = new byte[] { checkValue[0], checkValue[1], checkValue[2],
                    checkValue[3], 0, 0, 0, 0 };
            // The comparison needs at least 4 bytes of checkValue; a shorter array throws and is
            // reported as false through the catch.
            if (Arrays.equals(realCheckValue, expectCheckValue)) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            // Any exception from the module or the check is logged and returned as a failed load.
            MeLogger.logI("MposDeviceImpl", "主密钥加载异常：" + e.toString());
            return false;
        }
    }

    @Override
    public MPosCardReader getMposCardReader() {
        // A new reader is created on each call, so each has its own card reader reference.
        return new ME15MposCardReaderImpl(getDevice());
    }

    @Override
    public byte[] calMac(byte[] sourceData) {
        PinInput pinInput = (PinInput) device.getStandardModule(ModuleType.COMMON_PININPUT);
        // Slot 3 is where loadWorkingKey places the MAC key.
        WorkingKey workingKey = new WorkingKey(3);
        return pinInput.calcMac(MacAlgorithm.MAC_ECB, workingKey, sourceData);
    }

    @Override
    public byte[] transPin(byte[] encryptKey, byte[] pin) {
        PinInput pinInput = (PinInput) device.getStandardModule(ModuleType.COMMON_PININPUT);
        WorkingKey workingKey = new WorkingKey(2);
        // Encrypts pin in ECB mode under slot 2, where loadWorkingKey places the PIN key, passing
        // eight zero bytes as the last argument.
        return pinInput.encrypt(workingKey, EncryptType.ECB, pin, new byte[]{0, 0, 0, 0, 0, 0, 0, 0});
    }
}
