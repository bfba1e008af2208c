/*
 * Gathers merchant and terminal identity values and turns them into a list of BER-TLV items.
 * Callers fill the fields through setters first, then call toTLVs, which maps each non-null field
 * to one item tagged with an MPosTag constant.
 */
package com.landicorp.mpos.reader.model;

import com.landicorp.mpos.reader.BasicReader;
import com.landicorp.mpos.reader.MPosPackTLVInterface;
import com.landicorp.mpos.util.BERTLV;

import java.util.ArrayList;
import java.util.List;

public class MPosTerminalInfo implements MPosPackTLVInterface {
	private String merchantNO;
	private String merchantName;
	private String terminalNO;
	private String batchNo;
	private String traceNo;
	public String getMerchantNO() {
		return merchantNO;
	}

	public void setMerchantNO(String merchantNO) {
		this.merchantNO = merchantNO;
	}

	public String getMerchantName() {
		return merchantName;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public String getTerminalNO() {
		return terminalNO;
	}

	public void setTerminalNO(String terminalNO) {
		this.terminalNO = terminalNO;
	}

	/**
	 * Builds the list in a fixed order: merchant number, merchant name, terminal number, batch
	 * number, trace number, skipping null fields. With only terminalNO and traceNo set, the result
	 * is two items, FF53 then FF02. An empty string is not skipped and gives an item with a
	 * zero-length value. The US-ASCII fields turn any character outside ASCII into the byte '?'.
	 */
	@Override
	public List<BERTLV> toTLVs() throws Exception {
		List<BERTLV> tlvList = new ArrayList<BERTLV>();
		if (merchantNO != null) {
			BERTLV tlv = new BERTLV(MPosTag.TAG_MERCHANT_NO,
					merchantNO.getBytes("US-ASCII"));
			tlvList.add(tlv);
		}
		if (merchantName != null) {
			// Only the name is encoded with the charset from BasicReader, so non-ASCII names keep
			// their characters when that charset can hold them.
			BERTLV tlv = new BERTLV(MPosTag.TAG_MERCHANT_NAME,
					(merchantName).getBytes(BasicReader.getCharset()));
			tlvList.add(tlv);
		}
		if (terminalNO != null) {
			BERTLV tlv = new BERTLV(MPosTag.TAG_TERMINAL_NO,
					terminalNO.getBytes("US-ASCII"));
			tlvList.add(tlv);
		}
		if (batchNo != null) {
			BERTLV tlv = new BERTLV(MPosTag.TAG_BATCH_NUM,
					batchNo.getBytes("US-ASCII"));
			tlvList.add(tlv);
		}
		if (traceNo != null) {
			BERTLV tlv = new BERTLV(MPosTag.TAG_SWIFT_NUM,
					traceNo.getBytes("US-ASCII"));
			tlvList.add(tlv);
		}
		return tlvList;
	}

	public String getBatchNo() {
		return batchNo;
	}

	public void setBatchNo(String batchNo) {
		this.batchNo = batchNo;
	}

	public String getTraceNo() {
		return traceNo;
	}

	public void setTraceNo(String traceNo) {
		this.traceNo = traceNo;
	}
}
