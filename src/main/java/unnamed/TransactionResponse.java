/*
 * Parses a POS transaction response into text fields and paging counts. PosResponse fills tlvMap
 * first; then each known tag is looked up and decoded only when present. Most text tags are read
 * as ASCII, the amount with an empty charset name, and the three paging counts from their first
 * two bytes. Absent tags leave strings null and counts at -1. Serialization errors are rethrown as
 * DeserializePosMessage.
 */
package unnamed;

import com.zallalin.telephone.protocol.exception.MessageSerializationException;

public class TransactionResponse extends PosResponse {

    /**
     * Each field stays null when its tag is missing from the response.
     */
    private String terminalId, batchNo, merchantId, cardNo, amount, referenceNo,authCode,traceNo;
    /**
     * -1 marks a count that the response did not carry, so a real value of 0 can be told apart.
     */
    private int startIndex = -1, pageSize = -1, totalCount = -1; //61204 61205 61206
    @Override
    public void deserialize(byte[] data) throws MessageSerializationException {
        try {
            // Must run first, because it builds tlvMap, which every lookup below reads.
            super.deserialize(data);

            /************************ 消息体字段开始 *************************/
            //terminalId
            TlvItem terminalId = tlvMap.get(0xBF05);
            // Each tag below is optional, and a missing tag leaves its field unchanged.
            if (terminalId != null) {
                terminalId.setCharset("ascii");
                setTerminalId(terminalId.getString());
            }

            //merchantId
            TlvItem merchantId = tlvMap.get(0xBF06);
            if (merchantId != null) {
                merchantId.setCharset("ascii");
                setMerchantId(merchantId.getString());
            }

            //cardNo
            TlvItem cardNo = tlvMap.get(0xBF07);
            if (cardNo != null) {
                cardNo.setCharset("ascii");
                setCardNo(cardNo.getString());
            }

            //referenceNo
            TlvItem referenceNo = tlvMap.get(0xBF0D);
            if (referenceNo != null) {
                referenceNo.setCharset("ascii");
                setReferenceNo(referenceNo.getString());
            }

            //authCode
            TlvItem authCode = tlvMap.get(0xBF0E);
            if (authCode != null) {
                authCode.setCharset("ascii");
                setAuthCode(authCode.getString());
            }

            //amount
            TlvItem amountItem = tlvMap.get(0xBF13);
            if (amountItem != null) {
                // The charset name here is empty rather than "ascii", so the text is decoded by
                // whatever TlvItem does for that name.
                amountItem.setCharset("");
                setAmount(amountItem.getString());
            }

            //batchNo
            TlvItem batchNo = tlvMap.get(0xBF1C);
            if (batchNo != null) {
                batchNo.setCharset("ascii");
                setBatchNo(batchNo.getString());
            }

            //start index
            TlvItem startIndex = tlvMap.get(0xEF14);
            if (startIndex != null){
                byte[] startIndexBytes = startIndex.getBytes();
                // Joins the first two bytes via ByteUtils.combineBytes. An item shorter than two
                // bytes makes the array index throw ArrayIndexOutOfBoundsException.
                setStartIndex(ByteUtils.combineBytes(startIndexBytes[0], startIndexBytes[1]));
            }

            //page size
            TlvItem pageSize = tlvMap.get(0xEF15);
            if (pageSize != null){
                byte[] pageSizeBytes = pageSize.getBytes();
                // Page size is read in the same two-byte way as the start index.
                setPageSize(ByteUtils.combineBytes(pageSizeBytes[0], pageSizeBytes[1]));
            }

            //total count
            TlvItem totalItem = tlvMap.get(0xEF16);
            if (totalItem != null){
                byte[] totalBytes = totalItem.getBytes();
                // The total count uses the same two-byte form, and any bytes past the second are
                // ignored.
                setTotalCount(ByteUtils.combineBytes(totalBytes[0], totalBytes[1]));
            }

            //traceNo
            TlvItem traceNo = tlvMap.get(0x000B);
            // Tag 0x000B is read as ASCII like the other text fields.
            if (traceNo != null){
                traceNo.setCharset("ascii");
                setTraceNo(traceNo.getString());
            }

            /************************ 消息体字段结束 *************************/
        } catch (MessageSerializationException ex) {
            // The original message and cause are kept, so the underlying TLV error is still
            // visible.
            throw new MessageSerializationException(
                    MessageSerializationException.MessageSerializationExceptionType.DeserializePosMessage,
                    ex.getMessage(), ex
            );
        }
    }

    public String getTraceNo() {
        return traceNo;
    }

    public void setTraceNo(String traceNo) {
        this.traceNo = traceNo;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    public void setBatchNo(String batchNo) {
        this.batchNo = batchNo;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setReferenceNo(String referenceNo) {
        this.referenceNo = referenceNo;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }
}
