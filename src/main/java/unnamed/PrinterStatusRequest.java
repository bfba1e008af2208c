/*
 * A 15H printer-status query with no TLV body; its header status byte is preset to 0xFF.
 */
package unnamed;

/**
 * 查询打印机状态（15H），无字段
 */
public class PrinterStatusRequest extends PosRequest {
    public PrinterStatusRequest() {
        super();
        setCommand((byte) 0x15);
        setStatus((byte) 0xFF);
    }
}
