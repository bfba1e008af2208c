// Stand-in for the Landi reader SDK's OnErrorListener: how a reader command reports that it failed.
package com.landicorp.mpos.reader;

public interface OnErrorListener {

    void onError(int errorCode, String message);
}
