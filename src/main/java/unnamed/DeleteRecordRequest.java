/*
 * A read-record request with only the command byte changed to 8.
 */
package unnamed;

/**
 * 删除记录（08H）：报文体与读取记录（ReadRecordRequest）相同，标签 0xBF10 为序号(4)+索引(4)
 */
public class DeleteRecordRequest extends ReadRecordRequest {

    public DeleteRecordRequest() {
        super();
        setCommand((byte) 8);
    }
}
