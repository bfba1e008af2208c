/*
 * Names the byte reported for a key pressed on the password keypad; fromValue turns a received
 * byte back into a constant by linear search over all constants. The digit keys use the ASCII
 * codes of '0' to '9', while the other keys use control or punctuation codes.
 */
package com.zallalin.telephone.protocol.pos.entity;

/**
 * 密码键盘位置。
 *
 */
public enum KeypadPositionValues{
    /** 未按到密码键盘上的任何键 */
    NoKeypad((byte)0x00),
    /** 按到密码键盘上的0键 */
    ZeroKeys((byte)0x30),
    /** 按到密码键盘上的1键 */
    OneKeys((byte)0x31),
    /** 按到密码键盘上的2键 */
    TwoKeys((byte)0x32),
    /** 按到密码键盘上的3键 */
    ThreeKeys((byte)0x33),
    /** 按到密码键盘上的4键 */
    FourKeys((byte)0x34),
    /** 按到密码键盘上的5键 */
    FiveKeys((byte)0x35),
    /** 按到密码键盘上的6键 */
    SixKeys((byte)0x36),
    /** 按到密码键盘上的7键 */
    SevenxKeys((byte)0x37),
    /** 按到密码键盘上的8键 */
    EightKeys((byte)0x38),
    /** 按到密码键盘上的9键 */
    NineKeys((byte)0x39),
    /** 按到密码键盘上的功能键 */
    FunctionKeys((byte)0x15),
    /** 按到密码键盘上的取消键 */
    CancelKeys((byte)0x1b),
    /** 按到密码键盘上的清除键 */
    ClearKeys((byte)0x2e),
    /** 按到密码键盘上的确认键 */
    ConfirmKeys((byte)0x0d);

    private final byte value;

    private KeypadPositionValues(byte value) {
        this.value = value;
    }

    /**
     * Unlike the sibling enums, this returns the raw byte, so every value here, all below 0x80,
     * round-trips unchanged through fromValue.
     */
    public byte value() {
        return value;
    }

    public static KeypadPositionValues fromValue(byte value) {
        KeypadPositionValues[] enumValues = KeypadPositionValues.values();
        for (KeypadPositionValues enumValue : enumValues) {
            if (enumValue.value == value) {
                return enumValue;
            }
        }

        // The byte prints as signed decimal, so an unknown 0x80 produces the message "-128".
        throw new IllegalArgumentException(value + "");
    }
}
