/*
 * Sends EMV commands (type byte 0xE0) through the send methods inherited from ArqServerFunction,
 * and maps each reply to a small int result. Each public method builds a fresh
 * ArqSimpleTransceiver and appends its parameters in wire order. It then sends with sendMessage or
 * sendRecvMessage and turns the frame response code into 0 or a negative value; -1 always means
 * the send failed. startEmv begins a transaction, the resp* and req* methods answer prompts while
 * it runs, and stopEmv or abortEmv end it. The one optional listener is registered for the EMV
 * type when a flow or input prompt starts. unRegisterAll drops it again at input completion, stop,
 * abort and log-format reads.
 */
package android.talmeria.arqII;

import android.content.Context;
import android.util.Log;

import java.io.Serializable;

/**
 * Holds no state besides mListener, so each call is independent and keeping the right call order
 * rests with the caller.
 */
public class ArqEmvLib extends ArqServerFunction
{
	/**
	 * Type byte used by every command here except abortEmv. As a signed byte it is -32, so
	 * registration masks it with 0xff to get 224.
	 */
	private static final byte CMD_TYPE_EMVLIB = (byte) 0xE0;

	/**
	 * The ordinals of this and the enums below are sent as single bytes, so reordering constants
	 * changes what goes on the wire.
	 */
	public enum TransRes implements Serializable
	{
		/** 脱机批准、拒绝、或者解卡失败 */
		TRAN_OTHER,
		/** 终端请求联机 */
		TRAN_ACCEPT,
	}

	public enum AccountSelRes implements Serializable { CANCEL, Default, Savings, Cheque_Debit, Credit }

	public enum IssReqRes implements Serializable { CANCEL, ACCEPT, DENIAL }

	/**
	 * Dialog responses send the ordinal (ESC 0, ENTER 1, BACKSPACE 2), but reqPinInputDone maps
	 * these values to its own codes.
	 */
	public enum ConfirmRes implements Serializable { ESC, ENTER, BACKSPACE }

	/**
	 * Stays null when the two-argument constructor is used, in which case every register and
	 * unregister helper does nothing.
	 */
	private ArqReceiverListener mListener;

	public ArqEmvLib(Context con, ArqService serv, ArqReceiverListener listener)
	{
		super(con, serv);
		mListener = listener;
	}

	/**
	 * registerAll, registerInputAmt and registerInputPin have identical bodies: each registers
	 * mListener for type 224 when it is set.
	 */
	private void registerAll()
	{
		if (mListener != null)
			registerListener(mListener, CMD_TYPE_EMVLIB & 0xff);
	}

	private void registerInputAmt()
	{
		if (mListener != null)
			registerListener(mListener, CMD_TYPE_EMVLIB & 0xff);
	}

	private void registerInputPin()
	{
		if (mListener != null)
			registerListener(mListener, CMD_TYPE_EMVLIB & 0xff);
	}

	/**
	 * Leaves mListener null, so this instance never registers for EMV callbacks.
	 */
	public ArqEmvLib(Context context, ArqService service)
	{
		super(context, service);
	}

	public void unRegisterAll()
	{
		if (mListener != null)
			unregisterListener(mListener);
	}

	// ==============================================发起事务===============================================================
	private static final byte CMD_START_EMV 				= (byte) 0x01;
	private static final byte CMD_STOP_EMV 					= (byte) 0x02;

