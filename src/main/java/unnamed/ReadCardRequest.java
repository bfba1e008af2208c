/*
 * Builds the 21H read-card request. When a card type has been set, serialize adds it as tag 0x0006
 * to the inherited entries and then lets EmvRequest produce the bytes; with no type set, the
 * message goes out without that tag.
 */
package unnamed;

import com.zallalin.telephone.protocol.entity.ReadCardType;
import com.zallalin.telephone.protocol.exception.MessageSerializationException;

/**
 * 读卡（21H）：标签 0x0004 超时（秒，1字节），0x0005 提示文字，0x0006 读卡类型。
 * 构造参数各调用方都传 false，代码中看不出它的含义，报文不受它影响。
 */
public class ReadCardRequest extends EmvRequest {
    private ReadCardType cardType;

    public ReadCardRequest(boolean unused) {
        super(unused);
        setCommand((byte) 0x21);
    }

    @Override
    public byte[] serialize() throws MessageSerializationException {
        if (cardType != null) {
            entries.put(0x0006, new TlvEntry((byte) cardType.value()));
        }
        return super.serialize();
    }

    public void setCardType(ReadCardType cardType) {
        this.cardType = cardType;
    }
}
