package unnamed;

/**
 * 打印机状态：标签 0xBF21 一字节，0 表示打印机可用；POS 未给出时为 0xFF
 */
public class PrinterStatusResponse extends PosResponse {
    public byte getStatus() {
        TlvItem item = items.get(0xBF21);
        return item == null ? (byte) 0xFF : item.getByte();
    }
}