	/** 启动EMV流程测试 */
	public int startEmv(EmvParam emvTrans)
	{
		// Returns 0, or -1 on send failure, -2 for a null param, -3 when the response is
		// EMVLIB_LOAD_FAILED and -4 for any other non-success code. Parameters are serialized into
		// a 1024-byte scratch buffer, and outEmvParam reports the used length.
		int ret = 0;
		byte[] params = new byte[1024];
		ArqSimpleTransceiver xcvr = new ArqSimpleTransceiver();

		if (emvTrans == null)
		{
			Log.e("startEmv", "Bad args: emvTrans == null.");
			ret = -2;
		} else
		{
			int outlen;

			outlen = emvTrans.outEmvParam(params, 0);
			xcvr.appendParameter(params, outlen);

			if (sendMessage(CMD_TYPE_EMVLIB, CMD_START_EMV, xcvr) < 0)
			{
				Log.e("startEmv", "IO Error!");
				ret = -1;
			} else
			{
				// The listener is registered once the send succeeds, before the response code is
				// checked, so it stays registered even on a failure code until stopEmv, abortEmv
				// or unRegisterAll removes it.
				registerAll();
				short respond = xcvr.getFrameRespond();
				if (respond != EMVLIB_SUCCESS)
				{
					if (respond == EMVLIB_LOAD_FAILED)
						ret = -3;
					else
						ret = -4;
				}
			}
		}
		return ret;
	}
	/** 启动EMV流程并等待返回结果（超时120秒） */
	public int startEmv(EmvParam emvTrans, EmvReturn mEmvReturn)
	{
		// Uses the same return codes as the other overload, but this one reads the result frame
		// itself and registers no listener.
		int ret = 0;
		byte[] params = new byte[1024];
		ArqSimpleTransceiver xcvr = new ArqSimpleTransceiver();

		if (emvTrans == null)
		{
			Log.e("startEmv", "Bad args: emvTrans == null.");
			ret = -2;
		} else
		{
			// 120 * 1000 is the 120-second wait named in the doc comment, so the timeout is in
			// milliseconds.
			xcvr.setArqTimeOut(120 * 1000);

			int outlen;
			outlen = emvTrans.outEmvParam(params, 0);
			xcvr.appendParameter(params, outlen);
			if (sendRecvMessage(CMD_TYPE_EMVLIB, CMD_START_EMV, xcvr) < 0)
			{
				Log.e("startEmv", "IO Error!");
				ret = -1;
			} else
			{
				short respond = xcvr.getFrameRespond();
				if (respond == EMVLIB_SUCCESS)
				{
					byte[] outRes;
					// The reported data length is checked against what getFrameData actually
					// copied into the same 1024-byte params buffer; a short copy gives -4.
					int resLen = xcvr.getFrameDataLen();
					outRes = new byte[resLen];
					resLen = xcvr.getFrameData(params, 0, resLen);
					if (resLen == outRes.length)
					{
						byte[] emvParamLen =
								{
										0x00, 0x00
								};
						// Two zero bytes are placed in front of the frame data, so inEmvReturn,
						// parsing from offset 0, sees a zero two-byte field and then the data. For
						// example, 10 data bytes give a 12-byte array.
						outRes = new byte[resLen + emvParamLen.length];
						System.arraycopy(emvParamLen, 0, outRes, 0, emvParamLen.length);
						System.arraycopy(params, 0, outRes, emvParamLen.length, resLen);
						mEmvReturn.inEmvReturn(outRes, 0);
						// Returns at once on success; ret is not used on this path.
						return 0;
					} else
					{
						ret = -4;
					}
				} else if (respond == EMVLIB_LOAD_FAILED)
				{
					ret = -3;
				} else
				{
					ret = -4;
				}
			}
		}
		return ret;
	}

	/** 发送无数据 */
	public int abortEmv()
	{
		// Drops the listener, then sends command 0x00 of type 0x00 with no parameters. Only a send
		// failure is reported, as -1.
		int ret = 0;
		unRegisterAll();
		ArqSimpleTransceiver xcvr = new ArqSimpleTransceiver();

		if (sendMessage((byte) 0x00, (byte) 0x00, xcvr) < 0)
		{
			Log.e("abortEmv", "IO Error!");
			ret = -1;
		}
		return ret;
	}

	/** 结束EMV事务，通知IC卡交易结果。完成交易后，停止EMV流程的本次调用。 */
	public int stopEmv(EmvParam.TransMode cardType, TransRes result)
	{
		// Returns 0, or -1 on send failure, -2 for a null argument and -3 for any non-success
		// code.
		int ret = 0;

		// Unregistering comes before the argument check, so even a rejected call leaves no
		// listener behind.
		unRegisterAll();

		ArqSimpleTransceiver xcvr = new ArqSimpleTransceiver();

		if ((cardType == null) || (result == null))
		{
			Log.e("stopEmv", "Bad args: (cardType == null) || (result == null)");
			ret = -2;
		} else
		{
			xcvr.setArqTimeOut();
			// Card mode and result travel as their enum ordinals; for example, TRAN_ACCEPT goes
			// out as 1.
			xcvr.appendParameter((byte) cardType.ordinal());
			xcvr.appendParameter((byte) result.ordinal());
			if ((ret = sendRecvMessage(CMD_TYPE_EMVLIB, CMD_STOP_EMV, xcvr)) < 0)
			{
				Log.e("stopEmv", "IO Error!");
				ret = -1;
			} else
			{
				short respond = xcvr.getFrameRespond();
				if (respond == EMVLIB_SUCCESS)
				{
					Log.e("stopEmv", "Stop emv Processing success.");
					ret = 0;
				} else
				{
					Log.e("stopEmv", "serious error: respond = " + respond + "; ret = " + ret);
					ret = -3;
				}
			}
		}
		return ret;
	}

