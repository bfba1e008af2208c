package android.talmeria.arqII;

import android.util.Log;

import java.io.Serializable;

/**
 * Entity Class: MagcCard
 * 
 */
public class MagcCard implements Serializable {

	private final static String TAG = "MagcCard";
	private static final long	serialVersionUID			= 1L;
	/**
	 * setAlgorithmPara truncates longer parameter buffers to this length.
	 */
	private static final int	ALGORITHM_PARAMETERS_MAXLEN	= 1006;

	/**
	 * The default 0x07 reads tracks 1, 2 and 3.
	 */
	private byte				readFlag					= 0x07;

	// A control word sets the tracks to be read. The low four bits can be used.
	// b0= 0: Do not read track 1.
	// b0= 1: Read track 1.
	// b1= 0: Do not read track 2
	// b1= 1: Read track 2.
	// b2= 0: Do not read track 3.
	// b2= 1: Read track 3.
	// b3= 0: Do not check the IC card module.
	// b3= 1: Check the IC card module
	// b7= 0: Do not read the contactless card.
	// b7= 1: Read the contactless card

	private byte[]				mActMask					= new byte[10];
	// The mask format. Allowed characters are 0 to 9, * and  T.
	// Parameter Example
	// 601428 *** ****** 4861 example parameter is:
	// 6 0 1 4 2 8 T xxxxxx T4861 :00 01 04 02 08 00 0A 06 00 08 0D 04 08 06 01

	private int				mTimeout					= 5000;
	// The timeout period for the card swiping. The unit is millisecond.

	private byte			algID						= 0;
	// The validity of this parameter depends on the definition on the POS. If
	// not define, please enter 00.

	private byte[]			algParaBuf					= null;
	// The validity of this parameter depends on the definition on the POS. The
	// maximum length is 1006 bytes. If not define, leave it null.

	private byte			psamNo						= 0;
	// PSAM is numbered. If not, enter 00.

	private byte[]			mAccount					= new byte[10];				// BCD
	// format
	private byte[]			mExpireDate					= new byte[4];				// BCD
	// format
	private byte[]			mSvr						= new byte[3];				// BCD

	private byte[]			track1						= null;
	private byte[]			track2						= null;
	private byte[]			track3						= null;

	/**
	 * Sets bits of the read control flag; the default value is 0x07.
	 * <p>
	 * b0=0: Do not read track 1.
	 * <p>
	 * b0=1: Read track 1 data.
	 * <p>
	 * b1=0: Do not read track 2 data.
	 * <p>
	 * b1=1: Read track 2 data.
	 * <p>
	 * b2=0: Do not read track 3 data
	 * <p>
	 * b2=1: Read track 3 data.
	 * <p>
	 * b3=0: Do not check the IC card module.
	 * <p>
	 * b3=1: Check the IC card module.
	 * <p>
	 * b7=0: Do not read the contactless card.
	 * <p>
	 * b7=1: Read the contactless card.
	 * 
	 * @param flag
	 *            Bits to set in the read control flag.
	 */
	public void setReadFlag(int flag) {
		// Bits are only ORed in. setReadFlag(0x08) on the default gives 0x0F, and no argument can
		// clear a bit that is already set.
		readFlag |= (flag & 0xFF);
	}

	/**
	 * Open or close the IC card interface of controlled card reader.
	 * 
	 * @param isCheck
	 *            TRUE = Open; FALSE = Close.
	 */
	public void setCheckIcc(boolean isCheck) {
		if (isCheck) {
			readFlag |= 0x08;
		} else {
			// Clears only b3. For example, 0x0F becomes 0x07.
			readFlag &= 0xF7;
		}
	}

	/**
	 * Open or close the Rf interface of controlled card reader.
	 * 
	 * @param isCheck
	 *            TRUE = Open; FALSE = Close.
	 */
	public void setCheckRf(boolean isCheck) {
		if (isCheck) {
			// The compound assignment narrows to byte, so a flag with b7 set is negative. Mask it
			// with 0xFF when it is read as a number.
			readFlag |= 0x80;
		} else {
			readFlag &= 0x7F;
		}
	}

	/**
	 * To initialize the main body card number account mask
	 * 
	 * @param mask
	 *            The mask is defined in the form of: 000xxxxxxxxxxxxxxxxxxxxxxxTxxxx
	 */
	public void setMainAccountMask(byte[] mask) {
		if (mask == null) {
			Log.e(TAG, "use default mask.");
			return;
		}
		// Copies at most 10 bytes. A shorter mask leaves the remaining bytes as they were, which
		// is zero at first.
		int len = mask.length > 10 ? 10 : mask.length;
		for (int i = 0; i < len; i++) {
			mActMask[i] = mask[i];
		}
	}

	/**
	 * Sets the timeout for waiting for the card; values not greater than 0
	 * fall back to 5000.
	 * 
	 * @param time
	 *            Timeout.
	 */
	public void setTimeout(int time) {
		if (time > 0) {
			mTimeout = time;
		} else {
			mTimeout = 5000;
		}
	}

	/**
	 * @return Time out.
	 */
	public int getTimeout() {
		return mTimeout;
	}

	/**
	 * To set the structure encryption algorithm ID.
	 * 
	 * @param id
	 *            Algorithm ID.
	 */
	public void setAlgorithmId(int id) {
		algID = (byte) (id & 0xFF);
	}

