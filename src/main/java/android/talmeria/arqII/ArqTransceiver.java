package android.talmeria.arqII;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

abstract public class ArqTransceiver extends ByteArrayOutputStream
{
	private final static int BUFFER_LEN_DEFAULT = 1028;
	private byte[] arqbuf = null;
	private boolean mRetFrameReceived = false;
	private int mTimeOut = 3000;	// default timeout
	private final static String TAG = "ArqTransceiver";

	public ArqTransceiver()
	{
		arqbuf = new byte[BUFFER_LEN_DEFAULT];
	}
	
	public ArqTransceiver(int size)
	{
		super(size);
		arqbuf = new byte[BUFFER_LEN_DEFAULT];
	}	
	
	/**
	 * used to append parameter for server call to
	 * right now, buff by inherit to ByteArrayOutputStream, so make transceiver distinguish parameter type uniformly
	 * @byte
	 */	
	public void appendParameter(byte para)
	{
		this.write(para);
	}
	
	/**
	 * used to append parameter for server call to
	 * right now, buff by inherit to ByteArrayOutputStream, so make transceiver distinguish parameter type uniformly
	 * @short
	 */
	public void appendParameter(short para)
	{
		this.write(new byte[]{(byte)(para >> 8), (byte)para}, 0, 2);
	}

	/**
	 * used to append parameter for server call to
	 * right now, buff by inherit to ByteArrayOutputStream, so make transceiver distinguish parameter type uniformly
	 * @int
	 */	
	public void appendParameter(int para)
	{
		this.write(new byte[]{(byte)(para >> 24), (byte)(para >> 16), (byte)(para >> 8), (byte)para},
	        		0, 4);
	}

	/**
	 * used to append parameter for server call to
	 * right now, buff by inherit to ByteArrayOutputStream, so make transceiver distinguish parameter type uniformly
	 * @int, data's length used to send to server
	 */	
	public void appendParameterDec2Bcd(int para, int len)
	{
		byte[] data = new byte[len];
		ArqConverts.dec2Bcd(para, data, len);
		this.write(data, 0, len);
	}	
	
	/**
	 * used to append parameter for server call to
	 * right now, buff by inherit to ByteArrayOutputStream, so make transceiver distinguish parameter type uniformly
	 * @String
	 */	
	public void appendParameter(String para)
	{
		byte[] data = null;
		try 
		{
			data = para.getBytes("GBK");
		} catch (UnsupportedEncodingException e) 
		{
			Log.e(TAG, "Unsupported character set");
		}
		if (data != null)
		{
			this.write(data, 0, data.length);	
		}		
	}
	
	/**
	 * used to append parameter for server call to
	 * right now, buff by inherit to ByteArrayOutputStream, so make transceiver distinguish parameter type uniformly
	 * @String, you choose a charset language 
	 */	
	public void appendParameter(String para, String charset)
	{
		byte[] data = null;
		try 
		{
			data = para.getBytes(charset);
		} catch (UnsupportedEncodingException e) 
		{
			Log.e(TAG, "Unsupported character set");
		}
		if (data != null)
		{
			this.write(data, 0, data.length);
		}
	}
	
	/**
	 * used to append parameter for server call to
	 * right now, buff by inherit to ByteArrayOutputStream, so make transceiver distinguish parameter type uniformly
	 * @byte[]
	 */	
	public void appendParameter(byte[] para, int len)
	{
		if (para.length < len )
		{
			Log.e(TAG, "out of array boundary!");
		}else
		{
			this.write(para, 0, len);	
		}
	}	
	
	/**
	 * set timeout for receiving data; negative values are ignored
	 */
	public void setArqTimeOut(int timer)
	{
		if (timer >= 0)
		{
			this.mTimeOut = timer;		
		}
	}
	
	public void setArqTimeOut()
	{
		this.mTimeOut = 3000;
	}	
	
	/**
	 * get timeout for receiving data
	 */
	public int getArqTimeOut()
	{
		return this.mTimeOut;
	} 

	public void setReceiveFlag(boolean rece)
	{
		mRetFrameReceived = rece;
	}
	
	public boolean getReceiveFlag()
	{
		return mRetFrameReceived;
	}
	
	public int getFrameDataLen()
	{
		if (mRetFrameReceived)
		{
			return (int)ArqConverts.bcd2Dec(new byte[]{arqbuf[2], arqbuf[3]}, 2) - 2;// minus the 2 respond code bytes
		}else
		{
			return 0;
		}
	}
	
	public short getFrameRespond()
	{
		if (mRetFrameReceived)
		{
			return (short)((short)((arqbuf[4] & 0xff) << 8) | (short)(arqbuf[5] & 0xff));
		}else
		{
			return (short)(-1);
		}
	}
	
	public int check83TypeRespond()
	{
		if (mRetFrameReceived && arqbuf[4] == (byte)0x83)
		{
			return -(3000 + (arqbuf[5] & 0xff));
		}
		return 0;			
	}
	
	public int check50TypeRespond()
	{
		if (mRetFrameReceived && arqbuf[4] == (byte)0x50)
		{
			return -(5000 + (arqbuf[5] & 0xff));
		}
		return 0;			
	}	
	
	
	public int getFrameData(byte[] dataBuf, int offset, int len)
	{
		int result = 0;
		if (dataBuf.length < len)
		{
			Log.e(TAG, "msg buffer not enought for data");
			result = -2;
		}else
		{
			if (mRetFrameReceived)
			{
				if (offset + len > getFrameDataLen())
				{
					Log.e(TAG, "request data len is out of receive data area");
					result = -2;
				}else
				{
					// frame data starts after the 6 header bytes
					System.arraycopy(arqbuf, offset + 6, dataBuf, 0, len);
					result = len;
				}					
			}else
			{
				result = -1;			
			}
		}
		return result;
	}
	
	/**
	 * used to get transceiver's buffer, include send and receiving
	 */
	public byte[] getTransceiverBuffer()
	{
		return arqbuf;
	}
	
	/**
	 * used to build a package for sendRecvMessage and sendMessage
	 */	
	abstract public byte[] buildSendPackage(byte cmdtype, byte cmdcode);
	
}
