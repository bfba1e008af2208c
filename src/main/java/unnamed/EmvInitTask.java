/*
 * Initialises the EMV kernel for one configuration on the calling thread and posts the outcome to
 * the handler's thread as a WtCallback.EmvInitState. If the first emvInit returns -3, -4 or -5, or
 * forceFail is set, the parameter files are reloaded through EmvParamLoader and emvInit is tried
 * once more; any other nonzero code maps straight to an error state.
 */
package unnamed;

import android.os.Handler;
import android.talmeria.arqII.ArqEmvCommon;

import com.talmeria.sdk.iii.WtCallback;

public class EmvInitTask implements Runnable {

	WtCallback.EmvInitCallback callback;

	int configIndex;

	boolean forceFail;
	
	Handler handler;

	WtCallback.EmvInitState initState;

	EmvParamLoader fileChecker;

	ArqEmvCommon emvCommon;

	public EmvInitTask(WtCallback.EmvInitCallback cb, int configIndex,
			boolean forceFail, Handler handler, ArqEmvCommon emvCommon, EmvParamLoader fileChecker) {

		this.callback = cb;
		this.configIndex = configIndex;
		this.forceFail = forceFail;
		this.handler = handler;
		this.emvCommon = emvCommon;
		this.fileChecker = fileChecker;
	}

	@Override
	public void run() {

		// Locking the class object lets only one instance initialise at a time.
		synchronized (EmvInitTask.class) {

			initState = initEmv();
					
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					
					callback.onGetEmvInitState(initState);
				}
			});
		}
	}

	private WtCallback.EmvInitState initEmv() {

		WtCallback.EmvInitState state = WtCallback.EmvInitState.EMVINIT_OTHER_ERR;
		
		int resCode = emvCommon.emvInit(configIndex);

		// forceFail replaces the code after the real emvInit has already run, sending the task
		// down the reload path.
		if (forceFail) {
			resCode = -3;
		}

		switch (resCode) {
		case 0:
			state = WtCallback.EmvInitState.EMVINIT_SUCC;
			break;
		case -3:
		case -4:
		case -5:

			if(checkEmvFiles()) {
				
				int reinitCode = emvCommon.emvInit(configIndex);
				
				state = reinitCode == 0 ? WtCallback.EmvInitState.EMVINIT_SUCC
						: WtCallback.EmvInitState.EMVINIT_OTHER_ERR;
			} 
			else {
				state = WtCallback.EmvInitState.EMVFILE_LOAD_ERR;
			}

			break;
		case -2:
			state = WtCallback.EmvInitState.EMVLIB_LOAD_ERR;
			break;
		case -1:
			state = WtCallback.EmvInitState.EMVINIT_IO_ERR;
			break;
		default:
			break;

		}

		return state;
	}

	/**
	 * Runs configure, AID loading and CAPK loading in that order and stops at the first negative
	 * code.
	 */
	private boolean checkEmvFiles() {

		int resCode = fileChecker.configureEmv();
		
		if(resCode < 0) 
			return false;
		
		resCode = fileChecker.loadAids();
		
		if(resCode < 0) 
			return false;
		
		resCode = fileChecker.loadCapks();
		
		if(resCode < 0) 
			return false;
		
		return true;
	}
}
