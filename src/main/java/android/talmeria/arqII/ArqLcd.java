/*
 * Sends LCD commands to a connected device and reports whether each one succeeded. Each public
 * method builds a new ArqSimpleTransceiver, sets its timeout and appends its parameters in a fixed
 * order. It then passes the transceiver to the inherited sendRecvMessage with command type 0x01
 * and a subcode for the operation. The reply code is then read from the same transceiver and
 * compared with LCD_SUCCESS: most methods return 0 on a match, -1 when sendRecvMessage returns a
 * negative value and -2 for any other code, while lcdShowDesk skips the code check. No state is
 * kept between calls, so the methods can be called in any order.
 */
package android.talmeria.arqII;

import android.content.Context;
import android.util.Log;

import java.io.UnsupportedEncodingException;

public class ArqLcd extends ArqServerFunction {
	/**
	 * Command type shared by every LCD request; the subcodes below choose the operation within it.
	 */
	private static final byte CMD_TYPE_LCD = 0x01;
	
	/**
	 * 清屏
	 */
	private static final byte CMD_LCD_CLEAR = 0x01;
	
	/**
	 * 屏幕反色
	 */
	private static final byte CMD_LCD_REVERSE = 0x02;
	
	/**
	 * 设置背光状态
	 */
	private static final byte CMD_LCD_BACKLIGHT = 0x03;
	
	/**
	 * 初始化灰度显示
	 */
	private static final byte CMD_LCD_GRAY = 0x04;
	
	/**
	 * LCD 竖线
	 */
	private static final byte CMD_LCD_VLINE = 0x05;
	
	/**
	 * LCD 横线
	 */
	private static final byte CMD_LCD_HLINE = 0x06;
	
	/**
	 * 显示字符串
	 */
	private static final byte CMD_LCD_STRING = 0x07;
	
	/**
	 * 显示图片
	 */
	private static final byte CMD_LCD_IMG = 0x08;
	
	/**
	 * 显示对话框
	 */
	private static final byte CMD_LCD_DIALOG = 0x09;
	
	/**
	 * 显示默认桌面
	 */
	private static final byte CMD_LCD_DESK = 0x0A;
	
	/**
	 * Both arguments go to ArqServerFunction, which supplies sendRecvMessage.
	 */
	public ArqLcd(Context context, ArqService service) {
		super(context, service);
	}
	
	/* ***************************** LCD DEFINE ****************************** */
	private static final short LCD_SUCCESS			= 0x0000;	
	/* ********************************************************************* */

	
	public int lcdClear() {
		// Clears the screen; the request carries no parameters, so only the type and subcode are
		// sent.
		int ret;
		
	 	//初始化包的格式
	 	ArqSimpleTransceiver transceiver = new ArqSimpleTransceiver();
	 	 
	 	transceiver.setArqTimeOut();
	 	
	 	//发送并接收
	 	ret = this.sendRecvMessage(CMD_TYPE_LCD, CMD_LCD_CLEAR, transceiver);
	 	
	 	// A negative ret means the exchange itself failed, so the reply code is never read.
	 	if (ret < 0) {
	 		Log.e("ArqLCD.lcdClear", "IO Error!");
	 		return -1;
	 	} else {
	 		// The reply code is read from the same transceiver object that carried the request.
	 		short respond = transceiver.getFrameRespond();
	 		if (respond == LCD_SUCCESS) {
	 			return 0;	 	 		 	 		
	 		} else {
	 			Log.e("ArqLCD.lcdClear", "unknown error: respond = " + respond + "; ret = " +ret);
	 			return -2;
	 		}
	 	} 		 		
	}
	
	/**
	 * 反转LCD
	 * @param flag 反转标志
	 */
	public int lcdReverse(int flag) {
		int ret;
		
	 	//初始化包的格式
	 	ArqSimpleTransceiver respond = new ArqSimpleTransceiver();
	 	 
	 	// After the timeout is set, flag is appended as a single byte; the cast keeps only its low
	 	// 8 bits, so 257 would go out as 1.
	 	respond.setArqTimeOut();
	 	
	 	//append parameters
	 	respond.appendParameter((byte)flag);
	 	
	 	//发送并接收
	 	ret = this.sendRecvMessage(CMD_TYPE_LCD, CMD_LCD_REVERSE, respond);
	 	
	 	if (ret < 0) {
	 		Log.e("ArqLCD.lcdReverse", "IO Error!");
	 		return -1;
	 	} else {
	 		short respond_code = respond.getFrameRespond();
	 		if (respond_code == LCD_SUCCESS) {
	 			return 0;	 	 		 	 		
	 		} else {
	 			return -2;
	 		}
	 	} 	 	
	}
	
