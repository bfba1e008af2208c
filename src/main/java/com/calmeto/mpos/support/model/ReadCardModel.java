/*
 * Carries the data gathered for one card read: card numbers, issuing bank, cardholder, track2,
 * expiry date, IC data, password, amounts, fee and the repay result. Each field is private and is
 * reached only through a getter and a setter that store the value as given, with no validation.
 * Because the class implements Serializable, all of these fields are written along with it,
 * including password and track2.
 */
package com.calmeto.mpos.support.model;

import java.io.Serializable;

public class ReadCardModel implements Serializable {

	/**
	 * icData and icNumber are separate strings, and nothing in this class links them to the debit
	 * or credit card number fields.
	 */
	private String	icData;

	private String	icNumber;

	private String	debitCardNumber;

	private String	creditCardNumber;

	private String	issuingBank;

	private String	cardholder;

	private String	password;

	private String	track2;

	private String	expireDate;

	/**
	 * Both amount fields are whole numbers held as long, while fee is kept as text; a new instance
	 * starts with both amounts at 0.
	 */
	private long	amountFen;

	private String	fee;
	
	private String repayResultMsg;
	
	/**
	 * Starts false until setRepaySucc is called; repayResultMsg is stored separately, and this
	 * class does not tie it to the flag.
	 */
	private boolean repaySucc;
	
	private long amountFenTotal;
	
	private String posCATI;//POS终端号码


	public long getAmountFenTotal() {
		return amountFenTotal;
	}

	public void setAmountFenTotal(long amountFenTotal) {
		this.amountFenTotal = amountFenTotal;
	}

	public String getRepayResultMsg() {
		return repayResultMsg;
	}

	public void setRepayResultMsg(String repayResultMsg) {
		this.repayResultMsg = repayResultMsg;
	}

	public boolean isRepaySucc() {
		return repaySucc;
	}

	public void setRepaySucc(boolean repaySucc) {
		this.repaySucc = repaySucc;
	}

	public long getAmountFen() {
		return amountFen;
	}

	public void setAmountFen(long amountFen) {
		this.amountFen = amountFen;
	}

	public String getCardholder() {
		return cardholder;
	}

	public void setCardholder(String cardholder) {
		this.cardholder = cardholder;
	}

	public String getCreditCardNumber() {
		return creditCardNumber;
	}

	public void setCreditCardNumber(String creditCardNumber) {
		this.creditCardNumber = creditCardNumber;
	}

	public String getFee() {
		return fee;
	}

	public void setFee(String fee) {
		this.fee = fee;
	}

	public String getIssuingBank() {
		return issuingBank;
	}

	public void setIssuingBank(String issuingBank) {
		this.issuingBank = issuingBank;
	}

	public String getDebitCardNumber() {
		return debitCardNumber;
	}

	public void setDebitCardNumber(String debitCardNumber) {
		this.debitCardNumber = debitCardNumber;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getIcData() {
		return icData;
	}

	public void setIcData(String icData) {
		this.icData = icData;
	}

	public String getIcNumber() {
		return icNumber;
	}

	public void setIcNumber(String icNumber) {
		this.icNumber = icNumber;
	}

	public String getExpireDate() {
		return expireDate;
	}

	public void setExpireDate(String expireDate) {
		this.expireDate = expireDate;
	}

	public String getTrack2() {
		return track2;
	}

	public void setTrack2(String track2) {
		this.track2 = track2;
	}

	public String getPosCATI() {
		return posCATI;
	}

	public void setPosCATI(String posCATI) {
		this.posCATI = posCATI;
	}
	

}
