/*
 * Sends key-request messages of type 0x02 and decodes the reply. Each method makes a fresh
 * transceiver, appends its parameters followed by the timeout, sets the host wait to timeout +
 * 1000 and makes one sendRecvMessage round trip. Each method maps the outcome to 0 or a positive
 * length on success; -1 for I/O, -2 for bad arguments, -3 for KEY_FAILED and -4 for KEY_TIMEOUT.
 * -5 means ESC in getAsciiStr and getTransAmount but an unknown error in getKey. No state is kept
 * between calls.
 */
package android.talmeria.arqII;

import android.content.Context;
import android.util.Log;

/**
 * <li>获取按键接口</li>
 * <li>包括:等待获取ARQ上按键</li>
 * <li>等待获取ASCII码</li>
 * <li>等待获取交易金额</li>
 *
 */
public class ArqKey extends ArqServerFunction {
	/**
	 * Type byte for every request here; the three subcodes below select single key, string or
	 * amount.
	 */
	private static final byte CMD_TYPE_KEY = (byte) 0x02;
	private static final byte CMD_GET_KEY = 0x01;
	private static final byte CMD_GET_KEY_STR = 0x02;
	private static final byte CMD_GET_TRANS_MONEY = 0x03;

	/**
	 * KEY_ESCQUIT is checked only by getAsciiStr and getTransAmount; getKey lands it in its
	 * unknown branch.
	 */
	private static final short KEY_SUCCESS = 0;
	private static final short KEY_FAILED = 0x201;
	private static final short KEY_TIMEOUT = 0x202;
	private static final short KEY_ESCQUIT = 0x203;

	/**
	 * 构造函数，指定上下文和服务对象
	 * 
	 * @param c 上下文
	 * @param as 服务
	 */
	public ArqKey(Context c, ArqService as) {
		super(c, as);
	}

	/**
	 * 等待获取ARQ上按键
	 * 
	 * @param keyval 按键值
	 * @param timeout 超时
	 * @return int 0--成功 负数--失败
	 */
	public int getKey(byte[] keyval, int timeout) {
		int ret = 0;
		ArqSimpleTransceiver trans = new ArqSimpleTransceiver();

		if (null == keyval) {
			Log.e("ArqKey.getKey", "Bad args: keyval == null");
			ret = -2;
		} else {
			// Host wait is 1000 above the timeout sent in the request, e.g. 5000 gives 5000 in the
			// message and a 6000 wait.
			trans.setArqTimeOut(timeout + 1000);

			/* timeout参数 */
			trans.appendParameterDec2Bcd(timeout, 4);

			/* 发ARQ */
			ret = sendRecvMessage(CMD_TYPE_KEY, CMD_GET_KEY, trans);
			if (ret < 0) {
				Log.e("ArqKey.getKey", "IO Error!");
				ret = -1;
			} else {
				short resp = trans.getFrameRespond();
				if (resp == KEY_SUCCESS) {
					// Copies one byte into keyval[0]; a short copy yields -5, the same code as an
					// unknown respond.
					ret = trans.getFrameData(keyval, 0, 1);
					if (ret == 1) {
						ret = 0;
					} else {
						Log.e("ArqKey.getKey",
							"unknown error: respond = " + resp + "; ret = " + ret);
						ret = -5;
					}
				} else if (resp == KEY_FAILED) {
					Log.i("ArqKey.getKey", "get key failed.");
					ret = -3;
				} else if (resp == KEY_TIMEOUT) {
					Log.i("ArqKey.getKey", "TimeOut: No Key Pressed.");
					ret = -4;
				} else {
					Log.e("ArqKey.getKey",
						"unknown error: respond = " + resp + "; ret = " + ret);
					ret = -5;
				}
			}
		}

		return ret;
	}

