/*
 * Sends printer commands to the far side through the ArqServerFunction base class and turns each
 * reply into a small integer status. Every public method follows the same path. It builds a fresh
 * ArqSimpleTransceiver, sets its timeout and appends the command's parameter bytes. It then calls
 * sendRecvMessage with the printer module type and a command id, and reads the reply code with
 * getFrameRespond. A negative from sendRecvMessage always becomes -1 and success always becomes 0;
 * the other negatives differ per method, as noted on each. The object keeps no state between
 * calls, so the order of commands is up to the caller.
 */
package android.talmeria.arqII;

import android.content.Context;
import android.util.Log;

import java.io.UnsupportedEncodingException;

public class ArqPrinter extends ArqServerFunction {
	
	//module type macro definition
	private static final byte CMD_TYPE_PRINTER			= (byte)0x09;
	//command id definition
	private static final byte CMD_PRINTER_INIT			= (byte)0x01;
	private static final byte CMD_FONT_INIT				= (byte)0x02;
	private static final byte CMD_GET_STATUS			= (byte)0x03;
	private static final byte CMD_SET_GREY				= (byte)0x04;
	private static final byte CMD_PRINT_DATA			= (byte)0x05;
	private static final byte CMD_PRINT_IMAGE			= (byte)0x06;
	private static final byte CMD_SET_SPACING			= (byte)0x07;
	private static final byte CMD_SET_UNDERLINE			= (byte)0x08;
	private static final byte CMD_PRINT_SATRT			= (byte)0x09;
	private static final byte CMD_PRINT_IMAGE_CONTINUE	= (byte)0x0A;

	//respond macro definition
	private static final short PRINTER_SUCCESS			= (short)0;
	/**
	 * Each failure code pairs with one command below; a reply code that is neither success nor
	 * that command's own code falls into the method's catch-all branch.
	 */
	private static final short PRINTER_INIT_FAILED		= (short)0x901;
	private static final short PRINTER_FONT_FAILED		= (short)0x902;
	private static final short PRINTER_GET_STATE_FAILED	= (short)0x903;
	private static final short PRINTER_GREY_FAILED		= (short)0x904;
	private static final short PRINTER_PRINT_STRING_FAILED = (short)0x905;
	private static final short PRINTER_PRINT_IMAGE_FAILED = (short)0x906;
	private static final short PRINTER_FORMAT_FAILED	= (short)0x907;
	private static final short PRINTER_START_FAILED	= (short)0x908;

	/**
	 * Hands the context and service to the base class, which supplies sendRecvMessage.
	 */
	public ArqPrinter(Context context, ArqService arqService) {
		super(context, arqService);
	}

	/**
	 * Sends the init command with no parameters and returns 0 on success, -1 when sendRecvMessage
	 * fails, -2 on PRINTER_INIT_FAILED and -3 on any other reply code.
	 */
	public int initPrinter() {
		ArqSimpleTransceiver arqTx = new ArqSimpleTransceiver();
		int ret = -1;
		short respond = PRINTER_SUCCESS;

		// The timeout is set on the same transceiver that sendRecvMessage later fills with the
		// reply read by getFrameRespond.
		arqTx.setArqTimeOut();

		//send data;
		ret = sendRecvMessage(CMD_TYPE_PRINTER, CMD_PRINTER_INIT, arqTx);
		// Any negative from sendRecvMessage is treated as an I/O failure and flattened to -1, so
		// the reply code is never read in that case.
		if (ret < 0) {
			Log.e("ArqPrinter.initPrinter", "IO Error!");
			ret = -1;
		} else {
			//get respond
			respond = arqTx.getFrameRespond();
			if (respond == PRINTER_SUCCESS) {
				ret = 0;
				Log.i("ArqPrinter.initPrinter", "Printer init success.");
			} else if (respond == PRINTER_INIT_FAILED) {
				ret = -2;
				Log.e("ArqPrinter.initPrinter", "printer init failed.");
			} else {
				ret = -3;
				Log.e("ArqPrinter.initPrinter", "unknown error: respond = " + respond);
			}
		}

		return ret;
	}

