// Stand-in for the card-reader SDK's EncryptType: the cipher mode of PinInput.encrypt.
package com.newland.mtype.module.common.pin;

public enum EncryptType {
    ECB
}
