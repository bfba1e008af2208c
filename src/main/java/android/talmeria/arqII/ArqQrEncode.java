/*
 * Carries a QR payment exchange with the far side. Request methods copy reply bytes into a caller
 * buffer, and post methods send JSON text. Each method builds a fresh ArqSimpleTransceiver,
 * appends its parameters, calls sendRecvMessage with the QR module type and a command id, and
 * reads the reply code. All share one result scheme: -1 for I/O failure, -2 for a null argument or
 * a buffer too small for the reply, -3 for ERR_QR_SETP, -4 for ERR_QR_SERVER and -5 for any other
 * reply. qrDmfPreRpData also pulls the qr_code value out of its JSON with getStrVal and passes it
 * to QrEncode for an image sent in the same frame.
 */
package android.talmeria.arqII;

import android.content.Context;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

public class ArqQrEncode extends ArqServerFunction {
	
	/*************************************************
	实现二维码刷卡以及扫码支付接口；
	*************************************************/
	
	//module type macro definition
	private static final byte CMD_TYPE_QR				= (byte)0xE5;
	//command id definition
	private static final byte CMD_QR_LOGIN_RQ_DATA			= (byte)0x01;
	private static final byte CMD_QR_LOGIN_RP_DATA			= (byte)0x02;
	private static final byte CMD_QR_DMF_PRE_RQ_DATA		= (byte)0x03;
	private static final byte CMD_QR_DMF_PRE_RP_DATA		= (byte)0x04;
	private static final byte CMD_QR_PRE_CHK_RQ_DATA		= (byte)0x05;
	private static final byte CMD_QR_PRE_CHK_RP_DATA		= (byte)0x06;
	//respond macro definition
	private static final short QR_SUCCESS				= (short)0;

	/**
	 * 0xE501 is above the largest positive short, so the cast wraps it to a negative value;
	 * respond is also a short, so the comparison still matches the same 16 bits.
	 */
	private static final short ERR_QR_SETP				= (short)0xE501;
	private static final short ERR_QR_SERVER			= (short)0xE502;

	public ArqQrEncode(Context context, ArqService arqService) {
		super(context, arqService);
	}

	/*************************************************
	安卓弹出完二维码后向网络查询二维码状态
	(二维码通信登录请求)；
	*************************************************/

