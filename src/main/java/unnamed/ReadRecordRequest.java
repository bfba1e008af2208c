/*
 * A 07H read-record query: the 0xBF10 index fields with an empty payload.
 */
package unnamed;

/**
 * 读取记录（07H）：标签 0xBF10 为序号(4)+索引(4)，与保存记录（TransactionDataMessage）相同，只是没有载荷
 */
public class ReadRecordRequest extends TransactionDataMessage {

    public ReadRecordRequest() {
        super();
        setCommand((byte) 7);
        setPayload(new byte[0]);
    }
}