	// ==============================================获取EMV数据===============================================================
	private static final byte CMD_GET_EMV_DATA = (byte) 0x03;


	/**
	 * 从EMV核心取得EMV数据对象。<BR>
	 * 输入	- [numOfTag]为tag列表中Tag的数量，不能超过[tagBuf]的长度；[tagBuf]为null时按0处理<BR>
	 * 输入	- [tagBuf]是tag列表 <BR>
	 * 输入	- [timeout]为等待回应的超时 <BR>
	 * 输出	- [tlvBuf]获取到的Tag值 <BR>
	 * 返回	- 实际返回Tag值的长度，失败时返回负值 <BR>
	 */

	public int getEmvData(int numOfTag, int[] tagBuf, byte[] tlvBuf, int timeout)
	{
		// ret holds the latest send or read result so the final log can show it. The method
		// returns msglen on success, or -1, -2, -3 or -4.
		int ret = 0;
		int msglen;
		byte[] msgbuf =
				{
						0x00, 0x00
				};
		ArqSimpleTransceiver xcvr = new ArqSimpleTransceiver();

		// Only a non-null tagBuf is length-checked. For example, numOfTag 3 with a two-element
		// array returns -2.
		if ((tagBuf != null) && (tagBuf.length < numOfTag))
		{
			Log.e("getEmvData", "Bad args: tagBuf.length = " + tagBuf.length + " numOfTag = " + numOfTag);
			ret = -2;
		} else if (tlvBuf == null)
		{
			Log.e("getEmvData", "Bad args: tlvBuf = null");
			ret = -2;
		} else
		{
			if (tagBuf == null)
			{
				Log.e("getEmvData", "Warn: tagBuf == null, set numOfTag to 0");
				numOfTag = 0;
			}

			xcvr.setArqTimeOut(timeout);
			// The count goes out as one byte, so only its low 8 bits are sent.
			xcvr.appendParameter((byte) numOfTag);
			for (int i = 0; i < numOfTag; i++)
			{
				// Each tag is sent as two bytes, high byte first: tag 0x9F02 becomes 0x9F then
				// 0x02. Bits above the low 16 are dropped.
				xcvr.appendParameter((byte) ((tagBuf[i] & 0xff00) >> 8));
				xcvr.appendParameter((byte) (tagBuf[i] & 0xff));
			}

			if ((ret = sendRecvMessage(CMD_TYPE_EMVLIB, CMD_GET_EMV_DATA, xcvr)) < 0)
			{
				Log.e("getEmvData", "IO Error!");
				return -1;
			}

			short respond = xcvr.getFrameRespond();
			if (respond == EMVLIB_SUCCESS)
			{
				// The reply starts with a two-byte BCD length, which bcd2Dec turns into the number
				// of TLV bytes that follow.
				if ((ret = xcvr.getFrameData(msgbuf, 0, 2)) == 2)
				{
					msglen = (int) ArqConverts.bcd2Dec(msgbuf, msgbuf.length);
					// A caller buffer shorter than msglen returns -2, the same code as a bad
					// argument.
					if (tlvBuf.length < msglen)
					{
						Log.e("getEmvData", "Bad args: tlvBuf.length < msglen");
						return -2;
					}
					// Only an exact copy of msglen bytes succeeds. A shorter copy falls through to
					// the -4 path below, because respond is still EMVLIB_SUCCESS.
					if ((ret = xcvr.getFrameData(tlvBuf, 2, msglen)) == msglen)
					{
						return msglen;
					}
				} else
				{
					Log.e("getEmvData", "Got 2-Bytes BCD failed.");
				}
			}

			// EMVLIB_GET_DATA_FAILED is the only code mapped to -3. Every other code, and a
			// success whose data could not be read, gives -4.
			if (respond == EMVLIB_GET_DATA_FAILED)
			{
				Log.i("getEmvData", "get emv data failed.");
				return -3;
			}
			Log.e("getEmvData", "serious error: respond = " + respond + "; ret = " + ret);
			return -4;
		}
		return ret;
	}

	// ============================================返回用户处理结果==============================================================

	//获取交易日志返回
	private static final byte CMD_EMV_GET_LOG_FMT			= (byte) 0x13;
	private static final byte CMD_EMV_GET_LOG_DATA			= (byte) 0x14;

