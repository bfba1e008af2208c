package unnamed;

/**
 * 蓝牙连接的回调：连接建立，连接关闭。onDisconnected 是连接断开时 BluetoothConnection 的叫法，与 onClosed 是同一事件。
 */
public abstract class ConnectCallback {
    public abstract void onConnected();

    public abstract void onClosed();

    public void onDisconnected() {
        onClosed();
    }
}
