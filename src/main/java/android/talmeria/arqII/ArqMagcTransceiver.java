/*
 * Builds the magnetic-card read request and parses the reply held in its inherited frame buffer.
 * The setters store track flags, a 10-byte mask, a timeout, an algorithm id and parameters.
 * buildSendPackage appends these as the request body. After a read, the track getters and
 * getMainAccount take fields from the reply at computed offsets.
 */
package android.talmeria.arqII;

import android.util.Log;

/**
 * 读磁道数据交互包 
 * 
 */

public class ArqMagcTransceiver extends ArqTransceiver {
	private static final String TAG = "ArqMagcTransceiver";
	
	private byte Flag;
	private byte[] Mask;
	private int Timeout;
	private byte AlgoId;
	
	private byte[] AlgoParaBuf;
	/**
	 * Largest parameter block: the 18 fixed body bytes plus 1006 make exactly the 1024-byte limit
	 * checked in buildSendPackage.
	 */
	private static final int ALGO_PARA_MAX = 1006;
	
	
	public ArqMagcTransceiver() {
		Flag = 7;    //default:  0x07 = 0000 0000 0111
		Mask = new byte[10];  //default none
		// 0x1388 is 5000.
		Timeout = 0x1388;     //default 5s
		AlgoId = 0;
		AlgoParaBuf = null;
	}
    
	/**
	 * 选择有效轨道
	 * @param b 轨道标志位
	 */
	public void setFlag(int b){
		Flag = (byte) (b & 0xFF);
	}
	
	/**
	 * 设置数据掩码
	 * @param b
	 */
	public void setMask(byte[] b){
		if (b == null) {
			Log.e(TAG, "use default mask.");
		} else{
			// Copies at most 10 bytes; a shorter array leaves the remaining mask bytes as they
			// were, and null keeps the whole mask.
			int n = (b.length > 10 ? 10 : b.length);
			for (int i = 0; i < n; i++)
				Mask[i] = (byte) (b[i] & 0xFF);
		}
	}
	
	/**
	 * 设置超时时间(ms)
	 * @param i
	 */
	public void setTimeout(int i){
		// Zero or negative input falls back to 5000.
		if (i > 0)
			Timeout = i;
		else
			Timeout = 5000;
	}
	
	public int getTimeout() {
		return Timeout;
	}
	
	/**
	 * 设置算法识别号
	 * @param b
	 */
	public void setAlgorithmId(int b){
		AlgoId = (byte) (b & 0xFF);
	}
	
	/**
	 *  设置算法参数
	 * @param b
	 */
	public void setAlgorithmPara(byte[] b){
		if (b == null)
			AlgoParaBuf = null;
		else {
			// Longer input is cut to ALGO_PARA_MAX bytes and copied, so later changes to the
			// caller's array do not reach the request.
			int n = (b.length > ALGO_PARA_MAX ? ALGO_PARA_MAX : b.length);
			AlgoParaBuf = new byte[n];
			for(int i = 0; i < n; i++){
				AlgoParaBuf[i] = b[i];
			}
		}
	}

	@Override
	public byte[] buildSendPackage(byte arg1, byte arg2) {
		byte[] lSendBuf = new byte[2];
		byte[] data = null;
		
		byte[] mBuf = getTransceiverBuffer();
		// Bytes 0 and 1 hold command type and subcode, bytes 2 and 3 the body length, and the body
		// starts at byte 4.
		mBuf[0] = arg1;
		mBuf[1] = arg2;
		
		// Body order: flag (1), mask (10), timeout (4), algorithm id (1), parameter length (2),
		// then the parameters.
		appendParameter(Flag);
		appendParameter(Mask, 10);
		appendParameterDec2Bcd(Timeout, 4);
		appendParameter(AlgoId);
		if(AlgoParaBuf != null && AlgoParaBuf.length > 0) {
			appendParameterDec2Bcd(AlgoParaBuf.length, 2);
			appendParameter(AlgoParaBuf, AlgoParaBuf.length);
		} else {
			appendParameterDec2Bcd(0, 2);
		}
		
		data = this.toByteArray();
		int len = data.length;
		
		if(len > 1024) { //处理包的数据长度不能大于MPOS最大缓存
			Log.e(TAG, "Send Package Data Length " +
					"must <= 1024; len = " + len);
			return null;
		}
		
		ArqConverts.dec2Bcd(len, lSendBuf, 2); //数据帧长
		mBuf[2] = lSendBuf[0]; //高字节
		mBuf[3] = lSendBuf[1];
		for(int i = 0; i < len; i++){
			mBuf[i + 4] = data[i];
		}
		
		return mBuf;
	}
	
	private int getTrackDataOffset(int n, int[] offset) {
		byte[] buf = new byte[1];
		int[] trackDataOffset = new int[3];
		int[] trackDataLen = new int[3];
		
		int ret = this.getFrameData(buf, 0, 1);
		
		// This first read only confirms that reply data is present; the later reads are not
		// checked.
		if(ret != 1) return -1; //getFrameData error
				
		//******** 轨道一数据偏移 *******//
		trackDataOffset[0] = 12;   // 第11字节为Track1长度标记，Track1数据从第12字节开始
		
		getFrameData(buf, 11, 1);
		trackDataLen[0] = (buf[0] & 0xff);
		
		//******** 轨道二数据偏移 *******//
		trackDataOffset[1] = 13 + trackDataLen[0];
		
		// With a track 1 length of 5 and a track 2 length of 8, track 2's length byte is at 17 and
		// its data at 18, while track 3's length byte is at 26 and its data at 27.
		getFrameData(buf, 11 + trackDataLen[0] + 1, 1);
		
		trackDataLen[1] = (buf[0] & 0xff);
		
		//******** 轨道三数据偏移 *******//
		trackDataOffset[2] = 14 + trackDataLen[0] + trackDataLen[1];
		
		getFrameData(buf, 11 + trackDataLen[0] + 1 + trackDataLen[1] + 1, 1);
		
		trackDataLen[2] = (buf[0] & 0xff);
		
		// n must be 1, 2 or 3; it selects which offset and length pair is returned.
		offset[0] = trackDataOffset[n - 1];
		offset[1] = trackDataLen[n - 1];
		
		return 0;
	}
	
	private byte[] getTrackData(int n){
		int[] offset = new int[2]; 
		int ret = getTrackDataOffset(n, offset);
		byte[] trackData = null;
		
		if(ret != 0) {
			Log.e(TAG, "MagcRead need to call first and have 0 return");
			return null;
		}
		
		// A zero length byte means that track has no data.
		if(offset[1] == 0) {
			Log.i(TAG, "Track" + n + " not exist or decode failed.");
			return null;
		}
		
		trackData = new byte[offset[1]];
		this.getFrameData(trackData, offset[0], offset[1]);
		return trackData;
	}
	
	/**
	 * 获取原始磁道一数据
	 */
	public byte[] getTrack1Data(){
		return getTrackData(1);
	}
	
	/**
	 * 获取原始磁道二数据
	 */
	public byte[] getTrack2Data(){
		return getTrackData(2);
	}
	
	/**
	 * 获取原始磁道三数据
	 */
	public byte[] getTrack3Data(){
		return getTrackData(3);
	}
	
	/**
	 * 获取磁道解码后的主账号
	 */
	public byte[] getMainAccount(){
		byte[] account = new byte[10];
		// The account occupies reply bytes 1 to 10, ahead of the track 1 length byte at 11.
		int ret = this.getFrameData(account, 1, 10);
		if(ret != 10){
			Log.e(TAG, "get Main account failed. ret = "+ret);
			return null;
		}
		return account;
	}
}
