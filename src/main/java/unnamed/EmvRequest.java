/*
 * Builds the EMV start-transaction message, command 0x52. serialize() adds the timeout and prompt
 * fields to the inherited TLV map only when they have been set. It then lets PosRequest lay out
 * the command byte, status byte and fields.
 */
package unnamed;

import com.zallalin.telephone.protocol.exception.MessageSerializationException;

import java.util.List;

/**
 * EMV开始交易（52H）：标签 0x0004 超时（秒，1字节），0x0005 提示文字。
 * 构造参数各调用方都传 false，代码中看不出它的含义，报文不受它影响。
 */
public class EmvRequest extends PosRequest {
    /**
     * -1 means unset, and tag 0x0004 is then left out. Other values are cast to one byte, so 300
     * would be sent as 44.
     */
    private int mode = -1;
    private List<TextFormat> texts;

    public EmvRequest(boolean unused) {
        super();
        setCommand((byte) 0x52);
        setStatus((byte) 0xFF);
    }

    @Override
    public byte[] serialize() throws MessageSerializationException {
        try {
            if (mode != -1) {
                // The entry goes into the inherited shared map, so repeated serialize() calls
                // overwrite the same tag instead of adding another.
                entries.put(0x0004, new TlvEntry((byte) mode));
            }
            // A null or empty list leaves tag 0x0005 out. For texts "A" and "B" the value is "A"
            // NUL "B", with no separator after the last segment.
            if (texts != null && !texts.isEmpty()) {
                // 多段提示以 NUL 分隔，放在同一个提示标签里
                StringBuilder sb = new StringBuilder();
                for (TextFormat text : texts) {
                    if (sb.length() > 0) {
                        sb.append('\0');
                    }
                    sb.append(text.getText());
                }
                entries.put(0x0005, new TlvEntry(sb.toString()));
            }
            return super.serialize();
        } catch (MessageSerializationException e) {
            // Rewraps the failure as a SerializePosMessage error, keeping the message and the
            // cause.
            throw new MessageSerializationException(
                    MessageSerializationException.MessageSerializationExceptionType.SerializePosMessage, e.getMessage(), e);
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setTexts(List<TextFormat> texts) {
        // The list is read at serialize() time, so changes made to it after this call still show
        // up in the message.
        this.texts = texts;
    }
}
