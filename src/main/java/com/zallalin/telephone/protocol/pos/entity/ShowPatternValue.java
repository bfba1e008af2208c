/*
 * Encodes how a display message ends, either waiting for the user to press return or returning
 * after a timeout, as bytes 0x01 and 0x02.
 */
package com.zallalin.telephone.protocol.pos.entity;

/// <summary>
/// 显示模式
/// </summary>
public enum ShowPatternValue{
    /** 设置显示方式为：等待用户按【返回】继续 */
    WaitingBbuttonBack((byte)0x01),
    /** 设置显示方式为：定时返回 */
    ReturnInTime((byte)0x02);
    
    private final byte value;

    private ShowPatternValue(byte value) {
        this.value = value;
    }
    
    public int value() {
        return value;
    }

    /**
     * Decoding compares raw bytes, so only 0x01 and 0x02 succeed and any other byte throws
     * IllegalArgumentException.
     */
    public static ShowPatternValue fromValue(byte value) {
        ShowPatternValue[] enumValues = ShowPatternValue.values();
        for (ShowPatternValue enumValue : enumValues) {
            if (enumValue.value == value) {
                return enumValue;
            }
        }

        throw new IllegalArgumentException(value + "");
    }
}
