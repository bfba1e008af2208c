// Stand-in for the card-reader vendor's CalibrateParamCallback: progress and outcome of a calibration.
package com.landicorp.robert.comm.api;

import com.landicorp.robert.comm.adapter.CommParameter;

public interface CalibrateParamCallback {
    void onProgress(double progress);

    void onInformation(String information);

    /** errorCode 0 is success with commParam; -1 no compatible parameters; -2 device not attached. */
    void onComplete(int errorCode, CommParameter commParam);
}
