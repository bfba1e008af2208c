// Stand-in for the card-reader SDK's EmvControllerListener: the app's side of an EMV transaction.
package com.newland.mtype.module.common.emv;

/**
 * The EmvTransController here calls only onRequestOnline, onFallback and onError, never the
 * others.
 */
public interface EmvControllerListener {

    void onRequestSelectApplication(EmvTransController controller, EmvTransInfo info) throws Exception;

    void onRequestTransferConfirm(EmvTransController controller, EmvTransInfo info) throws Exception;

    void onRequestPinEntry(EmvTransController controller, EmvTransInfo info) throws Exception;

    void onRequestOnline(EmvTransController controller, EmvTransInfo info) throws Exception;

    void onEmvFinished(boolean success, EmvTransInfo info) throws Exception;

    void onFallback(EmvTransInfo info) throws Exception;

    void onError(EmvTransController controller, Exception e);
}