	private static final byte RSPD_PWDN_NFC_NOTICE = (byte) 0x04;
	/**
	 * Like the other resp* methods, replies with a zero status short and checks only that the send
	 * did not fail; no reply frame is read.
	 */
	public int respNfcPwrDnNotice()
	{
		int ret = 0;
		ArqSimpleTransceiver xcvr = new ArqSimpleTransceiver();
		short respond = 0x0000;

		xcvr.appendParameter(respond);
		if (sendMessage(CMD_TYPE_EMVLIB, RSPD_PWDN_NFC_NOTICE, xcvr) < 0)
		{
			Log.e("respNfcPwrDnNotice", "IO Error!");
			ret = -1;
		}

		return ret;
	}

	private static final byte RSPD_DISP_PROMPT_DIALOG = 0x05;
	public int respDisplayPromptDialog()
	{
		int ret = 0;
		short respond = 0x0000;
		ArqSimpleTransceiver xcvr = new ArqSimpleTransceiver();

		xcvr.appendParameter(respond);
		if (sendMessage(CMD_TYPE_EMVLIB, RSPD_DISP_PROMPT_DIALOG, xcvr) < 0)
		{
			Log.e("respDisplayPromptDialog", "IO Error!");
			ret = -1;
		}
		return ret;
	}

	private static final byte RSPD_CONFIRM_DIALOG = (byte) 0x06;
	/**
	 * Sends the status short, then the ConfirmRes ordinal, so ENTER goes out as 1. A null argument
	 * returns -2 before anything is sent.
	 */
	public int respConfirmDialog(ConfirmRes confirm)
	{
		int ret = 0;
		short respond = 0x0000;
		ArqSimpleTransceiver xcvr = new ArqSimpleTransceiver();

		if (confirm == null)
		{
			Log.e("respConfirmDialog", "Bad args: confirm = " + confirm);
			ret = -2;
		} else
		{
			xcvr.appendParameter(respond);
			xcvr.appendParameter((byte) confirm.ordinal());
			if (sendMessage(CMD_TYPE_EMVLIB, RSPD_CONFIRM_DIALOG, xcvr) < 0)
			{
				Log.e("respConfirmDialog", "IO Error!");
				ret = -1;
			}
		}
		return ret;
	}

	private static final byte RSPD_SELECT_ACCOUNT_DIALOG = (byte) 0x07;
	/**
	 * The account choice goes out as its ordinal; for example, CANCEL is 0 and Savings is 2.
	 */
	public int respAccountSelect(AccountSelRes result)
	{
		int ret = 0;
		short respond = 0x0000;
		ArqSimpleTransceiver xcvr = new ArqSimpleTransceiver();

		if (result == null)
		{
			Log.e("respAccountSelectDialog", "Bad args: result = " + result);
			ret = -2;
		} else
		{
			xcvr.appendParameter(respond);
			xcvr.appendParameter((byte) result.ordinal());
			if (sendMessage(CMD_TYPE_EMVLIB, RSPD_SELECT_ACCOUNT_DIALOG, xcvr) < 0)
			{
				Log.e("respAccountSelectDialog", "IO Error!");
				ret = -1;
			}
		}
		return ret;
	}

	private static final byte RSPD_BANK_REFER_DIALOG = (byte) 0x08;
	/**
	 * The IssReqRes ordinal follows the status; for example, DENIAL goes out as 2.
	 */
	public int respReferBank(IssReqRes result)
	{
		int ret = 0;
		short respond = 0x0000;
		ArqSimpleTransceiver xcvr = new ArqSimpleTransceiver();

		if (result == null)
		{
			Log.e("respReferBankDialog", "Bad args: result = " + result);
			ret = -2;
		} else
		{
			xcvr.appendParameter(respond);
			xcvr.appendParameter((byte) result.ordinal());
			if (sendMessage(CMD_TYPE_EMVLIB, RSPD_BANK_REFER_DIALOG, xcvr) < 0)
			{
				Log.e("respReferBankDialog", "IO Error!");
				ret = -1;
			}
		}
		return ret;
	}

	private static final byte RSPD_APPLIST_SELECT_DIALOG = (byte) 0x09;
	/**
	 * result is limited to 0..255 so it fits the single byte sent. For example, 256 returns -2 and
	 * nothing is sent.
	 */
	public int respAppListSelect(int result)
	{
		int ret = 0;
		short respond = 0x0000;

		ArqSimpleTransceiver xcvr = new ArqSimpleTransceiver();

		if (result < 0 || result > 255)
		{
			Log.e("respAppListSelectDialog", "Bad args: result = " + result);
			ret = -2;
		} else
		{
			xcvr.appendParameter(respond);
			xcvr.appendParameter((byte) result);
			if (sendMessage(CMD_TYPE_EMVLIB, RSPD_APPLIST_SELECT_DIALOG, xcvr) < 0)
			{
				Log.e("respAppListSelectDialog", "IO Error!");
				ret = -1;
			}
		}
		return ret;
	}

