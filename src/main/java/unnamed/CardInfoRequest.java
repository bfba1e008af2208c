/*
 * Builds the POS request of message type 0x51, priority 0xFF, which asks for card information.
 * serialize may add two TLV entries to the inherited tlvMap: the hex payload decoded to bytes
 * under tag 0xEF03, and a one-byte operation type under 0xEF01. It then hands the whole message to
 * PosRequest. Any serialization error is rethrown as SerializePosMessage, keeping the original
 * message and cause.
 */
package unnamed;

import com.zallalin.telephone.protocol.exception.MessageSerializationException;
import com.zallalin.telephone.protocol.pos.entity.EMVParameterOperaterType;

public class CardInfoRequest extends PosRequest {
    private EMVParameterOperaterType operatorType;
    private String payload = null;

    public CardInfoRequest() {
        super();
        setMessageType((byte) 0x51);//消息类型
        setPriority((byte) 0xFF);
    }

    /**
     * 序列化
     */
    @Override
    public byte[] serialize() throws MessageSerializationException {
        try {
            /************************ 消息体字段开始 *************************/
            //61187 0xEF03 十六进制数据
            if (payload != null) {
                // Only null skips this entry. An empty string is still passed to hexToBytes and
                // put under 0xEF03.
                byte[] payloadBytes = ByteUtils.hexToBytes(payload);
                TlvEntry payloadEntity = new TlvEntry(payloadBytes);
                tlvMap.put(0xEF03, payloadEntity);
            }
            //operatorType
            if (operatorType != null) {
                // The operation type is cast to a byte, so only the low 8 bits of value() go out.
                TlvEntry operaterTypeEntity = new TlvEntry((byte) operatorType.value());
                tlvMap.put(0xEF01, operaterTypeEntity);
            }
            /************************ 消息体字段结束 *************************/
            return super.serialize();
        } catch (MessageSerializationException ex) {
            throw new MessageSerializationException(
                    MessageSerializationException.MessageSerializationExceptionType.SerializePosMessage,
                    ex.getMessage(), ex);
        }
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public void setOperatorType(EMVParameterOperaterType operatorType) {
        this.operatorType = operatorType;
    }
}
