/*
 * Builds a transaction-data request (command 6). Its single TLV value is a 4-byte sequence number,
 * a 4-byte index and the payload, laid end to end. The entry is written only when all three have
 * been set; otherwise only the parent's fields go out.
 */
package unnamed;

import com.zallalin.telephone.protocol.exception.MessageSerializationException;

public class TransactionDataMessage extends PosRequest {
    /**
     * -1 marks these as unset, so a real sequence or index of -1 cannot be sent.
     */
    private int sequence = -1;
    private int index = -1;
    private byte[] payload = null;

    public TransactionDataMessage() {
        super();
        setCommand((byte) 6);
        setStatus((byte) 0xFF);
    }

    @Override
    public byte[] serialize() throws MessageSerializationException {
        try {
            // 将序号、索引和载荷组合为交易数据
            if (sequence != -1 && index != -1 && payload != null) {
                byte[] sequenceBytes = ByteUtils.intToBytes(sequence, 4, false);
                byte[] indexBytes = ByteUtils.intToBytes(index, 4, false);
                // The total length is the sum of the three parts; for example, a 100-byte payload
                // gives a 108-byte value when both counters are 4 bytes.
                byte[] values = new byte[sequenceBytes.length + indexBytes.length + payload.length];

                // Each copy starts where the previous part ends: sequence at 0, index after the
                // sequence bytes, and payload after both.
                System.arraycopy(sequenceBytes, 0, values, 0, sequenceBytes.length);
                System.arraycopy(indexBytes, 0, values, sequenceBytes.length, indexBytes.length);
                System.arraycopy(payload, 0, values, sequenceBytes.length + indexBytes.length, payload.length);

                TlvEntry entry = new TlvEntry(values);
                entries.put(48912, entry);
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

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }
}
