/*
 * Builds the 53H request that passes the back end's answer on to the card. serialize adds the
 * answer code as ASCII under 0x0039 and the hex-decoded card data under 0x0055 to the inherited
 * entries, then defers to PosRequest.
 */
package unnamed;

import com.zallalin.telephone.protocol.exception.MessageSerializationException;

/**
 * EMV联机数据处理（53H）：标签 0x0039 后台应答码（ASCII），0x0055 后台返回的IC卡数据
 */
public class SecondIssuanceRequest extends PosRequest {
    private String status;
    private String data;

    public SecondIssuanceRequest() {
        super();
        setCommand((byte) 0x53);
        // This sets the header status byte inherited from PosRequest. setStatus(String) below is
        // an overload that stores the back-end answer code instead.
        setStatus((byte) 0xFF);
    }

    @Override
    public byte[] serialize() throws MessageSerializationException {
        try {
            // A null code leaves 0x0039 out, but an empty code is still put. Data is dropped when
            // it is empty as well as when it is null.
            if (status != null) {
                TlvEntry entry = new TlvEntry();
                entry.setCharset("ascii");
                entry.setString(status);
                entries.put(0x0039, entry);
            }
            if (data != null && !"".equals(data)) {
                entries.put(0x0055, new TlvEntry(ByteUtils.hexToBytes(data)));
            }
            return super.serialize();
        } catch (MessageSerializationException e) {
            throw new MessageSerializationException(
                    MessageSerializationException.MessageSerializationExceptionType.SerializePosMessage, e.getMessage(), e);
        }
    }

    /** 后台应答码，如 "00" */
    public void setStatus(String status) {
        this.status = status;
    }

    /** 55、56、57域的十六进制串 */
    public void setData(String data) {
        this.data = data;
    }
}
