/*
 * Builds the display request (command 19). serialize adds one TLV entry for each optional field
 * that is set, then calls the parent serializer. Any failure from that call is rewrapped as a
 * serialize error.
 */
package unnamed;

import com.zallalin.telephone.protocol.exception.MessageSerializationException;
import com.zallalin.telephone.protocol.pos.entity.ShowPatternValue;

import org.apache.commons.lang3.StringUtils;

public class DisplayMessage extends PosRequest {
    private ShowPatternValue pattern;
    /**
     * -1 marks the mode as unset, so setMode(-1) drops the mode entry.
     */
    private int mode = -1;
    private String text;
    /**
     * The constructor sets this to 0x01 and no setter changes it, so the flag entry is written on
     * every serialize.
     */
    private Byte flag;

    public DisplayMessage() {
        super();
        setStatus((byte) 0xFF);
        setCommand((byte) 19);
        flag = 0x01;
    }

    @Override
    public byte[] serialize() throws MessageSerializationException {
        try {
            if (mode != -1) {
                // The mode is cast to one byte, so only its low 8 bits are sent; for example, 258
                // becomes 2.
                TlvEntry entry = new TlvEntry((byte) mode);
                entries.put(4, entry);
            }
            // Null or empty text adds no entry.
            if (!StringUtils.isEmpty(text)) {
                TlvEntry entry = new TlvEntry(text);
                entries.put(5, entry);
            }
            if (flag != null) {
                TlvEntry entry = new TlvEntry(flag);
                entries.put(48930, entry);
            }
            if (pattern != null) {
                TlvEntry entry = new TlvEntry((byte) pattern.value());
                entries.put(10, entry);
            }

            return super.serialize();
        } catch (MessageSerializationException e) {
            throw new MessageSerializationException(
                    MessageSerializationException.MessageSerializationExceptionType.SerializePosMessage, e.getMessage(), e);
        }
    }


    public void setPattern(ShowPatternValue pattern) {
        this.pattern = pattern;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setText(String text) {
        this.text = text;
    }

}
