/*
 * Serializable input for a purchase: the amount in fen as text, plus order number, remark, product
 * type, place and deal type. Each is set through plain accessors without validation.
 */
package com.calmeto.mpos.support.model;

import java.io.Serializable;

/**
 * 消费参数。金额为分，文本形式。
 */
public class ConsumeModel implements Serializable {

	/**
	 * 交易类型：当面付（默认）或订单支付
	 */
	public enum DealType {
		FACE, ORDER
	}

	private String	amount; // 金额（分）

	private String	orderNo; // 订单号

	private String	remark; // 备注

	private String	proId; // 产品类型

	private String	address; // 交易地点

	/**
	 * Defaults to FACE, so a caller that never sets the type gets a face-to-face payment. Calling
	 * setDealType(null) replaces that default with null.
	 */
	private DealType	dealType = DealType.FACE; // 交易类型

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

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getProId() {
		return proId;
	}

	public void setProId(String proId) {
		this.proId = proId;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public DealType getDealType() {
		return dealType;
	}

	public void setDealType(DealType dealType) {
		this.dealType = dealType;
	}

}
