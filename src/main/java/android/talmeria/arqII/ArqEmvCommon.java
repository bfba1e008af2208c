/*
 * Sends EMV commands to a remote device and turns the device's replies into plain Java results.
 * Every public method follows the same steps. It creates a new ArqSimpleTransceiver, sets its
 * timeout and appends one-byte or BCD parameters. It then calls the inherited sendRecvMessage with
 * command class 0xE2 and a sub-command byte, reads the signed response code and, on success, pulls
 * payload bytes out of the frame. Each method maps failures to its own small negative numbers, so
 * the same value means different things in different methods. getLogData reads its log type and
 * mode from the PbocLog that getLogFmt fills through setLogFmt.
 */
package android.talmeria.arqII;

import android.content.Context;
import android.util.Log;

import java.io.Serializable;

public class ArqEmvCommon extends ArqServerFunction
{	
	/**
	 * Response codes that the device reports are read back with getFrameRespond and compared as
	 * signed shorts. Zero is the only success value, and each method turns the codes it knows into
	 * its own negative results.
	 */
	private static final short EMV_COMMON_SUCCESS = 0;
	
	private static final short EMV_COMMON_EMVLIB_LOAD_FAIL = -7670;
	private static final short EMV_COMMON_EMV_AID_LOAD_FAIL =-7668;
	private static final short EMV_COMMON_EMV_CAPK_LOAD_FAIL =-7669;
	private static final short EMV_COMMON_CAPK_AID_FAIL = -7666;
	private static final short EMV_COMMON_READ_KEL_FAIL = -7667;
	
	private static final short EMV_COMMON_GET_BALANCE_FAIL  = -7675;
	private static final short EMV_COMMON_LOG_FAIL = -7674;
	
	private static final short EMV_COMMON_GET_LOG_NULL = -7672;
	private static final short EMV_COMMON_GET_LOG_FMT_FAIL = -7673;
	private static final short EMV_COMMON_GET_LOG_RECROD_FAIL =-7671;
	
	private static final short EMV_COMMON_UPDATE_CAPK_FAIL = -7677;
	private static final short EMV_COMMON_UPDATE_CAPK_DENIAL = -7678;
	private static final short EMV_COMMON_EMV_FAIL = -7676;
	private static final short EMV_COMMON_ONLINE_FAIL = -7679;
	
	/**
	 * Command class byte sent with every request in this class; the constants below are the
	 * sub-command bytes that select the device operation.
	 */
	private static final byte CMD_TYPE_EMV_COMMON = (byte)0xE2;
	private static final byte CMD_EMV_INIT = (byte)0x01;
	private static final byte CMD_EMV_GET_BALANCE = (byte)0x02;
	private static final byte CMD_EMV_GET_LOG_FMT = (byte)0x03;
	private static final byte CMD_EMV_GET_LOG_DATA = (byte)0x04;
	private static final byte CMD_EMV_GO_ONLINE = (byte)0x05;
	private static final byte CMD_EMV_UPDATE_CAPK = (byte)0x06;
	private static final byte CMD_EMV_GET_VERSION = (byte)0x07;
	private static final byte CMD_EMV_CLEAR_TRANSLOG = (byte)0x08;
	private static final byte CMD_EMV_GET_KEL_CHECKSUM = (byte)0x09;
	
	/**
	 * Sent to the device as its ordinal byte (TRANS_LOG 0, LOAD_LOG 1), so reordering or inserting
	 * constants changes what the device receives.
	 */
	public enum LogType implements Serializable
	{
		TRANS_LOG,
		LOAD_LOG;
	};
	
	/**
	 * Sent as its ordinal byte (0, 1, 2 in declared order); the order of these constants is part
	 * of the request format.
	 */
	public enum BalanceType implements Serializable
	{
		AVAIL_OFFLIne_BALANCE,
		EC_BALANCE,
		EC_BALANCE_LIMIT;
	};
	
	/**
	 * The context and service go to ArqServerFunction, which supplies the sendRecvMessage call
	 * that every method here uses.
	 */
	public ArqEmvCommon(Context context , ArqService arqService)
	{
		super(context, arqService);
	}
	
