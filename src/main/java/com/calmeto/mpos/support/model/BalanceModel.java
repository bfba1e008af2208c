/*
 * Serializable holder with one text field that a balance query fills in.
 */
package com.calmeto.mpos.support.model;

import java.io.Serializable;

/**
 * 余额查询结果
 */
public class BalanceModel implements Serializable {

	private String	balance; // 余额（元）

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

}
