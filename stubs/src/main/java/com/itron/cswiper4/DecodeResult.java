// Stand-in for the audio reader SDK's DecodeResult: why the signal from the reader could not be decoded.
package com.itron.cswiper4;

public enum DecodeResult {
    DECODE_CRC_ERROR
}