	/**
	 * 设置背光
	 * @param light 背光状态
	 */
	public int lcdBacklight(int light) {
		// Same request shape as lcdReverse under subcode 0x03: one byte of backlight state, cut to
		// its low 8 bits.
		int ret;
		
	 	//初始化包的格式
	 	ArqSimpleTransceiver respond = new ArqSimpleTransceiver();
	 	 
	 	respond.setArqTimeOut();
	 	
	 	//append parameters
	 	respond.appendParameter((byte)light);

	 	//发送并接收
	 	ret = this.sendRecvMessage(CMD_TYPE_LCD, CMD_LCD_BACKLIGHT, respond);
	 	
	 	if (ret < 0) {
	 		Log.e("ArqLCD.lcdBacklight", "IO Error!");
	 		return -1;
	 	} else {
	 		short respond_code = respond.getFrameRespond();
	 		if (respond_code == LCD_SUCCESS) {
	 			return 0;	 	 		 	 		
	 		} else 
	 			return -2;	 	 		 	 	 		
	 	} 	 	
	}
	
	/**
	 * 初始化灰度显示
	 * @param gray 灰度
	 */
	public int lcdGrayCtrl(int gray) {
		// Sends one gray-level byte under subcode 0x04; results map to 0, -1 and -2 as in the
		// other methods.
		int ret;
		
	 	//初始化包的格式
	 	ArqSimpleTransceiver respond = new ArqSimpleTransceiver();
	 	 
	 	respond.setArqTimeOut();
	 	
	 	//append parameters
	 	respond.appendParameter((byte)gray);

	 	//发送并接收
	 	ret = this.sendRecvMessage(CMD_TYPE_LCD, CMD_LCD_GRAY, respond);
	 	
	 	if (ret < 0) {
	 		Log.e("ArqLCD.lcdGaryCtrl", "IO Error!");
	 		return -1;
	 	} else {
	 		short respond_code = respond.getFrameRespond();
	 		if (respond_code == LCD_SUCCESS) {
	 			return 0;	 	 		 	 		
	 		} else 
	 			return -2;	 	 		 	 	 		
	 	} 	 			
	}
		
	/**
	 * 画垂直线
	 * @param x 起始X坐标
	 * @param y 起始Y坐标
	 * @param n 线的长度
	 */
	public int lcdVline(int x, int y, int n) {
		int ret;
		
	 	//初始化包的格式
	 	ArqSimpleTransceiver respond = new ArqSimpleTransceiver();
	 	 
	 	respond.setArqTimeOut();
	 	
	 	//append parameters
	 	respond.appendParameter((byte)x);
	 	// The order x, y, length is the request layout; each is one byte, so values above 255
	 	// wrap, e.g. x = 260 arrives as 4.
	 	respond.appendParameter((byte)y);
	 	respond.appendParameter((byte)n);

	 	//发送并接收
	 	ret = this.sendRecvMessage(CMD_TYPE_LCD, CMD_LCD_VLINE, respond);
	 	
	 	if (ret < 0) {
	 		Log.e("ArqLCD.lcdVline", "IO Error!");
	 		return -1;
	 	} else {
	 		short respond_code = respond.getFrameRespond();
	 		if (respond_code == LCD_SUCCESS) {
	 			return 0;	 	 		 	 		
	 		} else 
	 			return -2;	 	 	 		 		
	 	} 		 	
	}
	
