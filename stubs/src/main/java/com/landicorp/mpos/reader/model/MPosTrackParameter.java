// Stand-in for the Landi reader SDK's MPosTrackParameter: how to read the stripe's tracks.
package com.landicorp.mpos.reader.model;

public class MPosTrackParameter {

    private byte panCache, timeout, trackKeyIndex, manufacturerCode;

    public void setPanCache(byte panCache) {
        this.panCache = panCache;
    }

    public void setTimeout(byte timeout) {
        this.timeout = timeout;
    }

    public void setTrackKeyIndex(byte trackKeyIndex) {
        this.trackKeyIndex = trackKeyIndex;
    }

    public void setManufacturerCode(byte manufacturerCode) {
        this.manufacturerCode = manufacturerCode;
    }
}
