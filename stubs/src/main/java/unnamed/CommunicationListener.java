// Stand-in for the reader SDK's CommunicationListener: what DeviceManager and CardReaderCore tell the app while
// they work (errors, -200 for a lost connection; the reader's prompts).
package unnamed;

public interface CommunicationListener {

    void onTimeout();

    void onError(int code, String msg);

    void onShowMessage(String msg);

    void onWaitingPin();

    void onWaitingOper();

    void onICWaitingOper();
}
