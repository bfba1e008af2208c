/*
 * Covers what a driver exposes for a connected device: parameters keyed by DeviceParamter, key
 * loading and MAC, EMV public keys and parameters, and the LCD, card reader, printer and store
 * modules.
 */
package com.calmeto.mpos.support;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 已连接的MPOS设备：参数存储、密钥、MAC 及各模块。
 */
public interface MposDevice {

	Date getDeviceDate();

	void setDeviceDate(Date date);

	String getDeviceSn();

	void destory();

	void disconnect();

	/**
	 * Parameters are keyed by DeviceParamter, whose ordinal order some drivers write to the
	 * device.
	 */
	void addParameter(DeviceParamter paramter, String value);

	void addParameters(Map<DeviceParamter, String> paramters);

	String getParameter(DeviceParamter paramter);

	Map<DeviceParamter, String> getParameters(List<DeviceParamter> paramters);

	/**
	 * 流水号加一并返回
	 */
	int getIncreaseFlowNo();

	MposLCD getLCD();

	MPosCardReader getMposCardReader();

	MposPrinter getPrinter();

	MposStore getStore();

	boolean hasPrinter();

	boolean hasLCD();

	/**
	 * 设备自带密码键盘时为 true，否则由 App 输入密码
	 */
	boolean hasPinKeyboard();

	/**
	 * 装载工作密钥（密文），checkData 为校验值
	 */
	boolean loadWorkingKey(MposWorkingKeyType type, byte[] key, byte[] checkData);

	/**
	 * The boolean form reports success directly, while the byte[] overload below returns null on
	 * failure.
	 */
	boolean loadMasterKey(byte[] key, byte[] checkData);

	/**
	 * 装载主密钥，失败返回 null
	 */
	byte[] loadMasterKey(byte[] key);

	boolean isAlive();

	/**
	 * CA public keys are grouped by RID, the same key clearAllCAPublicKey takes.
	 */
	boolean addPulbicKey(byte[] rid, byte[] caPublicKey);

	boolean addICCParameter(byte[] parameters);

	boolean clearAllCAPublicKey(byte[] rid);

	boolean clearAllAID();

	/**
	 * 用 MAC 工作密钥计算 MAC，失败返回 null
	 */
	byte[] calMac(byte[] data);
}
