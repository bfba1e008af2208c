package com.calmeto.mpos.support;

/**
 * 无密码键盘的设备：把 App 输入的密码转加密为 8 字节密文 PIN
 */
public interface MposTransPin {

	byte[] transPin(byte[] data1, byte[] data2);
}
