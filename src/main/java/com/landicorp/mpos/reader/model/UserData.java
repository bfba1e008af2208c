/*
 * Holds merchant, terminal, batch and trace values, string-valued parameters, totals and flags,
 * and a byte array. It does no conversion or checking: each field starts null and keeps whatever
 * its setter was given. The five identity fields are public and also have accessors, so callers
 * may use either way and see the same value.
 */
package com.landicorp.mpos.reader.model;

public class UserData {
	/**
	 * These public fields are the same storage the getMerchantNo-style accessors below read and
	 * write, so a direct write and a setter call have the same effect.
	 */
	public String merchantNo;
	public String merchantName;
	public String terminalNo;
	public String batchNo;
	public String traceNo;
	/**
	 * setTaximeterData stores the caller's array itself and getTaximeterData hands back that
	 * array, so later writes to it by either side show through here.
	 */
	public byte[] taximeterData;
	/**
	 * Amounts, counts, dates and flags are all kept as strings, so no numeric range or format is
	 * enforced; a value is stored exactly as passed, leading zeros included.
	 */
	private String SignedDate;
	private String CreditTotalAmount;
	private String CreditTotalCount;
	private String ParamDebitTotalAmount;
	private String ParamDebitTotalCount;
	private String ParamMerchCode;
	private String LastOrderPrintStatus;
	private String ParamPosDate;
	private String ParamPosYear;
	private String ParamUpadteUrl;
	private String ParamUnconfirmRecord;
	private String ParamTmsFlag;
	private String SignFlag;
	private String SettleFlag;
	private String ParamterVersion;
	private String ParamterTaskId;
	private String ParamSoftVersion;
	private String ParamSoftTaskId;

	public String getSignFlag() {
		return SignFlag;
	}

	/**
	 * Setters for the capitalised fields assign without this because the parameter differs only in
	 * case, as signFlag versus SignFlag; naming a parameter exactly like its field would make the
	 * assignment set the parameter to itself and leave the field null.
	 */
	public void setSignFlag(String signFlag) {
		SignFlag = signFlag;
	}

	public String getSettleFlag() {
		return SettleFlag;
	}

	public void setSettleFlag(String settleFlag) {
		SettleFlag = settleFlag;
	}

	public String getParamterVersion() {
		return ParamterVersion;
	}

	public void setParamterVersion(String paramterVersion) {
		ParamterVersion = paramterVersion;
	}

	public String getParamterTaskId() {
		return ParamterTaskId;
	}

	public void setParamterTaskId(String paramterTaskId) {
		ParamterTaskId = paramterTaskId;
	}

	public String getParamSoftVersion() {
		return ParamSoftVersion;
	}

	public void setParamSoftVersion(String paramSoftVersion) {
		ParamSoftVersion = paramSoftVersion;
	}

	public String getParamSoftTaskId() {
		return ParamSoftTaskId;
	}

	public void setParamSoftTaskId(String paramSoftTaskId) {
		ParamSoftTaskId = paramSoftTaskId;
	}

	public String getCreditTotalAmount() {
		return CreditTotalAmount;
	}

	public void setCreditTotalAmount(String creditTotalAmount) {
		CreditTotalAmount = creditTotalAmount;
	}

	public String getCreditTotalCount() {
		return CreditTotalCount;
	}

	public void setCreditTotalCount(String creditTotalCount) {
		CreditTotalCount = creditTotalCount;
	}

	public String getSignedDate() {
		return SignedDate;
	}

	public void setSignedDate(String signedDate) {
		SignedDate = signedDate;
	}

	public String getLastOrderPrintStatus() {
		return LastOrderPrintStatus;
	}

	public void setLastOrderPrintStatus(String lastOrderPrintStatus) {
		LastOrderPrintStatus = lastOrderPrintStatus;
	}

	public String getParamMerchCode() {
		return ParamMerchCode;
	}

	public void setParamMerchCode(String paramMerchCode) {
		ParamMerchCode = paramMerchCode;
	}

	public String getParamPosYear() {
		return ParamPosYear;
	}

	public void setParamPosYear(String paramPosYear) {
		ParamPosYear = paramPosYear;
	}

	public String getParamUpadteUrl() {
		return ParamUpadteUrl;
	}

	/**
	 * The URL is kept as a plain string, so an empty or malformed value is accepted as given.
	 */
	public void setParamUpadteUrl(String paramUpadteUrl) {
		ParamUpadteUrl = paramUpadteUrl;
	}

	public String getParamPosDate() {
		return ParamPosDate;
	}

	public void setParamPosDate(String paramPosDate) {
		ParamPosDate = paramPosDate;
	}

	public String getParamUnconfirmRecord() {
		return ParamUnconfirmRecord;
	}

	public void setParamUnconfirmRecord(String paramUnconfirmRecord) {
		ParamUnconfirmRecord = paramUnconfirmRecord;
	}

	public String getParamTmsFlag() {
		return ParamTmsFlag;
	}

	public void setParamTmsFlag(String paramTmsFlag) {
		ParamTmsFlag = paramTmsFlag;
	}

	/**
	 * Returns the public field, so a value written straight to merchantNo is what this method
	 * gives back.
	 */
	public String getMerchantNo() {
		return merchantNo;
	}

	public void setMerchantNo(String merchantNo) {
		this.merchantNo = merchantNo;
	}

	public String getMerchantName() {
		return merchantName;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public String getTerminalNo() {
		return terminalNo;
	}

	public void setTerminalNo(String terminalNo) {
		this.terminalNo = terminalNo;
	}

	public String getBatchNo() {
		return batchNo;
	}

	public void setBatchNo(String batchNo) {
		this.batchNo = batchNo;
	}

	public String getTraceNo() {
		return traceNo;
	}

	public void setTraceNo(String traceNo) {
		this.traceNo = traceNo;
	}

	public byte[] getTaximeterData() {
		return taximeterData;
	}

	public void setTaximeterData(byte[] taximeterData) {
		this.taximeterData = taximeterData;
	}

	/**
	 * The debit totals carry a Param prefix while the credit totals above do not; each amount and
	 * count is a separate string with nothing tying one to the other.
	 */
	public String getParamDebitTotalAmount() {
		return ParamDebitTotalAmount;
	}

	public void setParamDebitTotalAmount(String paramDebitTotalAmount) {
		ParamDebitTotalAmount = paramDebitTotalAmount;
	}

	public String getParamDebitTotalCount() {
		return ParamDebitTotalCount;
	}

	public void setParamDebitTotalCount(String paramDebitTotalCount) {
		ParamDebitTotalCount = paramDebitTotalCount;
	}
}