	/**
	  * @param typeAP , 0: PBOC   1:QPBOC
	  * @return 0: success
	           -1: IO error
	           -2: EMV lib Load failed
	           -3: CAPK Load failed
	           -4: AID Load Failed
	           -5: CAPK Check with AID failed
	           -6: other error
	  */
	public int emvInit(int typeAP)
	{		
		// Each call builds its own transceiver, so no request or reply state carries over between
		// methods or calls.
		ArqSimpleTransceiver arqSimpleTransceiver = new ArqSimpleTransceiver();
		
		int ret;
		short respond;
		
		arqSimpleTransceiver.setArqTimeOut();
		// The int is narrowed to one byte, so only the low eight bits reach the device; 256 would
		// be sent as 0.
		arqSimpleTransceiver.appendParameter((byte)typeAP);
		
		ret = sendRecvMessage(CMD_TYPE_EMV_COMMON, CMD_EMV_INIT, arqSimpleTransceiver);
		
		// A negative sendRecvMessage result means the exchange itself failed, and it is reported
		// before any response code is read.
		if( ret < 0 ) {
			Log.e("ArqEmvCommon.emvInit", "IO Error!");
			return -1;
		}
		
		respond = arqSimpleTransceiver.getFrameRespond();
		
		if( respond == EMV_COMMON_SUCCESS ) {
			return 0;
		}
		else if(respond == EMV_COMMON_EMVLIB_LOAD_FAIL )
		{
			return -2;
		}
		else if(respond == EMV_COMMON_EMV_CAPK_LOAD_FAIL )
		{
			return -3;
		}
		else if(respond ==EMV_COMMON_EMV_AID_LOAD_FAIL )
		{
			return -4;
		}
		else if( respond ==EMV_COMMON_CAPK_AID_FAIL )
		{
			return -5;
		}
		else {
			// Any response code not named above, including the other failure codes of this class,
			// falls through to -6.
			Log.e("ArqEmvCommon.emvInit", "other error: respond = " + respond + "; ret = " + ret);
			return -6;
		}
	}
	
	/**
	 * @param blanceType balance type
	 * @param mode pboc or qpboc
	 * @return >=0 : balance
	          <0 : error
	 */
	public double getBalance(BalanceType blanceType, EmvParam.TransMode mode)
	{		
		ArqSimpleTransceiver arqSimpleTransceiver = new ArqSimpleTransceiver();
		
		int ret, len;
		short respond;
		
		// Null arguments return -2 before any message is sent; callers tell errors from balances
		// by sign, since every failure path returns a negative value.
		if( blanceType == null || mode == null) {
			Log.e("ArqEmvCommon.getBalance", "Bad args: type is null or mode is null");
			return -2;
		}
		
		arqSimpleTransceiver.setArqTimeOut();
		// The balance type goes first, then the transaction mode, each as its enum ordinal.
		arqSimpleTransceiver.appendParameter((byte)blanceType.ordinal());
		arqSimpleTransceiver.appendParameter((byte)mode.ordinal());
		
		ret = sendRecvMessage(CMD_TYPE_EMV_COMMON, CMD_EMV_GET_BALANCE, arqSimpleTransceiver);
		
		if( ret < 0 ) {
			Log.e("ArqEmvCommon.getBalance", "IO Error!");
			return -1;
		}
		
		respond = arqSimpleTransceiver.getFrameRespond();
		if( respond == EMV_COMMON_SUCCESS ) {
			int reclen = 24;
			byte[] recBuf = new byte[reclen];
			long val;
			
			// The payload starts with a one-byte length of the BCD amount, and a short read of
			// either the length or the amount gives -6.
			ret = arqSimpleTransceiver.getFrameData(recBuf, 0, 1);
			if( ret != 1 ) {
				Log.e("ArqEmvCommon.getBalance", "Got 1-Bytes Len failed.");
				Log.e("ArqEmvCommon.getBalance", "other error: respond = " + respond + "; ret = " + ret);
				return -6;
			}
			
			len = recBuf[0];
			ret = arqSimpleTransceiver.getFrameData(recBuf, 1, len);
			if( ret != len ) {
				Log.e("ArqEmvCommon.getBalance", "other error: respond = " + respond + "; ret = " + ret);
				return -6;
			}
			
			// BCD value is in cents
			val = ArqConverts.bcd2Dec(recBuf, len);
			// Dividing by 100.0 turns cents into units, e.g. a decoded 12345 returns 123.45, and a
			// zero balance returns 0.0 as a success.
			double retval = val / 100.0;
			return retval;
		}
		else if(respond == EMV_COMMON_EMVLIB_LOAD_FAIL )
		{
			Log.e("ArqEmvCommon.getBalance", "emv load fail.");
			return -3;
		}
		else if(respond == EMV_COMMON_GET_BALANCE_FAIL ) {
			Log.e("ArqEmvCommon.getBalance", "get balanc failed.");
			return -4;
		}
		else if(respond == EMV_COMMON_EMV_FAIL )
		{
			Log.e("ArqEmvCommon.getBalance", "emv exec failed.");
			return -5;
		}
		else {
			Log.e("ArqEmvCommon.getBalance", "other error: respond = " + respond + "; ret = " + ret);
			return -6;
		}
	}
	
