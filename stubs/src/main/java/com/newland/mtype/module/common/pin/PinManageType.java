// Stand-in for the card-reader SDK's PinManageType; MKSK: master key / session key, the PIN block is
// encrypted with a working key loaded under a main key (see PinInput).
package com.newland.mtype.module.common.pin;

public enum PinManageType {
    MKSK
}
