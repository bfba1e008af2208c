/*
 * Forwards send, receive and listener calls to an IArqManager remote service. RemoteException is
 * caught: the two transfer calls return -1, and listener registration only logs the error.
 */
package android.talmeria.arqII;

import android.os.RemoteException;
import android.util.Log;

/**
 * Provides access to the Arq application interface.
 */
public class ArqManager {
    private static final String TAG = "ArqManager";
    private IArqManager mService;
    
    public ArqManager(IArqManager service) {
    	mService = service;
    	// A null service is accepted; only the log line depends on it.
    	if(mService != null) {
    		Log.i(TAG, "The ArqManager object is ready.");
    	}
    }

    /**
     *  send out BYTE and receive INPUT
     * 
     * @return -1 执行异常
     */
	public int arqSendReceive(byte[] SENDBUF,int SLEN, int RECVLEN){
    	try {
			// The service's result is returned unchanged; only a RemoteException becomes -1 here.
			return mService.arqSendReceive(SENDBUF, SLEN, RECVLEN);
		} catch (RemoteException e) {
			Log.e(TAG, "RemoteException in ArqManager.arqSendReceive:", e);
			return -1;
		}
    }
	
	/**
	 * @return -1  发送失败
	 */
	public int arqSendFrame(byte[] SENDBUF) {
		try {
			return mService.arqSendFrame(SENDBUF);
		} catch (RemoteException e) {
			Log.e(TAG, "RemoteException in ArqManager.arqSendFrame:", e);
			return -1;
		}
	}
	
	public void registerListener(ArqReceiverListener listener, int cmtId) {
		try {
			// cmtId is passed to the service unchanged.
			mService.registerListener(listener, cmtId);
		} catch (RemoteException e) {
			Log.e(TAG, "RemoteException in ArqManager.registerListener:", e);
		}
	}
	
	public void unregisterListener(ArqReceiverListener listener) {
		try {
			mService.unregisterListener(listener);
		} catch (RemoteException e) {
			Log.e(TAG, "RemoteException in ArqManager.unregisterListener:", e);
		}
	}
}