	private static final byte RSPD_CREDENTIALS_CONFIRM_DIALOG = (byte) 0x0A;
	/**
	 * Sends the ConfirmRes ordinal like respConfirmDialog, but under its own command code.
	 */
	public int respCredentialsConfirm(ConfirmRes result)
	{
		int ret = 0;
		short respond = 0x0000;

		ArqSimpleTransceiver xcvr = new ArqSimpleTransceiver();

		if (result == null)
		{
			Log.e("respCredentialsConfirmDialog", "Bad args: result = " + result);
			ret = -2;
		} else
		{
			xcvr.appendParameter(respond);
			xcvr.appendParameter((byte) result.ordinal());
			if (sendMessage(CMD_TYPE_EMVLIB, RSPD_CREDENTIALS_CONFIRM_DIALOG, xcvr) < 0)
			{
				Log.e("respCredentialsConfirmDialog", "IO Error!");
				ret = -1;
			}
		}
		return ret;
	}


	// ===============================================密码输入==============================================================
	private static final byte RSPD_PIN_INPUT_NOTICE       = (byte) 0x0B;
	private static final byte RSPD_PIN_NUMBER_NOTICE      = (byte) 0x0C;
	private static final byte RSPD_PIN_INPUT_DONE_NOTICE       = (byte) 0x0D;
	private static final byte CMD_REQUEST_PIN_INPUT_DONE                     = (byte) 0x0E;

	/**
	 * Sends status, type and length, each masked to one byte, plus a zero hint length. The
	 * listener is registered before sending and removed if the send fails, so a failed call leaves
	 * none behind.
	 */
	public int respPinInputNotice(int invisType, int pinLen)
	{
		int ret = 0;
		short respond = 0x0000;
		ArqSimpleTransceiver xcvr = new ArqSimpleTransceiver();

		xcvr.appendParameter(respond);
		xcvr.appendParameter((byte) (invisType & 0xff));
		xcvr.appendParameter((byte) (pinLen & 0xff));
		xcvr.appendParameter((byte) 0);
		registerInputPin();
		if (sendMessage(CMD_TYPE_EMVLIB, RSPD_PIN_INPUT_NOTICE, xcvr) < 0)
		{
			Log.e("respPinInputNotice", "IO Error!");
			unRegisterAll();
			ret = -1;
		}
		return ret;
	}

	/** 响应终端再次请求输入PIN */
	public int respPinInputNotice(int invisType, int pinLen, String hint)
	{
		// The type byte is invisType plus 0x90; for example, 1 becomes 0x91. Unlike the
		// two-argument form, this one registers the listener only after a successful send.
		int ret = 0;
		short respond = 0x0000;
		ArqSimpleTransceiver xcvr = new ArqSimpleTransceiver();

		xcvr.appendParameter(respond);
		invisType = invisType + 0x90;
		xcvr.appendParameter((byte) invisType);
		xcvr.appendParameter((byte) (pinLen & 0xff));
		if (hint != null)
		{
			// The hint is encoded with the platform default charset and sent as a length byte
			// followed by the bytes. A null hint sends length 0.
			byte[] hintBytes = hint.getBytes();
			xcvr.appendParameter((byte) (hintBytes.length & 0xff));
			xcvr.appendParameter(hintBytes, hintBytes.length);
		} else
		{
			xcvr.appendParameter((byte) 0);
		}

		if (sendMessage(CMD_TYPE_EMVLIB, RSPD_PIN_INPUT_NOTICE, xcvr) < 0)
		{
			Log.e("respPinInputNotice", "IO Error!");
			ret = -1;
		} else
			registerInputPin();
		return ret;
	}

	// 以0x80类型发送PIN输入通知，附带字节形式的提示数据
	public int respPinInputNotice(int invisType, byte[] hint)
	{
		// The fixed byte 0x80 takes the slot the other forms use for the type. invisType moves
		// into the slot they use for pin length, followed by a length-prefixed raw hint.
		int ret = 0;
		short respond = 0x0000;
		ArqSimpleTransceiver xcvr = new ArqSimpleTransceiver();
		xcvr.appendParameter(respond);
		xcvr.appendParameter((byte) 0x80);
		xcvr.appendParameter((byte) (invisType & 0xff));
		if (hint != null)
		{
			xcvr.appendParameter((byte) (hint.length & 0xff));
			xcvr.appendParameter(hint, hint.length);
		} else
		{
			xcvr.appendParameter((byte) 0);
		}
		if (sendMessage(CMD_TYPE_EMVLIB, RSPD_PIN_INPUT_NOTICE, xcvr) < 0)
		{
			Log.e("respPinInputNotice", "IO Error!");
			ret = -1;
		} else
			registerInputPin();
		return ret;

	}

