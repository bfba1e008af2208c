/*
 * Builds the merchant-info request (command 2). serialize converts each set field into a TLV entry
 * under its own tag, then serializes through the parent. The identifiers and the remark are stored
 * as strings and sent as the bytes that ByteUtils.hexToBytes returns for them. transType goes as a
 * single byte. Null strings and a transType of -1 mean absent and add no entry.
 */
package unnamed;

import com.zallalin.telephone.protocol.exception.MessageSerializationException;

public class MerchantInfoMessage extends PosRequest {
    private String merchantId = null;
    private String terminalId = null;
    private String operatorId = null;
    private String batchNo = null;
    private int transType = -1;
    private String remark = null;

    public MerchantInfoMessage() {
        super();
        setCommand((byte) 2);
        setStatus((byte) 0xFF);
    }

    @Override
    public byte[] serialize() throws MessageSerializationException {
        try {
            if (merchantId != null) {
                // Unlike the text entries of the other requests, this value travels as the bytes
                // that hexToBytes produces, not as the string's characters.
                TlvEntry entry = new TlvEntry(ByteUtils.hexToBytes(merchantId));
                entries.put(48904, entry);
            }
            if (terminalId != null) {
                TlvEntry entry = new TlvEntry(ByteUtils.hexToBytes(terminalId));
                entries.put(48905, entry);
            }
            if (operatorId != null) {
                TlvEntry entry = new TlvEntry(ByteUtils.hexToBytes(operatorId));
                entries.put(48906, entry);
            }
            if (batchNo != null) {
                TlvEntry entry = new TlvEntry(ByteUtils.hexToBytes(batchNo));
                entries.put(48907, entry);
            }
            if (transType != -1) {
                // Only the low byte of transType is sent.
                TlvEntry entry = new TlvEntry((byte) transType);
                entries.put(48908, entry);
            }
            if (remark != null) {
                // The remark also goes through hexToBytes, so it needs the same string form as the
                // identifiers.
                TlvEntry entry = new TlvEntry(ByteUtils.hexToBytes(remark));
                entries.put(48933, entry);
            }

            return super.serialize();
        } catch (MessageSerializationException e) {
            // Rewrapping keeps the original cause but labels the failure as a serialize error for
            // this request.
            throw new MessageSerializationException(
                    MessageSerializationException.MessageSerializationExceptionType.SerializePosMessage, e.getMessage(), e);
        }
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }
}
