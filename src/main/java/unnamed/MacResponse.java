/*
 * MAC reply: getMac returns the raw bytes of tag 0x0064, or null when that tag is absent.
 */
package unnamed;

/**
 * MAC 计算结果：标签 0x0064
 */
public class MacResponse extends PosResponse {
    public byte[] getMac() {
        TlvItem item = items.get(0x0064);
        return item == null ? null : item.getBytes();
    }
}
