/*
 * Base of the POS replies. deserialize() takes the type byte and turns the result byte into
 * two-digit hex text. It decodes the rest as TLV fields into the shared map that subclass getters
 * read by tag.
 */
package unnamed;

import com.zallalin.telephone.protocol.exception.MessageSerializationException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * POS(WP30)的应答：1字节类型(应答的命令码，0xF0为操作步骤通知)，1字节结果码("00"成功，"EF"用户取消，
 * 其余见ErrorCodeTable)，其后是TLV字段。
 */
public class PosResponse {
    /**
     * Keyed by tag; filled only by deserialize().
     */
    protected Map<Integer, TlvItem> items = new HashMap<Integer, TlvItem>();
    /** 与items是同一个表，部分报文用这个名字 */
    protected Map<Integer, TlvItem> tlvMap = items;

    private byte type;
    private String resultCode;

    public void deserialize(byte[] data) throws MessageSerializationException {
        // Null or shorter than two bytes is rejected before any field is touched.
        if (data == null || data.length < 2) {
            throw new MessageSerializationException(
                    MessageSerializationException.MessageSerializationExceptionType.DeserializePosMessage, "应答数据不足2字节");
        }
        type = data[0];
        // Uppercase two-digit hex, so byte 0x00 gives "00" and byte 0xEF gives "EF".
        resultCode = String.format("%02X", data[1] & 0xFF);
        try {
            // putAll merges, so deserializing twice into one object keeps tags from the first
            // message that the second lacks.
            items.putAll(TlvCodec.decode(Arrays.copyOfRange(data, 2, data.length)));
        } catch (RuntimeException e) {
            // Runtime errors from the decoder become DeserializePosMessage errors that keep the
            // cause. type and resultCode are already set by this point.
            throw new MessageSerializationException(
                    MessageSerializationException.MessageSerializationExceptionType.DeserializePosMessage, "TLV数据不完整", e);
        }
    }

    public byte getType() {
        return type;
    }

    public String getResultCode() {
        return resultCode;
    }

    /**
     * This alias and getResponseCode both return getResultCode.
     */
    public String getReturnCode() {
        return getResultCode();
    }

    public String getResponseCode() {
        return getResultCode();
    }
}
