/*
 * Serializable bean that carries the original transaction's details for a cancel whose data is
 * supplied from outside the device. Every field is a plain String with a getter and setter and no
 * checks, so empty or malformed values pass through unchanged.
 */
package com.calmeto.mpos.support.model;

import java.io.Serializable;

/**
 * 撤销参数：原交易的金额（分）、授权号、参考号、批次号、流水号和订单号。
 */
public class CancelOuterModel implements Serializable {

	private String	remark;

	private String	orderNo;

	private String	batchNo; // 原批次号

	private String	flowNo; // 原流水号

	private String	referNo; // 原参考号

	private String	authNo; // 原授权号

	/**
	 * The amount stays as text in fen, so "1250" means 12.50 yuan. Nothing here parses it or
	 * checks its range.
	 */
	private String	amount; // 金额（分）

	private String	address; // 交易地点

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getBatchNo() {
		return batchNo;
	}

	public void setBatchNo(String batchNo) {
		this.batchNo = batchNo;
	}

	public String getFlowNo() {
		return flowNo;
	}

	public void setFlowNo(String flowNo) {
		this.flowNo = flowNo;
	}

	public String getReferNo() {
		return referNo;
	}

	public void setReferNo(String referNo) {
		this.referNo = referNo;
	}

	public String getAuthNo() {
		return authNo;
	}

	public void setAuthNo(String authNo) {
		this.authNo = authNo;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

}
