/*
 * Runs EMV parameter-file operations on a remote terminal as request/response exchanges. Each
 * public method builds a new ArqSimpleTransceiver, sets its timeout and appends a payload specific
 * to that operation. It then calls the inherited sendRecvMessage with command type
 * CMD_TYPE_EMV_FILE and one CMD_EMV_* sub-command. A negative transport result becomes -1, and the
 * frame's respond code is translated into that method's own small negative return values, with 0
 * meaning success. Read methods copy the response data into a 1024-byte buffer and pass it to the
 * caller's list or config object to parse. The class's own fields are constants, so each call is
 * independent of the others.
 */
package android.talmeria.arqII;

import android.content.Context;
import android.util.Log;

import java.io.Serializable;

/*
 *EMV交易参数管理模块，包括参数管理模块的文件文件下载、参数管理、
 */

public class ArqEmvFile extends ArqServerFunction {
	/**
	 * These are respond codes read from the reply frame. Each method maps the ones it handles onto
	 * its own return values, and those values differ between methods: for example -5 means an AID
	 * parse failure in emvAidUpdate but is the catch-all in emvConfigSet.
	 */
	static private final short EMV_LIB_LOAD_FAIL = -7935;//qPboc Lib load fail
	static private final short EMV_FILE_OPER_FAIL = -7934;	
	static private final short EMV_FILE_AID_PARSE_FAIL = -7933;	
	static private final short EMV_FILE_CAPK_PARSE_FAIL = -7931;
	static private final short EMV_FILE_SUCCESS = 0;
	static private final short EMV_FILE_AID_MUST_ELEM_MISS = -7932;	

	/**
	 * Every request in this class uses this command type; the constants that follow are the
	 * sub-command bytes that select the operation.
	 */
	static private final byte CMD_TYPE_EMV_FILE = (byte) 0xe1;	
	static private final byte CMD_EMV_CONFIG_SET = (byte) 0x01;
	static private final byte CMD_EMV_CONFIG_GET = (byte) 0x02;
	static private final byte CMD_EMV_AID_UPDATE = (byte) 0x03;
	static private final byte CMD_EMV_AID_DEL = (byte) 0x04;
	static private final byte CMD_EMV_AID_GET_ALL = (byte) 0x05;  
	static private final byte CMD_EMV_CAPK_UPDATE = (byte) 0x06;
	static private final byte CMD_EMV_CAPK_OPER = (byte) 0x07;
	static private final byte CMD_EMV_CAPK_GET_ALL = (byte) 0x08;
	static private final byte CMD_EMV_CERTBLK_UPDATE = (byte) 0x09;
	static private final byte CMD_EMV_CERTBLK_OPER = (byte) 0x0a;//delete or clear
	static private final byte CMD_EMV_CERTBLK_GET_ALL = (byte) 0x0b;
	static private final byte CMD_EMV_CARDBLK_UPDATE = (byte) 0x0c;
	static private final byte CMD_EMV_CARDBLK_OPER = (byte) 0x0d;
	static private final byte CMD_EMV_CARDBLK_GET_ALL = (byte) 0x0e;
	
	/**
	 * Both arguments are passed up to ArqServerFunction, which supplies the sendRecvMessage call
	 * that every method below relies on.
	 */
	public ArqEmvFile(Context context,ArqService arqService){
		super(context,arqService);
	}

	/**
	 * Operations accepted by emvCapkOper. Each value is matched by identity, not by ordinal, and
	 * turned into its own control byte (DELETE 1, DIS_ENABLE 4, ENABLE 8, CLEAR 0x20, DEL_ALL_RID
	 * 0x40), so reordering the constants leaves the bytes sent unchanged.
	 */
	public static enum CapkOper implements Serializable {
		DELETE, /* delete */
		DIS_ENABLE, /* disable*/
		ENABLE, /* enable*/	
		CLEAR, /* clear all EMV param */
		DEL_ALL_RID, /* delete capkList*/
	}

	/**
	 * Delete acts on one item named by the caller's other arguments. Clear sends a bare control
	 * byte, and the methods then skip validating and sending those arguments.
	 */
	public static enum RemoveOper implements Serializable {
		Delete, /* 删除指定的项 */
		Clear, /* 清除所有项 */
	}
	
