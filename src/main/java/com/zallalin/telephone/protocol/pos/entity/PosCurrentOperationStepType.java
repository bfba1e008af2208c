/*
 * Encodes the POS terminal's current step, from preparing a card swipe through password entry, as
 * bytes 0x01 to 0x04; fromValue decodes a byte back to its step.
 */
package com.zallalin.telephone.protocol.pos.entity;

/**
 * Pos机当前的操作步骤
 * 
 *
 */
public enum PosCurrentOperationStepType{
    PrepareSwipingCard((byte)0x01),
    SwipingCardSucceed((byte)0x02),
    PrepareInputPassword((byte)0x03),
    InputPasswordSucceed((byte)0x04);
    
    private final byte value;

    private PosCurrentOperationStepType(byte value) {
        this.value = value;
    }
    
    /**
     * The byte widens to an int between 1 and 4.
     */
    public int value() {
        return value;
    }

    public static PosCurrentOperationStepType fromValue(byte value) {
        PosCurrentOperationStepType[] enumValues = PosCurrentOperationStepType.values();
        for (PosCurrentOperationStepType enumValue : enumValues) {
            if (enumValue.value == value) {
                return enumValue;
            }
        }

        // Any byte outside 0x01 to 0x04 has no step, for example 0x00 throws with message "0".
        throw new IllegalArgumentException(value + "");
    }
}
