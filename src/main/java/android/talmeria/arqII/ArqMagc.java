/*
 * Reads a magnetic-stripe card on the device: magcRead takes the transceiver owned by the MagcCard
 * and sends it under command type 0x03, subcode 0x01. It then turns the reply into an int result.
 * On success the card object parses the reply itself, and each failure becomes its own negative
 * code.
 */
package android.talmeria.arqII;

import android.content.Context;
import android.util.Log;

public class ArqMagc extends ArqServerFunction{

	private static final byte CMD_TYPE_MAGC = 0x03;  
	
	private static final byte CMD_MAGC_READ = 0x01;  

	/**
	 * Device reply codes; each 0x03xx card-reader outcome maps to its own negative return in
	 * magcRead.
	 */
	private static final short MAGC_SUCCESS			= 0x0000;	 //成功	
	private static final short MAGC_FAILED			= 0x0301;	 //失败
	private static final short MAGC_TIMEOUT			= 0x0302;	 //超时
	private static final short MAGC_ECSQUIT			= 0x0303;    //esc
	private static final short MAGC_TRACK1_FAILED	= 0x0304;    //磁条卡轨1读失败
	private static final short MAGC_TRACK2_FAILED   = 0x0305;    //磁条卡轨2读失败
	private static final short MAGC_TRACK3_FAILED	= 0x0306;    //磁条卡轨3读失败
	private static final short MAGC_PRESENT_ICC		= 0x0307;    //需插ic卡
	private static final short MAGC_PRESENT_RF		= 0x0308;    //需挥卡
	
	public ArqMagc(Context context, ArqService service) {
		super(context, service);
	}

	/**
	 * 磁条卡读磁道
	 * 
	 * @param magc
	 * @return 错误码
	 */
	public int magcRead(MagcCard magc) {
		int ret;

		if (magc == null) {
			Log.e("magcRead", "Bad args: magc can't be null.");
			return -2;
		}

		// 获取magc的transceiver
		ArqSimpleTransceiver transceive = magc.getTransceiver();

		// The exchange timeout is 400 above the card's own read timeout, e.g. 5000 becomes 5400.
		transceive.setArqTimeOut(magc.getTimeout() + 400);

		// 发送并接收
		ret = this.sendRecvMessage(CMD_TYPE_MAGC, CMD_MAGC_READ, transceive);

		if (ret < 0) {
			Log.e("magcRead", "IO Error!");
			return -1;
		} else {
			// use 8.3 to check ret code
			ret = transceive.check83TypeRespond();
			if (ret != 0) {
				return ret;
			}

			short respond = transceive.getFrameRespond();

			// Codes whose high byte is 0x02 return their low byte, so 0x0205 returns 5.
			if ((respond & 0xFF00) == 0x0200)
				return (respond & 0xFF);

			switch (respond) {
			case MAGC_SUCCESS:
				// On success the card parses the reply data, and its result becomes the return
				// value.
				ret = magc.analyseTransceiver(transceive);
				if (ret != 0) { // 数据获取失败
					Log.e("magcRead", "####### Fatal error!!! ######");
				}
				return ret;
			case MAGC_FAILED:
				Log.e("magcRead", "Failed: Read magc failed.");
				return -3;
			case MAGC_TIMEOUT:
				Log.e("magcRead", "TimeOut: Read magc timeout.");
				return -4;
			case MAGC_ECSQUIT:
				Log.i("magcRead", "user press ESC to Quit.");
				return -5;
			case MAGC_TRACK1_FAILED:
				Log.e("magcRead", "Failed: Read magc track1 failed.");
				return -6;
			case MAGC_TRACK2_FAILED:
				Log.e("magcRead", "Failed: Read magc track2 failed.");
				return -7;
			case MAGC_TRACK3_FAILED:
				Log.i("magcRead", "Failed: Read magc track3 failed.");
				return -8;
			case MAGC_PRESENT_ICC:
				Log.i("magcRead", "check present icc");
				return -9;
			case MAGC_PRESENT_RF:
				Log.i("magcRead", "check present rf!");
				return -10;
			default:
				Log.e("magcRead", "###### unknown error: respond = "
						+ respond + "; ret = " + ret);
				break;
			}
		}
		// Reached only for reply codes not matched above.
		return -11;
	}
}