	/** 响应PIN次数通知 */
	public int respNumOfPinNotice()
	{
		// Acknowledges with the zero status only.
		int ret = 0;
		short respond = 0x0000;
		ArqSimpleTransceiver xcvr = new ArqSimpleTransceiver();

		xcvr.appendParameter(respond);
		if (sendMessage(CMD_TYPE_EMVLIB, RSPD_PIN_NUMBER_NOTICE, xcvr) < 0)
		{
			Log.e("respNumOfPinNotice", "IO Error!");
			ret = -1;
		}
		return ret;
	}

	public int respPinInputDoneNotice()
	{
		// Drops the listener before acknowledging, so PIN callbacks stop even if the send then
		// fails.
		int ret = 0;
		short respond = 0x0000;
		ArqSimpleTransceiver xcvr = new ArqSimpleTransceiver();

		unRegisterAll();

		xcvr.appendParameter(respond);
		if (sendMessage(CMD_TYPE_EMVLIB, RSPD_PIN_INPUT_DONE_NOTICE, xcvr) < 0)
		{
			Log.e("respPinInputDoneNotice", "IO Error!");
			ret = -1;
		}
		return ret;
	}

	/** 通知安全键盘结束输密 */
	public int reqPinInputDone(ConfirmRes result)
	{
		// Waits for a reply with a 200 timeout, in the same units as startEmv's 120 * 1000.
		// Returns 0, or -1 on send failure and -2 for a non-success code.
		int ret = 0;
		ArqSimpleTransceiver xcvr = new ArqSimpleTransceiver();
		xcvr.setArqTimeOut(200);

		// The codes differ from the ordinals: ENTER is 0, ESC 1 and BACKSPACE 2. A null result
		// appends no byte at all.
		if (ConfirmRes.ENTER == result)
		{
			xcvr.appendParameter((byte) 00);
		} else if (ConfirmRes.ESC == result)
		{
			xcvr.appendParameter((byte) 01);
		} else if (ConfirmRes.BACKSPACE == result)
		{
			xcvr.appendParameter((byte) 02);
		}

		if ((ret = sendRecvMessage(CMD_TYPE_EMVLIB, CMD_REQUEST_PIN_INPUT_DONE ,xcvr)) < 0)
		{
			Log.e("reqPinInputDone", "IO Error!");
			ret = -1;
		} else
		{
			short respond = xcvr.getFrameRespond();
			if (respond == EMVLIB_SUCCESS)
			{
				ret = 0;
			} else
			{
				Log.e("reqPinInputDone", "serious error: respond = " + respond + "; ret = " + ret);
				ret = -2;
			}
		}
		return ret;
	}

	// ============================================数字金额输入通信接口========================================

	private static final byte RSPD_INPUT_MONEY_NOTICE = (byte) 0x0F;
	private static final byte CMD_REQUEST_INPUT_MONEY_DONE = (byte) 0x10;
	private static final byte RSPD_INPUT_MONEY_DONE_NOTICE = (byte) 0x11;

	private static final byte RSPD_INPUT_MONEY_VALUE_NOTICE = (byte) 0x12;

	/** 响应终端请求输入金额 */
	public int respInputAmountNotice()
	{
		// Registers the listener only after the acknowledgement has been sent successfully.
		int ret = 0;
		short respond = 0x0000;
		ArqSimpleTransceiver xcvr = new ArqSimpleTransceiver();

		xcvr.appendParameter(respond);
		if (sendMessage(CMD_TYPE_EMVLIB, RSPD_INPUT_MONEY_NOTICE, xcvr) < 0)
		{
			Log.e("respInputMoneyNotice", "IO Error!");
			ret = -1;
		} else
			registerInputAmt();
		return ret;
	}

