/*
 * Mutable result holder passed to listener success and fail callbacks, carrying a code, a message,
 * a success flag and optional order and card-read data. Strings start empty, the flag false and
 * both models null.
 */
package com.calmeto.mpos.support;

import com.calmeto.mpos.support.model.ReadCardModel;

public class ResultMesg {
	private String resultMesg = "";
	private String resultCode = "";
	private boolean successFlag = false;
	private OrderModel orderModel = null;
	private ReadCardModel readCardModel=null;
	
	public ReadCardModel getReadCardModel() {
		return readCardModel;
	}

	public void setReadCardModel(ReadCardModel readCardModel) {
		this.readCardModel = readCardModel;
	}

	public String getResultCode() {
		return resultCode;
	}
	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
		// Code "000000" also overwrites the message with the success text; other codes leave the
		// message as it is, and a null code throws on equals.
		if(resultCode.equals("000000")){
			resultMesg="交易成功";
		}
	}

	public String getResultMesg() {
		return resultMesg;
	}
	public void setResultMesg(String resultMesg) {
		this.resultMesg = resultMesg;
	}
	public boolean isSuccessFlag() {
		return successFlag;
	}
	public void setSuccessFlag(boolean successFlag) {
		this.successFlag = successFlag;
	}


	/**
	 * Splits "code-message" at hyphens, e.g. "100001-X" gives code "100001" and message "X"; text
	 * after a second hyphen is dropped, and input with no hyphen throws.
	 */
	public void setErrXXXXXX(String msg) {
		String[] mm = msg.split("\\-");
		this.resultCode = mm[0];
		this.resultMesg = mm[1];
	}
	
	/**
	 * The code is always "999999"; reason "A" and detail "B" give "交易失败(A,B)", and a null detail
	 * gives "交易失败(A)".
	 */
	public void setErr999999(String reason, String detail) {
		String msg = "999999-交易失败(%s,%s)";
		String[] mm = msg.split("\\-");
		this.resultCode = mm[0];
		if(detail!=null){
			this.resultMesg = String.format(mm[1], reason, detail);
		}else{
			this.resultMesg = String.format("交易失败(%s)",reason);
		}
	}

	public void setOrderModel(OrderModel orderModel) {
		this.orderModel = orderModel;
	}
	
	public OrderModel getOrderModel() {
		return orderModel;
	}
}
