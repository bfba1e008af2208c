/*
 * Builds the init-record-file message, command 0x05. It carries the record type in tag 0xEF14 only
 * when a type has been set.
 */
package unnamed;

import com.zallalin.telephone.protocol.exception.MessageSerializationException;

/**
 * 初始化记录文件（05H）：标签 0xEF14 记录类型（2字节），POS 之后在设备初始化应答的同一标签里报告它
 */
public class InitRecordRequest extends PosRequest {
    /**
     * -1 means unset, and the tag is then omitted.
     */
    private int recordType = -1;

    public InitRecordRequest() {
        super();
        setCommand((byte) 5);
        setStatus((byte) 0xFF);
    }

    @Override
    public byte[] serialize() throws MessageSerializationException {
        try {
            if (recordType != -1) {
                // The record type is written as the two bytes from ByteUtils.shortToBytes.
                entries.put(0xEF14, new TlvEntry(ByteUtils.shortToBytes(recordType)));
            }
            return super.serialize();
        } catch (MessageSerializationException e) {
            throw new MessageSerializationException(
                    MessageSerializationException.MessageSerializationExceptionType.SerializePosMessage, e.getMessage(), e);
        }
    }

    public void setRecordType(int recordType) {
        this.recordType = recordType;
    }
}