	/**
	 * Sends two one-byte parameters, font size then attribute; each int keeps only its low 8 bits,
	 * so 300 arrives as 44. Returns 0, -1 on I/O failure, -2 on PRINTER_FONT_FAILED and -3
	 * otherwise.
	 */
	public int setPrintFont(int fontsize, int att) {
		ArqSimpleTransceiver arqTx = new ArqSimpleTransceiver();
		int ret = -1;
		short respond = PRINTER_SUCCESS;

		arqTx.setArqTimeOut();

		//append parameters;
		arqTx.appendParameter((byte)fontsize);
		arqTx.appendParameter((byte)att);

		//send data;
		ret = sendRecvMessage(CMD_TYPE_PRINTER, CMD_FONT_INIT, arqTx);
		if (ret < 0) {
			Log.e("ArqPrinter.setPrintFont", "IO Error!");
			ret = -1;
		} else {
			//get respond
			respond = arqTx.getFrameRespond();
			if (respond == PRINTER_SUCCESS) {
				ret = 0;
			} else if (respond == PRINTER_FONT_FAILED) {
				ret = -2;
				Log.e("ArqPrinter.setPrintFont", "printer font err.");
			} else {
				// ret still holds the sendRecvMessage result here, so the log shows that value
				// before it is replaced by -3.
				Log.e("ArqPrinter.setPrintFont", "unknown error: respond = " + respond + "; ret = " + ret);
				ret = -3;
			}
		}

		return ret;
	}

	/**
	 * Reads one status byte into stabuf[0], so stabuf must be non-null and at least one byte long;
	 * a null buffer returns -2 before anything is sent. Returns 0 on success, -1 on I/O failure,
	 * -3 on PRINTER_GET_STATE_FAILED and -4 otherwise.
	 */
	public int getStatus(byte[] stabuf) {
		ArqSimpleTransceiver arqTx = new ArqSimpleTransceiver();
		int ret = -1;
		short respond = PRINTER_SUCCESS;

		//args check;
		if (stabuf == null) {
			Log.e("ArqPrinter.getStatus", "Bad args: stabuf == null.");
			return -2;
		}

		arqTx.setArqTimeOut();

		//send data;
		ret = sendRecvMessage(CMD_TYPE_PRINTER, CMD_GET_STATUS, arqTx);
		if (ret < 0) {
			Log.e("ArqPrinter.getStatus", "IO Error!");
			ret = -1;
		} else {
			//get respond
			respond = arqTx.getFrameRespond();
			if (respond == PRINTER_SUCCESS) {
				// Success needs exactly one data byte in the reply and a copy count of 1;
				// otherwise control falls through to the checks below, and since respond is
				// PRINTER_SUCCESS the result ends as -4.
				if (arqTx.getFrameDataLen() == 1) {
					ret = arqTx.getFrameData(stabuf, 0, 1);
					if (ret == 1) {
						return 0;
					}
				} else {
					Log.e("ArqPrinter.getStatus", "Got Frame data length failed.");
				}
			} 
			if (respond == PRINTER_GET_STATE_FAILED) {
				ret = -3;
				Log.e("ArqPrinter.getStatus", "printer get state err.");
			} else {
				Log.e("ArqPrinter.getStatus", "unknown error: respond = " + respond + "; ret = " + ret);
				ret = -4;
			}
		}

		return ret;
	}
	/**
	 * Sends the grey level as one byte, the low 8 bits of grey. Returns 0, -1 on I/O failure, -2
	 * on PRINTER_GREY_FAILED and -3 otherwise.
	 */
	public int setGrey(int grey) {
		ArqSimpleTransceiver arqTx = new ArqSimpleTransceiver();
		int ret = -1;
		short respond = PRINTER_SUCCESS;

		arqTx.setArqTimeOut();

		//append parameters;
		arqTx.appendParameter((byte)grey);

		//send data;
		ret = sendRecvMessage(CMD_TYPE_PRINTER, CMD_SET_GREY, arqTx);
		if (ret < 0) {
			Log.e("ArqPrinter.setHeatTime", "IO Error!");
			ret = -1;
		} else {
			//get respond
			respond = arqTx.getFrameRespond();
			if (respond == PRINTER_SUCCESS) {
				ret = 0;
				Log.i("ArqPrinter.setHeatTime", "set heat time success.");
			} else if (respond == PRINTER_GREY_FAILED) {
				ret = -2;
				Log.e("ArqPrinter.setHeatTime", "printer set grey err.");
			} else {
				ret = -3;
				Log.e("ArqPrinter.setHeatTime", "unknown error: respond = " + respond);
			}
		}

		return ret;
	}