	/**
	 * 设置EMV参数
	 * @param emvConfig: emv参数集
	 * @return 正常返回0
	 * 			失败返回负数
	 * 		    -1: IO error
	 */
	public int emvConfigSet(EmvConfig emvConfig)
	{
		int ret = 0;
		
		ArqSimpleTransceiver commMsg = new ArqSimpleTransceiver();
		// The null check runs after the transceiver is created but before anything is sent, so a
		// null config returns -2 without any I/O.
		if (emvConfig == null) {
			Log.e("ArqEmvFile.emvConfigSet", "Bad args: config is NULL ");
			return -2;
		}
		commMsg.setArqTimeOut();
		// The config is serialized into a fixed 1024-byte buffer starting at offset 0, and the
		// value outEmvConfig returns is used as the number of bytes to append.
		byte[] buff = new byte[1024];
		int Len=0;
		Len=emvConfig.outEmvConfig(buff, Len);
		commMsg.appendParameter(buff,Len);
		
		// A negative ret is treated as a transport failure and returns -1 before the respond code
		// is looked at.
		ret = sendRecvMessage(CMD_TYPE_EMV_FILE,CMD_EMV_CONFIG_SET,commMsg);
		if(ret < 0)
		{
			Log.e("ArqEmvFile.emvConfigSet", "IO Error!");
			return -1;	
		}
		short respond = commMsg.getFrameRespond();
		// Success gives 0, a library-load failure gives -3 and a file-operation failure gives -4.
		// Any other respond code is logged together with ret and returns -5.
		switch (respond) {
		case (EMV_FILE_SUCCESS):
			return 0;
		case EMV_LIB_LOAD_FAIL:
			return -3;
		case EMV_FILE_OPER_FAIL:
			return -4;	
		default:
			Log.e("ArqEmvFile.emvConfigSet", "other error: respond = " + respond + "; ret = " + ret);
			return -5; // 其他错误
		}
	}
	
	/**
	 * 获取EMV参数
	 * @param emvConfig: emv参数集
	 * @return 正常返回0
	 * 			失败返回负数
	 * 		    -1: IO error
	 */
	public int emvConfigGet(EmvConfig emvConfig)
	{
		int ret = 0;
		
		ArqSimpleTransceiver commMsg = new ArqSimpleTransceiver();
		if (emvConfig == null) {
			Log.e("ArqEmvFile.emvConfigGet", "Bad args: config is NULL ");
			return -2;
		}
		commMsg.setArqTimeOut();
		
		// The get sub-command carries no parameters; the configuration comes back as the response
		// data.
		ret = sendRecvMessage(CMD_TYPE_EMV_FILE,CMD_EMV_CONFIG_GET,commMsg);
		if(ret  < 0)
		{
			Log.e("ArqEmvFile.emvConfigGet", "IO Error!");
			return -1;	
		}
		short respond = commMsg.getFrameRespond();
		switch (respond) {
		case (EMV_FILE_SUCCESS):
			// Response data of length getFrameDataLen is copied into a 1024-byte buffer and parsed
			// from offset 0 by inEmvConfig. The caller's object is filled only on this success
			// path, so on any error it keeps its previous contents.
			byte[] buff = new byte[1024];
			commMsg.getFrameData(buff, 0, commMsg.getFrameDataLen());
			emvConfig.inEmvConfig(buff, 0);
			return 0;
		case (EMV_LIB_LOAD_FAIL):
			return -3;
		case (EMV_FILE_OPER_FAIL):
			return -4;	
		default:
			Log.e("ArqEmvFile.emvConfigGet", "other error: respond = " + respond + "; ret = " + ret);
			return -5; // 其他错误
		}
	}
	