	/**
	 * To set the structure encryption algorithm parameters.
	 * 
	 * @param para
	 *            Algorithm parameter.
	 */
	public void setAlgorithmPara(byte[] para) {
		if (para == null) {
			algParaBuf = null;
			return;
		}
		// Stores a copy, cut to 1006 bytes if longer.
		int len = para.length > ALGORITHM_PARAMETERS_MAXLEN ? ALGORITHM_PARAMETERS_MAXLEN : para.length;
		algParaBuf = new byte[len];
		for (int i = 0; i < len; i++) {
			algParaBuf[i] = para[i];
		}
	}

	/**
	 * To set the structure psamNo.
	 * 
	 * @param no
	 *            Psam number, 00 means not used.
	 */
	public void setPsamNo(int no) {
		psamNo = (byte) (no & 0xFF);
	}

	/**
	 * The request order is: flag, 10 mask bytes, timeout in BCD, algID, parameter length in BCD
	 * followed by the parameters, then psamNo.
	 */
	public ArqSimpleTransceiver getTransceiver() {
		ArqSimpleTransceiver trans = new ArqSimpleTransceiver();
		trans.appendParameter(readFlag);
		trans.appendParameter(mActMask, 10);
		trans.appendParameterDec2Bcd(mTimeout, 4);
		trans.appendParameter(algID);
		if (algParaBuf == null || algParaBuf.length <= 0) {
			// A null or empty parameter buffer is sent as length 0 with no parameter bytes.
			trans.appendParameterDec2Bcd(0, 2);
		} else {
			trans.appendParameterDec2Bcd(algParaBuf.length, 2);
			trans.appendParameter(algParaBuf, algParaBuf.length);
		}
		trans.appendParameter(psamNo);

		return trans;
	}

	/**
	 * Use to analyze Transceiver data after send transceiver to native.
	 * 
	 * @param trans
	 *            Transceiver.
	 * @return Result. 0 = OK; else fail.
	 */
	public int analyseTransceiver(ArqSimpleTransceiver trans) {
		// Reply layout: one leading byte, account at 1 to 10, expiry at 11 to 14, service code at
		// 15 to 17, then three tracks, each with a one-byte length prefix, starting at 18. Returns
		// -2 for a null trans, -1 when no leading byte is present, and 0 otherwise.
		byte[] bSvrLen = new byte[1];
		byte[] bTrackLen = new byte[1];
		int readlen;
		int idx = 0;

		if (trans == null) {
			Log.e(TAG, "Bad argument. trans == null.");
			return -2;
		}
		// 获取返回数据的长度，返回数据为空则表示调用MagcRead时没有返回。
		readlen = trans.getFrameData(bSvrLen, idx, 1);
		if (readlen == 1) {
			idx = 1;
		} else {
			Log.e(TAG, "MagcRead need to call first and have 0 return.");
			return -1;
		}

		// 获取ACT值
		trans.getFrameData(mAccount, idx, 10); // 获取主帐号到缓冲区
		idx += 10;

		// 获取有效期
		trans.getFrameData(mExpireDate, idx, 4); // 银行卡有效期到缓冲区
		idx += 4;

		// 获取服务码
		trans.getFrameData(mSvr, idx, 3); // 获取服务码到缓冲区
		idx += 3;

		// 获取轨道1数据
		trans.getFrameData(bTrackLen, idx, 1);
		idx += 1;
		// The length is read unsigned, from 0 to 255. For example, 0x25 gives a 37-byte track. A
		// zero length leaves the track null rather than empty.
		if ((bTrackLen[0] & 0xFF) > 0) {
			track1 = new byte[bTrackLen[0] & 0xFF];
			trans.getFrameData(track1, idx, track1.length);
			idx += track1.length;
		} else {
			track1 = null;
		}

		// 获取轨道2数据
		trans.getFrameData(bTrackLen, idx, 1);
		idx += 1;
		if ((bTrackLen[0] & 0xFF) > 0) {
			track2 = new byte[bTrackLen[0] & 0xFF];
			trans.getFrameData(track2, idx, track2.length);
			idx += track2.length;
		} else {
			track2 = null;
		}

		// 获取轨道3数据
		trans.getFrameData(bTrackLen, idx, 1);
		idx += 1;
		if ((bTrackLen[0] & 0xFF) > 0) {
			track3 = new byte[bTrackLen[0] & 0xFF];
			// idx is not advanced because nothing is read after track 3.
			trans.getFrameData(track3, idx, track3.length);
		} else {
			track3 = null;
		}

		return 0;
	}

	/**
	 * @return the mExpireDate
	 */
	public byte[] getExpireDate() {
		// The getters return the internal arrays, so writes by the caller change this object.
		return mExpireDate;
	}

	/**
	 * @return the mSvr
	 */
	public byte[] getSvr() {
		return mSvr;
	}
	
	/**
	 * @return the track1
	 */
	public byte[] getTrack1Data() {
		return track1;
	}

	/**
	 * @return the track2
	 */
	public byte[] getTrack2Data() {
		return track2;
	}

	/**
	 * @return the track3
	 */
	public byte[] getTrack3Data() {
		return track3;
	}

	/**
	 * @return the main account
	 */
	public byte[] getMainAccount() {
		return mAccount;
	}

}
