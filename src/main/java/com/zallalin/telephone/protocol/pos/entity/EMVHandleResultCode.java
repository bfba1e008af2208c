/*
 * Maps the one-byte outcome of EMV processing to named results; fromValue scans the constants for
 * an equal byte and throws IllegalArgumentException carrying the value when none matches.
 */
package com.zallalin.telephone.protocol.pos.entity;

public enum EMVHandleResultCode{
    TransactionApprove((byte)0x01),
    TransactionRefuse((byte)0x02),
    RequestOnline((byte)0x03),
    FallBack((byte)0xFE),
    HandleFailed((byte)0xFF);
    
    private final byte value;

    private EMVHandleResultCode(byte value) {
        this.value = value;
    }
    
    /**
     * The signed byte widens to int, so FallBack returns -2 and HandleFailed returns -1 rather
     * than 254 and 255.
     */
    public int value() {
        return value;
    }

    public static EMVHandleResultCode fromValue(byte value) {
        EMVHandleResultCode[] enumValues = EMVHandleResultCode.values();
        for (EMVHandleResultCode enumValue : enumValues) {
            if (enumValue.value == value) {
                return enumValue;
            }
        }

        throw new IllegalArgumentException(value + "");
    }
}
