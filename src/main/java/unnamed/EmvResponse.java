/*
 * Reads card results out of a decoded POS reply. Each getter returns null when its tag is absent.
 * Field 55 and the PIN block come back as compact hex text; the extension field comes back as raw
 * bytes.
 */
package unnamed;

/**
 * EMV交易结果：标签 0x0055 55域数据，0x0057 扩展域（55域之外的卡片标签，如 5A、5F24、5F34），
 * 0x0007 密码密文
 */
public class EmvResponse extends PosResponse {
    public String getTag55Data() {
        TlvItem item = items.get(0x0055);
        return item == null ? null : ByteUtils.toCompactHex(item.getBytes());
    }

    public byte[] getExtensionBytes() {
        TlvItem item = items.get(0x0057);
        return item == null ? null : item.getBytes();
    }

    public String getEncryptedPin() {
        TlvItem item = items.get(0x0007);
        return item == null ? null : ByteUtils.toCompactHex(item.getBytes());
    }
}
