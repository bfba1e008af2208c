/*
 * Serializable record of one card transaction: order, merchant and terminal numbers, batch and
 * flow numbers, amount, reference and authorisation numbers, card data and IC-chip fields. Every
 * field but dealType is set once by the constructor and afterwards only read; dealType alone has a
 * setter. ResultMesg carries one of these to listeners through setOrderModel. The nested OrderType
 * marks a record as a consume or a cancel.
 */
package com.calmeto.mpos.support;

import com.calmeto.mpos.support.model.ConsumeModel;

import java.io.Serializable;

/**
 * 订单对象
 */
public class OrderModel implements Serializable {
	/**
	 * toString returns the stored label rather than the constant name, so Consume prints as
	 * "comsume" and Cancel as "cancel".
	 */
	public static enum OrderType {
		Consume("comsume"), Cancel("cancel");

		private String type;

		private OrderType(String type) {
			this.type = type;
		}

		@Override
		public String toString() {
			return type;
		}
	}
	/**
	 * Not a constructor argument, so it stays null until setDealType is called.
	 */
	private ConsumeModel.DealType dealType; //交易类型
	private String orderNo;//订单号
	private String merchName;// 商户名称
	private String merchNo;// 商户号
	private String trmnlNo;// POS号
	private String batchNo;// 批次号
	private String flowNo;// 流水号
	private String srcFlowNo; // 原交易流水
	/**
	 * Kept as the string passed in; no format or unit is checked here.
	 */
	private String amount;// 金额
	private OrderType orderType;
	private String referNo;// 参考号
	private String authNo;// 授权号
	private String accoNo;// 卡号
	private String issueBank; //发卡行名称
	private String date;// 日期
	private String time;// 时间
	private String operatorNo;// 交易操作员
	/**
	 * The default false is always replaced, since the constructor assigns this field.
	 */
	private boolean isICCard =false;	//是否IC卡
	private String icTC; //IC卡 TC
	private String icTVR; //IC卡 TVR
	private String icAID; //IC卡 AID
	private String icATC; //IC卡 ATC
	private String icTSI; //IC卡 TSI
	private String icAPPLAB; //IC卡 APPLAB
	private String icAPPNM; //IC卡 APPNM
	
	public ConsumeModel.DealType getDealType() {
		return dealType;
	}
	public void setDealType(ConsumeModel.DealType dealType) {
		this.dealType = dealType;
	}
	/**
	 * Takes 24 arguments in field order, most of them Strings, so swapping two neighbouring values
	 * still compiles and silently stores them in the wrong fields.
	 */
	public OrderModel(String orderNo, String merchName, String merchNo, String trmnlNo,
			String batchNo, String flowNo, String srcFlowNo, String amount,
			OrderType orderType, String referNo, String authNo,
			String accoNo, String issueBank, String date, String time,
			String operatorNo,boolean isICCard,String icTC,String icTVR,String icAID,String icATC,String icTSI,String icAPPLAB,String icAPPNM) {
		super();
		this.orderNo = orderNo;
		this.merchName = merchName;
		this.merchNo = merchNo;
		this.trmnlNo = trmnlNo;
		this.batchNo = batchNo;
		this.flowNo = flowNo;
		this.srcFlowNo = srcFlowNo;
		this.amount = amount;
		this.orderType = orderType;
		this.referNo = referNo;
		this.authNo = authNo;
		this.accoNo = accoNo;
		this.issueBank = issueBank;
		this.date = date;
		this.time = time;
		this.operatorNo = operatorNo;
		this.isICCard=isICCard;
		this.icTC=icTC;
		this.icTVR=icTVR;
		this.icAID=icAID;
		this.icATC=icATC;
		this.icTSI=icTSI;
		this.icAPPLAB=icAPPLAB;
		this.icAPPNM=icAPPNM;
	}
	
	public static String model2Str(OrderModel obj){
		return "";
	}
	
	public static OrderModel str2Model(String json){
		return null;
	}
	public String getOrderNo() {
		return orderNo;
	}
	public String getMerchName() {
		return merchName;
	}
	public String getMerchNo() {
		return merchNo;
	}
	public String getTrmnlNo() {
		return trmnlNo;
	}
	public String getBatchNo() {
		return batchNo;
	}
	public String getIssueBank() {
		return issueBank;
	}
	public String getFlowNo() {
		return flowNo;
	}
	public String getSrcFlowNo() {
		return srcFlowNo;
	}
	public String getAmount() {
		return amount;
	}
	public String getReferNo() {
		return referNo;
	}
	public String getAuthNo() {
		return authNo;
	}
	public String getAccoNo() {
		return accoNo;
	}
	public String getDate() {
		return date;
	}
	public String getTime() {
		return time;
	}
	public String getOperatorNo() {
		return operatorNo;
	}
	public OrderType getOrderType() {
		return orderType;
	}
	public String getIcTC() {
		return icTC;
	}
	public String getIcTVR() {
		return icTVR;
	}
	public String getIcAID() {
		return icAID;
	}
	public String getIcATC() {
		return icATC;
	}
	public String getIcTSI() {
		return icTSI;
	}
	public String getIcAPPLAB() {
		return icAPPLAB;
	}
	public String getIcAPPNM() {
		return icAPPNM;
	}
	public boolean isICCard() {
		return isICCard;
	}
}
