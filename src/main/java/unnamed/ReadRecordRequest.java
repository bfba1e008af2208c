package unnamed;

import com.zallalin.telephone.protocol.exception.MessageSerializationException;

/**
 * 读取记录（07H）：标签 0xBF10 为序号(4)+索引(4)，与保存记录（TransactionDataMessage）相同，只是没有载荷
 */
public class ReadRecordRequest extends PosRequest {
    private int sequence = -1;
    private int index = -1;

    public ReadRecordRequest() {
        super();
        setCommand((byte) 7);
        setStatus((byte) 0xFF);
    }

    @Override
    public byte[] serialize() throws MessageSerializationException {
        try {
            if (sequence != -1 && index != -1) {
                byte[] values = new byte[8];
                System.arraycopy(ByteUtils.intToBytes(sequence, 4, false), 0, values, 0, 4);
                System.arraycopy(ByteUtils.intToBytes(index, 4, false), 0, values, 4, 4);
                entries.put(48912, new TlvEntry(values));
            }
            return super.serialize();
        } catch (MessageSerializationException e) {
            throw new MessageSerializationException(
                    MessageSerializationException.MessageSerializationExceptionType.SerializePosMessage, e.getMessage(), e);
        }
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
