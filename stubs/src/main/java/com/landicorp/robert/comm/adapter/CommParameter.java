// Stand-in for the card-reader vendor's CommParameter: the result of an audio calibration.
package com.landicorp.robert.comm.adapter;

import com.landicorp.robert.comm.setting.AudioCommParam;

public class CommParameter {
    private final AudioCommParam audioCommParam;

    public CommParameter(AudioCommParam audioCommParam) {
        this.audioCommParam = audioCommParam;
    }

    public AudioCommParam getAudioCommParam() {
        return audioCommParam;
    }
}