	/**
	 * Sends text encoded as GBK, prefixed by its byte length. The cap counts encoded bytes, not
	 * characters: ASCII takes one byte and a Chinese character two, so 600 Chinese characters make
	 * 1200 bytes and are refused with -2. A null string also returns -2. Otherwise the result is 0
	 * on success, -1 on I/O failure, -3 on PRINTER_PRINT_STRING_FAILED and -4 for any other reply.
	 */
	public int printData(String data) {
		ArqSimpleTransceiver arqTx = new ArqSimpleTransceiver();
		int ret = -1;
		short respond = PRINTER_SUCCESS;
		byte[] print_data = null;

		//args check;
		if (data == null) {
			Log.e("ArqPrinter.printData", "Bad args: data == null.");
			return -2;
		}
		try {
			if (data.getBytes("GBK").length > 1024) {
				Log.e("ArqPrinter.printData", "Bad args: data.length > 1024");
				return -2;
			}
			arqTx.setArqTimeOut();
			print_data = data.getBytes("GBK");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		//append parameters;
		arqTx.appendParameterDec2Bcd(print_data.length, 2);
		// The length field written just above comes before the text bytes; with the 1024 cap that
		// length has at most four decimal digits.
		arqTx.appendParameter(print_data, print_data.length); //简体中文GBK编码

		//send data;
		ret = sendRecvMessage(CMD_TYPE_PRINTER, CMD_PRINT_DATA, arqTx);
		if (ret < 0) {
			Log.e("ArqPrinter.printData", "IO Error!");
			ret = -1;
		} else {
			//get respond
			respond = arqTx.getFrameRespond();
			if (respond == PRINTER_SUCCESS) {
				ret = 0;
			} else if (respond == PRINTER_PRINT_STRING_FAILED) {
				ret = -3;
				Log.e("ArqPrinter.printData", "printer data failed.");
			} else {
				Log.e("ArqPrinter.printData", "unknown error: respond = " + respond + "; ret = " + ret);
				ret = -4;
			}
		}

		return ret;
	}

	//设置位图打印参数；
	public int printImage(int width, int height, int x, int y,byte[] img) {
		// Sends width and height through appendParameterDec2Bcd at width 2, then x and y as single
		// bytes, then the image length and bytes. x and y keep only their low 8 bits, so 260
		// becomes 4. img must be non-null and at most 1000 bytes, or -2 is returned before
		// sending. Other results are 0, -1 on I/O failure, -3 on PRINTER_PRINT_IMAGE_FAILED and -4
		// otherwise.
		ArqSimpleTransceiver arqTx = new ArqSimpleTransceiver();
		int ret = -1;
		short respond = PRINTER_SUCCESS;

		//args check;
		if (img == null) {
			Log.e("ArqPrinter.printImage", "Bad args: img == null.");
			return -2;
		} else if (img.length > 1000) {
			Log.e("ArqPrinter.printImage", "Bad args: img.length > 1000");
			return -2;
		}

		arqTx.setArqTimeOut();

		//append parameters;
		arqTx.appendParameterDec2Bcd(width, 2);
		arqTx.appendParameterDec2Bcd(height, 2);
		arqTx.appendParameter((byte)x);
		arqTx.appendParameter((byte)y);
		arqTx.appendParameterDec2Bcd(img.length,2);
		arqTx.appendParameter(img, img.length);

		//send data;
		ret = sendRecvMessage(CMD_TYPE_PRINTER, CMD_PRINT_IMAGE, arqTx);
		if (ret < 0) {
			Log.e("ArqPrinter.printImage", "IO Error!");
			ret = -1;
		} else {
			//get respond
			respond = arqTx.getFrameRespond();
			if (respond == PRINTER_SUCCESS) {
				ret = 0;
				Log.i("ArqPrinter.printImage", "Close printer success.");
			} else if (respond == PRINTER_PRINT_IMAGE_FAILED) {
				ret = -3;
				Log.e("ArqPrinter.printImage", "printer image failed.");
			} else {
				ret = -4;
				Log.e("ArqPrinter.printImage", "unknown error: respond = " + respond);
			}
		}

		return ret;
	}

	//设置位图打印数据;
	public int printImageContinue(int type, byte[] data) {
		// Sends a type byte, then a further block of image data with the same 1000-byte limit,
		// length field and result codes as printImage. Nothing in this object links the call to an
		// earlier printImage; the caller decides which blocks follow which.
		ArqSimpleTransceiver arqTx = new ArqSimpleTransceiver();
		int ret = -1;
		short respond = PRINTER_SUCCESS;

		//args check;
		if (data == null) {
			Log.e("ArqPrinter.printImageContinue", "Bad args: img == null.");
			return -2;
		} else if (data.length > 1000) {
			Log.e("ArqPrinter.printImageContinue", "Bad args: img.length > 1000");
			return -2;
		}

		arqTx.setArqTimeOut();

		//append parameters;
		arqTx.appendParameter((byte)type);
		arqTx.appendParameterDec2Bcd(data.length,2);
		arqTx.appendParameter(data, data.length);

		//send data;
		ret = sendRecvMessage(CMD_TYPE_PRINTER, CMD_PRINT_IMAGE_CONTINUE, arqTx);
		if (ret < 0) {
			Log.e("ArqPrinter.printImageContinue", "IO Error!");
			ret = -1;
		} else {
			//get respond
			respond = arqTx.getFrameRespond();
			if (respond == PRINTER_SUCCESS) {
				ret = 0;
				Log.i("ArqPrinter.printImageContinue", "Close printer success.");
			} else if (respond == PRINTER_PRINT_IMAGE_FAILED) {
				ret = -3;
				Log.e("ArqPrinter.printImageContinue", "printer image failed.");
			} else {
				ret = -4;
				Log.e("ArqPrinter.printImageContinue", "unknown error: respond = " + respond);
			}
		}

		return ret;
	}

	
	/**
	 * Sends X, Y and F as three single bytes in that order, each the low 8 bits of its int.
	 * Returns 0, -1 on I/O failure, -2 on PRINTER_FORMAT_FAILED and -3 otherwise.
	 */
	public int setSpacing(int X, int Y, int F) {
		ArqSimpleTransceiver arqTx = new ArqSimpleTransceiver();
		int ret = -1;
		short respond = PRINTER_SUCCESS;

		arqTx.setArqTimeOut();

		//append parameters;
		arqTx.appendParameter((byte)X);
		arqTx.appendParameter((byte)Y);
		arqTx.appendParameter((byte)F);
		
		//send data;
		ret = sendRecvMessage(CMD_TYPE_PRINTER, CMD_SET_SPACING, arqTx);
		if (ret < 0) {
			Log.e("ArqPrinter.printImage", "IO Error!");
			ret = -1;
		} else {
			//get respond
			respond = arqTx.getFrameRespond();
			if (respond == PRINTER_SUCCESS) {
				ret = 0;
				Log.i("ArqPrinter.printImage", "Close printer success.");
			} else if (respond == PRINTER_FORMAT_FAILED) {
				ret = -2;
				Log.e("ArqPrinter.printImage", "printer set format err.");
			} else {
				ret = -3;
				Log.e("ArqPrinter.printImage", "unknown error: respond = " + respond);
			}
		}

		return ret;
	}
		
	/**
	 * Sends one byte: 1 to enable, 0 to disable. It shares PRINTER_FORMAT_FAILED with setSpacing
	 * for its -2 result; -1 and -3 mean I/O failure and any other reply.
	 */
	public int setUnderline(boolean enable) {
		ArqSimpleTransceiver arqTx = new ArqSimpleTransceiver();
		int ret = -1;
		short respond = PRINTER_SUCCESS;

		arqTx.setArqTimeOut();

		//append parameters;
		if (enable) {
			arqTx.appendParameter((byte)0x01);
		} else {
			arqTx.appendParameter((byte)0x00);
		}
		
		//send data;
		ret = sendRecvMessage(CMD_TYPE_PRINTER, CMD_SET_UNDERLINE, arqTx);
		if (ret < 0) {
			Log.e("ArqPrinter.printImage", "IO Error!");
			ret = -1;
		} else {
			//get respond
			respond = arqTx.getFrameRespond();
			if (respond == PRINTER_SUCCESS) {
				ret = 0;
				Log.i("ArqPrinter.printImage", "Close printer success.");
			} else if (respond == PRINTER_FORMAT_FAILED) {
				ret = -2;
				Log.e("ArqPrinter.printImage", "printer set format err.");
			} else {
				ret = -3;
				Log.e("ArqPrinter.printImage", "unknown error: respond = " + respond);
			}
		}

		return ret;
	}
	
	/**
	 * Sends the start command with no parameters. Returns 0, -1 on I/O failure, -2 on
	 * PRINTER_START_FAILED and -3 otherwise.
	 */
	public int startPrinter(){
		ArqSimpleTransceiver arqTx = new ArqSimpleTransceiver();
		int ret = -1;
		short respond = PRINTER_SUCCESS;

		arqTx.setArqTimeOut();

		//send data;
		ret = sendRecvMessage(CMD_TYPE_PRINTER, CMD_PRINT_SATRT, arqTx);
		if (ret < 0) {
			Log.e("ArqPrinter.printImage", "IO Error!");
			ret = -1;
		} else {
			//get respond
			respond = arqTx.getFrameRespond();
			if (respond == PRINTER_SUCCESS) {
				ret = 0;
				Log.i("ArqPrinter.printImage", "Close printer success.");
			} else if (respond == PRINTER_START_FAILED) {
				ret = -2;
				Log.e("ArqPrinter.printImage", "printer start print err..");
			} else {
				ret = -3;
				Log.e("ArqPrinter.printImage", "unknown error: respond = " + respond);
			}
		}
		return ret;
	}
}
