/*
 * Wraps the virtual keyboard commands of the Arq request/response channel. Each public method
 * builds a fresh ArqSimpleTransceiver and appends its parameters in the order the terminal
 * expects. It sends the request under CMD_TYPE_VK through the inherited sendRecvMessage and maps
 * the outcome to an int status. The class keeps no fields beyond constants, so layout randomizing,
 * bitmap fetching and PIN requests can be called independently, with data results written into
 * caller-supplied objects or arrays.
 */
package android.talmeria.arqII;

import android.content.Context;
import android.util.Log;

public class ArqVirtualKeyboard extends ArqServerFunction {
	private final static byte CMD_TYPE_VK = (byte)0xE4;
	private final static byte CMD_VK_RADOM_LAYOUT = (byte)0x01;
	private final static byte CMD_VK_REQUET_KEY_BITMAP = (byte)0x02;
	private final static byte CMD_VK_REQUET_PIN_CIPHERTEX = (byte)0x03;

	/**
	 * Codes compared against getFrameRespond; vkRequestKeyBitmap maps 0xE401 to -3 and 0xE402 to
	 * -4.
	 */
	private final static short ERR_VK_SUCCESS = (short)0x0000;
	private final static short ERR_ID_ERR = (short)0xE401;
	private final static short ERR_INDEX_ERR = (short)0xE402;
	
	public ArqVirtualKeyboard(Context context, ArqService service) {
		super(context, service);
	}
	
	public int vkRandomLayout() {
		/*
		 * return value < 0: invalid error
		 *               0: success
		 */
		int retValue = 0;
		ArqSimpleTransceiver transceiver = new ArqSimpleTransceiver();
		
		transceiver.setArqTimeOut();
		// Only a negative transport result counts as failure; the terminal's response code is
		// never read, so any reply yields 0.
		retValue = sendRecvMessage(CMD_TYPE_VK, CMD_VK_RADOM_LAYOUT, transceiver);
		if (retValue < 0) {
			Log.e("ArqVirtualKeyboard.vkRandomLayout", "IO Error! ret = " + retValue);
			retValue = -1;
		} else {
			retValue = 0;
		}
		
		return retValue;
	}
	
	public int vkRequestKeyBitmap(int id, int index, RequestKeyBitmapData keybitmap) {
		/*
		 * return value < 0: invalid error
		 *               0: success
		 */
		int retValue = 0;
		byte[] tempBuff = new byte[2];
		
		if (keybitmap == null) {
			retValue = -2;
		} else {
			ArqSimpleTransceiver transceiver = new ArqSimpleTransceiver();
			
			transceiver.setArqTimeOut();
			transceiver.appendParameter((byte)id);
			transceiver.appendParameter((byte)index);
			retValue = sendRecvMessage(CMD_TYPE_VK, CMD_VK_REQUET_KEY_BITMAP, transceiver);
			if (retValue < 0) {
				Log.e("ArqVirtualKeyboard.vkRequestKeyBitmap", "IO Error! ret = " + retValue);
				retValue = -1;
			} else {
				short respond = transceiver.getFrameRespond();
				if (respond == ERR_VK_SUCCESS) {
					// The offsets 0, 1, 2, 3 and 5 follow the reply layout these calls assume: id,
					// count and index bytes, a two-byte BCD length, then the bitmap; each single
					// byte passes through tempBuff[0].
					transceiver.getFrameData(tempBuff, 0, 1);
					keybitmap.setId(tempBuff[0]);
					transceiver.getFrameData(tempBuff, 1, 1);
					keybitmap.setCount(tempBuff[0]);
					transceiver.getFrameData(tempBuff, 2, 1);
					keybitmap.setIndex(tempBuff[0]);
					transceiver.getFrameData(tempBuff, 3, 2);
					// The decoded length sizes the bitmap array and serves as the read count;
					// retValue is reset to 0 afterwards to signal success.
					retValue = (int)ArqConverts.bcd2Dec(tempBuff, 2);
					byte[] data = new byte[retValue];
					transceiver.getFrameData(data, 5, retValue);
					keybitmap.setOutStream(data, 0, retValue);
					retValue = 0;
				} else if (respond == ERR_ID_ERR) {
					retValue = -3;
				} else if (respond == ERR_INDEX_ERR) {
					retValue = -4;
				} else {
					Log.e("ArqVirtualKeyboard.vkRequestKeyBitmap", "unknown error: respond = " + respond);
					retValue = -5;
				}
			}
		}
		
		return retValue;
	}
	
