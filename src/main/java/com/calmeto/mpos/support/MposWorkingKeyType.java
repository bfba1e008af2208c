/*
 * Two constants that tell the PIN working key apart from the MAC working key.
 */
package com.calmeto.mpos.support;

/**
 * 工作密钥类型
 */
public enum MposWorkingKeyType {
	PIN_KEY, MAC_KEY
}
