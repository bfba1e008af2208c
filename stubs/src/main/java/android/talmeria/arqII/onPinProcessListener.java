// Stand-in for the arqII reader SDK's PIN progress callback (keys typed, result, error).
package android.talmeria.arqII;

public interface onPinProcessListener {
    void onPinInputReturn(int count);

    void onGetPinData(byte[] pinBlock);

    void onError(onPinListener.ERR_STATE state, String message);
}