	/**
	 * @brief emv交易更新AID项
	 * @param inBuf: AID数据
	 * @param inLen: 数据长度
	 * @return 正常返回0
	 * 			失败返回负数
	 * 		    -1: IO error
	 *          -2: para err
	 */    
	public int emvAidUpdate(byte[] inBuf, int inLen)
	{
		ArqSimpleTransceiver commMsg = new ArqSimpleTransceiver();
		
		// inBuf holds already-encoded AID data that is passed through unchanged. inLen must be
		// non-negative and no larger than the array: with inBuf.length 40, inLen 41 returns -2.
		// inBuf must not be null, because its length is read here.
		if (inLen < 0 || inBuf.length < inLen){
			if(inLen < 0) Log.e("ArqEmvFile.emvAidUpdate", "Bad args: inLen err.");
			else Log.e("ArqEmvFile.emvAidUpdate", "Bad args: inBuf.length = " + inBuf.length + "; inLen = " + inLen);
			return -2;
		}
		
		commMsg.setArqTimeOut();		
		commMsg.appendParameter(inBuf, inLen);	
		int ret  = sendRecvMessage(CMD_TYPE_EMV_FILE,CMD_EMV_AID_UPDATE,commMsg);
		if(ret < 0)
		{
			Log.e("ArqEmvFile.emvAidUpdate", "IO Error!");
			return -1;	
		}
		short respond = commMsg.getFrameRespond();
		
		// This operation has two extra respond codes. An AID parse failure gives -5 and a missing
		// mandatory element gives -6, which pushes the catch-all to -7.
		switch (respond) {
			case (EMV_FILE_SUCCESS):
				return 0;
			case (EMV_LIB_LOAD_FAIL):
				return -3;
			case EMV_FILE_OPER_FAIL:
				return -4;	
			case EMV_FILE_AID_PARSE_FAIL:
				return -5;
			case EMV_FILE_AID_MUST_ELEM_MISS:
				return -6;
			default:
				Log.e("ArqEmvFile.emvAidUpdate", "other error: respond = " + respond + "; ret = " + ret);
				return -7; // 其他错误
		}
	}
		
	/**
	 * @brief emv交易删除AID项
	 * @param oper: 枚举类型：删除，清除
	 * @param aid: aid字符串
	 * @return 正常返回0
	 * 			失败返回负数
	 * 		    -1: IO error
	 *          -2: para err
	 */    
	public int emvAidOper(RemoveOper oper, String aid)
	{
		ArqSimpleTransceiver commMsg = new ArqSimpleTransceiver();
		int CtrlMode=0;
		
		if (oper == null) {
			Log.e("ArqEmvFile.emvAidOper", "Bad args: oper is null ");
			return -2;
		}
		// Delete becomes control byte 1 and is followed by the AID; Clear becomes 0x80 and is sent
		// on its own.
		if(oper==RemoveOper.Delete){
			CtrlMode = 1;
		}else{
			CtrlMode = 0x80;
		}	
		// For Delete, the AID must be a non-empty hex string of even length and at most 32
		// characters, so it packs into 1 to 16 bytes. For example, "A0B1C2" has 6 characters and
		// becomes 3 bytes.
		if(CtrlMode == 1){
            //判断aid是否存在
			if(aid==null)
			{
				Log.e("ArqEmvFile.emvAidOper", "Bad args: aid == null");
				return -2;
			}
			if(aid.length() == 0)
			{
				Log.e("ArqEmvFile.emvAidOper", "Bad args: aid.length() == 0");
				return -2;
			}
			if(aid.length() > 32)
			{
				Log.e("ArqEmvFile.emvAidOper", "Bad args: aid.length() > 32");
				return -2;
			}
			if(aid.length()%2 != 0)
			{
				Log.e("ArqEmvFile.emvAidOper", "Bad args: aid.length()%2 != 0");
				return -2;
			}		
		}
		
		commMsg.setArqTimeOut();
		// The payload is the control byte, then for Delete a count of aid.length()/2 followed by
		// that many bytes from hexStringToBytes.
		commMsg.appendParameter((byte)CtrlMode);
		if(CtrlMode == 1){
			commMsg.appendParameter((byte)aid.length()/2); //aid len
			commMsg.appendParameter(ArqConverts.hexStringToBytes(aid), aid.length()/2);
		}
		
		// Both Delete and Clear use the same CMD_EMV_AID_DEL sub-command; the device tells them
		// apart only by the control byte.
		int ret  = sendRecvMessage(CMD_TYPE_EMV_FILE,CMD_EMV_AID_DEL,commMsg);
		if(ret < 0)
		{
			Log.e("ArqEmvFile.emvAidOper", "IO Error!");
			return -1;	
		}
		short respond = commMsg.getFrameRespond();
		
		switch (respond) {
			case (EMV_FILE_SUCCESS):
				return 0;
			case (EMV_LIB_LOAD_FAIL):
				return -3;
			case EMV_FILE_OPER_FAIL:
				return -4;	
			default:
				Log.e("ArqEmvFile.emvAidOper", "other error: respond = " + respond + "; ret = " + ret);
				return -5; // 其他错误
		}
	}
	
	
	
