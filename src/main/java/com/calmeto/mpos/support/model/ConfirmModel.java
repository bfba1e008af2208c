/*
 * Holds the order number, amount, address, domain3, batch number and flow number as strings behind
 * plain getters and setters that do no checks. It is Serializable, so a whole instance can be
 * written with Java serialization.
 */
package com.calmeto.mpos.support.model;

import java.io.Serializable;

public class ConfirmModel implements Serializable {

	private String	orderNo;

	private String	domain3;

	private String	amount;

	private String	address;

	/**
	 * The accessors for sBatchNo and sFlowNo keep the lower-case s, as in getsBatchNo and
	 * setsFlowNo.
	 */
	private String	sBatchNo;

	private String	sFlowNo;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDomain3() {
		return domain3;
	}

	public void setDomain3(String domain3) {
		this.domain3 = domain3;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getsBatchNo() {
		return sBatchNo;
	}

	public void setsBatchNo(String sBatchNo) {
		this.sBatchNo = sBatchNo;
	}

	public String getsFlowNo() {
		return sFlowNo;
	}

	public void setsFlowNo(String sFlowNo) {
		this.sFlowNo = sFlowNo;
	}

}