	/**
	 * Returns 0, or -1 on send failure, -2 for a null result and -3 for a non-success code. The
	 * listener is dropped first, even when result is null.
	 */
	public int reqInputAmountDone(ConfirmRes result, double amount, double otherAmount)
	{
		int ret = 0;
		long money1 = 0L;
		byte msgbuf[] = new byte[6];
		ArqSimpleTransceiver xcvr = new ArqSimpleTransceiver();

		unRegisterAll();

		if (result == null)
		{
			Log.e("reqInputMoneyDone", "Bad args: result = " + result);
			ret = -2;
		} else
		{
			xcvr.setArqTimeOut();

			// 用户取消或确认
			xcvr.appendParameter((byte) result.ordinal());

			// 输入值，单位:分
			money1 = Math.round(amount * 100);
			// Amounts are rounded to whole cents before dec2Bcd writes them into six bytes; for
			// example, 12.34 becomes 1234.
			ArqConverts.dec2Bcd(money1, msgbuf, 0, 6);
			xcvr.appendParameter(msgbuf, 6);

			// 其他金额
			money1 = Math.round(otherAmount * 100);
			ArqConverts.dec2Bcd(money1, msgbuf, 0, 6);
			xcvr.appendParameter(msgbuf, 6);

			if ((ret = sendRecvMessage(CMD_TYPE_EMVLIB, CMD_REQUEST_INPUT_MONEY_DONE, xcvr)) < 0)
			{
				Log.e("reqInputMoneyDone", "IO Error!");
				ret = -1;
			} else
			{
				short respond = xcvr.getFrameRespond();
				if (respond == EMVLIB_SUCCESS)
				{
					Log.e("reqInputMoneyDone", "request Money input done success.");
					ret = 0;
				} else
				{
					Log.e("reqInputMoneyDone", "serious error: respond = " + respond + "; ret = " + ret);
					ret = -3;
				}
			}
		}
		return ret;
	}

	/**
	 * Sends both amounts in the same six-byte cent form as reqInputAmountDone, after a zero status
	 * and after dropping the listener.
	 */
	public int respInputAmountDoneNotice(double amount, double otherAmount)
	{
		int ret = 0;
		long money1 = 0L;
		byte[] msgbuf = new byte[6];
		short respond = 0x0000;

		unRegisterAll();

		ArqSimpleTransceiver xcvr = new ArqSimpleTransceiver();
		xcvr.appendParameter(respond);
		money1 = Math.round(amount * 100);
		ArqConverts.dec2Bcd(money1, msgbuf, 0, 6);
		xcvr.appendParameter(msgbuf, 6);
		money1 = Math.round(otherAmount * 100);
		ArqConverts.dec2Bcd(money1, msgbuf, 0, 6);
		xcvr.appendParameter(msgbuf, 6);

		if (sendMessage(CMD_TYPE_EMVLIB, RSPD_INPUT_MONEY_DONE_NOTICE, xcvr) < 0)
		{
			Log.e("respInputMoneyDoneNotice", "IO Error!");
			ret = -1;
		}
		return ret;
	}

	public int respInputAmountValue()
	{
		int ret = 0;
		short respond = 0x0000;
		ArqSimpleTransceiver xcvr = new ArqSimpleTransceiver();

		xcvr.appendParameter(respond);
		if (sendMessage(CMD_TYPE_EMVLIB, RSPD_INPUT_MONEY_VALUE_NOTICE, xcvr) < 0)
		{
			Log.e("respInputMoneyValue", "IO Error!");
			ret = -1;
		}

		return ret;
	}

	// =============================================日志记录==================================================================
	// 错误编码
	private static final short EMVLIB_SUCCESS             = 0x0000;
	/**
	 * The codes are compared with getFrameRespond. Values 0xE001 to 0xE005 exceed the short range
	 * and are cast, so they are negative as shorts, which matches the signed value held in
	 * respond.
	 */
	private static final short EMVLIB_GET_DATA_FAILED     = (short)0xE002;
	private static final short EMVLIB_LOAD_FAILED         = (short)0xE001;
	private static final short EMVLIB_COMMON_GET_LOG_FMT_FAIL    = (short)0xE003;    // 获取交易结构数据失败
	private static final short EMVLIB_COMMON_GET_LOG_NULL        = (short)0xE004;    // 日志为空，回应0xE004
	private static final short EMVLIB_COMMON_GET_LOG_RECROD_FAIL = (short)0xE005;    // 记录获取失败