	/**
	 * @brief EMV交易获取所有的AID项内容
	 * @param aidList: 每项返回一个AID
	 * 			失败返回负数
	 * 		    -1: IO error
	 */   
	 public int emvAidGetAll(AidList aidList)
	 {
		 int ret = 0;
			
			ArqSimpleTransceiver commMsg = new ArqSimpleTransceiver();			
			if (aidList == null) {				
				Log.e("ArqEmvFile.emvAidGetAll", "Bad args: AidList is NULL ");
				return -2;
			}
			commMsg.setArqTimeOut();		
			// No parameters are sent. On success the device returns all AID entries, and
			// setAidList parses them from a 1024-byte buffer starting at offset 0.
			ret = sendRecvMessage(CMD_TYPE_EMV_FILE,CMD_EMV_AID_GET_ALL,commMsg);
			if(ret  < 0)
			{
				Log.e("ArqEmvFile.emvAidGetAll", "IO Error!");
				return -1;	
			}
			
			short respond = commMsg.getFrameRespond();
			switch (respond) {
			case (EMV_FILE_SUCCESS):
				byte[] buff = new byte[1024];
				commMsg.getFrameData(buff, 0, commMsg.getFrameDataLen());
				aidList.setAidList(buff,0);				
				return 0;
			case (EMV_LIB_LOAD_FAIL):
				return -3;
			case (EMV_FILE_OPER_FAIL):
				return -4;	
			default:
				Log.e("ArqEmvFile.emvAidGetAll", "other error: respond = " + respond + "; ret = " + ret);
				return -5; // 其他错误
			}
	 }
	/**
	  * @brief emv交易更新Capk项
	  * @param inBuf: Capk数据
	  * @param inLen: 数据长度
	  * @return 正常返回0
	  *              失败返回负数
	  *             -1: IO error
	  *          -2: para err
	  */
	 public int  emvCapkUpdate( byte[] inBuf, int inLen)
	 {
		 ArqSimpleTransceiver commMsg = new ArqSimpleTransceiver();
			
		 // The same length rules as emvAidUpdate apply: inLen must be 0 or more and at most
		 // inBuf.length, otherwise -2 is returned before anything is sent.
		 if (inLen < 0 || inBuf.length < inLen){
				if(inLen < 0) Log.e("ArqEmvFile.emvCapkUpdate", "Bad args: inLen err.");
				else Log.e("ArqEmvFile.emvCapkUpdate", "Bad args: inBuf.length = " + inBuf.length + "; inLen = " + inLen);
				return -2;
			}
		 commMsg.setArqTimeOut();		
		 commMsg.appendParameter(inBuf, inLen);
			
		 int ret  = sendRecvMessage(CMD_TYPE_EMV_FILE, CMD_EMV_CAPK_UPDATE,commMsg);
		 if(ret < 0)
		 {
			 Log.e("ArqEmvFile.emvCapkUpdate", "IO Error!");
			 return -1;	
		 }
		 short respond = commMsg.getFrameRespond();
			
		 // A CAPK parse failure has its own code, -5, so the catch-all here is -6 rather than -5.
		 switch (respond) {
			 case (EMV_FILE_SUCCESS):
			 	return 0;
			 case (EMV_LIB_LOAD_FAIL):
			 	return -3;
			 case EMV_FILE_OPER_FAIL:
			 	return -4;	
			 case EMV_FILE_CAPK_PARSE_FAIL:
				return -5;
			 default:
			 	Log.e("ArqEmvFile.emvCapkUpdate", "other error: respond = " + respond + "; ret = " + ret);
			 	return -6; // 其他错误
		 }
	 }
	 
