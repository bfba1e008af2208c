// Stand-in for the reader SDK's SwiperStateListener: what SwiperController tells the app about the audio reader
// and the card (the app implements it).
package unnamed;

import com.itron.cswiper4.DecodeResult;

public interface SwiperStateListener {

    void onDecodeCompleted(String formatCode, String deviceId, String trackData, int track1Len, int track2Len,
            int track3Len, String randomData, String maskedCardNo, String cardNo, String expiry, String holderName,
            String macData, int cardKind, byte[] serialData, byte[] icData);

    void onCardSwipeDetected();

    void onInterrupted();

    void onTimeout();

    void onDecodeError(DecodeResult decodeResult);

    void onDecodingStart();

    void onWaitingForCardSwipe();

    void onWaitingForDevice();

    void onDevicePlugged();

    void onDeviceUnplugged();

    void onError(int errorCode, String message);

    void onICResponse(int resultCode, byte[] responseData, byte[] scriptResult);

    void EmvOperationWaitiing();
}
