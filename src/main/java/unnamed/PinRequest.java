/*
 * Builds the PIN entry message, command 0x22. It adds card number, timeout and prompt tags only
 * for fields that are set, then lets PosRequest serialize.
 */
package unnamed;

import com.zallalin.telephone.protocol.exception.MessageSerializationException;

/**
 * 输入密码（22H）：标签 0xBF07 卡号（ASCII），0x0004 超时（秒，1字节），0x0005 提示文字（GBK）。
 * 构造参数各调用方都传 false，代码中看不出它的含义，报文不受它影响。
 */
public class PinRequest extends PosRequest {
    private String account;
    /**
     * -1 means unset. Other values are cast to one byte for tag 0x0004.
     */
    private int mode = -1;
    private byte[] prompt;

    public PinRequest(boolean unused) {
        super();
        setCommand((byte) 0x22);
        setStatus((byte) 0xFF);
    }

    @Override
    public byte[] serialize() throws MessageSerializationException {
        try {
            if (account != null) {
                TlvEntry entry = new TlvEntry();
                // The card number is encoded as ASCII text.
                entry.setCharset("ascii");
                entry.setString(account);
                entries.put(0xBF07, entry);
            }
            if (mode != -1) {
                entries.put(0x0004, new TlvEntry((byte) mode));
            }
            if (prompt != null) {
                // The prompt bytes are sent as given, so the caller must already have encoded
                // them, GBK according to the class comment.
                entries.put(0x0005, new TlvEntry(prompt));
            }
            return super.serialize();
        } catch (MessageSerializationException e) {
            throw new MessageSerializationException(
                    MessageSerializationException.MessageSerializationExceptionType.SerializePosMessage, e.getMessage(), e);
        }
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setPrompt(byte[] prompt) {
        this.prompt = prompt;
    }
}
