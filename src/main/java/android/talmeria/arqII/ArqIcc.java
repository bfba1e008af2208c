package android.talmeria.arqII;

import android.content.Context;
import android.util.Log;

public class ArqIcc extends ArqServerFunction {
	private static final byte CMD_TYPE_ICC         =  (byte)0x04;
	private static final byte CMD_ICC_PRESENT      =  (byte)0x01;
	private static final byte CMD_ICC_PWRUP        =  (byte)0x02;
	private static final byte CMD_ICC_APDU         =  (byte)0x03;
	private static final byte CMD_ICC_PWRDN        =  (byte)0x04;

	private static final short ICC_SUCCESS         =  (short)0x0000;
	private static final short ICC_BADARGS         =  (short)0x0401;
	private static final short ICC_PWRUP_FAIL      =  (short)0x0402;
	private static final short ICC_APDU_FAIL       =  (short)0x0403;
	
    public ArqIcc(Context context, ArqService arqService) {
    	super(context, arqService);
	}
    
    /*
     * brief check whether IC card has inserted.
     * 
     * param	: status[returned] status buffer, at least 5 bytes
     * 
     * retval	: 0          Success;
     * 			  -1         IO Error
     * 			  -2         bad args
     * 			  -3         unknown error
     */
    public int iccPresent(byte[] status) {
    	// Unlike the file and init calls, the ICC calls read the response code directly, with no
    	// check50TypeRespond or check83TypeRespond step.
    	int ret = 0;
    	short respond;
    	int ptr_len;
    	ArqSimpleTransceiver ptr_arqframe_send = null;
    	ptr_arqframe_send = new ArqSimpleTransceiver();
    	// status needs at least 5 bytes. Exactly 5 are copied, and any further bytes are left as
    	// they were.
    	if((status == null)||(status.length < 5)){
    		if (status == null)
        		Log.e("ArqIcc.iccPresent", "Bad args: status == null");
    		else
    			Log.e("ArqIcc.iccPresent", "Bad args: status.length = " + status.length + " < 5");
    		ret = -2;
    	}else{
    		ptr_arqframe_send.setArqTimeOut();
    	    ptr_len = sendRecvMessage(CMD_TYPE_ICC, CMD_ICC_PRESENT, ptr_arqframe_send);
    		if (ptr_len < 0){
    			ret = -1;//IO Error
    			Log.e("ArqIcc.iccPresent", "IO Error!");
    		}else{
				respond = ptr_arqframe_send.getFrameRespond();
				if(respond == ICC_SUCCESS){
					ptr_len =  ptr_arqframe_send.getFrameData(status, 0, 5);
					if(ptr_len == 5){
						ret = 0;
						return ret;
					}
				}
				// Any outcome other than success with 5 status bytes ends here as -3.
				Log.e("ArqIcc.iccPresent", "unknown error: respond = " + respond + "; ret = " + ptr_len);
				ret = -3;//unknown error
    		}
    	}
    	return ret;
    }
    

    /*
     * brief icc power up and get ATR(the reset information)
     * 
     * param    : slot         the smc slot
     * param	: atrbuf       [returned] atr buffer
     * 
     * retval	: >=0          Atr receive data length
     * 			  -1           IO Error
     * 			  -2           bad args
     * 			  -3           icc power up failed
     * 			  -4           unknown error
     */
    public int iccPowerUp(int slot, byte[] atrbuf) {
    	int ret = 0;
    	short respond;
    	int ptr_len;
    	int ptr_atrlen;
    	byte[] ptr_buf = new byte[2];
    	ArqSimpleTransceiver ptr_arqframe_send = null;
    	ptr_arqframe_send = new ArqSimpleTransceiver();
    	if (atrbuf == null){
    		ret = -2;
    		Log.e("ArqIcc.iccPowerUp", "Bad args: atrbuf == null");
    	}else{
    		ptr_arqframe_send.setArqTimeOut();
    		// slot is sent as a single byte, keeping only its low 8 bits.
    		ptr_arqframe_send.appendParameter((byte)slot);
    	    ptr_len = sendRecvMessage(CMD_TYPE_ICC, CMD_ICC_PWRUP, ptr_arqframe_send);
    		if (ptr_len < 0){
    			ret = -1;//IO Error
    			Log.e("ArqIcc.iccPowerUp", "IO Error!");
    		}else{
				respond = ptr_arqframe_send.getFrameRespond();
				if(respond == ICC_SUCCESS){
					ptr_len = ptr_arqframe_send.getFrameData(ptr_buf, 0, 2);
					if(ptr_len == 2){
						
						// The ATR length comes first as 2 BCD bytes. The ATR itself is then
						// fetched from position 2, after that field.
						ptr_atrlen = (int)ArqConverts.bcd2Dec(ptr_buf, 2);
						
						ptr_len = ptr_arqframe_send.getFrameData(atrbuf, 2, ptr_atrlen);
						// After a short copy respond is still success, so the checks below end it
						// as -4.
						if(ptr_len == ptr_atrlen){
							return ptr_atrlen;
						}
					}else{
						Log.e("ArqIcc.iccPowerUp", "Got 2-Bytes BCD failed.");
					}
				}
				if(respond == ICC_BADARGS){
					Log.e("ArqIcc.iccPowerUp", "Bad args.");
					ret = -2;
				}else if(respond == ICC_PWRUP_FAIL){
					Log.e("ArqIcc.iccPowerUp", "Icc power up failed.");
					ret = -3;//icc power up failed
				}else{
					Log.e("ArqIcc.iccPowerUp", "unknown error: respond = " + respond + "; ret = " + ptr_len);
					ret = -4;//unknown error
				}
    		}
    	}
    	return ret;
    }
    