	/**
	 * @param LogType   type
	 * @param TransMode  mode
	 * @param PbocLog outLog
	 * @outLog record
	 * @return 0 : success
	          !=0 : failure
	 */
	public int getLogFmt(LogType type , EmvParam.TransMode mode, PbocLog outLog)
	{
		ArqSimpleTransceiver arqSimpleTransceiver = new ArqSimpleTransceiver();
		
		int ret;
		short respond;
		
		// All three arguments are required; a null gives -2, the same code returned later when
		// outLog rejects the format.
		if( type == null || mode == null || outLog == null ) {
			Log.e("ArqEmvCommon.getLogFmt", "Bad args: type == null|| mode == null || outLog == null");
			return -2;
		}
		
		arqSimpleTransceiver.setArqTimeOut();
		
		arqSimpleTransceiver.appendParameter((byte)type.ordinal());
		arqSimpleTransceiver.appendParameter((byte)mode.ordinal());
		
		ret = sendRecvMessage(CMD_TYPE_EMV_COMMON, CMD_EMV_GET_LOG_FMT, arqSimpleTransceiver);
		
		if( ret < 0 ) {
			Log.e("ArqEmvCommon.getLogFmt", "IO Error!");
			return -1;
		}
		
		respond = arqSimpleTransceiver.getFrameRespond();
		
		if( respond == EMV_COMMON_SUCCESS ) {
			
			byte[] index = new byte[1];
			byte[] fmtlen = new byte[1];
			byte[] fmtBuf = new byte[256];	
			
			// The payload is read as a one-byte record index, then a one-byte format length, then
			// that many format bytes.
			arqSimpleTransceiver.getFrameData(index, 0, 1);
			arqSimpleTransceiver.getFrameData(fmtlen, 1, 1);
			// Masking with 0xFF reads the length as 0 to 255, which fits the 256-byte buffer; a
			// raw byte 0xC8 means 200, not -56.
			arqSimpleTransceiver.getFrameData(fmtBuf, 2, fmtlen[0]&0xFF);
			
			// The type and mode given to this method are stored in outLog through setLogFmt, and
			// outLog's result decides between 0 and -2.
			ret = outLog.setLogFmt(type, mode, index[0], fmtBuf, fmtlen[0]&0xFF);
			if(ret == 0)
			{
				return 0;
			}
			else
			{
				Log.e("ArqEmvCommon.getLogFmt", "set log fmt err.");
				return -2;
			}
		}
		else if(respond == EMV_COMMON_EMVLIB_LOAD_FAIL )
		{
			Log.e("ArqEmvCommon.getLogFmt", "emv load fail.");
			return -3;
		}
		else if( respond == EMV_COMMON_LOG_FAIL ) {
			Log.e("ArqEmvCommon.getLogFmt", "get log failed.");
			return -4;
		}
		else if(respond == EMV_COMMON_GET_LOG_NULL )
		{
			Log.e("ArqEmvCommon.getLogFmt", "log is null.");
			return -5;
		}
		else if(respond == EMV_COMMON_GET_LOG_FMT_FAIL )
		{
			Log.e("ArqEmvCommon.getLogFmt", "get log fmt failed.");
			return -6;
		}
		else {
			Log.e("ArqEmvCommon.getLogFmt", "other error: respond = " + respond + "; ret = " + ret);
			return -7;
		}
	}

