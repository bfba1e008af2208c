/*
 * Builds the amount request (command 35, status 0xFF). serialize turns the set amount into one
 * ASCII TLV entry and then hands off to the parent serializer. With no amount set, no amount entry
 * is added.
 */
package unnamed;

import com.zallalin.telephone.protocol.exception.MessageSerializationException;

import java.math.BigDecimal;

/**
 * 交易金额，金额必须指定两个小数位
 */
public class AmountMessage extends PosRequest {
    private static final BigDecimal HUNDRED = new BigDecimal(100);
    private BigDecimal amount;

    public AmountMessage() {
        super();
        setCommand((byte) 35);
        setStatus((byte) 0xFF);
    }

    @Override
    public byte[] serialize() throws MessageSerializationException {
        try {
            if (amount != null) {
                // Multiplying by 100 gives minor units. For example, 12.34 becomes 1234.00 and
                // then "1234". 10.00 becomes 1000.00, which strips to 1E+3, and toPlainString
                // turns it back into "1000". A value with more than two decimals keeps a fraction:
                // 1.005 gives "100.5".
                TlvEntry entry = new TlvEntry();
                // 消除尾部零，移除小数位数
                String valueString = amount.multiply(HUNDRED)
                        .stripTrailingZeros().toPlainString();

                entry.setCharset("ascii");
                entry.setString(ByteUtils.padLeft('0', 12, valueString));
                entries.put(48923, entry);
            }

            return super.serialize();
        } catch (MessageSerializationException e) {
            throw new MessageSerializationException(
                    MessageSerializationException.MessageSerializationExceptionType.SerializePosMessage, e.getMessage(), e);
        }
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }
}
