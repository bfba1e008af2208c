/*
 * getEncryptedPin returns tag 0x0007's bytes, or null when it is absent.
 */
package unnamed;

/**
 * 密码密文：标签 0x0007，持卡人未输密码时没有该标签
 */
public class PinResponse extends PosResponse {
    public byte[] getEncryptedPin() {
        TlvItem item = items.get(0x0007);
        return item == null ? null : item.getBytes();
    }
}