	public int getPin(String mainAcc, int decryMode, String dataInput, byte[] pin) {
		/*
		 * return value < 0: invalid error
		 *               0: success
		 */
		int retValue = 0;

		// pin must hold the 8 bytes copied on success; a null dataInput is accepted.
		if (mainAcc == null || pin == null || pin.length < 8) {
			retValue = -2;
		} else {
			ArqSimpleTransceiver transceiver = new ArqSimpleTransceiver();
			
			transceiver.setArqTimeOut();
			transceiver.appendParameter((byte)mainAcc.length());
			transceiver.appendParameter(mainAcc);
			transceiver.appendParameter((byte)decryMode);
			if (dataInput != null) {
				transceiver.appendParameter((byte)dataInput.length());
				transceiver.appendParameter(dataInput);
			} else {
				// With no extra data a zero goes where its length prefix would be, so the terminal
				// sees an empty field.
				transceiver.appendParameter(0);
			}
			retValue = sendRecvMessage(CMD_TYPE_VK, CMD_VK_REQUET_PIN_CIPHERTEX, transceiver);
			if (retValue < 0) {
				Log.e("ArqVirtualKeyboard.vkRequestKeyBitmap", "IO Error! ret = " + retValue);
				retValue = -1;
			} else {
				// check83TypeRespond must return 0 before the response code is examined; any
				// nonzero value it gives is returned unchanged.
				retValue = transceiver.check83TypeRespond();
				if (retValue == 0) {
					short respond = transceiver.getFrameRespond();
					if (respond == ERR_VK_SUCCESS) {
						transceiver.getFrameData(pin, 0, 8);
						retValue = 0;
					} else {
						Log.e("ArqVirtualKeyboard.vkRequestKeyBitmap", "unknown error: respond = " + respond);
						retValue = -3;
					}
				}
			}
		}
		
		return retValue;
	}

	/**
	 * Same request as the String overload, but the extra data is raw bytes appended at their full
	 * length.
	 */
	public int getPin(String command, int pwdCryMode, byte[] dataInput, byte[] pinBlock) {
		int retValue = 0;

		if (command == null || pinBlock == null || pinBlock.length < 8) {
			retValue = -2;
			return retValue;
		}

		ArqSimpleTransceiver transceiver = new ArqSimpleTransceiver();
		transceiver.setArqTimeOut();
		transceiver.appendParameter((byte)command.length());
		transceiver.appendParameter(command);
		transceiver.appendParameter((byte)pwdCryMode);
		if (dataInput != null) {
			transceiver.appendParameter((byte)dataInput.length);
			transceiver.appendParameter(dataInput, dataInput.length);
		} else {
			transceiver.appendParameter(0);
		}
		
		retValue = sendRecvMessage(CMD_TYPE_VK, CMD_VK_REQUET_PIN_CIPHERTEX, transceiver);
		if (retValue < 0) {
			Log.e("ArqVirtualKeyboard.vkRequestKeyBitmap", "IO Error! ret = " + retValue);
			retValue = -1;
		} else {
			retValue = transceiver.check83TypeRespond();
			if (retValue == 0) {
				short respond = transceiver.getFrameRespond();
				if (respond == ERR_VK_SUCCESS) {
					transceiver.getFrameData(pinBlock, 0, 8);
					retValue = 0;
				} else {
					Log.e("ArqVirtualKeyboard.vkRequestKeyBitmap", "unknown error: respond = " + respond);
					retValue = -3;
				}
			}
		}
		
		return retValue;
	}
}
