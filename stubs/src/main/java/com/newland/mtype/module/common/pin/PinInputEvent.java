// Stand-in for the card-reader SDK's PinInputEvent: the answer to PinInput.startStandardPinInput, with the
// encrypted PIN block.
package com.newland.mtype.module.common.pin;

import com.newland.mtype.event.DeviceEvent;

public class PinInputEvent implements DeviceEvent {

    private final boolean success;
    private final boolean userCanceled;
    private final byte[] encrypPin;

    public PinInputEvent(boolean success, boolean userCanceled, byte[] encrypPin) {
        this.success = success;
        this.userCanceled = userCanceled;
        this.encrypPin = encrypPin;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isUserCanceled() {
        return userCanceled;
    }

    public byte[] getEncrypPin() {
        return encrypPin;
    }
}
