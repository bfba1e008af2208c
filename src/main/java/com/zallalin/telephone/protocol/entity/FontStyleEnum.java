/*
 * Lists display font styles, each paired with the protocol string returned by value(). fromValue()
 * maps such a string back to its constant.
 */
package com.zallalin.telephone.protocol.entity;

/**
 * 字体风格
 */
public enum FontStyleEnum {
	/**
	 * 普通
	 */
	NORMAL("Normal"),
	/**
	 * 下划线
	 */
	UNDER_LINED("UnderLined"),
	/**
	 * 上划线
	 */
	UPPER_LINED("UpperLined"),
	/**
	 * 框中显示
	 */
	BOXED("Boxed"),
	/**
	 * 回显明码
	 */
	ECHO_INPUT("EchoInput"),
	/**
	 * 回显密码
	 */
	ECHO_STAR("EchoStar");
	private final String value;

	FontStyleEnum(String v) {
		value = v;
	}

	public String value() {
		return value;
	}

	/**
	 * Scans the constants for an exact, case-sensitive match. An unknown string or null throws
	 * IllegalArgumentException.
	 */
	public static FontStyleEnum fromValue(String v) {
		for (FontStyleEnum c : FontStyleEnum.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}
}