	/**
	 * @param int  num
	 * @param PbocLog outLog
	 * @outLog the data
	 * @return 0 : success
	           -1 : IO  ERROR   
	           -2 : bad arg
	           -3 : emv lib load fail 
	           -4 : log fail
	           -5 : get log record fail 
	           -6 : unknow err
	 */
	public int getLogData(int num,PbocLog outLog)
	{
		ArqSimpleTransceiver arqSimpleTransceiver = new ArqSimpleTransceiver();
		
		int ret;
		short respond;
		
		if( outLog == null ) {
			Log.e("ArqEmvCommon.getLogData", "Bad args: mode == null || outLog == null");
			return -2;
		}
		
		arqSimpleTransceiver.setArqTimeOut();
		
		// The type and mode are taken from outLog itself rather than passed in, so outLog must be
		// able to return both here. num is narrowed to one byte, e.g. 300 is sent as 44.
		arqSimpleTransceiver.appendParameter((byte)outLog.getLogType().ordinal());
		arqSimpleTransceiver.appendParameter((byte)outLog.getTransMode().ordinal());
		arqSimpleTransceiver.appendParameter((byte)num);
		
		ret = sendRecvMessage(CMD_TYPE_EMV_COMMON, CMD_EMV_GET_LOG_DATA, arqSimpleTransceiver);
		
		if( ret < 0 ) {
			Log.e("ArqEmvCommon.getLogData", "IO Error!");
			return -1;
		}
		
		respond = arqSimpleTransceiver.getFrameRespond();
		
		if( respond == EMV_COMMON_SUCCESS ) {
			
			byte[] logLen = new byte[1];
			byte[] logBuf = new byte[256];	
			
			arqSimpleTransceiver.getFrameData(logLen, 0, 1);
			// Same masking as in getLogFmt: one length byte, then up to 255 log bytes, which are
			// handed to outLog.setLogData.
			arqSimpleTransceiver.getFrameData(logBuf, 1, logLen[0]&0xFF);
			
			ret = outLog.setLogData(logBuf, logLen[0]&0xFF);
			if(ret == 0)
			{
				return 0;
			}
			else
			{
				Log.e("ArqEmvCommon.getLogData", "set log data err.");
				return -2;
			}
		}
		else if(respond == EMV_COMMON_EMVLIB_LOAD_FAIL )
		{
			Log.e("ArqEmvCommon.getLogData", "emv load fail.");
			return -3;
		}
		else if(respond == EMV_COMMON_LOG_FAIL)
		{
			Log.e("ArqEmvCommon.getLogData", "get log failed.");
			return -4;
		}
		else if( respond == EMV_COMMON_GET_LOG_RECROD_FAIL ) {
			Log.e("ArqEmvCommon.getLogData", "get log data failed.");
			return -5;
		}
		else {
			Log.e("ArqEmvCommon.getLogData", "other error: respond = " + respond + "; ret = " + ret);
			return -6;
		}
	}
	