	/**
	 * 画水平线
	 * @param x 起始X坐标
	 * @param y 起始Y坐标
	 * @param n 线的长度
	 */
	public int lcdHline(int x, int y, int n) {
		int ret;
		
	 	//初始化包的格式
	 	ArqSimpleTransceiver respond = new ArqSimpleTransceiver();
	 	 
	 	respond.setArqTimeOut();
	 	
	 	//append parameters
	 	respond.appendParameter((byte)x);
	 	// Same three-byte layout as lcdVline; only the subcode, 0x06, differs.
	 	respond.appendParameter((byte)y);
	 	respond.appendParameter((byte)n);

	 	//发送并接收
	 	ret = this.sendRecvMessage(CMD_TYPE_LCD, CMD_LCD_HLINE, respond);
	 	
	 	if (ret < 0) {
	 		Log.e("ArqLCD.lcdHline", "IO Error!");
	 		return -1;
	 	} else {
	 		short respond_code = respond.getFrameRespond();
	 		if (respond_code == LCD_SUCCESS) {
	 			return 0;	 	 		 	 		
	 		} else 
	 			return -2;	 	 	 	 		 		
	 	} 		
	}
	
	/**
	 * 显示字符串(中文GBK)
	 * @param x X坐标
	 * @param y Y坐标
	 * @param str 字符串，按GBK编码发送
	 */	
	public int lcdString( int x, int y, String str) {
		int ret;
		
	 	//初始化包的格式
	 	ArqSimpleTransceiver transceiver = new ArqSimpleTransceiver();
	 	 
	 	transceiver.setArqTimeOut();
	 	
	 	//append parameters
	 	transceiver.appendParameter((byte)x);
	 	// After x and y come a two-byte length field and the string's GBK bytes; the length counts
	 	// bytes, not characters, so "中文" gives 4.
	 	transceiver.appendParameter((byte)y);
	 	
	 	//Get String Length
	 	if (str == null) {  //param is null
	 		// A null string still sends a zero length field, giving the device an empty text.
	 		transceiver.appendParameterDec2Bcd(0, 2);
	 	} else {
		 	try {
				// If GBK is unsupported, the exception is printed and neither the length nor the
				// text is appended, so the request holds only x and y.
				transceiver.appendParameterDec2Bcd(str.getBytes("GBK").length, 2);
				transceiver.appendParameter(str.getBytes("GBK"), str.getBytes("GBK").length);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
	 	}	
	 	
	 	//发送并接收
	 	ret = this.sendRecvMessage(CMD_TYPE_LCD, CMD_LCD_STRING, transceiver);
	 	
	 	if (ret < 0) {
	 		Log.e("ArqLCD.lcdString", "IO Error!");
	 		return -1;
	 	} else {
	 		short respond = transceiver.getFrameRespond();
	 		if (respond == LCD_SUCCESS) {
	 			return 0;	 	 		 	 		
	 		} else 
	 			return -2;	 	 	 		 		
	 	} 			
	}
	
	/**
	 * LCD显示图片
	 * @param x x坐标
	 * @param y y坐标
	 * @param w 图片宽度
	 * @param h 图片高度
	 * @param pic 图片body
	 */
	public int lcdImg(int x, int y, int w, int h, byte[] pic) {
		int ret;
		
	 	//初始化包的格式
	 	ArqSimpleTransceiver transceiver = new ArqSimpleTransceiver();
	 	 
	 	transceiver.setArqTimeOut();
	 	
	 	//append parameters
	 	transceiver.appendParameter((byte)x);
	 	transceiver.appendParameter((byte)y);
	 	// Four one-byte header values come first, then a two-byte length and the image bytes,
	 	// which are appended without change.
	 	transceiver.appendParameter((byte)w);
	 	transceiver.appendParameter((byte)h);
	 	
	 	if (pic == null) {
	 		// A null image is sent as a zero length with no body.
	 		transceiver.appendParameterDec2Bcd(0, 2);
	 	} else {
	 		transceiver.appendParameterDec2Bcd(pic.length, 2);
	 		transceiver.appendParameter(pic, pic.length);
	 	}
	 	
	 	//发送并接收
	 	ret = this.sendRecvMessage(CMD_TYPE_LCD, CMD_LCD_IMG, transceiver);
	 	
	 	if (ret < 0) {
	 		Log.e("ArqLCD.lcdString", "IO Error!");
	 		return -1;
	 	} else {
	 		short respond = transceiver.getFrameRespond();
	 		if (respond == LCD_SUCCESS) {
	 			return 0;	 	 		 	 		
	 		} else
	 			return -2; 	 		 		 	 	 		
	 	} 			
	}
	
	/**
	 * 显示对话框信息
	 */
    public int lcdShowDialog(MposDialogContent content) {
		int ret;
		// areaBuf holds the GBK bytes of whichever field is being appended and is overwritten for
		// each one.
		byte[] areaBuf = null;
		
	 	//初始化包的格式
	 	ArqSimpleTransceiver transceiver = new ArqSimpleTransceiver();
	 	 
	 	transceiver.setArqTimeOut();
	 	
	 	//append parameters
	 	transceiver.appendParameter((byte)content.titleX);
	 	if (content.title == null) {
	 		transceiver.appendParameter((byte)0);
	    } else {
	 		try {
	 			areaBuf = content.title.getBytes("GBK");
	 		} catch (UnsupportedEncodingException e) {
	 			e.printStackTrace();
	 		}
	 		// The length is cast to a byte, so a field must stay at or below 255 GBK bytes for the
	 		// count to match the bytes that follow.
	 		transceiver.appendParameter((byte)areaBuf.length);
	 		transceiver.appendParameter(areaBuf, areaBuf.length);
	    }
	 	
	 	transceiver.appendParameter((byte)content.line1X);
	 	if (content.line1 == null) {
	 		transceiver.appendParameter((byte)0);
	    } else {
	 		try {
	 			areaBuf = content.line1.getBytes("GBK");
	 		} catch (UnsupportedEncodingException e) {
	 			e.printStackTrace();
	 		}
	 		transceiver.appendParameter((byte)areaBuf.length);
	 		transceiver.appendParameter(areaBuf, areaBuf.length);
	    }
	 	
	 	transceiver.appendParameter((byte)content.line2X);
	 	if (content.line2 == null) {
	 		transceiver.appendParameter((byte)0);
	    } else {
	 		try {
	 			areaBuf = content.line2.getBytes("GBK");
	 		} catch (UnsupportedEncodingException e) {
	 			e.printStackTrace();
	 		}
	 		transceiver.appendParameter((byte)areaBuf.length);
	 		transceiver.appendParameter(areaBuf, areaBuf.length);
	    }
	 	
	 	transceiver.appendParameter((byte)content.line3X);
	 	if (content.line3 == null) {
	 		transceiver.appendParameter((byte)0);
	    } else {
	 		try {
	 			areaBuf = content.line3.getBytes("GBK");
	 		} catch (UnsupportedEncodingException e) {
	 			e.printStackTrace();
	 		}
	 		transceiver.appendParameter((byte)areaBuf.length);
	 		transceiver.appendParameter(areaBuf, areaBuf.length);
	    }
	 	
	    //发送并接收
		ret = this.sendRecvMessage(CMD_TYPE_LCD, CMD_LCD_DIALOG, transceiver);
	 	
		if (ret < 0) {
			Log.e("ArqLCD.lcdShowDialog", "IO Error!");
			return -1;
		} else {
			short respond = transceiver.getFrameRespond();
			if (respond == LCD_SUCCESS) {
	 			return 0;	 	 		 	 		
			} else
				return -2; 	 		 		 	 	 		
	 	} 						
    }
    
    /**
     * 恢复到默认的UI
     */
    public int lcdShowDesk() {
    	// Returns the device to its default screen; no parameters are sent.
    	int ret;
    	
    	// 初始化包的格式
    	ArqSimpleTransceiver transceive = new ArqSimpleTransceiver();

    	transceive.setArqTimeOut();

    	// 发送并接收
    	ret = this.sendRecvMessage(CMD_TYPE_LCD, CMD_LCD_DESK, transceive);

    	// Only a failed exchange is reported: any reply code, including an error code, yields 0.
    	if (ret < 0) {
    		Log.e("ArqLCD.lcdShowDesk", "IO Error! ret = " + ret);
	 		return -1;
	 	} else {
	 		// 应答码不检查
	 		return 0;
	 	} 	 	 	
    }
    
}
