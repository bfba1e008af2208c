// Stand-in for the arqII reader SDK's PIN result callback.
package android.talmeria.arqII;

public interface onPinListener {
    enum ERR_STATE { STATE_PIN_TIMEOUT, STATE_PIN_QUIT, STATE_PIN_BYPASS, STATE_PIN_FAIL }

    void onGetPinData(byte[] pinBlock);

    void onError(ERR_STATE state, String message, int code);
}
