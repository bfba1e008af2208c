/*
 * Row model for the bank info table: the string constants name its columns and the private fields
 * hold one row's values as plain getters and setters.
 */
package com.calmeto.mpos.money.db;

import java.io.Serializable;

public class BankInfos implements Serializable{
    
    /**
     * These names match the columns created by DataBaseHelper.createTableForBankInfo, where
     * _bank_id and _bank_name are both UNIQUE, so no two rows share a card bin or a bank name.
     */
    public static final String _ID="_id";
    public static final String _BANK_ID="_bank_id";
    public static final String _BANK_NAME="_bank_name";
    public static final String _ICON_NAME="_icon_name";
    public static final String _SORT_LETTER="_sort_letter";
    public static final String _BANK_NUM="_bank_num";
    /**
     * This constant maps to the _total_time column, which the table declares INTEGER, matching the
     * int type of the bankCode field.
     */
    public static final String _BANK_CODE="_total_time";
    
    /**
     * 数据库id
     */
    private int id;
    /**
     * 卡bin
     */
    private String bankID;
    /**
     * 银行名称
     */
    private String bankName;
    /**
     * 图片名称
     */
    private String iconName;
    /**
     * 首字母
     */
    private String sortLetter;
    /**
     * 代表最近访问次数
     */
    private int bankCode;
    /**
     * Stored in the VARCHAR column _bank_num, so leading zeros in a number kept as a string are
     * preserved.
     */
    private String bankNum;
	public String getBankID() {
		return bankID;
	}
	public void setBankID(String bankID) {
		this.bankID = bankID;
	}
	public String getBankName() {
		return bankName;
	}
	public void setBankName(String bankName) {
		this.bankName = bankName;
	}
	public String getIconName() {
		return iconName;
	}
	public void setIconName(String iconName) {
		this.iconName = iconName;
	}
	public String getSortLetter() {
		return sortLetter;
	}
	public void setSortLetter(String sortLetter) {
		this.sortLetter = sortLetter;
	}
	public int getBankCode() {
		return bankCode;
	}
	public void setBankCode(int bankCode) {
		this.bankCode = bankCode;
	}
	public String getBankNum() {
		return bankNum;
	}
	public void setBankNum(String bankNum) {
		this.bankNum = bankNum;
	}
    
    

     

}
