/*
 * Base of the POS requests. Subclasses set the command byte and put TLV entries into the shared
 * map. serialize() encodes that map with TlvCodec and puts the command and status bytes in front.
 */
package unnamed;

import com.zallalin.telephone.protocol.exception.MessageSerializationException;

import java.io.IOException;
import java.util.HashMap;

/**
 * 发往POS(WP30)的报文：1字节命令码，1字节状态(总是0xFF)，其后是TLV字段(2字节标签，2字节长度)。
 * 外层的帧由PacketV2Transport加上。值为null的标签只发标签和0长度，表示向POS索取该标签的值。
 */
public class PosRequest {
    /**
     * Keyed by tag. A HashMap gives no ordering of its own.
     */
    protected HashMap<Integer, TlvItem> tlvMap = new HashMap<Integer, TlvItem>();
    /** 与tlvMap是同一个表，部分报文用这个名字 */
    protected HashMap<Integer, TlvItem> entries = tlvMap;

    private byte command;
    /**
     * 0xFF unless changed with setStatus or setPriority.
     */
    private byte status = (byte) 0xFF;

    public PosRequest() {
    }

    public void setCommand(byte command) {
        this.command = command;
    }

    public void setMessageType(byte messageType) {
        setCommand(messageType);
    }

    public void setStatus(byte status) {
        this.status = status;
    }

    public void setPriority(byte priority) {
        setStatus(priority);
    }

    public byte[] serialize() throws MessageSerializationException {
        try {
            byte[] fields = TlvCodec.encode(tlvMap);
            // For command 0x22 and 10 field bytes, the result is 12 bytes: 22, FF, then the
            // fields.
            byte[] result = new byte[2 + fields.length];
            result[0] = command;
            result[1] = status;
            System.arraycopy(fields, 0, result, 2, fields.length);
            return result;
        } catch (IOException e) {
            // Encoding failures become SerializePosMessage errors that keep the cause.
            throw new MessageSerializationException(
                    MessageSerializationException.MessageSerializationExceptionType.SerializePosMessage, e.getMessage(), e);
        }
    }
}
