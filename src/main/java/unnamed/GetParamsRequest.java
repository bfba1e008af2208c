/*
 * Builds the read-parameters message, command 0x04. Each requested tag goes into the TLV map with
 * a null value, which PosRequest sends as a tag with zero length, asking the POS for that value.
 */
package unnamed;

import com.zallalin.telephone.protocol.exception.MessageSerializationException;

import java.util.ArrayList;

/**
 * 读取终端参数（04H）：要读的参数标签各带空值，POS 按标签返回各参数值（见 TagValueResponse）
 */
public class GetParamsRequest extends PosRequest {
    /**
     * When null, the message goes out with no tags.
     */
    private ArrayList<Integer> paramIndexes;

    public GetParamsRequest() {
        super();
        // These are aliases of setCommand and setStatus; the status byte is 0xFF.
        setMessageType((byte) 0x04);
        setPriority((byte) 0xFF);
    }

    @Override
    public byte[] serialize() throws MessageSerializationException {
        try {
            if (paramIndexes != null) {
                for (Integer tag : paramIndexes) {
                    // Map keys collapse duplicates, so a list with the same tag twice requests it
                    // once.
                    tlvMap.put(tag, null);
                }
            }
            return super.serialize();
        } catch (MessageSerializationException ex) {
            throw new MessageSerializationException(
                    MessageSerializationException.MessageSerializationExceptionType.SerializePosMessage,
                    ex.getMessage(), ex);
        }
    }

    public void setParamIndexes(ArrayList<Integer> paramIndexes) {
        this.paramIndexes = paramIndexes;
    }
}
