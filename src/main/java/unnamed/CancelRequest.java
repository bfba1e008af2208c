/*
 * Command byte E0 with status FF and no body.
 */
package unnamed;

/**
 * 取消操作（E0H），无字段
 */
public class CancelRequest extends PosRequest {
    public CancelRequest() {
        super();
        setCommand((byte) 0xE0);
        setStatus((byte) 0xFF);
    }
}
