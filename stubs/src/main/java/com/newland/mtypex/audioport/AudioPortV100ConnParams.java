// Stand-in for the card-reader SDK's AudioPortV100ConnParams: a connection to the reader on the headset jack
// (see com.newland.me.DeviceManager).
package com.newland.mtypex.audioport;

public class AudioPortV100ConnParams {
}
