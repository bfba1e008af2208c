package unnamed;

import com.zallalin.telephone.protocol.entity.ReadCardType;
import com.zallalin.telephone.protocol.exception.MessageSerializationException;

import java.util.List;

/**
 * 读卡（21H）：标签 0x0004 超时（秒，1字节），0x0005 提示文字，0x0006 读卡类型。
 * 构造参数各调用方都传 false，代码中看不出它的含义，报文不受它影响。
 */
public class ReadCardRequest extends PosRequest {
    private ReadCardType cardType;
    private int mode = -1;
    private List<TextFormat> texts;

    public ReadCardRequest(boolean unused) {
        super();
        setCommand((byte) 0x21);
        setStatus((byte) 0xFF);
    }

    @Override
    public byte[] serialize() throws MessageSerializationException {
        try {
            if (mode != -1) {
                entries.put(0x0004, new TlvEntry((byte) mode));
            }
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
            if (cardType != null) {
                entries.put(0x0006, new TlvEntry((byte) cardType.value()));
            }
            return super.serialize();
        } catch (MessageSerializationException e) {
            throw new MessageSerializationException(
                    MessageSerializationException.MessageSerializationExceptionType.SerializePosMessage, e.getMessage(), e);
        }
    }

    public void setCardType(ReadCardType cardType) {
        this.cardType = cardType;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setTexts(List<TextFormat> texts) {
        this.texts = texts;
    }
}
