/*
 * Issues the two factory-initialisation commands, both under command type 0xE6, through the
 * inherited sendRecvMessage and maps each reply to a small integer. Each method builds a fresh
 * ArqSimpleTransceiver, sets its timeout, appends any parameters, sends, then calls
 * check83TypeRespond. Only when that returns 0 is the 16-bit response code read and mapped, and no
 * state is kept between calls.
 */
package android.talmeria.arqII;

import android.content.Context;
import android.util.Log;

public class ArqFactoryInit extends ArqServerFunction { 
	private static final byte CMD_TYPE_FACTORY_INIT =  (byte)0xE6;
	private static final byte CMD_PED              =  (byte)0x01;
	private static final byte CMD_SET_MASTER_KEK   =  (byte)0x02;
	
	/**
	 * Codes compared with getFrameRespond; only setMasterKek tells ERR_NO_PED apart, while ped()
	 * falls into its unknown branch (-3) for it.
	 */
	private static final short INIT_SUCCESS            =  (short)0x0000;
	private static final short ERR_ENABLE_SEC          =  (short)0xE601;
	private static final short ERR_NO_PED              =  (short)0xE602;
	private static final short ERR_INVALID_PED         =  (short)0xE603;
	
    public ArqFactoryInit(Context context, ArqService arqService) {
    	super(context, arqService);
	}
    
    /*
     * brief set PED
     */
    public int ped() {
    	int ret = 0;
    	short respond;
    	ArqSimpleTransceiver ptr_arqframe_send = null;
    	ptr_arqframe_send = new ArqSimpleTransceiver();
    	// ped() alone passes an explicit timeout of 3000; setMasterKek uses the no-argument form.
    	ptr_arqframe_send.setArqTimeOut((short)3000);
		if (sendRecvMessage(CMD_TYPE_FACTORY_INIT, CMD_PED, ptr_arqframe_send) < 0){
			ret = -1;//IO Error
			Log.e("PED", "IO Error!");
		} else{
			// A nonzero result from check83TypeRespond is returned as it is, without being mapped
			// to the codes below.
			ret = ptr_arqframe_send.check83TypeRespond();
			if (ret == 0){
				respond = ptr_arqframe_send.getFrameRespond();
				if(respond == INIT_SUCCESS){
					ret = 0;
				}else if(respond == ERR_INVALID_PED){
					ret = -2;
				}else{
					Log.e("PED", "unknown error: respond = " + respond + "; ret = " + ret);
					ret = -3;//unknown error
				}
			}
		}
    	return ret;
    }
    
    /*
     * brief send masterkek to PED
     * 
     * param	: hex_maskey   the masterkek hex data
     * param	: hex_checkval the checkval hex data
     * 
     * retval	: 0           Success
     * 			  -1          IO Error
     * 			  -2          bad args or sec is enabled
     * 			  -3          no PED
     * 			  -4          unknown error
     */
    public int setMasterKek(String hex_maskey, String hex_checkval) {
    	int ret = 0;
    	short respond;
    	ArqSimpleTransceiver ptr_arqframe_send = null;
    	ptr_arqframe_send = new ArqSimpleTransceiver();
		if ((hex_maskey == null) || (hex_checkval == null)){
			Log.e("ArqIcc.iccPowerUp", "Bad args: key == null || checkVal == null");
			ret = -2;
		} else if ((hex_maskey.length() != 32) || (hex_checkval.length() < 8)){
			Log.e("ArqIcc.iccPowerUp", "Bad args: key.length() or checkVal.length() is err");
			ret = -2;
		} else {
			ptr_arqframe_send.setArqTimeOut();
			ptr_arqframe_send.appendParameter(ArqConverts.hexStr2HexByte(hex_maskey), 16);
			// Key bytes go first, then the converted check value with a length of 4, whatever its
			// string length was.
			ptr_arqframe_send.appendParameter(ArqConverts.hexStr2HexByte(hex_checkval), 4);
			if (sendRecvMessage(CMD_TYPE_FACTORY_INIT, CMD_SET_MASTER_KEK, ptr_arqframe_send) < 0){
				ret = -1;//IO Error
				Log.e("ArqIcc.iccPowerUp", "IO Error!");
			} else {
				ret = ptr_arqframe_send.check83TypeRespond();
				if (ret == 0){
					respond = ptr_arqframe_send.getFrameRespond();
					if(respond == INIT_SUCCESS){
						ret = 0;
					}else if(respond == ERR_ENABLE_SEC){
						ret = -2;
					}else if(respond == ERR_NO_PED){
						ret = -3;
					}else{
						Log.e("ArqIcc.iccPowerUp", "unknown error: respond = " + respond + "; ret = " + ret);
						ret = -4;//unknown error
					}
				}
			}
		}
    	return ret;
    }
}
