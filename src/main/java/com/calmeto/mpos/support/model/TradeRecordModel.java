/*
 * Holds one trade record and converts it to and from a single comma-separated line. model2Str
 * writes thirteen fields in a fixed order, and str2Model reads them back by position, so the two
 * methods must change together. A value that contains a comma shifts every later field. accoNo and
 * reverseReson are not written to the line, so they come back as null.
 */
package com.calmeto.mpos.support.model;

public class TradeRecordModel {
	/**
	 * toString returns the one-character code rather than the enum name: Consume is "1", Cancel is
	 * "2" and Unconfirmed is "0". str2Model matches against these codes.
	 */
	public static enum RecordType {
		Consume("1"), Cancel("2"), Unconfirmed("0");

		private String	type;

		private RecordType(String type) {
			this.type = type;
		}

		@Override
		public String toString() {
			return type;
		}
	}

	private String		orderNo;
	
	private String		flowNo;
	
	private String		batchNo;
	
	private String		amount;
	
	private String		referNo;
	
	private String		authNO;

	private String		accoNo;
	
	private String		date;
	
	private String		time;
	
	/**
	 * type is the only field not held as text; it is kept as the enum and turned into its code
	 * only when model2Str appends it.
	 */
	private RecordType	type;
	
	private String		reverseReson;

	private String		serviceNo;

	private String		psDataMode;

	private String		sBatchNo;

	private String		sFlowNo;

	/**
	 * StringBuffer writes a null field as the text "null" and writes type as its code. For
	 * example, flowNo "000123" with orderNo "A1" gives a line that begins "000123,A1,".
	 */
	public static String model2Str(TradeRecordModel model){
		StringBuffer sb=new StringBuffer();
		sb.append(model.getFlowNo()).append(",");
		sb.append(model.getOrderNo()).append(",");
		sb.append(model.getBatchNo()).append(",");
		sb.append(model.getAmount()).append(",");
		sb.append(model.getReferNo()).append(",");
		sb.append(model.getAuthNO()).append(",");
		sb.append(model.getDate()).append(",");
		sb.append(model.getTime()).append(",");
		sb.append(model.getType()).append(",");
		sb.append(model.getServiceNo()).append(",");
		sb.append(model.getPsDataMode()).append(",");
		sb.append(model.getsBatchNo()).append(",");
		sb.append(model.getsFlowNo());
		return sb.toString();
	}
	/**
	 * Reverses model2Str. Trailing empty parts are kept, so a record with an empty
	 * sFlowNo still has 13 parts. The text "null"
	 * is read back as that string, not as null.
	 */
	public static TradeRecordModel str2Model(String str){
		// A null str throws NullPointerException. A line with fewer than 13 parts throws
		// ArrayIndexOutOfBoundsException when the first missing index is read, and any parts past
		// the thirteenth are ignored.
		String[] tmpArr=str.split(",", -1);
		TradeRecordModel model=new TradeRecordModel();
		model.setFlowNo(tmpArr[0]);
		model.setOrderNo(tmpArr[1]);
		model.setBatchNo(tmpArr[2]);
		model.setAmount(tmpArr[3]);
		model.setReferNo(tmpArr[4]);
		model.setAuthNO(tmpArr[5]);
		model.setDate(tmpArr[6]);
		model.setTime(tmpArr[7]);
		// A code other than "1", "2" or "0", including the text "null" written for a missing type,
		// leaves type as null.
		if(tmpArr[8].equals(TradeRecordModel.RecordType.Consume.toString())){
			model.setType(TradeRecordModel.RecordType.Consume);
		}else if(tmpArr[8].equals(TradeRecordModel.RecordType.Cancel.toString())){
			model.setType(TradeRecordModel.RecordType.Cancel);
		}else if(tmpArr[8].equals(TradeRecordModel.RecordType.Unconfirmed.toString())){
			model.setType(TradeRecordModel.RecordType.Unconfirmed);
		}
		model.setServiceNo(tmpArr[9]);
		model.setPsDataMode(tmpArr[10]);
		model.setsBatchNo(tmpArr[11]);
		model.setsFlowNo(tmpArr[12]);
		return model;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getFlowNo() {
		return flowNo;
	}

	public void setFlowNo(String flowNo) {
		this.flowNo = flowNo;
	}

	public String getBatchNo() {
		return batchNo;
	}

	public void setBatchNo(String batchNo) {
		this.batchNo = batchNo;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getReferNo() {
		return referNo;
	}

	public void setReferNo(String referNo) {
		this.referNo = referNo;
	}

	public String getAccoNo() {
		return accoNo;
	}

	public void setAccoNo(String accoNo) {
		this.accoNo = accoNo;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public RecordType getType() {
		return type;
	}

	public void setType(RecordType type) {
		this.type = type;
	}

	public String getReverseReson() {
		return reverseReson;
	}

	public void setReverseReson(String reverseReson) {
		this.reverseReson = reverseReson;
	}

	public String getServiceNo() {
		return serviceNo;
	}

	public void setServiceNo(String serviceNo) {
		this.serviceNo = serviceNo;
	}

	public String getPsDataMode() {
		return psDataMode;
	}

	public String getAuthNO() {
		return authNO;
	}

	public void setAuthNO(String authNO) {
		this.authNO = authNO;
	}

	public void setPsDataMode(String psDataMode) {
		this.psDataMode = psDataMode;
	}

	public String getsFlowNo() {
		return sFlowNo;
	}

	public String getsBatchNo() {
		return sBatchNo;
	}

	public void setsFlowNo(String sFlowNo) {
		this.sFlowNo = sFlowNo;
	}

	public void setsBatchNo(String sBatchNo) {
		this.sBatchNo = sBatchNo;
	}

}
