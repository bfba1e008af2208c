/*
 * Builds input commands of type 0xE3 and sends them through the inherited sendRecvMessage or
 * sendMessage, each call using a fresh ArqSimpleTransceiver that holds the parameters and, for
 * round trips, the reply frame. The PIN and amount flows share mListener: startPinInput and
 * startAmtInput register it under 227 (which is 0xE3) before sending, and unregister it if the
 * send fails or the respond code is nonzero. respPinInputDoneNotice, reqAmtInputDone and
 * respAmtInputDoneNotice also unregister it. The resp methods send a single zero short and read no
 * reply, while the start and req methods wait for a reply and check its respond code. pinInput is
 * a separate single round trip that copies 8 bytes of frame data back to the caller.
 */
package android.talmeria.arqII;

import android.content.Context;
import android.util.Log;

import java.io.Serializable;

/**
 * <li>输入接口</li> <li>包括输入密码(无明文输入和回显输入两种)和输入交易金额</li>
 *
 */
public class ArqInput extends ArqServerFunction {
	/**
	 * Type byte of every message sent here; the same value, 227, is the key passed when mListener
	 * is registered.
	 */
	private static final byte CMD_TYPE_INPUT = (byte) 0xE3;

	/* 命令子码 */
	private static final byte CMD_INPUT_START_PIN = 1, CMD_INPUT_START_AMT = 2,
		CMD_INPUT_START_PIN_II = 3;
	/**
	 * 17, 18 and 19 are the subcodes sent by respNumOfPinNotice, respPinInputDoneNotice and
	 * reqPinInputDone respectively.
	 */
	private static final byte CMD_INPUT_PIN_NUM = 17,
		CMD_INPUT_PIN_FINISH_NOTIFICATION = 18,
		CMD_INPUT_PIN_FINISH_REQUEST = 19;
	/**
	 * 33, 34 and 35 are the subcodes sent by respValOfAmtNotice, reqAmtInputDone and
	 * respAmtInputDoneNotice respectively.
	 */
	private static final byte CMD_INPUT_AMT_VAL = 33,
		CMD_INPUT_AMT_FINISH_REQUEST = 34, CMD_INPUT_AMT_FINISH_NOTIFICATION = 35;
	/**
	 * Stays null if the two-argument constructor is used and registerListener was never called.
	 */
	private ArqReceiverListener mListener;
	/**
	 * Respond code accepted as success by every round trip in this class.
	 */
	private static final short INPUT_SUCCESS = 0;

	/**
	 * 从构造函数，指定上下文和服务对象，以及监听器
	 * 
	 * @param c 上下文
	 * @param as 服务
	 * @param l 监听器
	 */
	public ArqInput(Context c, ArqService as, ArqReceiverListener l) {
		super(c, as);
		mListener = l;
	}

	/**
	 * 构造函数，指定上下文和服务对象
	 * 
	 * @param c 上下文
	 * @param as 服务
	 */
	public ArqInput(Context c, ArqService as) {
		super(c, as);
	}

	/**
	 * 注册PIN输入结果监听器
	 * 
	 * @param l 监听器
	 */
	public void registerListener(ArqReceiverListener l) {
		// Only stores the listener; the service registration happens later, in the start methods.
		mListener = l;
	}

	/**
	 * 输入PIN
	 * 
	 * @param inParam 输入参数
	 * @return int 0--成功 负数--失败
	 */
	public int startPinInput(PinInput inParam) {
		return startPinInput(inParam, null);
	}

	/**
	 * 输入PIN
	 * 
	 * @param inParam 输入参数
	 * @param wkxx 工作密钥信息
	 * @return int 0--成功 负数--失败
	 */
	public int startPinInput(PinInput inParam, byte[] wkxx) {
		byte[] buf = null;
		int ret = 0;
		ArqSimpleTransceiver trans = new ArqSimpleTransceiver();

		if (null == inParam) {
			Log.e("startPinInput", "Bad args: result = " + inParam);
			ret = -2;
		} else {
			// Uses the transceiver's default wait, unlike reqPinInputDone (200) and pinInput
			// (caller-supplied).
			trans.setArqTimeOut();
			// 打PIN参数
			buf = new byte[24];
			// outParam fills the 24-byte buffer from offset 0 and returns the count written, and
			// only that many bytes are appended.
			int len = inParam.outParam(buf, 0);
			trans.appendParameter(buf, len);

			// 附加的WKXX
			if (null != wkxx) {
				// The length goes first as a 2-wide Dec2Bcd field, then the raw bytes; with no
				// wkxx a zero length keeps the same layout.
				trans.appendParameterDec2Bcd(wkxx.length, 2);
				trans.appendParameter(wkxx, wkxx.length);
			} else {
				trans.appendParameterDec2Bcd(0, 2);
			}

			/* 注册监听 */
			registerListener(mListener, 227);

			/* 发E3类型报文 */
			ret = sendRecvMessage(CMD_TYPE_INPUT, CMD_INPUT_START_PIN, trans);
			// Codes are -2 for null input, -1 for a send/receive failure and -3 for a nonzero
			// respond. In both failure branches the listener registered just before is removed
			// again.
			if (ret < 0) {
				Log.e("startPinInput", "IO Error!");
				unregisterListener(mListener);
				ret = -1;
			} else {
				short resp = trans.getFrameRespond();
				if (resp != INPUT_SUCCESS) {
					Log.e("startPinInput", "serious error: respond = "
						+ resp + "; ret = " + ret);
					unregisterListener(mListener);
					ret = -3;
				}
			}
		}

		// On success this is the non-negative value sendRecvMessage returned, not forced to 0.
		return ret;
	}

