/*
 * Returns the stored record payload from a read-record reply.
 */
package unnamed;

/**
 * 读取记录结果：标签 0xBF10 为保存时的载荷
 */
public class ReadRecordResponse extends PosResponse {
    public byte[] getPayload() {
        // 48912 is 0xBF10 in decimal. The result is null when the reply lacks that tag.
        TlvItem item = items.get(48912);
        return item == null ? null : item.getBytes();
    }
}
