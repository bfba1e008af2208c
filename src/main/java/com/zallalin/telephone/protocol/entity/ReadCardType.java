/*
 * Lists card-read modes, each paired with a one-byte protocol code. fromValue() maps a byte back
 * to its constant.
 */
package com.zallalin.telephone.protocol.entity;

/**
 * 读取卡类型
 */
public enum ReadCardType {
	/**
	 * 磁条卡读取
	 */
	ReadMagneticStripeCard((byte) 0x00),
	/**
	 * IC卡读取
	 */
	ReadIcCard((byte) 0x01),
	/**
	 * IC卡转换成磁条卡读取
	 */
	IcCardConvertMagneticStripeCardRead((byte) 0x02),
	/**
	 * 射频卡
	 */
	RFCard((byte) 0x03),
	/**
	 * 支持所有卡的读取
	 */
	AllCardSupport((byte) 0x07);

	private final byte value;

	ReadCardType(byte v) {
		value = v;
	}

	/**
	 * The byte is widened to int, so AllCardSupport returns 7.
	 */
	public int value() {
		return value;
	}

	public static ReadCardType fromValue(byte v) {
		for (ReadCardType c : ReadCardType.values()) {
			if (c.value == v) {
				return c;
			}
		}
		// An unmatched byte such as 0x05 throws IllegalArgumentException with the message "5".
		throw new IllegalArgumentException(v + "");
	}
}
