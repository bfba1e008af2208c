/*
 * Serializable holder for one registered bank business, holding its bank name and business id,
 * with column-name constants for the table storing such rows.
 */
package com.calmeto.mpos.money.db;

import java.io.Serializable;

/**
 * 注册过的银行业务
 */
public class RegisterBiz implements Serializable{

	private int id;
	private String bankName;
	private String bankBizId;
	
	///////////////////////////////注册过的银行信息////////////////////////////////
	public static final String _ID = "_id";
	/**
	 * Plain column-name strings; nothing here ties them to the fields.
	 */
	public static final String _BANK_NAME = "_bank_name";
	public static final String _BANK_BIZ_ID = "_bank_biz_id";

	
	public String getBankBizId() {
		return bankBizId;
	}
	public void setBankBizId(String bankBizId) {
		this.bankBizId = bankBizId;
	}
	public String getBankName() {
		return bankName;
	}
	public void setBankName(String bankName) {
		this.bankName = bankName;
	}
}