	public int qrLoginReqData(String tran_type, String pay_token, String pay_type, byte[] data) {
		// Sends three strings, each as a one-byte GBK byte length followed by the text; a null
		// string sends only a 0 length byte. The length keeps only its low 8 bits after the cast.
		// On success the reply data is copied into data and its length returned, but data must be
		// non-null and at least that long, or the result is -2 even though the far side succeeded.
		ArqSimpleTransceiver arqTx = new ArqSimpleTransceiver();
		int ret = -1;
		int ret_len = 0;
		short respond = QR_SUCCESS;

		arqTx.setArqTimeOut();

		// append parameters
		try {
			if (tran_type == null) {
				arqTx.appendParameter((byte)0);
			} else {
				arqTx.appendParameter((byte)tran_type.getBytes("GBK").length);
				arqTx.appendParameter(tran_type);
			}
			if (pay_token == null) {
				arqTx.appendParameter((byte)0);
			} else {
				arqTx.appendParameter((byte)pay_token.getBytes("GBK").length);
				arqTx.appendParameter(pay_token);
			}
			if (pay_type == null) {
				arqTx.appendParameter((byte)0);
			} else {
				arqTx.appendParameter((byte)pay_type.getBytes("GBK").length);
				arqTx.appendParameter(pay_type);
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		//send data;
		ret = sendRecvMessage(CMD_TYPE_QR, CMD_QR_LOGIN_RQ_DATA, arqTx);
		if (ret < 0) {
			Log.e("ArqQrEncode.qrLoginRqData", "IO Error!");
			ret = -1;
		} else {
			//get respond
			respond = arqTx.getFrameRespond();
			if (respond == QR_SUCCESS) {
				ret_len = arqTx.getFrameDataLen();
				// A null buffer gives -2 even when the reply carries no data, because the null
				// check comes first.
				if (data != null && data.length >= ret_len) {
					arqTx.getFrameData(data, 0, ret_len);
					ret = ret_len;
				} else {
					ret = -2;
				}
			} else if (respond == ERR_QR_SETP) {
				ret = -3;
			} else if (respond == ERR_QR_SERVER) {
				ret = -4;
			} else {
				ret = -5;
				Log.e("ArqQrEncode.qrLoginRqData", "unknown error: respond = " + respond);
			}
		}

		return ret;
	}


	/*************************************************
	Post扫码状态到服务器；
	*************************************************/
	
	public int qrLoginRpData(String json) {
		// Posts json as it stands, with no length prefix. A null json returns -2 without sending
		// anything; success returns 0.
		ArqSimpleTransceiver arqTx = new ArqSimpleTransceiver();
		int ret = -1;
		short respond = QR_SUCCESS;

		arqTx.setArqTimeOut();

		if (json != null) {
			// append parameters
			arqTx.appendParameter(json);

			//send data;
			ret = sendRecvMessage(CMD_TYPE_QR, CMD_QR_LOGIN_RP_DATA, arqTx);
			if (ret < 0) {
				Log.e("ArqQrEncode.qrLoginRpData", "IO Error!");
				ret = -1;
			} else {
				//get respond
				respond = arqTx.getFrameRespond();
				if (respond == QR_SUCCESS) {
					ret = 0;
				} else if (respond == ERR_QR_SETP) {
					ret = -3;
				} else if (respond == ERR_QR_SERVER) {
					ret = -4;
				} else {
					ret = -5;
					Log.e("ArqQrEncode.qrLoginRpData", "unknown error: respond = " + respond);
				}
			}
		} else {
			ret = -2;
		}

		return ret;
	}

	/*************************************************
	安卓开始请求二维码支付数据；
	*************************************************/
	public int qrDmfPreReqData(double amount, byte[] data) {
		// amount is sent as text with two decimals, so 12.5 becomes "12.50" and 1.234 becomes
		// "1.23". String.format here always uses a point for the decimal separator. Returns
		// the count of reply bytes copied, as in qrLoginReqData.
		ArqSimpleTransceiver arqTx = new ArqSimpleTransceiver();
		int ret = -1;
		int ret_len = 0;
		short respond = QR_SUCCESS;

		arqTx.setArqTimeOut();

		//append parameters;
		arqTx.appendParameter(String.format(Locale.US, "%.2f", amount));

		//send data;
		ret = sendRecvMessage(CMD_TYPE_QR, CMD_QR_DMF_PRE_RQ_DATA, arqTx);
		if (ret < 0) {
			Log.e("ArqQrEncode.qrDmfPreRqData", "IO Error!");
			ret = -1;
		} else {
			//get respond
			respond = arqTx.getFrameRespond();
			if (respond == QR_SUCCESS) {
				ret_len = arqTx.getFrameDataLen();
				if (data != null && data.length >= ret_len) {
					arqTx.getFrameData(data, 0, ret_len);
					ret = ret_len;
				} else {
					ret = -2;
				}
			} else if (respond == ERR_QR_SETP) {
				ret = -3;
			} else if (respond == ERR_QR_SERVER) {
				ret = -4;
			} else {
				ret = -5;
				Log.e("ArqQrEncode.qrDmfPreRqData", "unknown error: respond = " + respond);
			}
		}

		return ret;
	}

	private byte[] makeQR(String datacode) {
		byte[] imgData = null;
		
		return imgData;
	}

	/*************************************************
	发送二维码数据到安卓；
	*************************************************/
	public int qrDmfPreRpData(String json, int Vencry, int cvm) {
		// The frame is built in this order: json's GBK byte length through appendParameterDec2Bcd
		// at width 2, the json text, and Vencry and cvm as single bytes. Then come the symbol size
		// byte and the image length with the image bytes, or a zero length when no image was made.
		// Returns 0 on success, -2 for null json, and otherwise the shared codes.
		ArqSimpleTransceiver arqTx = new ArqSimpleTransceiver();
		int ret = -1;
		QrEncode qrEncode = new QrEncode();
		short respond = QR_SUCCESS;

		arqTx.setArqTimeOut();
		String qr_code;
		byte[] imgData = null;
		int symbleSize = 0;
		try {
			// getStrVal returns null for null json or a missing key, so no image is built in
			// either case and the null json check below still runs.
			qr_code = getStrVal(json, "qr_code");
			if (qr_code != null) {
				imgData = qrEncode.makeQR(qr_code.getBytes("GBK"));
			}
	
			if (null == json) {
				return -2;
			}
			arqTx.appendParameterDec2Bcd(json.getBytes("GBK").length, 2);
			arqTx.appendParameter(json);
			arqTx.appendParameter((byte)Vencry);
			arqTx.appendParameter((byte)cvm);
			
			// This is read after makeQR on the same QrEncode instance; when qr_code was absent,
			// makeQR never ran and the value comes from a fresh instance.
			symbleSize = qrEncode.getSymbleSize();
			
			arqTx.appendParameter((byte)symbleSize);
	
			if (imgData != null) {
				arqTx.appendParameterDec2Bcd(imgData.length, 2);
				arqTx.appendParameter(imgData, imgData.length);
			} else {
				arqTx.appendParameterDec2Bcd(0, 2);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		//send data;
		ret = sendRecvMessage(CMD_TYPE_QR, CMD_QR_DMF_PRE_RP_DATA, arqTx);
		if (ret < 0) {
			Log.e("ArqQrEncode.qrPreChkRqData", "IO Error!");
			ret = -1;
		} else {
			//get respond
			respond = arqTx.getFrameRespond();
			if (respond == QR_SUCCESS) {
				ret = 0;
			} else if (respond == ERR_QR_SETP) {
				ret = -3;
			} else if (respond == ERR_QR_SERVER) {
				ret = -4;
			} else {
				ret = -5;
				Log.e("ArqQrEncode.qrPreChkRqData", "unknown error: respond = " + respond);
			}
		}

		return ret;
	}

	/*************************************************
	通知安卓支付完成；
	*************************************************/
	public int qrPreChkReqData(byte[] data) {
		// Sends the command with no parameters and copies the reply data into data, returning the
		// byte count the same way qrLoginReqData does.
		ArqSimpleTransceiver arqTx = new ArqSimpleTransceiver();
		int ret = -1;
		int ret_len = 0;
		short respond = QR_SUCCESS;

		arqTx.setArqTimeOut();

		//send data;
		ret = sendRecvMessage(CMD_TYPE_QR, CMD_QR_PRE_CHK_RQ_DATA, arqTx);
		if (ret < 0) {
			Log.e("ArqQrEncode.qrPreChkRqData", "IO Error!");
			ret = -1;
		} else {
			//get respond
			respond = arqTx.getFrameRespond();
			if (respond == QR_SUCCESS) {
				ret_len = arqTx.getFrameDataLen();
				if (data != null && data.length >= ret_len) {
					arqTx.getFrameData(data, 0, ret_len);
					ret = ret_len;
				} else {
					ret = -2;
				}
			} else if (respond == ERR_QR_SETP) {
				ret = -3;
			} else if (respond == ERR_QR_SERVER) {
				ret = -4;
			} else {
				ret = -5;
				Log.e("ArqQrEncode.qrPreChkRqData", "unknown error: respond = " + respond);
			}
		}

		return ret;
	}

	/*************************************************
	Post支付完成数据到服务器；
	*************************************************/
	public int qrPreChkRpData(String json) {
		// Posts json with no length prefix, like qrLoginRpData, and maps the reply codes the same
		// way.
		ArqSimpleTransceiver arqTx = new ArqSimpleTransceiver();
		int ret = -1;
		short respond = QR_SUCCESS;

		arqTx.setArqTimeOut();

		if (json != null) {
			// append parameters
			arqTx.appendParameter(json);

			//send data;
			ret = sendRecvMessage(CMD_TYPE_QR, CMD_QR_PRE_CHK_RP_DATA, arqTx);
			if (ret < 0) {
				Log.e("ArqQrEncode.qrPreChkRqData", "IO Error!");
				ret = -1;
			} else {
				//get respond
				respond = arqTx.getFrameRespond();
				if (respond == QR_SUCCESS) {
					ret = 0;
				} else if (respond == ERR_QR_SETP) {
					ret = -3;
				} else if (respond == ERR_QR_SERVER) {
					ret = -4;
				} else {
					ret = -5;
					Log.e("ArqQrEncode.qrPreChkRqData", "unknown error: respond = " + respond);
				}
			}
		} else {
			ret = -2;
		}

		return ret;
	}
	/**
	 * Pulls a flat value out of JSON text by string search, not by parsing. It finds the first
	 * occurrence of key and starts the value after the first colon past it. The value ends at the
	 * first comma, or at the first closing brace if no comma follows. For {"qr_code":"abc","x":1}
	 * and key qr_code, data is ":"abc","x":1}, pos is 2 and the comma is at 7; the quote step
	 * moves these to 3 and 6, giving abc.
	 */
	private String getStrVal(String json, String key) {
		String val = null;
		if (json != null && key != null) {
			int start = json.indexOf(key);
			if (start > 0) {
				String data = json.substring(start + key.length());
				int pos = data.indexOf(":") + 1;
				start = data.indexOf(",");
				// With no comma the value is the last field and ends at the brace: for {"n":12}
				// and key n, pos is 2, the brace is at 4, and the result is 12.
				if (start < 0) {
					start = data.indexOf("}");
				}
				// skip the surrounding quotes of a string value
				if (data.indexOf("\"", pos) == pos) {
					pos++;
					start--;
				}
				val = data.substring(pos, start);
			}
		}
		return val;
	}

}