	/**
	 * 回复<输入密码次数通知>报文
	 * 
	 * @return int 0--成功 负数--失败
	 */
	public int respNumOfPinNotice() {
		int ret = 0;
		ArqSimpleTransceiver trans = new ArqSimpleTransceiver();

		// The whole reply is one short 0; sendMessage does not wait for a response.
		trans.appendParameter((short) 0);

		ret = sendMessage(CMD_TYPE_INPUT, CMD_INPUT_PIN_NUM, trans);
		if (ret < 0) {
			Log.e("respNumOfPinNotice", "IO Error!");
			ret = -1;
		}
		return ret;
	}

	/**
	 * 回复<密码输入完毕通知>报文
	 * 
	 * @return int 0--成功 负数--失败
	 */
	public int respPinInputDoneNotice() {
		int ret = 0;
		ArqSimpleTransceiver trans = new ArqSimpleTransceiver();

		/* 注销监听 */
		unregisterListener(mListener);

		trans.appendParameter((short) 0);

		// The listener was removed before sending, so it is gone even when this send fails.
		ret = sendMessage(CMD_TYPE_INPUT, CMD_INPUT_PIN_FINISH_NOTIFICATION,
			trans);
		if (ret < 0) {
			Log.e("respPinInputDoneNotice", "IO Error!");
			ret = -1;
		}
		return ret;
	}

	/**
	 * 压密码后,对<输入密码完毕>报文回发,通知ARQ按确认或者取消键
	 * 
	 * @param resp 键盘类型
	 * @return int 0--成功 负数--失败
	 */
	public int reqPinInputDone(ArqEmvLib.ConfirmRes resp) {
		int ret = 0;
		ArqSimpleTransceiver trans = new ArqSimpleTransceiver();

		// Waits 200 for the reply instead of the default.
		trans.setArqTimeOut(200);

		// ENTER, ESC and BACKSPACE map to the fixed bytes 0, 1 and 2, whereas reqAmtInputDone
		// sends the enum ordinal.
		if (ArqEmvLib.ConfirmRes.ENTER == resp) {
			trans.appendParameter((byte) 0);
		} else if (ArqEmvLib.ConfirmRes.ESC == resp) {
			trans.appendParameter((byte) 1);
		} else if (ArqEmvLib.ConfirmRes.BACKSPACE == resp) {
			trans.appendParameter((byte) 2);
		}

		ret = sendRecvMessage(CMD_TYPE_INPUT, CMD_INPUT_PIN_FINISH_REQUEST,
			trans);
		// Returns -1 on a send/receive failure and -2 on a nonzero respond; the listener is not
		// touched here.
		if (ret < 0) {
			Log.e("reqPinInputDone", "IO Error!");
			ret = -1;
		} else {
			short resp_code = trans.getFrameRespond();
			if (resp_code != INPUT_SUCCESS) {
				Log.e("reqPinInputDone", "serious error: respond = "
					+ resp_code + "; ret = " + ret);
				ret = -2;
			}
		}

		return ret;
	}

	/**
	 * 启动金额输入过程
	 * 
	 * @param p 输入金额参数
	 * @return int 0--成功 负数--失败
	 */
	public int startAmtInput(AmtInput p) {
		int ret = 0;
		byte[] buf = null;
		ArqSimpleTransceiver trans = new ArqSimpleTransceiver();

		if (null == p) {
			Log.e("startAmtInput", "Bad args: result = " + p);
			ret = -2;
		} else {
			// Same sequence as startPinInput, but with no WKXX field after the parameters.
			trans.setArqTimeOut();
			// 打金额参数
			buf = new byte[24];
			int len = p.outParam(buf, 0);
			trans.appendParameter(buf, len);

			/* 注册监听 */
			registerListener(mListener, 227);

			/* 发E3类型报文 */
			ret = sendRecvMessage(CMD_TYPE_INPUT, CMD_INPUT_START_AMT, trans);
			if (ret < 0) {
				Log.e("startAmtInput", "IO Error!");
				unregisterListener(mListener);
				ret = -1;
			} else {
				short resp = trans.getFrameRespond();
				if (resp != INPUT_SUCCESS) {
					Log.e("startAmtInput", "serious error: respond = "
						+ resp + "; ret = " + ret);
					unregisterListener(mListener);
					ret = -3;
				}
			}
		}
		// Same codes as startPinInput; on success this is sendRecvMessage's non-negative result.
		return ret;
	}

