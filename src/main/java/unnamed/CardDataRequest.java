/*
 * Builds the POS request of message type 0x50, priority 0xFF, which carries EMV parameter data.
 * serialize may add two TLV entries to the inherited tlvMap: the hex payload decoded to bytes
 * under tag 0xEF02, and a one-byte operation type under 0xEF01. It then lets PosRequest encode the
 * whole message. Any serialization error is rethrown as SerializePosMessage with the original
 * message and cause.
 */
package unnamed;

import com.zallalin.telephone.protocol.exception.MessageSerializationException;
import com.zallalin.telephone.protocol.pos.entity.EMVParameterOperaterType;

public class CardDataRequest extends PosRequest {
    private EMVParameterOperaterType operatorType;
    private String payload = null;

    public CardDataRequest() {
        super();
        setMessageType((byte) 0x50);
        setPriority((byte) 0xFF);
    }

    @Override
    public byte[] serialize() throws MessageSerializationException {
        try {
            /************************ 消息体字段开始 *************************/
            //61186 0xEF02 十六进制数据
            if (payload != null && !"".equals(payload)) {
                // A null or empty payload adds no 0xEF02 entry. Any other string is decoded as
                // hex, two characters per byte.
                byte[] payloadBytes = ByteUtils.hexToBytes(payload);
                TlvEntry payloadEntity = new TlvEntry(payloadBytes);
                tlvMap.put(0xEF02, payloadEntity);
            }

            //61185	0xef01	EMV参数操作类型
            if (operatorType != null) {
                // Only the low byte of value() is sent.
                TlvEntry operaterTypeEntity = new TlvEntry((byte) operatorType.value());
                tlvMap.put(0xEF01, operaterTypeEntity);
            }
            /************************ 消息体字段结束 *************************/
            return super.serialize();
        } catch (MessageSerializationException ex) {
            // Wraps the error so that callers always see the SerializePosMessage type.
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
