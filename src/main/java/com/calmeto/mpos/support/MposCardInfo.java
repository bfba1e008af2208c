/*
 * Holds what one card read produced: raw data for tracks 1 to 3, whether the card is an IC card,
 * IC-card values such as the field 55 data, account, sequence number and expiry, and the encrypted
 * PIN block. Every field is a plain property with a getter and a setter and no checks, so unset
 * fields stay null, or false for the IC flag.
 */
package com.calmeto.mpos.support;

public class MposCardInfo {
	/**
	 * Arrays are stored and returned as the same references, so a caller that changes an array it
	 * passed in or got back changes this object too.
	 */
	private byte[] track1Data;
	private byte[] track2Data;
	private byte[] track3Data;
	/**
	 * False until setICCard is called.
	 */
	private boolean icCard;

	// IC卡结构体
	private byte[] icTC; // 返回交易证书
	private byte[] icATC;
	private byte[] icTVR; // 返回终端验证结果
	private byte[] icAID; // 返回终端AID
	private byte[] icTSI; // 返回交易状态累计
	private String icAPPLAB;
	private String icAPPNM;
	private byte[] icTag55Data; // 返回IC卡55域
	private String account; // 返回IC卡账号
	private String icCardSeqNumber; // 返回IC卡序列号
	private String icCardExpDate; // 返回IC卡有效终止日期
	
	/**
	 * Set and read exactly as given; nothing here encrypts or decrypts it.
	 */
	private byte[] encrypPin; // 加密的PinBlock
	public byte[] getTrack1Data() {
		return track1Data;
	}

	public void setTrack1Data(byte[] track1Data) {
		this.track1Data = track1Data;
	}

	public byte[] getTrack2Data() {
		return track2Data;
	}

	public void setTrack2Data(byte[] track2Data) {
		this.track2Data = track2Data;
	}

	public byte[] getTrack3Data() {
		return track3Data;
	}

	public void setTrack3Data(byte[] track3Data) {
		this.track3Data = track3Data;
	}

	/**
	 * Reports only the stored flag; it is not derived from which track or IC fields are filled.
	 */
	public boolean isICCard() {
		return icCard;
	}

	public void setICCard(boolean icCard) {
		this.icCard = icCard;
	}

	public byte[] getIcTC() {
		return icTC;
	}

	public void setIcTC(byte[] icTC) {
		this.icTC = icTC;
	}

	public byte[] getIcATC() {
		return icATC;
	}

	public void setIcATC(byte[] icATC) {
		this.icATC = icATC;
	}

	public byte[] getIcTVR() {
		return icTVR;
	}

	public void setIcTVR(byte[] icTVR) {
		this.icTVR = icTVR;
	}

	public byte[] getIcAID() {
		return icAID;
	}

	public void setIcAID(byte[] icAID) {
		this.icAID = icAID;
	}

	public byte[] getIcTSI() {
		return icTSI;
	}

	public void setIcTSI(byte[] icTSI) {
		this.icTSI = icTSI;
	}

	public String getIcAPPLAB() {
		return icAPPLAB;
	}

	public void setIcAPPLAB(String icAPPLAB) {
		this.icAPPLAB = icAPPLAB;
	}

	public String getIcAPPNM() {
		return icAPPNM;
	}

	public void setIcAPPNM(String icAPPNM) {
		this.icAPPNM = icAPPNM;
	}

	public byte[] getIcTag55Data() {
		return icTag55Data;
	}

	public void setIcTag55Data(byte[] icTag55Data) {
		this.icTag55Data = icTag55Data;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getIcCardSeqNumber() {
		return icCardSeqNumber;
	}

	public void setIcCardSeqNumber(String icCardSeqNumber) {
		this.icCardSeqNumber = icCardSeqNumber;
	}

	public String getIcCardExpDate() {
		return icCardExpDate;
	}

	public void setIcCardExpDate(String icCardExpDate) {
		this.icCardExpDate = icCardExpDate;
	}

	public byte[] getEncrypPin() {
		return encrypPin;
	}

	public void setEncrypPin(byte[] encrypPin) {
		this.encrypPin = encrypPin;
	}
}
