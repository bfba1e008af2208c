/*
 * Runs cryptographic operations on a connected device and copies the results back to the caller.
 * Each public method checks its arguments, then builds a request in a fresh ArqSimpleTransceiver,
 * setting the timeout before appending any parameters. It sends the request through the inherited
 * sendRecvMessage with command type 0x06 and a subcommand specific to that operation, then checks
 * the device's respond code and copies the frame data into the caller's buffer. The two hash
 * methods stream their input in chunks of up to 1023 bytes and check a frame counter on every
 * reply; the other methods each send a single request. Failures come back as small negative codes,
 * and success is reported as 0 or as an output length.
 */
package android.talmeria.arqII;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class ArqEncryption extends ArqServerFunction {
	/**
	 * Command type sent with every request in this class; the CMD_ENCRYPTION_* values below select
	 * the subcommand, one per public method.
	 */
	private static final byte	CMD_TYPE_ENCRYPTION			=	(byte)0x06;
	
	private static final byte	CMD_ENCRYPTION_SHA1			=	(byte)0x01;
	private static final byte	CMD_ENCRYPTION_SHA256		=	(byte)0x02;
	private static final byte	CMD_ENCRYPTION_DES			=	(byte)0x03;
	private static final byte	CMD_ENCRYPTION_3DES			=	(byte)0x04;
	private static final byte	CMD_ENCRYPTION_MAC			=	(byte)0x05;
	private static final byte	CMD_ENCRYPTION_PIN			=	(byte)0x06;
	private static final byte	CMD_ENCRYPTION_TRACK			=	(byte)0x07;
	
	
	/**
	 * Subcommands 0x08 to 0x0B are used only by commPinInput, commMac, commDataEncrypt and
	 * commTrackEncrypt, in that order.
	 */
	private static final byte CMD_ENCRYPTION_COMM_PIN =	(byte)0x08;
	private static final byte CMD_ENCRYPTION_COMM_MAC =	(byte)0x09;
	private static final byte	CMD_ENCRYPTION_COMM_DATA				 =	(byte)0x0A;
	private static final byte	CMD_ENCRYPTION_COMM_TRACK				=	(byte)0x0B;

	/**
	 * Respond code that sha1 and sha256 expect on every chunk's reply, including the last one; any
	 * other value makes them return -4 straight away.
	 */
	private static final short	MIDLE_FRAME_RECV_SUCCESS	=	0x0000;
	/**
	 * Respond code that every single-request operation treats as success before it reads the frame
	 * data.
	 */
	private static final short	ENCRYPTION_SUCCESS			=	0x0000;
	
	/**
	 * Device respond codes that desOperation and des3Operation translate into -3 (key setup
	 * failed) and -4 (operation failed); any other nonzero respond becomes -5.
	 */
	private static final short	ENCRYPTION_DES_SETKEY_ERROR			=	0x0601;
	private static final short	ENCRYPTION_DES_OPERATION_ERROR		=	0x0602;
	private static final short	ENCRYPTION_3DES_SETKEY_ERROR		=	0x0603;
	private static final short	ENCRYPTION_3DES_OPERATION_ERROR		=	0x0604;
	
	/**
	 * The context and service go to ArqServerFunction, which supplies the sendRecvMessage used by
	 * every operation here.
	 */
	public ArqEncryption(Context context, ArqService service) {
		super(context, service);
	}

	
	//
    //  Name：        sha1
    //  Parameter:      
	//		msg:输入数据
	//		msglen:输入数据的长度
	//		sha1buf:输出计算结果（20字节）
    //  Return:         -1 通讯链路故障导致之IO异常
	// 					-2 参数错误
	//					-3 返回帧数据包序号错
	//					-4 下位机错误码为非零
	//					-5 其它错误
	//					=0 成功	   
    //
	public int sha1(byte[] msg, int msglen, byte[] sha1buf) {
		// Bad arguments set ret to -2 and fall through to the final return, while I/O, respond and
		// counter failures inside the loop return at once.
		int	 				ret;
		int					ret1;
		short				respond;
		// Staging buffer reused for every chunk; the chunk size is capped at 1023 below, so a
		// chunk always fits.
		byte[]				buf1				=	new byte[1023];
		// Receives the first two bytes of each reply, which hold the device's BCD count of the
		// frames it has received so far.
		byte[]				dataLength		=	new byte[2];
		byte				flag				=	0x01;
		// Stays 1 until a first chunk has been flagged, so that only the opening chunk of a
		// multi-chunk message gets flag 0x00.
		int			 		index				=	1;
		int					offset			=	0;
		// Number of frames sent so far; after each reply it must equal the counter decoded from
		// the device.
		int					tot					= 	0;
		
		ArqSimpleTransceiver transceiver 	=	new ArqSimpleTransceiver();
		
		// If msglen exceeded msg.length, the copy loop would index past the end of msg, so the
		// call is rejected before anything is sent.
		if (msg == null || msg.length < msglen) {
			if (msg == null) {
				Log.e("ArqEncryption.sha1", "Bad args: msg == null.");
			} else {
				Log.e("ArqEncryption.sha1", "Bad args: msg.length = " + msg.length + "; msglen = " + msglen);
			}
			ret = -2;
		} else if (sha1buf == null || sha1buf.length < 20) {
			if (sha1buf == null) {
				Log.e("ArqEncryption.sha1", "Bad args: sha1buf == null.");
			} else {
				Log.e("ArqEncryption.sha1", "Bad args: sha1buf.length = " + sha1buf.length + " < 20");
			}
			ret = -2;
		} else {
			transceiver.setArqTimeOut();			

			// The body always runs at least once, so msglen 0 still sends one frame with flag 0x02
			// and no data bytes.
			do {
				// 1.拼成的数据包
				if (msglen > 1023) {
					ret = 1023;
				} else {
					ret = msglen;
				}
				
				// The last-chunk test comes first, so a message of 1023 bytes or less goes as a
				// single frame flagged 0x02. For example, 2500 bytes are sent as 1023 (flag 0x00),
				// 1023 (0x01) and 454 (0x02), with tot going 1, 2, 3.
				if (msglen - ret == 0) {
					flag = 0x02;
				} else if (index == 1) {
					flag = 0x00;
					index = 0;
				} else {
					flag = 0x01;
				}
				
				// Each frame carries one flag byte followed by the chunk bytes.
				transceiver.appendParameter(flag);
				
				for (int i = 0; i < ret; i++)			{         //buf1 保存每一次取得源数据
					buf1[i] = msg[i+offset];
				}
				
				transceiver.appendParameter(buf1, ret);
				
				// 通讯异常，如IO故障
				if(this.sendRecvMessage(CMD_TYPE_ENCRYPTION, CMD_ENCRYPTION_SHA1, transceiver) < 0) {
					Log.e("ArqEncryption.sha1", "IO Error!");
					return -1;
				}
				
				tot += 1;
				
				// 2.监测通讯错误、对方错误码
				respond = transceiver.getFrameRespond();
	
				if  (respond != MIDLE_FRAME_RECV_SUCCESS) {
					Log.e("ArqEncryption.sha1", "return frame with respond = " + (int)respond);
					return -4;
				}
				// 监测数据包编号
								
				ret1 = transceiver.getFrameData(dataLength, 0, 2);
				// The value from getFrameData is overwritten; only the decoded counter is
				// compared.
				ret1 = (int)ArqConverts.bcd2Dec(dataLength, 2);
				
				
				// A mismatch means the device counted a different number of frames than were sent,
				// so the hash would cover the wrong data.
				if  (ret1 != tot) {
					Log.e("ArqEncryption.sha1", "return frame Count = " + ret1 + " != " + tot);
					return -3;
				}
				
				
				// 为下一次数据传输，重新分配数据指针，数据偏移量
				msglen -= ret;
				// Moves the read position forward in msg; the loop ends once msglen reaches 0.
				offset += ret;
				
			} while (msglen > 0);
				
			// 3.取帧数据
			ret = transceiver.getFrameDataLen();
			
			
			// Only the reply to the last frame is checked for the digest: 22 bytes, made of the 2
			// counter bytes followed by the 20-byte SHA-1 result, which is copied from offset 2.
			if (ret == 22) {
				// 4.取帧数据（SHA1 结果）	
				ret = transceiver.getFrameData(sha1buf, 2, 20);
				
				
				if (ret == 20) {
					return 0;
				}
			} else {
				Log.e("ArqEncryption.sha1", "Frame data length != 22.");
			}
			
			// Reached when the final frame has the wrong length or the copy came up short; both
			// cases end as -5.
			Log.e("ArqEncryption.sha1", "unknown error: respond = " + (int)respond + "; ret = " + ret);
			
			ret = -5;
		}
		
		return ret;
	}

	
	//
    //  Name：        sha256
    //  Parameter:      
	//		msg:输入数据
	//		msglen:输入数据的长度
	//		sha256buf:输出计算结果（32字节）
    //  Return:         -1 通讯链路故障导致之IO异常
	// 					-2 参数错误
	//					-3 返回帧数据包序号错
	//					-4 下位机错误码为非零
	//					-5 其它错误
	//					=0 成功	   
    //
	public int sha256(byte[] msg, int msglen, byte[] sha256buf) {
		// Performs the same chunked exchange as sha1 and differs only in the subcommand, the
		// minimum output buffer (32 bytes) and the expected final frame length (34 = 2 counter
		// bytes + 32 digest bytes).
		int	 				ret;
		int					ret1;
		short				respond;
		byte[]				buf1				=	new byte[1023];
		byte[]				dataLength			=	new byte[2];
		byte				flag				=	0x01;
		int			 		index				=	1;
		int					offset				=	0;
		int					tot					= 	0;
		
		ArqSimpleTransceiver transceiver = 	new ArqSimpleTransceiver();
		
		if (msg == null || msg.length < msglen) {
			if (msg == null) {
				Log.e("ArqEncryption.sha256", "Bad args: msg == null.");
			} else {
				Log.e("ArqEncryption.sha256", "Bad args: msg.length = " + msg.length + "; msglen = " + msglen);
			}
			ret = -2;
		} else if (sha256buf == null || sha256buf.length < 32) {
			if (sha256buf == null) {
				Log.e("ArqEncryption.sha256", "Bad args: sha256buf == null.");
			} else {
				Log.e("ArqEncryption.sha256", "Bad args: sha256buf.length = " + sha256buf.length + " < 32");
			}
			ret = -2;
		} else {
			transceiver.setArqTimeOut();

			do {
				// 1.拼成的数据包
				if (msglen > 1023) {
					ret = 1023;
				} else {
					ret = msglen;
				}
				
				// Flags follow sha1: 0x00 for the first of several chunks, 0x01 for the middle
				// ones and 0x02 for the last or only chunk.
				if (msglen - ret == 0) {
					flag = 0x02;
				} else if(index == 1) {
					flag = 0x00;
					index = 0 ;
				} else {
					flag = 0x01;
				}
				
				transceiver.appendParameter(flag);
				
				for (int i = 0; i < ret; i++) {   //buf1 保存每一次取得源数据
					buf1[i] = msg[i+offset]; 
				}
				
				transceiver.appendParameter(buf1, ret);
				
				// 通讯异常，如IO故障
				if(this.sendRecvMessage(CMD_TYPE_ENCRYPTION, CMD_ENCRYPTION_SHA256, transceiver) < 0) {
					Log.e("ArqEncryption.sha256", "IO Error!");
					return -1;
				}
				
				tot += 1;
				
				// 2.监测通讯错误、对方错误码
				respond = transceiver.getFrameRespond();
				
				if  (respond != MIDLE_FRAME_RECV_SUCCESS) {
					Log.e("ArqEncryption.sha256", "return frame with respond = " + (int)respond);
					return -4;
				}
				
				// 监测数据包编号
				ret1 = transceiver.getFrameData(dataLength, 0, 2);
				// Decodes the two BCD counter bytes and checks them against tot, so a lost or
				// repeated frame aborts with -3.
				ret1 = (int)ArqConverts.bcd2Dec(dataLength, 2);
				
				
				if (ret1 != tot) {
					Log.e("ArqEncryption.sha256", "return frame Count = " + ret1 + " != " + tot);
					return -3;
				}

				// 为下一次数据传输，重新分配数据指针，数据偏移量
				msglen 	-= ret;
				offset	+= ret;
			}while (msglen > 0);
				
			// 3.取帧数据
			ret = transceiver.getFrameDataLen();
			
			
			// The 32-byte SHA-256 result starts at offset 2, after the frame counter.
			if (ret == 34) {
				// 4.取帧数据（SHA256 结果）	
				ret = transceiver.getFrameData(sha256buf, 2, 32);
				
				
				if (ret == 32) {
					return 0;
				}
			} else {
				Log.e("ArqEncryption.sha256", "Frame data length != 34.");
			}
			
			Log.e("ArqEncryption.sha256", "unknown error: respond = " + (int)respond + "; ret = " + ret);
			
			ret = -5;
		}
		
		return ret;
	}

	/**
	 * Runs a single-DES operation on the device. The request holds the low byte of encrypt, the
	 * first 8 bytes of keybuf and datalen data bytes. The return value is -1 for I/O failure, -2
	 * for bad arguments, -3 or -4 for device key or operation errors, -5 for anything else, and
	 * otherwise the number of bytes copied into recbuf.
	 */
	public int desOperation(int encrypt, byte[] keybuf, byte[] databuf, int datalen, byte[] recbuf) {
		int	 				ret;
		int					acklen;
		short				respond;
		ArqSimpleTransceiver	transceiver 		=	new ArqSimpleTransceiver();
		
		if (keybuf == null || keybuf.length < 8) {
			if (keybuf == null) {
				Log.e("ArqEncryption.desOperation", "Bad args: keybuf == null.");
			} else {
				Log.e("ArqEncryption.desOperation", "Bad args: keybuf.length = " + keybuf.length + " < 8");
			}
			ret = -2;
		} else if (databuf == null || databuf.length < datalen || datalen % 8 != 0) {
			if (databuf == null) {
				Log.e("ArqEncryption.desOperation", "Bad args: databuf == null.");
			} else if (databuf.length < datalen) {
				Log.e("ArqEncryption.desOperation", "Bad args: databuf.length = " + databuf.length + "; datalen = " + datalen);
			} else {
				Log.e("ArqEncryption.desOperation", "Bad args: datalen % 8 = " + datalen % 8 + " != 0");
			}
			ret = -2;
		} else if (recbuf == null) {
			Log.e("ArqEncryption.desOperation", "Bad args: recbuf == null.");
			ret = -2;
		} else {		
			transceiver.setArqTimeOut();			
	
			// 1.编码数据包		
			transceiver.appendParameter((byte)encrypt);
						
			// Only the first 8 bytes of keybuf are sent; any further bytes in a longer array are
			// ignored.
			transceiver.appendParameter(keybuf, 8);
			
			transceiver.appendParameter(databuf, datalen);
			
			// 2.发送并接收执行结果
			ret = this.sendRecvMessage(CMD_TYPE_ENCRYPTION, CMD_ENCRYPTION_DES, transceiver);
			
			// 通讯异常，如IO故障
			if(ret < 0) {
				Log.e("ArqEncryption.desOperation", "IO Error!");
				ret = -1;
			} else {
				// 3.监测通讯错误、对方错误码
				respond = transceiver.getFrameRespond();

				if  (respond != ENCRYPTION_SUCCESS) {
					if (respond == ENCRYPTION_DES_SETKEY_ERROR) {
						Log.e("ArqEncryption.desOperation", "set des key failed.");
						ret = -3;
					} else if (respond == ENCRYPTION_DES_OPERATION_ERROR) {
						Log.e("ArqEncryption.desOperation", "des operation failed.");
						ret = -4;
					} else {
						Log.e("ArqEncryption.desOperation", "unknown error: respond = " + (int)respond + "; ret = " + ret);
						ret = -5;
					}
				} else {
					// 4.执行结果
					acklen = transceiver.getFrameDataLen();
					ret = transceiver.getFrameData(recbuf, 0, acklen);
					
					// Success requires the full acklen bytes to have been copied; a short copy
					// becomes -5.
					if (ret == acklen) {
						return ret;
					}
					
					Log.e("ArqEncryption.desOperation", "unknown error: respond = " + (int)respond + "; ret = " + ret);
					ret = -5;
				}
			}
		}

		return ret;				
	}
	
	//
    //  Name：        des3Operation
    //  Parameter:      
	//		des3:运算方式
	//		keybuf:密钥数据
	//		keylen:密钥长度，16或24字节
	//		databuf:待处理数据
	//		datalen:待处理数据的长度，必须为8的倍数
	//		recbuf:处理后的数据
    //  Return:         -1 通讯链路故障导致之IO异常
	// 					-2 参数错误
	//					-3 下位机设置密钥失败
	//					-4 下位机错误码为运算错
	//					-5 其它错误
	//					>=0 成功，输出数据的长度	   
    //
	public int des3Operation(int des3, byte[] keybuf, int keylen, byte[] databuf, int datalen, byte[] recbuf) {
		// Runs a triple-DES operation. The request holds a mode byte, a key-length byte, keylen
		// key bytes and datalen data bytes, and the result codes match desOperation's, with 0x0603
		// and 0x0604 as the device errors.
		int	 				ret;
		int					acklen;
		short				respond;
		ArqSimpleTransceiver	transceiver 		=	new ArqSimpleTransceiver();
		
		if (keybuf == null || keybuf.length < keylen) {
			if (keybuf == null) {
				Log.e("ArqEncryption.des3Operation", "Bad args: keybuf == null.");
			} else {
				Log.e("ArqEncryption.des3Operation", "Bad args: keybuf.length = " + keybuf.length + " < keylen = " + keylen);
			}
			ret = -2;
		} else if(keylen != 16 && keylen != 24) {
			Log.e("ArqEncryption.des3Operation", "Only 16/24-Bytes keylen allowed. keylen = " + keylen);
			ret = -2;
		} else if (databuf == null || databuf.length < datalen || datalen % 8 != 0) {
			if (databuf == null) {
				Log.e("ArqEncryption.des3Operation", "Bad args: databuf == null.");
			} else if (databuf.length < datalen) {
				Log.e("ArqEncryption.des3Operation", "Bad args: databuf.length = " + databuf.length + "; datalen = " + datalen);
			} else{
				Log.e("ArqEncryption.des3Operation", "Bad args: datalen % 8 = " + datalen % 8 + " != 0");
			}
			ret = -2;
		} else if (recbuf == null) {
			Log.e("ArqEncryption.des3Operation", "Bad args: recbuf == null.");
			ret = -2;
		} else {		
			transceiver.setArqTimeOut();
			
			// 1.编码数据包	
			transceiver.appendParameter((byte)des3);
			
			// The key length is sent as a single byte (16 or 24) so that the device knows where
			// the key ends and the data begins.
			transceiver.appendParameter((byte)keylen);
			
			transceiver.appendParameter(keybuf, keylen);
			
			transceiver.appendParameter(databuf, datalen);
			
			// 2.发送并接收执行结果
			ret = this.sendRecvMessage(CMD_TYPE_ENCRYPTION, CMD_ENCRYPTION_3DES, transceiver);
			
			// 通讯异常，如IO故障
			if(ret < 0) {
				Log.e("ArqEncryption.des3Operation", "IO Error!");
				ret = -1;
			} else {
				// 3.监测通讯错误、对方错误码
				respond = transceiver.getFrameRespond();
				
				if  (respond != ENCRYPTION_SUCCESS) {
					if (respond == ENCRYPTION_3DES_SETKEY_ERROR) {
						Log.e("ArqEncryption.des3Operation", "set 3des key failed.");
						ret = -3;
					} else if (respond == ENCRYPTION_3DES_OPERATION_ERROR) {
						Log.e("ArqEncryption.des3Operation", "3des operation failed.");
						ret = -4;
					} else {
						Log.e("ArqEncryption.des3Operation", "unknown error: respond = " + (int)respond + "; ret = " + ret);
						ret = -5;
					}
				} else {
					// 4.执行结果
					acklen = transceiver.getFrameDataLen();
					ret = transceiver.getFrameData(recbuf, 0, acklen);
					
					if (ret == acklen) {
						return ret;
					}
					
					Log.e("ArqEncryption.des3Operation", "unknown error: respond = " + (int)respond + "; ret = " + ret);
					ret = -5;
				}
			}
		}
		
		return ret;				
	}
	
	//
    //  Name：        macCalculate
    //  Parameter:      
	//		mac:运算方式
	//		macbuf:输入数据
	//		maclen:输入数据的长度
	//		parabuf:初始化输入数据
	//		paralen:初始化输入数据的长度
	//		recbuf:输出计算结果（8字节）
    //  Return:         -1 通讯链路故障导致之IO异常
	// 					-2 参数错误
	//					-3 下位机错误码为非零
	//					=0 成功	   
    //
	public int macCalculate(int mac, byte[] macbuf, int maclen, byte[] parabuf, int paralen, byte[] recbuf) {
		// The request holds a mode byte, a two-byte maclen field written by
		// appendParameterDec2Bcd, maclen data bytes, and then either a two-byte paralen field with
		// paralen bytes of parabuf, or a zero field when parabuf is null or paralen is 0 or less.
		int	 				ret;
		short				respond;
		ArqSimpleTransceiver	transceiver 		=	new ArqSimpleTransceiver();
		
		if (macbuf == null || macbuf.length < maclen) {
			if (macbuf == null) {
				Log.e("ArqEncryption.macCalculate", "Bad args: macbuf == null.");
			} else {
				Log.e("ArqEncryption.macCalculate", "Bad args: macbuf.length = " + macbuf.length + " < maclen = " + maclen);
			}
			ret = -2;
		} else if (recbuf == null || recbuf.length < 8) {
			if (recbuf == null) {
				Log.e("ArqEncryption.macCalculate", "Bad args: recbuf == null.");
			} else {
				Log.e("ArqEncryption.macCalculate", "Bad args: recbuf.length = " + recbuf.length + " < 8");
			}
			ret = -2;
		} else {
			transceiver.setArqTimeOut();

			// 1.编码数据包
			transceiver.appendParameter((byte)mac);
			
			transceiver.appendParameterDec2Bcd(maclen, 2);
			
			transceiver.appendParameter(macbuf, maclen);
			
			if(parabuf != null && paralen > 0) {
				// Checked after the earlier fields are appended but before sending, so the -2
				// return leaves the device untouched.
				if (paralen > parabuf.length) {
					Log.e("ArqEncryption.macCalculate", "Bad args: parabuf.length = " + parabuf.length + "; paralen = " + paralen);
					return -2;
				} else {
					transceiver.appendParameterDec2Bcd(paralen, 2);
					transceiver.appendParameter(parabuf, paralen);
				}
			} else {
				transceiver.appendParameterDec2Bcd(0, 2);
			}
			
			
			// 2.发送并接收执行结果
			ret = this.sendRecvMessage(CMD_TYPE_ENCRYPTION, CMD_ENCRYPTION_MAC, transceiver);
			
			// 通讯异常，如IO故障
			if(ret < 0) {
				Log.e("ArqEncryption.macCalculate", "IO Error!");
				ret = -1;
			} else {
				// 检查是否非83TYPE应答
				ret = transceiver.check83TypeRespond();
				if (ret != 0) {
					return ret;
				}
				
				// 3.监测通讯错误、对方错误码
				respond = transceiver.getFrameRespond();
	
				if  (respond != ENCRYPTION_SUCCESS) {
					Log.e("ArqEncryption.macCalculate", "unknown error: respond = " + (int)respond + "; ret = " + ret);
					ret = -3;
				} else {
					// 4.执行结果
					ret = transceiver.getFrameDataLen();
					
					// The reply must carry exactly 8 bytes; a wrong length or a short copy ends as
					// -3, the same code as a device error.
					if (ret != 8) {
						Log.e("ArqEncryption.macCalculate", "Frame data length = " + ret + " != 8");
					} else {
						ret = transceiver.getFrameData(recbuf, 0, ret);
											
						if (ret == 8) {
							return 0;
						}
					}
					
					Log.e("ArqEncryption.macCalculate", "unknown error: respond = " + (int)respond + "; ret = " + ret);
							
					ret = -3;
				}
			}
		}
		
		return ret;				
	}
	
	//
    //  Name：        pinCipherText
    //  Parameter:      
	//		encrypt:运算方式
	//		password:密码（至少4位）
	//		pan:PAN
    //	    retPin:8-Bytes PIN密文
    //  Return:         -1 通讯链路故障导致之IO异常
	// 					-2 参数错误
	//					-3 下位机错误码为非零或其它错误
	//					=0 成功	   
    //
	public int pinCipherText(int encrypt, String password, String pan, byte[] retPin) {
		int	 				ret;
		short				respond;
		ArqSimpleTransceiver	transceiver = 	new ArqSimpleTransceiver();
		
		// The password must have at least 4 characters; pan is optional.
		if (password == null || password.length() < 4) {
			if (password == null) {
				Log.e("ArqEncryption.pinCipherText", "Bad args: password == null.");
			} else {
				Log.e("ArqEncryption.pinCipherText", "Bad args: password.length = " + password.length());
			}
			ret = -2;
		} else if (retPin == null || retPin.length < 8) {
			if (retPin == null) {
				Log.e("ArqEncryption.pinCipherText", "Bad args: password == null.");
			} else {
				Log.e("ArqEncryption.pinCipherText", "Bad args: retPin.length = " + retPin.length);
			}
			ret = -2;
		} else {
			transceiver.setArqTimeOut();
			
			// 1.编码数据包
			transceiver.appendParameter((byte)encrypt);
			
			// Each string goes out as a length byte followed by its bytes from getBytes() in the
			// platform default charset, counted by the string's length(). For example, "1234" with
			// a null pan gives 1 + 1 + 4 + 1 = 7 request bytes after the mode byte.
			transceiver.appendParameter((byte)password.length());
			transceiver.appendParameter(password.getBytes(), password.length());
			
			if(pan != null)	{
				transceiver.appendParameter((byte)pan.length());
				transceiver.appendParameter(pan.getBytes(), pan.length());
			} else {
				// A single zero length byte stands for an absent PAN.
				transceiver.appendParameter((byte)0x00);
			}
			
			// 2.发送并接收执行结果
			ret = this.sendRecvMessage(CMD_TYPE_ENCRYPTION, CMD_ENCRYPTION_PIN, transceiver);
			
			// 通讯异常，如IO故障
			if(ret < 0) {
				Log.e("ArqEncryption.pinCipherText", "IO Error!");
				ret = -1;
			} else {
				// 检查是否非83TYPE应答
				ret = transceiver.check83TypeRespond();
				if (ret != 0) {
					return ret;
				}
				
				// 3.监测通讯错误、对方错误码
				respond = transceiver.getFrameRespond();
	
				if  (respond != ENCRYPTION_SUCCESS) {
					Log.e("ArqEncryption.pinCipherText", "unknown error: respond = " + (int)respond + "; ret = " + ret);
					ret = -3;
				} else {
					// 4.执行结果
					ret = transceiver.getFrameDataLen();
					
					// The encrypted PIN is expected to be exactly 8 bytes; any other length
					// becomes -3.
					if (ret != 8) {
						Log.e("ArqEncryption.pinCipherText", "Frame data length = " + ret + " != 8");
					} else {
						ret = transceiver.getFrameData(retPin, 0, ret);
											
						if (ret == 8) {
							return 0;
						}
					}
					
					Log.e("ArqEncryption.pinCipherText", "unknown error: respond = " + (int)respond + "; ret = " + ret);
							
					ret = -3;
				}
			}
		}
		
		return ret;
	}
	

	//
    //  Name：        trackEncrypt
    //  Parameter:      
	//		input:输入数据
	//		inputlen:输入数据的长度
	//		parabuf:控制参数
	//		paralen:控制参数的长度
	//		recbuf:输出计算结果（至少8字节）
    //  Return:        = -1 通讯链路故障导致之IO异常
	// 					= -2 参数错误
	//					= -3 下位机错误码非零
    //					>= 0 成功，输出数据的长度	   
    //
	public int trackEncrypt(int encrypt, byte[] input, int inputlen, byte[] parabuf, int paralen, byte[] recbuf) {
		// Builds the same request layout as macCalculate under the track subcommand, but accepts
		// output of any length that fits in recbuf and returns that length.
		int	 				ret;
		short				respond;
		ArqSimpleTransceiver	transceiver = 	new ArqSimpleTransceiver();
		
		if (input == null || input.length < inputlen) {
			if (input == null) {
				Log.e("ArqEncryption.trackCalculate", "Bad args: macbuf == null.");
			} else {
				Log.e("ArqEncryption.trackCalculate", "Bad args: macbuf.length = " + input.length + " < maclen = " + inputlen);
			}
			ret = -2;
		} else if (recbuf == null || recbuf.length < 8) {
			if (recbuf == null) {
				Log.e("ArqEncryption.trackCalculate", "Bad args: recbuf == null.");
			} else {
				Log.e("ArqEncryption.trackCalculate", "Bad args: recbuf.length = " + recbuf.length + " < 8");
			}
			ret = -2;
		} else {
			transceiver.setArqTimeOut();

			// 1.编码数据包
			transceiver.appendParameter((byte)encrypt);
			
			transceiver.appendParameterDec2Bcd(inputlen, 2);
			
			transceiver.appendParameter(input, inputlen);
			
			// The parameter block is optional; without it, a zero two-byte length field still
			// keeps the layout fixed.
			if(parabuf != null && paralen > 0) {
				if (paralen > parabuf.length) {
					Log.e("ArqEncryption.trackCalculate", "Bad args: parabuf.length = " + parabuf.length + "; paralen = " + paralen);
					return -2;
				} else {
					transceiver.appendParameterDec2Bcd(paralen, 2);
					transceiver.appendParameter(parabuf, paralen);
				}
			} else {
				transceiver.appendParameterDec2Bcd(0, 2);
			}
			
			
			// 2.发送并接收执行结果
			ret = this.sendRecvMessage(CMD_TYPE_ENCRYPTION, CMD_ENCRYPTION_TRACK, transceiver);
			
			// 通讯异常，如IO故障
			if(ret < 0) {
				Log.e("ArqEncryption.trackCalculate", "IO Error!");
				ret = -1;
			} else {
				// 检查是否非83TYPE应答
				ret = transceiver.check83TypeRespond();
				if (ret != 0) {
					return ret;
				}
				
				// 3.监测通讯错误、对方错误码
				respond = transceiver.getFrameRespond();
	
				if  (respond != ENCRYPTION_SUCCESS) {
					Log.e("ArqEncryption.trackCalculate", "unknown error: respond = " + (int)respond + "; ret = " + ret);
					ret = -3;
				} else {
					// 4.执行结果
					ret = transceiver.getFrameDataLen();
											
					// The device has already run by this point; output longer than recbuf gives
					// -2. For example, a 24-byte reply into a 16-byte recbuf returns -2, while a
					// 16-byte reply returns 16.
					if (recbuf != null && ret <= recbuf.length) {
						transceiver.getFrameData(recbuf, 0, ret);
						
						return ret;
					}
					
					Log.e("ArqEncryption.trackCalculate", "Bad args: recbuf == null || ret > recbuf.length");

					ret = -2;
				}
			}
		}
		
		return ret;				
	}

	//
    //  Name：        commPinInput
    //  Parameter:      
	//		password:密码格式
	//		inputpin:密码输入参数 
	//		paralen:附加校验数据长度
    //	    para:附加校验数据
	//		recbuf:返回数据（8字节）
    //	Return:         -1 通讯链路故障导致之IO异常
	// 					-2 参数错误
	//					-3 下位机错误码为非零或其它错误
	//					=0 成功	   
    //
	public int commPinInput(int password, PinInput_II inputpin, int paralen, byte[] para, byte[] recbuf) {
	int	 				ret;
		short				respond;
		ArqSimpleTransceiver	transceiver 		=	new ArqSimpleTransceiver();
		
		if (inputpin == null) {
			Log.e("pinInput", "Bad args: result = " + inputpin);
			ret = -2;
		} else {
			
			// Instead of the default timeout, this uses inputpin's getTimeOutS scaled by 1000, so
			// 60 becomes 60000.
			transceiver.setArqTimeOut(inputpin.getTimeOutS() * 1000);
			
			// 1.编码数据包
			transceiver.appendParameter((byte)password);
			
			// outParam writes inputpin's settings into buffer1 from offset 0 and returns how many
			// bytes it wrote; only those bytes are appended.
			byte[] buffer1 = new byte[128];
			int len = inputpin.outParam(buffer1, 0);
			transceiver.appendParameter(buffer1, len);
			
			// Optional verification data follows the same rule as the other methods: a length
			// field with the bytes, or a zero field when para is null or paralen is 0 or less.
			if(para != null && paralen > 0) {
				if (paralen > para.length) {
					Log.e("pinInput", "Bad args: parabuf.length = " + para.length + "; paralen = " + paralen);
					return -2;
				} else {
					transceiver.appendParameterDec2Bcd(paralen, 2);
					transceiver.appendParameter(para, paralen);
				}
			} else {
				transceiver.appendParameterDec2Bcd(0, 2);
			}
			
			
			// 2.发送并接收执行结果
			ret = this.sendRecvMessage(CMD_TYPE_ENCRYPTION, CMD_ENCRYPTION_COMM_PIN, transceiver);
			
			// 通讯异常，如IO故障
			if(ret < 0) {
				Log.e("pinInput", "IO Error!");
				ret = -1;
			} else {
				// 检查是否非83TYPE应答
				ret = transceiver.check83TypeRespond();
				if (ret != 0) {
					return ret;
				}
				
				// 3.监测通讯错误、对方错误码
				respond = transceiver.getFrameRespond();
	
				if  (respond != ENCRYPTION_SUCCESS) {
					Log.e("pinInput", "serious error: respond = " + (int)respond + "; ret = " + ret);
					
					ret = -3;
				} else {
					// 4.执行结果
					ret = transceiver.getFrameDataLen();
					
					// A successful reply holds exactly 8 bytes; any other length or a short copy
					// ends as -3.
					if (ret != 8) {
						Log.e("pinInput", "Frame data length = " + ret + " != 8");
					} else {
						ret = transceiver.getFrameData(recbuf, 0, ret);
							
						if (ret == 8) {
							return 0;
						}
					}
					
					Log.e("pinInput", "serious error: respond = " + (int)respond + "; ret = " + ret);
					
					ret = -3;
				}
			}
		}
		
		return ret;
	}

	//
    //  Name：        commMac
    //  Parameter:      
	//		mac:运算方式
	//		macbuf:输入数据
	//		maclen:输入数据的长度
	//		parabuf:初始化输入数据
	//		paralen:初始化输入数据的长度
	//		recbuf:输出计算结果（8字节）
    //  Return:         -1 通讯链路故障导致之IO异常
	// 					-2 参数错误
	//					-3 下位机错误码为非零或其它错误
	//					=0 成功	   
    //
	public int commMac(int mac, byte[] macbuf, int maclen, byte[] parabuf, int paralen, byte[] recbuf) {
		// Uses the same argument checks, request layout and 8-byte reply handling as macCalculate,
		// but sends under CMD_ENCRYPTION_COMM_MAC.
		int	 				ret;
		short				respond;
		ArqSimpleTransceiver transceiver 	= new ArqSimpleTransceiver();
		
		if (macbuf == null || macbuf.length < maclen) {
			if (macbuf == null) {
				Log.e("ArqEncryption.commMac", "Bad args: macbuf == null.");
			} else {
				Log.e("ArqEncryption.commMac", "Bad args: macbuf.length = " + macbuf.length + " < maclen = " + maclen);
			}
			ret = -2;
		} else if (recbuf == null || recbuf.length < 8) {
			if (recbuf == null) {
				Log.e("ArqEncryption.commMac", "Bad args: recbuf == null.");
			} else {
				Log.e("ArqEncryption.commMac", "Bad args: recbuf.length = " + recbuf.length + " < 8");
			}
			ret = -2;
		} else {	
			transceiver.setArqTimeOut();

			// 1.编码数据包
			transceiver.appendParameter((byte)mac);
			
			transceiver.appendParameterDec2Bcd(maclen, 2);
			
			transceiver.appendParameter(macbuf, maclen);
			
			// Returning -2 here happens before sendRecvMessage, so nothing reaches the device.
			if(parabuf != null && paralen > 0) {
				if (paralen > parabuf.length) {
					Log.e("ArqEncryption.commMac", "Bad args: parabuf.length = " + parabuf.length + "; paralen = " + paralen);
					return -2;
				} else {
					transceiver.appendParameterDec2Bcd(paralen, 2);
					transceiver.appendParameter(parabuf, paralen);
				}
			} else {
				transceiver.appendParameterDec2Bcd(0, 2);
			}
			
			
			// 2.发送并接收执行结果
			ret = this.sendRecvMessage(CMD_TYPE_ENCRYPTION, CMD_ENCRYPTION_COMM_MAC, transceiver);
			
			// 通讯异常，如IO故障
			if(ret < 0) {
				Log.e("ArqEncryption.commMac", "IO Error!");
				ret = -1;
			} else {
				// 检查是否非83TYPE应答
				ret = transceiver.check83TypeRespond();
				if (ret != 0) {
					return ret;
				}
				
				// 3.监测通讯错误、对方错误码
				respond = transceiver.getFrameRespond();
	
				if  (respond != ENCRYPTION_SUCCESS) {
					Log.e("ArqEncryption.commMac", "unknown error: respond = " + (int)respond + "; ret = " + ret);
					ret = -3;
				} else {
					// 4.执行结果
					ret = transceiver.getFrameDataLen();
					
				// The reply must be exactly 8 bytes, or the method returns -3.
				if (ret != 8) {
					Log.e("ArqEncryption.commMac", "Frame data length = " + ret + " != 8");
				} else {
					ret = transceiver.getFrameData(recbuf, 0, ret);
									
					if (ret == 8) {
						return 0;
					}
				}
				
				Log.e("ArqEncryption.commMac", "unknown error: respond = " + (int)respond + "; ret = " + ret);
				
				ret = -3;
				}
			}
		}
		
		return ret;				
	}
	
	//
    //  Name：        commDataEncrypt
    //  Parameter:      
	//		encrypt:运算方式
	//		input:输入数据
	//		inputlen:输入数据的长度
	//		parabuf:初始化输入数据
	//		paralen:初始化输入数据的长度
	//		recbuf:输出计算结果（至少8字节）
    //  Return:         -1 通讯链路故障导致之IO异常
	// 					-2 参数错误
	//					-3 下位机错误码为非零
	//					>=0 成功，输出数据的长度	   
    //
	public int commDataEncrypt(int encrypt, byte[] input, int inputlen, byte[] parabuf, int paralen, byte[] recbuf) {
		// Uses the same request layout as macCalculate under CMD_ENCRYPTION_COMM_DATA and returns
		// a variable-length result like trackEncrypt.
		int	 				ret;
		short				respond;
		ArqSimpleTransceiver transceiver 	=	new ArqSimpleTransceiver();
		
		if (input == null || input.length < inputlen) {
			if (input == null) {
				Log.e("ArqEncryption.commDataEncrypt", "Bad args: macbuf == null.");
			} else {
				Log.e("ArqEncryption.commDataEncrypt", "Bad args: macbuf.length = " + input.length + " < maclen = " + inputlen);
			}
			ret = -2;
		} else if (recbuf == null || recbuf.length < 8) {
			if (recbuf == null) {
				Log.e("ArqEncryption.commDataEncrypt", "Bad args: recbuf == null.");
			} else {
				Log.e("ArqEncryption.commDataEncrypt", "Bad args: recbuf.length = " + recbuf.length + " < 8");
			}
			ret = -2;
		} else {
			transceiver.setArqTimeOut();

			// 1.编码数据包
			transceiver.appendParameter((byte)encrypt);
			
			transceiver.appendParameterDec2Bcd(inputlen, 2);
			
			transceiver.appendParameter(input, inputlen);
			
			if(parabuf != null && paralen > 0) {
				if (paralen > parabuf.length) {
					Log.e("ArqEncryption.commDataEncrypt", "Bad args: parabuf.length = " + parabuf.length + "; paralen = " + paralen);
					return -2;
				} else {
					transceiver.appendParameterDec2Bcd(paralen, 2);
					transceiver.appendParameter(parabuf, paralen);
				}
			} else {
				transceiver.appendParameterDec2Bcd(0, 2);
			}
			
			
			// 2.发送并接收执行结果
			ret = this.sendRecvMessage(CMD_TYPE_ENCRYPTION, CMD_ENCRYPTION_COMM_DATA, transceiver);
			
			// 通讯异常，如IO故障
			if(ret < 0) {
				Log.e("ArqEncryption.commDataEncrypt", "IO Error!");
				ret = -1;
			} else {
				// 检查是否非83TYPE应答
				ret = transceiver.check83TypeRespond();
				if (ret != 0) {
					return ret;
				}
				
				// 3.监测通讯错误、对方错误码
				respond = transceiver.getFrameRespond();
	
				if  (respond != ENCRYPTION_SUCCESS) {
					Log.e("ArqEncryption.commDataEncrypt", "unknown error: respond = " + (int)respond + "; ret = " + ret);
					ret = -3;
				} else {
					// 4.执行结果
					ret = transceiver.getFrameDataLen();
					
					// Output that fits in recbuf is copied and its length returned; output that is
					// too long gives -2 after the device has already answered.
					if (recbuf != null && ret <= recbuf.length) {
						transceiver.getFrameData(recbuf, 0, ret);
						
						return ret;
					}
					
					Log.e("ArqEncryption.commDataEncrypt", "Bad args: recbuf == null || ret > recbuf.length");
					
					ret = -2;
				}
			}
		}
		
		return ret;				
	}

	
	//
    //  Name：        commTrackEncrypt
    //  Parameter:      
	//		encrypt:运算方式
	//		password:第一段数据（GBK编码）
	//		pan:第二段数据（GBK编码，可为空）
	//		input:附加参数
	//		inputlen:附加参数的长度
    //	    recbuf:输出结果（至少8字节）
    //  Return:         -1 通讯链路故障导致之IO异常
	// 					-2 参数错误
	//					-3 下位机错误码为非零
	//					>=0 成功，输出数据的长度	   
    //
	public int commTrackEncrypt(int encrypt, String password, String pan, byte[] input, int inputlen, byte[] recbuf) {
		int	 				ret;
		short				respond;
		ArqSimpleTransceiver	transceiver = 	new ArqSimpleTransceiver();
		
		// A null password is rejected without logging; a null pan is allowed and sent as a zero
		// length byte.
		if (password == null) {
			ret = -2;
		} else if (recbuf == null || recbuf.length < 8) {
			if (recbuf == null) {
				Log.e("ArqEncryption.commTrackEncrypt", "Bad args: recbuf == null.");
			} else {
				Log.e("ArqEncryption.commTrackEncrypt", "Bad args: recbuf.length = " + recbuf.length + " < 8");
			}
			ret = -2;
		} else {
			transceiver.setArqTimeOut();
			
			// 1.编码数据包
			transceiver.appendParameter((byte)encrypt);
			// Packs password and pan into one block, each as a GBK byte-count byte followed by its
			// GBK bytes. For example, "1234" with a null pan gives [4, '1', '2', '3', '4', 0],
			// which is 6 bytes.
			ByteArrayOutputStream byteStream = null;
			try {
				byteStream = new ByteArrayOutputStream();
				
				// The cast keeps only the low 8 bits of the GBK byte count.
				byteStream.write((byte)password.getBytes("GBK").length);
				byteStream.write(password.getBytes("GBK"));
				
				if(pan != null)	{
					byteStream.write((byte)pan.getBytes("GBK").length);
					byteStream.write(pan.getBytes("GBK"));
				} else {
					byteStream.write((byte)0x00);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// The packed block goes out behind its own two-byte length field, followed by the
			// optional input block under the same zero-field rule as the other methods.
			transceiver.appendParameterDec2Bcd(byteStream.toByteArray().length, 2);
			transceiver.appendParameter(byteStream.toByteArray(), byteStream.toByteArray().length);
			
			if(input != null && inputlen > 0) {
				if (inputlen > input.length) {
					Log.e("ArqEncryption.commTrackEncrypt", "Bad args: parabuf.length = " + input.length + "; paralen = " + inputlen);
					return -2;
				} else {
					transceiver.appendParameterDec2Bcd(inputlen, 2);
					transceiver.appendParameter(input, inputlen);
				}
			} else {
				transceiver.appendParameterDec2Bcd(0, 2);
			}
			
			// 2.发送并接收执行结果
			ret = this.sendRecvMessage(CMD_TYPE_ENCRYPTION, CMD_ENCRYPTION_COMM_TRACK, transceiver);
			
			// 通讯异常，如IO故障
			if(ret < 0) {
				Log.e("ArqEncryption.commTrackEncrypt", "IO Error!");
				ret = -1;
			} else {
				// 检查是否非83TYPE应答
				ret = transceiver.check83TypeRespond();
				if (ret != 0) {
					return ret;
				}
				
				// 3.监测通讯错误、对方错误码
				respond = transceiver.getFrameRespond();
	
				if  (respond != ENCRYPTION_SUCCESS) {
					Log.e("ArqEncryption.commTrackEncrypt", "unknown error: respond = " + (int)respond + "; ret = " + ret);
					ret = -3;
				} else {
					// 4.执行结果
					ret = transceiver.getFrameDataLen();
					
					// Unlike the other variable-length methods, this one does not return here; on
					// success ret still holds the frame length and reaches the final return.
					if (recbuf != null && ret <= recbuf.length) {
						transceiver.getFrameData(recbuf, 0, ret);
					} else {
						Log.e("ArqEncryption.commTrackEncrypt", "Bad args: recbuf == null || ret > recbuf.length");
						ret = -2;
					}
				}
			}
		}
		
		return ret;
	}

}