	/**
	 * @brief EMV交易操作Capk项
	 * @param oper: 枚举类型：删除，禁用，启用，清除，删除RID下所有项
	 * @param capkIndex: 公钥索引
	 * @param Rid: RID字符串
	 * @return 正常返回0
	 * 			失败返回负数
	 * 		    -1: IO error
	 *          -2: para err
	 *           -3: Lib load failed 
	 */   
	 public int emvCapkOper(CapkOper oper, int  capkIndex , String Rid)
	 {
		 ArqSimpleTransceiver commMsg = new ArqSimpleTransceiver();
			
		int CtrlMode=0;
		
		if (oper == null) {
			Log.e("ArqEmvFile.emvCapkOper", "Bad args: oper err ");
			return -2;
		}
	    // The five CapkOper values map to five distinct control bytes; the final else branch
	    // covers DEL_ALL_RID, the only value not tested above it.
	    if(oper==CapkOper.DELETE){
			CtrlMode = 1;
		}else if(oper==CapkOper.DIS_ENABLE){
			CtrlMode = 4;			
		}else if(oper==CapkOper.ENABLE){
			CtrlMode = 8;	
		}
		else if(oper==CapkOper.CLEAR){
			CtrlMode = 0x20;	
		}else  {
			CtrlMode = 0x40;	
		}
		
		// Every operation except CLEAR needs a RID of exactly 10 hex characters, which packs into
		// the 5 bytes appended below. capkIndex is not range-checked.
		if(CtrlMode != 0x20)
		{
			if(Rid == null){
				Log.e("ArqEmvFile.emvCapkOper", "Bad args: Rid == null");
				return -2;
			}
			if(Rid.length() != 10){
				Log.e("ArqEmvFile.emvCapkOper", "Bad args: Rid.length != 10");
				return -2;
			}
		}
		commMsg.setArqTimeOut();		
		commMsg.appendParameter((byte)CtrlMode);
		if(CtrlMode!=0x20)
			commMsg.appendParameter(ArqConverts.hexStringToBytes(Rid),5);
		
		// DEL_ALL_RID stops after the RID, while DELETE, DIS_ENABLE and ENABLE also send the key
		// index. The cast keeps only its low 8 bits, so 0x1A5 is sent as 0xA5.
		if(CtrlMode!=0x20 && CtrlMode!=0x40)
			commMsg.appendParameter((byte) capkIndex);
		
		// The resulting payload length is 1 byte for CLEAR, 6 bytes for DEL_ALL_RID and 7 bytes
		// for the other three operations.
		int ret  = sendRecvMessage(CMD_TYPE_EMV_FILE ,CMD_EMV_CAPK_OPER ,commMsg);
		if(ret < 0)
		{
			Log.e("ArqEmvFile.emvCapkOper", "IO Error!");
			return -1;	
		}
		short respond = commMsg.getFrameRespond();
		
		switch (respond) {
			case (EMV_FILE_SUCCESS):
				return 0;
			case (EMV_LIB_LOAD_FAIL):
				return -3;
			case EMV_FILE_OPER_FAIL:
				return -4;	
			default:
				Log.e("ArqEmvFile.emvCapkOper", "other error: respond = " + respond + "; ret = " + ret);
				return -5; // 其他错误
		}
	 }	
	/**
	 * @brief EMV交易获取所有的Capk项内容
	 * @param capkList: 返回所有Capk项
	 * 			失败返回负数
	 * 		    -1: IO error
	 */   
	 public int emvCapkGetAll(CapkList capkList)
	 {
		 int ret = 0;
			
			ArqSimpleTransceiver commMsg = new ArqSimpleTransceiver();			
			if (capkList == null) {				
				Log.e("ArqEmvFile.emvCapkGetAll", "Bad args: capkList is NULL ");
				return -2;
			}
			commMsg.setArqTimeOut();		
			// The reply is handled the same way as in emvAidGetAll, except that setCapkList parses
			// the 1024-byte buffer.
			ret  = sendRecvMessage(CMD_TYPE_EMV_FILE ,CMD_EMV_CAPK_GET_ALL ,commMsg);
			if(ret < 0)
			{
				Log.e("ArqEmvFile.emvCapkGetAll", "IO Error!");
				return -1;	
			}
			short respond = commMsg.getFrameRespond();
			switch (respond) {
			case (EMV_FILE_SUCCESS):
				byte[] buff = new byte[1024];
				commMsg.getFrameData(buff, 0, commMsg.getFrameDataLen());
				capkList.setCapkList(buff,0);				
				return 0;
			case (EMV_LIB_LOAD_FAIL):
				return -3;
			case EMV_FILE_OPER_FAIL:
				return -4;	
			default:
				Log.e("ArqEmvFile.emvCapkGetAll", "other error: respond = " + respond + "; ret = " + ret);
				return -5; // 其他错误
			}
	 }
	 	