	/**
	 *  获取交易日志的结构
	 * logType - 要获取的交易日志类型
	 * outLog    - 取得的日志
	 */
	public int getLogFmt(ArqEmvCommon.LogType logType, PbocLog outLog)
	{
		// Returns 0, or -1 on send failure, -2 for a null argument or a rejected format, -3 on
		// load failure, -5 for an empty log, -6 for a format failure and -7 for any other code.
		unRegisterAll();
		ArqSimpleTransceiver xcvr = new ArqSimpleTransceiver();
		int ret = 0;

		if ((logType == null) || (outLog == null))
		{
			Log.e("ArqEmvLiB.getLogFmt", "Bad args: type == null|| outLog == null");
			ret = -2;
		} else
		{
			xcvr.setArqTimeOut();
			xcvr.appendParameter((byte) logType.ordinal());
			if ((ret = sendRecvMessage(CMD_TYPE_EMVLIB, CMD_EMV_GET_LOG_FMT, xcvr)) < 0)
			{
				Log.e("ArqEmvLiB.getLogFmt", "IO Error!");
				ret = -1;
			} else
			{
				short respond = xcvr.getFrameRespond();
				if (respond == EMVLIB_SUCCESS)
				{
					// Reply layout is a log id byte, a length byte, then that many format bytes. A
					// single length byte caps the format at 255 bytes, which the 256-byte buffer
					// holds.
					final byte[] log_id = new byte[1];
					final byte[] tmp = new byte[1];
					final byte[] log_fmt_buf = new byte[256];
					xcvr.getFrameData(log_id, 0, 1);			// 交易日志ID
					xcvr.getFrameData(tmp, 1, 1);

					xcvr.getFrameData(log_fmt_buf, 2, (tmp[0] & 0x000000ff));

					// The trans mode already stored in outLog is passed back unchanged, alongside
					// the new type and format.
					if (outLog.setLogFmt(logType, outLog.getTransMode(),log_id[0], log_fmt_buf, (tmp[0] & 0x000000ff)) == 0)
						ret = 0;
					else
					{
						Log.e("ArqEmvLiB.getLogFmt", "set log fmt err.");
						ret = -2;
					}
				}
				else if (respond == EMVLIB_LOAD_FAILED)
				{
					Log.e("ArqEmvLiB.getLogFmt", "emv load fail.");
					ret = -3;
				} else if (respond == EMVLIB_COMMON_GET_LOG_NULL)
				{
					Log.e("ArqEmvLiB.getLogFmt", "log is null.");
					ret = -5;
				} else if (respond == EMVLIB_COMMON_GET_LOG_FMT_FAIL)
				{
					Log.e("ArqEmvLiB.getLogFmt", "get log fmt failed.");
					ret = -6;
				} else
				{
					Log.e("ArqEmvLiB.getLogFmt", "other error: respond = " + respond + "; ret = " + ret);
					ret = -7;
				}
			}
		}
		return ret;
	}

	/**
	 * 获取交易日志数据
	 *
	 * inIndex - 日志索引
	 * outLog - 记录的日志，其日志类型随请求一起发送
	 */
	public int getLogData(int inIndex, PbocLog outLog)
	{
		// ret starts at -2, so a null outLog and a setLogData failure both return -2. The other
		// codes are -1, -3, -5 and -6.
		int ret = -2;
		ArqSimpleTransceiver xcvr = new ArqSimpleTransceiver();

		if (outLog == null)
		{
			Log.e("ArqEmvLiB.getLogData", "Bad args: mode == null || outLog == null");
		} else
		{
			xcvr.setArqTimeOut();
			// outLog must report a non-null log type, because its ordinal is taken here. inIndex
			// goes out as one byte, so only its low 8 bits count.
			xcvr.appendParameter((byte) outLog.getLogType().ordinal());
			xcvr.appendParameter((byte) inIndex);

			int sendRet = sendRecvMessage(CMD_TYPE_EMVLIB, CMD_EMV_GET_LOG_DATA, xcvr);
			if (sendRet < 0)
			{
				Log.e("ArqEmvLiB.getLogData", "IO Error!");
				ret = -1;
			} else
			{
				short respond = xcvr.getFrameRespond();
				if (respond == EMVLIB_SUCCESS)
				{
					final byte[] tmp = new byte[1];
					final byte[] log_data = new byte[256];
					// Reply is a length byte followed by that many record bytes, which fit the
					// 256-byte buffer.
					xcvr.getFrameData(tmp, 0, 1);
					xcvr.getFrameData(log_data, 1, (tmp[0] & 0x000000ff));

					if (outLog.setLogData(log_data, tmp[0]) == 0)
						ret = 0;
					else
					{
						Log.e("ArqEmvLiB.getLogData", "set log data err.");
					}
				}
				else if (respond == EMVLIB_LOAD_FAILED)
				{
					Log.e("ArqEmvLiB.getLogData", "emv load fail.");
					ret = -3;
				}
				else if (respond == EMVLIB_COMMON_GET_LOG_RECROD_FAIL)
				{
					Log.e("ArqEmvLiB.getLogData", "get log data failed.");
					ret = -5;
				}
				else
				{
					Log.e("ArqEmvLiB.getLogData", "other error: respond = " + respond + "; ret = " + sendRet);
					ret = -6;
				}
			}
		}
		return ret;
	}

}
