package unnamed;

/**
 * What BluetoothComm tells its user: each frame's payload, status changes (0 connected, -1 a bad
 * frame, -2 the link down) and a wait that ran out.
 */
public interface ResponseListener {
    void onDataReceived(byte[] data);

    void onStatus(int code, String msg);

    void onTimeout();
}