	/**
	 * 回复<金额值通知>报文
	 * 
	 * @return int 0--成功 负数--失败
	 */
	public int respValOfAmtNotice() {
		int ret = 0;
		ArqSimpleTransceiver trans = new ArqSimpleTransceiver();

		trans.appendParameter((short) 0);

		ret = sendMessage(CMD_TYPE_INPUT, CMD_INPUT_AMT_VAL, trans);
		if (ret < 0) {
			Log.e("respValOfAmtNotice", "IO Error!");
			ret = -1;
		}

		return ret;
	}

	/**
	 * 手输金额完毕
	 * 
	 * @return int 0--成功 负数--失败
	 */
	public int reqAmtInputDone(ArqEmvLib.ConfirmRes r) {
		int ret = 0;
		ArqSimpleTransceiver trans = new ArqSimpleTransceiver();

		/* 注销监听 */
		unregisterListener(mListener);

		// The listener was already removed above, so even a null r ends listening.
		if (null == r) {
			Log.e("reqAmtInputDone", "Bad args: result = " + r);
			ret = -2;
		} else {
			// The reply byte is r.ordinal(), so it depends on the declaration order of ConfirmRes.
			trans.setArqTimeOut();

			/* 附加应答值 */
			trans.appendParameter((byte) r.ordinal());

			/* 发E3类型报文 */
			ret = sendRecvMessage(CMD_TYPE_INPUT, CMD_INPUT_AMT_FINISH_REQUEST,
				trans);
			if (ret < 0) {
				Log.e("reqAmtInputDone", "IO Error!");
				ret = -1;
			} else {
				short resp = trans.getFrameRespond();
				if (resp != INPUT_SUCCESS) {
					Log.e("reqAmtInputDone", "serious error: respond = "
						+ resp + "; ret = " + ret);
					ret = -3;
				} else {
					// Unlike the start methods, success is normalised to 0 here.
					ret = 0;
				}
			}
		}

		return ret;
	}

	/**
	 * 回复<金额输入完毕通知>报文
	 * 
	 * @return int 0--成功 负数--失败
	 */
	public int respAmtInputDoneNotice() {
		int ret = 0;
		ArqSimpleTransceiver trans = new ArqSimpleTransceiver();

		/* 注销监听 */
		unregisterListener(mListener);

		trans.appendParameter((short) 0);

		ret = sendMessage(CMD_TYPE_INPUT, CMD_INPUT_AMT_FINISH_NOTIFICATION,
			trans);
		if (ret < 0) {
			Log.e("respAmtInputDoneNotice", "IO Error!");
			ret = -1;
		}

		return ret;
	}

	/**
	 * 输入PIN，成功时取回8字节数据到pin
	 * 
	 * @return int 0--成功 其他--失败
	 */
	public int pinInput(PinInput_II input, byte[] pin) {
		int ret = 0;
		ArqSimpleTransceiver trans = new ArqSimpleTransceiver();

		if (null == input) {
			Log.e("pinInput", "Bad args: result = " + input);
			ret = -2;
		} else {
			// getTimeOutS is multiplied by 1000, e.g. 60 becomes 60000.
			trans.setArqTimeOut(input.getTimeOutS() * 1000);

			byte[] tmp = new byte[128];
			int len = input.outParam(tmp, 0);
			trans.appendParameter(tmp, len);

			ret = sendRecvMessage(CMD_TYPE_INPUT, CMD_INPUT_START_PIN_II, trans);
			if (ret < 0) {
				Log.e("pinInput", "IO Error!");
				ret = -1;
			} else {
				// A nonzero result from check83TypeRespond is returned unchanged.
				ret = trans.check83TypeRespond();
				if (ret == 0) {
					short resp = trans.getFrameRespond();
					if (resp == INPUT_SUCCESS) {
						ret = trans.getFrameDataLen();
						// Success needs respond 0, exactly 8 data bytes and a full copy into pin.
						// For example, 6 data bytes log a length error, then fall through to -3.
						if (ret == 8) {
							ret = trans.getFrameData(pin, 0, 8);
							if (ret == 8) {
								return 0;
							}
						} else {
							Log.e("pinInput", "Frame data length = " + ret + " != 8");
						}
					}
					Log.e("pinInput", "serious error: respond = " + resp
						+ "; ret = " + ret);
					ret = -3;
				}
			}
		}

		return ret;
	}

	/**
	 * Serializable result codes; nothing in this class uses them.
	 */
	public enum PinInputRes implements Serializable {
		PIN_CANCEL, PIN_ENTER, PIN_BYPASS, PIN_TIMEOUT, PIN_KEY_NOT_SET, PIN_GET_FAIL, PIN_ENCRYPT_TIMES_EXCEED, PIN_ENCRYPT_KEY_FAIL, PIN_ENCRYPT_FAIL
	}
}
