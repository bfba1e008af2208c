/*
 * Maps the one-byte operation code for EMV AID parameters to add, delete or clear; fromValue
 * returns the constant with an equal byte.
 */
package com.zallalin.telephone.protocol.pos.entity;

public enum EMVParameterOperaterType{
    AddOneAid((byte)0x00),
    DeleteOneAid((byte)0x01),
    ClearTerminalAid((byte)0x03);
    
    private final byte value;

    private EMVParameterOperaterType(byte value) {
        this.value = value;
    }
    
    public int value() {
        return value;
    }

    public static EMVParameterOperaterType fromValue(byte value) {
        EMVParameterOperaterType[] enumValues = EMVParameterOperaterType.values();
        for (EMVParameterOperaterType enumValue : enumValues) {
            if (enumValue.value == value) {
                return enumValue;
            }
        }

        // Only 0x00, 0x01 and 0x03 are defined, so fromValue((byte)0x02) ends here with message
        // "2".
        throw new IllegalArgumentException(value + "");
    }
}
