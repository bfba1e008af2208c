/*
 * Builds the MAC request, command 0x14. The data to process goes in tag 0x0001 as bytes decoded
 * from hex, and the flag goes in tag 0x0009 as ASCII. Each field is added only when it is set.
 */
package unnamed;

import com.zallalin.telephone.protocol.exception.MessageSerializationException;

/**
 * 数据安全处理（14H）：计算MAC。标签 0x0001 待计算数据，0x0009 标志（ASCII）。
 * 构造参数各调用方都传 false，代码中看不出它的含义，报文不受它影响。
 */
public class MacRequest extends PosRequest {
    private String payload;
    private String flag;

    public MacRequest(boolean unused) {
        super();
        setCommand((byte) 0x14);
        setStatus((byte) 0xFF);
    }

    @Override
    public byte[] serialize() throws MessageSerializationException {
        try {
            if (payload != null) {
                // Hex text becomes raw bytes, so "A1B2" is sent as the two bytes A1 B2.
                entries.put(0x0001, new TlvEntry(ByteUtils.hexToBytes(payload)));
            }
            if (flag != null) {
                TlvEntry entry = new TlvEntry();
                // The flag is encoded as ASCII, one byte per character.
                entry.setCharset("ascii");
                entry.setString(flag);
                entries.put(0x0009, entry);
            }
            return super.serialize();
        } catch (MessageSerializationException e) {
            throw new MessageSerializationException(
                    MessageSerializationException.MessageSerializationExceptionType.SerializePosMessage, e.getMessage(), e);
        }
    }

    /** 待计算数据，十六进制 */
    public void setPayload(String payload) {
        this.payload = payload;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }
}