	/**
	 * 等待获取ASCII码
	 * 
	 * @param param1 描述
	 * @param param2 字符类型
	 * @param param3 最大长短
	 * @param param4 前景色
	 * @param param5 背景色
	 * @param param6 回显显示点
	 * @param timeout 超时
	 * @param keystr 字符串
	 * @return int 字符串长度--成功 负数--失败
	 */
	public int getAsciiStr(int param1, int param2, int param3, int param4,
		int param5, int param6, int timeout, byte[] keystr) {
		int ret = 0;
		ArqSimpleTransceiver trans = new ArqSimpleTransceiver();
		// One-byte holder for the length prefix of the reply data.
		byte[] str_len = new byte[1];

		if (null == keystr) {
			Log.e("ArqKey.getAsciiStr", "Bad args: keystr == null");
			ret = -2;
		} else {
			trans.setArqTimeOut(timeout + 1000);

			/* PARAMS... */
			trans.appendParameter((byte) param1);
			trans.appendParameter((byte) param2);
			trans.appendParameter((byte) param3);
			trans.appendParameter((byte) param4);
			trans.appendParameter((byte) param5);
			trans.appendParameter((byte) param6);

			/* timeout参数 */
			trans.appendParameterDec2Bcd(timeout, 4);

			/* 发ARQ */
			ret = sendRecvMessage(CMD_TYPE_KEY, CMD_GET_KEY_STR, trans);
			if (ret < 0) {
				Log.e("ArqKey.getAsciiStr", "IO Error!");
				ret = -1;
			} else {
				short resp = trans.getFrameRespond();
				if (resp == KEY_SUCCESS) {
					// The first data byte is read as the string length.
					ret = trans.getFrameData(str_len, 0, 1);
					if (ret != 1) {
						Log.e("ArqKey.getAsciiStr",
							"unknown error: respond = " + resp + "; ret = " + ret);
						ret = -6;
					} else {
						// Masking makes the length unsigned, 0–255; e.g. byte 0xC8 gives 200, not
						// -56.
						int len = str_len[0] & 0xFF;
						// Reads len bytes with 1 as the offset argument; only a full count
						// succeeds, and then the length is returned rather than 0.
						ret = trans.getFrameData(keystr, 1, len);
						if (ret == len) {
							ret = len;
						} else {
							Log.e("ArqKey.getAsciiStr",
								"unknown error: respond = " + resp + "; ret = " + ret);
							ret = -6;
						}
					}
				} else if (resp == KEY_FAILED) {
					Log.i("ArqKey.getAsciiStr", "get key failed.");
					ret = -3;
				} else if (resp == KEY_TIMEOUT) {
					Log.i("ArqKey.getAsciiStr", "TimeOut: No Key Pressed.");
					ret = -4;
				} else if (resp == KEY_ESCQUIT) {
					Log.i("ArqKey.getAsciiStr", "user press ESC to quit.");
					ret = -5;
				} else {
					Log.e("ArqKey.getAsciiStr",
						"unknown error: respond = " + resp + "; ret = " + ret);
					ret = -6;
				}
			}
		}

		return ret;
	}

	/**
	 * 等待获取交易金额
	 * 
	 * @param param1 描述
	 * @param param2 数字类型
	 * @param timeout 超时
	 * @param buf 金额缓冲区
	 * @return int 0--成功 负数--失败
	 */
	public int getTransAmount(int param1, int param2, int timeout, byte[] buf) {
		int ret = 0;
		ArqSimpleTransceiver trans = new ArqSimpleTransceiver();

		// Rejects the request before sending when buf is null or shorter than the 6 bytes it must
		// hold.
		if (null == buf || buf.length < 6) {
			if (null == buf) {
				Log.e("ArqKey.getTransMoney", "Bad args: buf == null");
			} else {
				Log.e("ArqKey.getTransMoney",
					"Bad args: buf.length = " + buf.length + " < 6");
			}
			ret = -2;
		} else {
			trans.setArqTimeOut(timeout + 1000);

			/* PARAMS... */
			trans.appendParameter((byte) param1);
			trans.appendParameter((byte) param2);

			/* timeout参数 */
			trans.appendParameterDec2Bcd(timeout, 4);

			/* 发ARQ */
			ret = sendRecvMessage(CMD_TYPE_KEY, CMD_GET_TRANS_MONEY, trans);
			if (ret < 0) {
				Log.e("ArqKey.getTransMoney", "IO Error!");
				ret = -1;
			} else {
				short resp = trans.getFrameRespond();
				if (resp == KEY_SUCCESS) {
					int len = trans.getFrameDataLen();
					// Even with a success respond, reply data of any length other than 6 gives -6.
					if (len != 6) {
						Log.e("ArqKey.getTransMoney", "Frame data length != 6");
						Log.e("ArqKey.getTransMoney",
							"unknown error: respond = " + resp + "; ret = " + ret);
						ret = -6;
					} else {
						ret = trans.getFrameData(buf, 0, len);
						if (ret == len) {
							ret = 0;
						} else {
							Log.e("ArqKey.getTransMoney",
								"unknown error: respond = " + resp + "; ret = " + ret);
							ret = -6;
						}
					}
				} else if (resp == KEY_FAILED) {
					Log.i("ArqKey.getTransMoney", "get key failed.");
					ret = -3;
				} else if (resp == KEY_TIMEOUT) {
					Log.i("ArqKey.getTransMoney", "TimeOut: No Key Pressed.");
					ret = -4;
				} else if (resp == KEY_ESCQUIT) {
					Log.i("ArqKey.getTransMoney", "user press ESC to quit.");
					ret = -5;
				} else {
					Log.e("ArqKey.getTransMoney",
						"unknown error: respond = " + resp + "; ret = " + ret);
					ret = -6;
				}
			}
		}

		// -6 covers unknown respond codes and any short or mis-sized reply data.
		return ret;
	}
}
