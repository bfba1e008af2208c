/*
 * Waits on a background thread for a card at the reader and reports what it found through a
 * WtCallback.CardCheckCallback. onPreExecute configures a fresh MagcCard, readCard polls magcRead
 * until a code ends the loop, and onPostExecute passes the stored code to dispatchResult, which
 * picks the callback. The result field is the only link between the threads, since readCard
 * returns null on every path. A Timer sets timedOut after timeout seconds, and the PosDevice's
 * isCancelled lets the wait be stopped.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.talmeria.arqII.ArqMagc;
import android.talmeria.arqII.MagcCard;

import com.talmeria.sdk.iii.WtCallback;

import java.util.Timer;
import java.util.TimerTask;

public class CardCheckTask extends AsyncTask<String, Integer, Drawable[]> {

	/**
	 * Written by readCard and read by dispatchResult: a RET_ constant, 2, 0x0d, or a reader code
	 * of -3000 or below.
	 */
	private int result = 0;

	private static final int RET_OK = 5;

	private static final int RET_USER_ESC = 6;

	private static final int RET_TIMEOUT = 4;

	private static final int RET_IO_ERROR = 3;

	private Timer timer;

	/**
	 * Volatile because the Timer thread sets it while the polling loop reads it.
	 */
	private volatile boolean timedOut;

	private MagcCard magcCard;

	private PosDevice context;

	private ArqMagc magcHandle;

	private boolean checkRf;

	private int timeout;

	private boolean isFullPan;

	private int scrKeyIndex;

	private String scrKey;

	private WtCallback.CardCheckCallback instantCheckCard;

	@Override
	protected Drawable[] doInBackground(String... params) {
		return readCard(params);
	}

	@Override
	protected void onPostExecute(Drawable[] result) {
		dispatchResult(result);
	}

	@Override
	protected void onProgressUpdate(Integer... result) {
		reportProgress(result);
	}

	public CardCheckTask(PosDevice context, ArqMagc magcHandle,
			boolean checkRf, int timeout, boolean isFullPan,
			int algorithmId, String key, WtCallback.CardCheckCallback cb) {

		this.context = context;
		this.magcHandle = magcHandle;
		this.checkRf = checkRf;
		this.timeout = timeout;
		this.isFullPan = isFullPan;
		this.scrKeyIndex = algorithmId;
		this.scrKey = key;
		this.instantCheckCard = cb;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		magcCard = new MagcCard();
		if (isFullPan) {
			magcCard.setReadFlag(0x77);
		} else {
			magcCard.setReadFlag(0x07);
		}
		magcCard.setCheckIcc(true);
		if (checkRf) {
			magcCard.setCheckRf(true);
		}
		byte[] mainAccMask = new byte[10];
		magcCard.setMainAccountMask(mainAccMask);
		// A fixed per-card value, separate from the overall wait of timeout seconds set on the
		// Timer.
		magcCard.setTimeout(3000);
		magcCard.setAlgorithmId(scrKeyIndex);
		// Only ids 49 and 66 with a full PAN get scrKey decoded from hex as the algorithm
		// parameter.
		if ((scrKeyIndex == 49 || scrKeyIndex == 66)
				&& isFullPan) {
			byte[] key = HexUtil2.hexToBytes(scrKey);
			magcCard.setAlgorithmPara(key);
		}

		timedOut = false;
	}

	protected Drawable[] readCard(String... params) {

		timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {

				timedOut = true;
			}
		}, timeout * 1000);

		// poll the reader until a card is found, an error occurs, the user cancels or the time runs out
		for (int magRes = 0;;) {
			magRes = magcHandle.magcRead(magcCard);
			// Cancellation and timeout are checked before the read's code, so they win even if
			// that same read found a card.
			if (this.context.isCancelled()) {
				timer.cancel();
				this.publishProgress(RET_USER_ESC);
				this.result = RET_USER_ESC;
				return null;
			} else if (timedOut) {
				timer.cancel();
				this.publishProgress(RET_TIMEOUT);
				this.result = RET_TIMEOUT;
				return null;
			} else if (magRes == 0) {
				this.publishProgress(RET_OK);
				this.result = RET_OK;
				break;
			} else if (magRes == -9) {
				this.publishProgress(2);
				this.result = 2;
				break;
			} else if (magRes == -10) {
				this.publishProgress(0x0d);
				this.result = 0x0d;
				break;
			} else if (magRes == -1) {
				this.publishProgress(RET_IO_ERROR);
				this.result = RET_IO_ERROR;
				break;
			} else if (magRes == -5) {
				// -5 maps to 6, equal to RET_USER_ESC, so dispatchResult reports it as ERR_ESC.
				this.publishProgress(6);
				this.result = 6;
				break;
			} else if (magRes <= -3000) {
				this.result = magRes;
				break;
			} else {
				// Any other code, such as a positive one, polls the reader again.
				continue;
			}
		}
		timer.cancel();

		return null;
	}

	protected void reportProgress(Integer... progress) {
		super.onProgressUpdate(progress);
	}

	protected void sendTrackData() {

		String pan = HexUtil2.bytesToHexRange(magcCard.getMainAccount(), 0,
				magcCard.getMainAccount().length);
		// Cuts at the first uppercase F, so 12345F becomes 12345; without an F the text is kept
		// whole.
		if (pan.contains("F")) {
			pan = pan.substring(0, pan.indexOf("F"));
		}

		String expireDate = new String(magcCard.getExpireDate());
		String serviceCode = new String(magcCard.getSvr());

		boolean isOddSer = (magcCard.getSvr()[0] == 0x32 || magcCard.getSvr()[0] == 0x36);

		String[] tracks = new String[3];
		// A full PAN sends each track as hex; otherwise the bytes become a String in the platform
		// charset and null tracks stay null.
		if (isFullPan) {
			tracks[0] = HexUtil2.bytesToHex(magcCard.getTrack1Data());
		} else {
			if (magcCard.getTrack1Data() != null) {
				tracks[0] = new String(magcCard.getTrack1Data());
			}
		}
		if (isFullPan) {
			tracks[1] = HexUtil2.bytesToHex(magcCard.getTrack2Data());
		} else {
			if (magcCard.getTrack2Data() != null) {
				tracks[1] = new String(magcCard.getTrack2Data());
			}
		}
		if (isFullPan) {
			tracks[2] = HexUtil2.bytesToHex(magcCard.getTrack3Data());
		} else {
			if (magcCard.getTrack3Data() != null) {
				tracks[2] = new String(magcCard.getTrack3Data());
			}
		}
		instantCheckCard.onTrackExistence(pan, expireDate, serviceCode, tracks,
				isOddSer);
	}

	/**
	 * Ignores its argument, which is always null, and switches on the result field set by
	 * readCard.
	 */
	protected void dispatchResult(Drawable[] dialogs) {

		if (this.result == RET_OK) {
			sendTrackData();
		} else if (this.result == 2) {
			instantCheckCard.onIccExistence();
		} else if (this.result == 0x0d) {
			instantCheckCard.onRfExistence();
		} else if (this.result <= -3000) {
			instantCheckCard.onCardCheckErr(
					WtCallback.WtCardCheckErrResult.ERR_MAG_DATA_ENCRYPT_FAIL, this.result);
		} else if (RET_IO_ERROR == this.result) {
			instantCheckCard.onCardCheckErr(WtCallback.WtCardCheckErrResult.ERR_IO, 0);
		} else if (RET_TIMEOUT == this.result) {
			instantCheckCard.onCardCheckErr(WtCallback.WtCardCheckErrResult.ERR_TIME_OUT, 0);
		} else if (RET_USER_ESC == this.result) {
			instantCheckCard.onCardCheckErr(WtCallback.WtCardCheckErrResult.ERR_ESC, 0);
		}
	}
}