	/**
	 * @brief EMV交易添加证书黑名单项
	 * @param Rid: RID字符串
	 * @param keyIndex: 公钥索引
	 * @param RevokeCertSn: 回收证书序列号
	 * 			失败返回负数
	 * 		    -1: IO error
	 *          -2: para err
	 */   
	 public int emvCertBlkUpdate( String Rid, int keyIndex, int RevokeCertSn)
	 {
		 int ret = 0;
			
		 ArqSimpleTransceiver commMsg = new ArqSimpleTransceiver();			
		 if (Rid == null) {				
			 Log.e("ArqEmvFile.emvCertBlkUpdate", "Bad args: Rid == null");
			 return -2;
		 }
		 // The RID must be 10 hex characters so that the 5 packed bytes appended below match its
		 // length exactly.
		 if(Rid.length() != 10){
			Log.e("ArqEmvFile.emvCertBlkUpdate", "Bad args: Rid.length != 10");
			return -2;
		 }
		 commMsg.setArqTimeOut();		
			
		 // The payload is 9 bytes: the 5-byte RID, then keyIndex cut to its low byte, then
		 // RevokeCertSn written into 3 bytes by ArqConverts.dec2Bcd.
		 commMsg.appendParameter(ArqConverts.hexStringToBytes(Rid),5);
		 commMsg.appendParameter((byte) keyIndex);
		 
		 byte[] RevokeCertbuff = new byte[3];
		 ArqConverts.dec2Bcd(RevokeCertSn, RevokeCertbuff, 0, 3);			
		 commMsg.appendParameter(RevokeCertbuff,3);
		 ret  = sendRecvMessage(CMD_TYPE_EMV_FILE,CMD_EMV_CERTBLK_UPDATE,commMsg);

		 if(ret  < 0)
		 {
			Log.e("ArqEmvFile.emvCertBlkUpdate", "IO Error!");
			return -1;	
		 }
		 short respond = commMsg.getFrameRespond();
		 switch (respond) {
		 case (EMV_FILE_SUCCESS):
			 return 0;
		 case (EMV_LIB_LOAD_FAIL):
			 return -3;
		 case (EMV_FILE_OPER_FAIL):
			 return -4;	
		 default:
			 Log.e("ArqEmvFile.emvCertBlkUpdate", "other error: respond = " + respond + "; ret = " + ret);
			 return -5; // 其他错误
		 }
	 }

	 /**
	  * With Delete (control byte 1), one certificate blacklist entry is sent using the same 9-byte
	  * RID, key index and serial layout as emvCertBlkUpdate, with the same RID check. Clear sends
	  * only control byte 0x20 and ignores Rid, keyIndex and RevokeCertSn, which may then be null
	  * or zero.
	  */
	 public int emvCertBlkDel(RemoveOper oper, String Rid, int keyIndex, int RevokeCertSn)
	 {
		 ArqSimpleTransceiver commMsg = new ArqSimpleTransceiver();
			
		int CtrlMode;
		if (oper == null) {
			Log.e("ArqEmvFile.emvCertBlkDel", "Bad args: oper is null ");
			return -2;
		}
		if(oper==RemoveOper.Delete){
			CtrlMode = 1;
		}else{
			CtrlMode = 0x20;
		}	
		// Only Delete validates the RID; under Clear a null Rid is accepted because it is never
		// converted.
		if(CtrlMode == 1){
			if(Rid == null){
				Log.e("ArqEmvFile.emvCertBlkDel", "Bad args: Rid == null");
				return -2;
			}
			if(Rid.length() != 10){
				Log.e("ArqEmvFile.emvCertBlkDel", "Bad args: Rid.length != 10");
				return -2;
			}
		}
		commMsg.setArqTimeOut();		
		commMsg.appendParameter((byte)CtrlMode);
		if(CtrlMode==1) {
			commMsg.appendParameter(ArqConverts.hexStringToBytes(Rid),5);
			commMsg.appendParameter((byte) keyIndex);
			
			byte[] RevokeCertbuff = new byte[3];
			ArqConverts.dec2Bcd(RevokeCertSn, RevokeCertbuff, 0, 3);
			commMsg.appendParameter(RevokeCertbuff,3);
		}
				
		// Failures are mapped the same way as in emvCertBlkUpdate: -1 for transport, -3 and -4 for
		// the two known respond codes, and -5 for anything else.
		int ret  = sendRecvMessage(CMD_TYPE_EMV_FILE,CMD_EMV_CERTBLK_OPER,commMsg);

		if(ret  < 0)
		{
			Log.e("ArqEmvFile.emvCertBlkDel", "IO Error!");
			return -1;	
		}
		short respond = commMsg.getFrameRespond();
		switch (respond) {
		case (EMV_FILE_SUCCESS):
			return 0;
		case (EMV_LIB_LOAD_FAIL):
			return -3;
		case (EMV_FILE_OPER_FAIL):
			return -4;	
		default:
			Log.e("ArqEmvFile.emvCertBlkDel", "other error: respond = " + respond + "; ret = " + ret);
			return -5; // 其他错误
		}
	 }	
	 