	/**
	 * @param user data
	 * @param user data's length
	 * @param reverse data
	 * @return >=0 : reverse data's length
	           -1: IO error
	           -2: Bad arg
	           -3: online failed
	           -4: other error
	 */
	public int online(byte[] sendBuf, int sendLen, byte[] recBuf)
	{	
		ArqSimpleTransceiver arqSimpleTransceiver = new ArqSimpleTransceiver();
		
		int ret;
		short respond;
		byte[] len = new byte[2];
		int reclen;
		
		// A negative length, or one larger than sendBuf, gives -2 before anything is sent; a null
		// sendBuf throws NullPointerException at this check.
		if( sendLen < 0 || sendBuf.length < sendLen) {
			if( sendLen < 0 )
			{
				Log.e("ArqEmvCommon.online", "Bad args: inLen err.");
			}
			else
			{
				Log.e("ArqEmvCommon.online", "Bad args: inBuf.length = " + sendBuf.length + "; inLen = " + sendLen);
			}
			
			return -2;
		}
		
		arqSimpleTransceiver.setArqTimeOut();
		
		// The request is the length as two BCD bytes, which hold at most four decimal digits,
		// followed by the first sendLen bytes of sendBuf.
		arqSimpleTransceiver.appendParameterDec2Bcd(sendLen, 2);
		arqSimpleTransceiver.appendParameter(sendBuf, sendLen);
		
		ret = sendRecvMessage(CMD_TYPE_EMV_COMMON, CMD_EMV_GO_ONLINE, arqSimpleTransceiver);
		
		if( ret < 0 ) {
			Log.e("ArqEmvCommon.online", "IO Error!");
			return -1;
		}
		
		respond = arqSimpleTransceiver.getFrameRespond();
		
		if( respond == EMV_COMMON_SUCCESS ) {
			ret = arqSimpleTransceiver.getFrameData(len, 0, 2);
			if( ret != 2 ) {
				Log.e("ArqEmvCommon.online", "Got 2-Bytes BCD failed.");
				Log.e("ArqEmvCommon.online", "other error: respond = " + respond + "; ret = " + ret);
				return -4;
			}
			// The reply length also arrives as two BCD bytes. If it exceeds recBuf, the method
			// returns -2 without reading the data, so the caller must size recBuf for the reply.
			reclen = (int) ArqConverts.bcd2Dec(len, 2);			
			if( reclen > recBuf.length ) {
				Log.e("ArqEmvCommon.online", "Bad args: outBuf.length = " + recBuf.length + "; reclen = " + reclen);
				return -2;
			}
			ret = arqSimpleTransceiver.getFrameData(recBuf, 2, reclen);
			if( ret != reclen )
			{
				Log.e("ArqEmvCommon.online", "other error: respond = " + respond + "; ret = " + ret);
				return -4;
			}
			else
			{
				// On success the result is the byte count written into recBuf, so zero is a valid
				// empty reply.
				return reclen;
			}
		}
		else if( respond == EMV_COMMON_ONLINE_FAIL ) {
			Log.e("ArqEmvCommon.online", "online failed.");
			return -3;
		}
		else {
			Log.e("ArqEmvCommon.online", "other error: respond = " + respond + "; ret = " + ret);
			return -4;
		}
	}
	
	/**
	 * @param None
	 * @return 0: success
	           -1: IO error
	           -2: server error
	           -3: dennial
	           -4: update failed
	           -5: other error
	 */
	public int capkUpdate()
	{		
		ArqSimpleTransceiver arqSimpleTransceiver = new ArqSimpleTransceiver();
		
		int ret;
		short respond;
		
		// No parameters are appended, so the sub-command byte alone starts the update on the
		// device.
		arqSimpleTransceiver.setArqTimeOut();
				
		ret = sendRecvMessage(CMD_TYPE_EMV_COMMON, CMD_EMV_UPDATE_CAPK, arqSimpleTransceiver);
		
		if( ret < 0 ) {
			Log.e("ArqEmvCommon.capkUpdate", "IO Error!");
			return -1;
		}
		
		respond = arqSimpleTransceiver.getFrameRespond();
		
		if( respond == EMV_COMMON_SUCCESS ) {
			return 0;
		}
		else if(respond == EMV_COMMON_ONLINE_FAIL )
		{
			// The device's online-failure code is reported here as -2, while denial and update
			// failure get -3 and -4.
			return -2;
		}
		else if( respond == EMV_COMMON_UPDATE_CAPK_DENIAL )
		{
			return -3;
		}
		else if( respond == EMV_COMMON_UPDATE_CAPK_FAIL ) {
			return -4;
		}
		else {
			Log.e("ArqEmvCommon.capkUpdate", "other error: respond = " + respond + "; ret = " + ret);
			return -5;
		}
	}
	
