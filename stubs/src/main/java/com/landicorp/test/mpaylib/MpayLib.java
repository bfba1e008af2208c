// Stand-in for the card-reader vendor's MpayLib audio-jack library. No reader is attached here, so a
// calibration ends at once with the callback's "device not attached" outcome (errorCode -2).
package com.landicorp.test.mpaylib;

import android.content.Context;

import com.landicorp.robert.comm.api.CalibrateParamCallback;

public class MpayLib {
    private static MpayLib instance;

    private MpayLib() {
    }

    public static synchronized MpayLib getInstance(Context context, int commType, int mode) {
        if (instance == null) instance = new MpayLib();
        return instance;
    }

    public void calibrateCommParameter(String deviceName, CalibrateParamCallback callback) {
        callback.onComplete(-2, null);
    }

    /** Nothing is calibrating, so there is nothing to stop. */
    public void stopCalibrate() {
    }
}