	/**
	 * @brief EMV交易获取所有的证书黑名单项内容
	 * @param certBlkList: 返回所有证书黑名单项
	 * 			失败返回负数
	 * 		    -1: IO error
	 */   
	 
	public int emvCertBlkGetAll(CertBlkList certBlkList)
	 {
		 int ret = 0;
			
			ArqSimpleTransceiver commMsg = new ArqSimpleTransceiver();			
			if (certBlkList == null) {				
				Log.e("ArqEmvFile.emvCertBlkGetAll", "Bad args: certBlkList is NULL ");
				return -2;
			}
			commMsg.setArqTimeOut();		
			
			// No parameters are sent. On success, setCertBlkList parses the returned blacklist
			// entries from a 1024-byte buffer starting at offset 0.
			ret  = sendRecvMessage(CMD_TYPE_EMV_FILE,CMD_EMV_CERTBLK_GET_ALL,commMsg);

			if(ret  < 0)
			{
				Log.e("ArqEmvFile.emvCertBlkGetAll", "IO Error!");
				return -1;	
			}
			short respond = commMsg.getFrameRespond();
			switch (respond) {
			case (EMV_FILE_SUCCESS):
				byte[] buff = new byte[1024];
				commMsg.getFrameData(buff, 0, commMsg.getFrameDataLen());
				certBlkList.setCertBlkList(buff,0);				
				return 0;
			case (EMV_LIB_LOAD_FAIL):
				return -3;
			case EMV_FILE_OPER_FAIL:
				return -4;	
			default:
				Log.e("ArqEmvFile.emvCertBlkGetAll", "other error: respond = " + respond + "; ret = " + ret);
				return -5; // 其他错误
			}
	 }
	 
		

	 /**
	  * Adds one card number to the card blacklist. Pan must be non-empty, of even length and at
	  * most 20 characters. It is sent as a length byte of Pan.length()/2 followed by that many
	  * bytes from hexStringToBytes, so a 16-character number goes out as 8 followed by 8 bytes.
	  */
	 public int emvCardBlkUpdate(String Pan)
	 {
		 int ret = 0;
			
			ArqSimpleTransceiver commMsg = new ArqSimpleTransceiver();			
			if (Pan == null) {				
				Log.e("ArqEmvFile.emvCardBlkUpdate", "Bad args: cardNo == null");
				return -2;
			}
			if(Pan.length() == 0){
				Log.e("ArqEmvFile.emvCardBlkUpdate", "Bad args: cardNo.length() == 0");
				return -2;
			}
			if(Pan.length() > 20){
				Log.e("ArqEmvFile.emvCardBlkUpdate", "Bad args: cardNo.length() > 20");
				return -2;
			}
			if(Pan.length()%2 != 0){
				Log.e("ArqEmvFile.emvCardBlkUpdate", "Bad args: cardNo.length()%2 != 0");
				return -2;
			}
			commMsg.setArqTimeOut();		

			// The length byte comes first so the receiver knows how many packed card-number bytes
			// follow.
			commMsg.appendParameter((byte)Pan.length()/2);
			commMsg.appendParameter(ArqConverts.hexStringToBytes(Pan),Pan.length()/2);
			
			ret  = sendRecvMessage(CMD_TYPE_EMV_FILE,CMD_EMV_CARDBLK_UPDATE,commMsg);

			if(ret  < 0)
			{
				Log.e("ArqEmvFile.emvCardBlkUpdate", "IO Error!");
				return -1;	
			}
			short respond = commMsg.getFrameRespond();
			switch (respond) {
			case (EMV_FILE_SUCCESS):
				return 0;
			case (EMV_LIB_LOAD_FAIL):
				return -3;
			case (EMV_FILE_OPER_FAIL):
				return -4;	
			default:
				Log.e("ArqEmvFile.emvCardBlkUpdate", "other error: respond = " + respond + "; ret = " + ret);
				return -5; // 其他错误
			}
	 }
	 