    /*
     * brief apdu operate in a SCR card
     * 
     * param	: slot         the smc slot
     * param	: cmdbuf       apdu data
     * param	: cmdlen       apdu data length
     * param	: recbuf       [returned] apdu return buffer
     * 
     * retval	: >=0          apdu receive data length
     * 			  -1           IO Error
     * 			  -2           bad args
     * 			  -3           icc apdu operation failed
     * 			  -4           unknown error
     */
    public int iccApdu(int slot, byte[] cmdbuf, int cmdlen, byte[] recbuf) {
    	int ret = 0;
    	short respond;
    	int ptr_len;
    	int ptr_returnlen;
    	byte[] ptr_buf = new byte[2];
    	ArqSimpleTransceiver ptr_arqframe_send = null;
    	ptr_arqframe_send = new ArqSimpleTransceiver();
    	// cmdbuf must hold at least cmdlen bytes. recbuf is refused only when null.
    	if((cmdbuf == null)||(cmdbuf.length < cmdlen)){
    		if (cmdbuf == null)
        		Log.e("ArqIcc.iccApdu", "Bad args: cmdbuf == null.");
    		else
    			Log.e("ArqIcc.iccApdu", "Bad args: cmdbuf.length = " + cmdbuf.length + "; cmdlen = " + cmdlen);
    		ret = -2;
    	}else if(recbuf == null){
    		ret = -2;
    		Log.e("ArqIcc.iccApdu", "Bad args: recbuf == null.");
    	}else{
    		ptr_arqframe_send.setArqTimeOut();
    		ptr_arqframe_send.appendParameter((byte)slot);
    		// Request layout: slot byte, then cmdlen as 2 BCD bytes, then the first cmdlen bytes
    		// of cmdbuf.
    		ptr_arqframe_send.appendParameterDec2Bcd(cmdlen, 2);
    		ptr_arqframe_send.appendParameter(cmdbuf, cmdlen);
    	    ptr_len = sendRecvMessage(CMD_TYPE_ICC, CMD_ICC_APDU, ptr_arqframe_send);
    		if (ptr_len < 0){
    			ret = -1;//IO Error
    			Log.e("ArqIcc.iccApdu", "IO Error!");
    		}else{
				respond = ptr_arqframe_send.getFrameRespond();
				if(respond == ICC_SUCCESS){
					ptr_len = ptr_arqframe_send.getFrameData(ptr_buf, 0, 2);
					if(ptr_len == 2){
						
						// The reply mirrors iccPowerUp: a 2-byte BCD length, then that many
						// response bytes from position 2.
						ptr_returnlen = (int)ArqConverts.bcd2Dec(ptr_buf, 2);
						
						ptr_len = ptr_arqframe_send.getFrameData(recbuf, 2, ptr_returnlen);
						if(ptr_len == ptr_returnlen){
							return ptr_returnlen;
						}
					}else{
						Log.e("ArqIcc.iccApdu", "Got 2-Bytes BCD failed.");
					}
				}
				if(respond == ICC_BADARGS){
					Log.e("ArqIcc.iccApdu", "Bad args.");
					ret = -2;
				}else if(respond == ICC_APDU_FAIL){
					Log.e("ArqIcc.iccApdu", "apdu operation failed.");
					ret = -3;//apdu operation failed
				}else{
					Log.e("ArqIcc.iccApdu", "unknown error: respond = " + respond + "; ret = " + ptr_len);
					ret = -4;//unknown error
				}
    		}
    	}
    	return ret;
    }

    /*
     * brief power down the SCR card
     * 
     * param	: slot         the smc slot
     * 
     * retval	: 0           Success;
     * 			  -1          IO Error
     * 			  -2          bad args
     * 			  -3          unknown error
     */
    public int iccPowerDown(int slot) {
    	int  ret = 0;
    	short respond;
    	int  ptr_len;
    	ArqSimpleTransceiver ptr_arqframe_send = null;
    	ptr_arqframe_send = new ArqSimpleTransceiver();

		// No argument check is made here; any slot value is sent, and only the device reply
		// decides the result.
		ptr_arqframe_send.setArqTimeOut();
		ptr_arqframe_send.appendParameter((byte)slot);
	    ptr_len = sendRecvMessage(CMD_TYPE_ICC, CMD_ICC_PWRDN, ptr_arqframe_send);
		if (ptr_len < 0){
			ret = -1;//IO Error
			Log.e("ArqIcc.iccPowerDown", "IO Error!");
		}else{
			respond = ptr_arqframe_send.getFrameRespond();
			if(respond == ICC_SUCCESS){
				ret = 0;
			}else if(respond == ICC_BADARGS){
				Log.e("ArqIcc.iccPowerDown", "Bad args.");
				ret = -2;
			}else{
				Log.e("ArqIcc.iccPowerDown", "unknown error: respond = " + respond);
			    ret = -3;//unknown error
			}
		}
    	return ret;
    }
}
