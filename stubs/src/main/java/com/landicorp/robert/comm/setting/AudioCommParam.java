// Stand-in for the card-reader vendor's AudioCommParam: the audio-jack link parameters.
package com.landicorp.robert.comm.setting;

/**
 * Nothing here assigns a field, so each keeps its default and every XCP_get accessor returns zero.
 */
public class AudioCommParam {
    private int wave;
    private short sendBaud;
    private float sendVolume;
    private short recvBaud;
    private short voltage;
    private int audioSource;
    private short frameLength;
    private int playSampleFrequency;
    private int recordSampleFrequency;

    public int XCP_getWave() { return wave; }

    public short XCP_getSendBaud() { return sendBaud; }

    public float XCP_getSendVolume() { return sendVolume; }

    public short XCP_getRecvBaud() { return recvBaud; }

    public short XCP_getVoltage() { return voltage; }

    public int XCP_getAudioSource() { return audioSource; }

    public short XCP_getFrameLength() { return frameLength; }

    public int XCP_getPlaySampleFrequency() { return playSampleFrequency; }

    public int XCP_getRecordSampleFrequency() { return recordSampleFrequency; }
}
