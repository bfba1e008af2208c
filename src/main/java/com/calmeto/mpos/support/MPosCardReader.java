/*
 * Reads cards on a connected device; the results of each readCard call go to the MposCardListener
 * passed with it.
 */
package com.calmeto.mpos.support;

/**
 * 读卡模块
 */
public interface MPosCardReader {

	void setReadCardMsg(String readCardMsg);

	void setInputPinMsg(String inputPinMsg);

	/**
	 * 读卡（磁条/IC），amount 单位为分，timeout 单位为秒
	 */
	void readCard(long amount, int timeout, MposCardListener listener);

	void cancel();

	void emvSecondIssuance(String authCode, byte[] field55, byte[] encryTrack2Data, byte[] encrypPin);
}
