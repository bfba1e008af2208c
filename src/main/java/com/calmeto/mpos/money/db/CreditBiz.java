/*
 * Row model for credit card repayment business entries: the constants name the columns of the
 * credit business table and the private fields carry one row's values through getters and setters.
 */
package com.calmeto.mpos.money.db;

import java.io.Serializable;

public class CreditBiz implements Serializable {
    
    /**
     * These match the columns created by DataBaseHelper.createTableForCreditBiz; only _credit_id
     * is UNIQUE there, so several rows may share the same bank name.
     */
    public static final String _ID="_id";
    public static final String _CREDIT_ID="_credit_id";
    public static final String _BANK_NAME="_bank_name";
    /**
     * Minimum payment, arrival time and fee are VARCHAR columns held in String fields, so any
     * numeric use of them needs parsing outside this class.
     */
    public static final String _MIN_PAY="_min_pay";
    public static final String _ARRIVE="_arrive";
    public static final String _FEE="_fee";
    /**
     * The table declares _support_ic as INTEGER, which is read into the int field supportIC rather
     * than a boolean.
     */
    public static final String _SUPPORT_IC="_support_ic";
    
    /**
     * 数据库id
     */
    private int id;
    /**
     * 信用卡还款业务id
     */
    private String creditID;
    /**
     * 信用卡名称
     */
    private String bankName;
    /**
     * 信用卡最小支持金额
     */
    private String minPay;
    /**
     * 信用卡到账时间
     */
    private String arrive;
    /**
     * 信用卡交易费用
     */
    private String fee;
    /**
     * 信用卡是否支持ic
     */
    private int supportIC;
	public String getCreditID() {
		return creditID;
	}
	public void setCreditID(String creditID) {
		this.creditID = creditID;
	}
	public String getBankName() {
		return bankName;
	}
	public void setBankName(String bankName) {
		this.bankName = bankName;
	}
	public String getArrive() {
		return arrive;
	}
	public void setArrive(String arrive) {
		this.arrive = arrive;
	}
	
	public String getMinPay() {
		return minPay;
	}
	public void setMinPay(String minPay) {
		this.minPay = minPay;
	}
	public String getFee() {
		return fee;
	}
	public void setFee(String fee) {
		this.fee = fee;
	}
	public int getSupportIC() {
		return supportIC;
	}
	public void setSupportIC(int supportIC) {
		this.supportIC = supportIC;
	}
	

     

}