	/**
	 * @param recBuf receives the version
	 * @return >=0: version length
	           -1:IO ERROR
	           -2:bad arg
	           -3:emv load err
	           -4:unknow  err
	 */
	public int getEmvVersion(byte[] recBuf)
	{
		
		ArqSimpleTransceiver arqSimpleTransceiver = new ArqSimpleTransceiver();
		
		int ret,reclen;
		short respond;
		
		arqSimpleTransceiver.setArqTimeOut();
				
		ret = sendRecvMessage(CMD_TYPE_EMV_COMMON, CMD_EMV_GET_VERSION, arqSimpleTransceiver);
		
		if( ret < 0 ) {
			Log.e("ArqIcc.getEmvVersion", "IO Error!");
			return -1;
		}
		
		respond = arqSimpleTransceiver.getFrameRespond();
		if( respond == EMV_COMMON_SUCCESS ) 
		{
			
			// The whole payload length is taken as the version length and checked against recBuf
			// before copying; a null recBuf throws NullPointerException here.
			reclen = arqSimpleTransceiver.getFrameDataLen();		
			if( reclen > recBuf.length ) 
			{
				Log.e("ArqIcc.getEmvVersion", "Bad args: outBuf.length = " + recBuf.length + "; reclen = " + reclen);
				return -2;
			}
		
			ret = arqSimpleTransceiver.getFrameData(recBuf, 0, reclen);
			if( ret != reclen )
			{
				Log.e("ArqIcc.getEmvVersion", "other error: respond = " + respond + "; ret = " + ret);
				return -4;
			}
			else
			{
				return ret;
			}
		}
		else if(respond == EMV_COMMON_EMVLIB_LOAD_FAIL )
		{
			return -3;
		}
		else 
		{
			Log.e("ArqIcc.getEmvVersion", "other error: respond = " + respond + "; ret = " + ret);
			return -4;
		}
	}
	
	/**
	 * @param void
	 * @return 0: success
	           -1:IO ERROR
	           -2: unknow  err
	 */
	public int clearTransLog()
	{		
		int ret;
		short respond;
		ArqSimpleTransceiver arqSimpleTransceiver = new ArqSimpleTransceiver();
		arqSimpleTransceiver.setArqTimeOut();
		ret = sendRecvMessage(CMD_TYPE_EMV_COMMON, CMD_EMV_CLEAR_TRANSLOG, arqSimpleTransceiver);
		
		if( ret < 0 ) {
			Log.e("ArqEmvCommon.clearTransLog", "IO Error!");
			return -1;
		}
		
		respond = arqSimpleTransceiver.getFrameRespond();
		
		// Only the success code is checked; every other response collapses into -2.
		if( respond == EMV_COMMON_SUCCESS ) {
			return 0;
		}
		else 
		{
			Log.e("ArqEmvCommon.clearTransLog", "other error: respond = " + respond + "; ret = " + ret);
			return -2;
		}
	}
	
	
	/**
	 * @param type kernel list selector
	 * @return error code
	           -1 : IO ERROR
	           -2 : bad length
	           -3 :aid load
	           -4 :kel record err
	           -5 : other error
	           other: checksum
	 */
	
	public long getCheckSum(int type)
	{
		
		ArqSimpleTransceiver arqSimpleTransceiver = new ArqSimpleTransceiver();
		int ret,reclen;
		short respond;
		// Fixed eight-byte buffer, matching the exact payload length the device must return.
		byte[] recBuf = new byte[8];
		arqSimpleTransceiver.setArqTimeOut();		
		// The selector is narrowed to one byte like the other single-byte parameters.
		arqSimpleTransceiver.appendParameter((byte)type);
		
		ret = sendRecvMessage(CMD_TYPE_EMV_COMMON,CMD_EMV_GET_KEL_CHECKSUM, arqSimpleTransceiver);
		
		if( ret < 0 ) {
			Log.e("ArqEmvCommon.getCheckSum", "IO Error!");
			return -1;
		}
		respond = arqSimpleTransceiver.getFrameRespond();
		if( respond == EMV_COMMON_SUCCESS )
		{
			 
			reclen = arqSimpleTransceiver.getFrameDataLen();		
			// Any other payload length is rejected with -2 rather than decoded.
			if( reclen != 8 ) 
			{
				Log.e("ArqEmvCommon.getCheckSum", "len != 8");
				return -2;
			}
			
			arqSimpleTransceiver.getFrameData(recBuf, 0, recBuf.length);
			// The eight bytes are decoded by ArqConverts.bcd2Dec and returned directly, so callers
			// must separate the error codes -1 to -5 from a decoded checksum.
			return ArqConverts.bcd2Dec(recBuf, recBuf.length);
		}
		else if(respond == EMV_COMMON_EMV_AID_LOAD_FAIL )
		{
			// The AID-load failure code maps to -3 and the kernel-read failure code to -4; every
			// other code gives -5.
			return -3;
		}
		else if( respond == EMV_COMMON_READ_KEL_FAIL )
		{
			return -4;
		}
		else
		{
			Log.e("ArqEmvCommon.getCheckSum", "other error: respond = " + respond + "; ret = " + ret);
			return -5;
		}
	}
}
