/*
 * Returns the card's bytes under tag 0x0055 of the 53H reply, or null when that tag is absent.
 */
package unnamed;

/**
 * 联机数据处理结果：标签 0x0055 卡片返回的数据（如脚本结果）
 */
public class SecondIssuanceResponse extends PosResponse {
    public byte[] getData() {
        TlvItem item = items.get(0x0055);
        return item == null ? null : item.getBytes();
    }
}
