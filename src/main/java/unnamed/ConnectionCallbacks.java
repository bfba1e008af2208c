/*
 * Listener contract for the start, success and failure of a device connection.
 */
package unnamed;

public interface ConnectionCallbacks {

    interface ConnectionListener {
        void onStartConnect();

        void onDeviceConnected();

        void onDeviceConnectedFail();
    }
}
