/*
 * Builds the POS request of message type 0x09, priority 0xFF. Its body is tag 0xAF06 mapped to a
 * null entry, and PosRequest.serialize encodes the message. Any serialization error is rethrown as
 * SerializePosMessage.
 */
package unnamed;

import com.zallalin.telephone.protocol.exception.MessageSerializationException;

public class ClearRequest extends PosRequest {
    public ClearRequest() {
        super();
        setMessageType((byte) 0x09);//消息类型
        setPriority((byte) 0xFF);
    }

    /**
     * 序列化
     */
    @Override
    public byte[] serialize() throws MessageSerializationException {
        try {
            /************************ 消息体字段开始 *************************/
            tlvMap.put(0xAF06, null);

            /************************ 消息体字段结束 *************************/
            return super.serialize();
        } catch (MessageSerializationException ex) {
            // Rewraps the error with its message and cause kept.
            throw new MessageSerializationException(
                    MessageSerializationException.MessageSerializationExceptionType.SerializePosMessage,
                    ex.getMessage(), ex);
        }
    }

}