	 /**
	  * With Delete (control byte 1), the card number is checked and sent in the same
	  * length-prefixed form as emvCardBlkUpdate. Clear (0x20) sends only the control byte, and Pan
	  * is not checked.
	  */
	 public int emvCardBlkDel(RemoveOper oper,String Pan)
	 {
		 ArqSimpleTransceiver commMsg = new ArqSimpleTransceiver();
			
		int CtrlMode;
		if (oper == null) {
			Log.e("ArqEmvFile.emvCardBlkDel", "Bad args: oper == null");
			return -2;
		}
		if(oper==RemoveOper.Delete){
			CtrlMode = 1;
		}else{
			CtrlMode = 0x20;
		}	
		if(CtrlMode == 1){
			if(Pan == null){
				Log.e("ArqEmvFile.emvCardBlkDel", "Bad args: cardNo == null");
				return -2;
			}
			if(Pan.length() == 0){
				Log.e("ArqEmvFile.emvCardBlkDel", "Bad args: cardNo.length() == 0");
				return -2;
			}
			if(Pan.length() > 20){
				Log.e("ArqEmvFile.emvCardBlkDel", "Bad args: cardNo.length() > 20");
				return -2;
			}
			if(Pan.length()%2 != 0){
				Log.e("ArqEmvFile.emvCardBlkDel", "Bad args: cardNo.length()%2 != 0");
				return -2;
			}			
		}
		commMsg.setArqTimeOut();		
		// The control byte always goes first; under Delete it is followed by the length byte and
		// the packed number, so the payload is 2 to 12 bytes.
		commMsg.appendParameter((byte)CtrlMode);
		if(CtrlMode==1) {
			commMsg.appendParameter((byte)Pan.length()/2);
			commMsg.appendParameter(ArqConverts.hexStringToBytes(Pan),Pan.length()/2);
		}
				
		int ret  = sendRecvMessage(CMD_TYPE_EMV_FILE,CMD_EMV_CARDBLK_OPER,commMsg);

		if(ret  < 0)
		{
			Log.e("ArqEmvFile.emvCardBlkDel", "IO Error!");
			return -1;	
		}
		short respond = commMsg.getFrameRespond();
		switch (respond) {
		case (EMV_FILE_SUCCESS):
			return 0;
		case (EMV_LIB_LOAD_FAIL):
			return -3;
		case (EMV_FILE_OPER_FAIL):
			return -4;	
		default:
			Log.e("ArqEmvFile.emvCardBlkDel", "other error: respond = " + respond + "; ret = " + ret);
			return -5; // 其他错误
		}
	 }	

	 	
	/**
	 * @brief EMV交易获取所有的卡黑名单项内容
	 * @param cardBlkList: 返回所有卡黑名单项
	 * 			失败返回负数
	 * 		    -1: IO error
	 */   
	 
	public int emvCardBlkGetAll(CardBlkList cardBlkList)
	 {
		 int ret = 0;
			
			ArqSimpleTransceiver commMsg = new ArqSimpleTransceiver();			
			if (cardBlkList == null) {				
				Log.e("ArqEmvFile.emvCertBlkGetAll", "Bad args: certBlkList is NULL ");
				return -2;
			}
			commMsg.setArqTimeOut();		
			
			// No parameters are sent. On success, setCardBlkList parses the returned card
			// blacklist from a 1024-byte buffer starting at offset 0, and the caller's list is
			// left untouched on every error path.
			ret  = sendRecvMessage(CMD_TYPE_EMV_FILE,CMD_EMV_CARDBLK_GET_ALL,commMsg);

			if(ret  < 0)
			{
				Log.e("ArqEmvFile.emvCertBlkGetAll", "IO Error!");
				return -1;	
			}
			short respond = commMsg.getFrameRespond();
			switch (respond) {
			case (EMV_FILE_SUCCESS):
				byte[] buff = new byte[1024];
				commMsg.getFrameData(buff, 0, commMsg.getFrameDataLen());
				cardBlkList.setCardBlkList(buff,0);				
				return 0;
			case (EMV_LIB_LOAD_FAIL):
				return -3;
			case EMV_FILE_OPER_FAIL:
				return -4;	
			default:
				Log.e("ArqEmvFile.emvCertBlkGetAll", "other error: respond = " + respond + "; ret = " + ret);
				return -5; // 其他错误
			}
	 }
	
}
