/*
 * Requests file operations (open, close, read, write, seek, delete, size) as command-type 0x08
 * messages through the inherited sendRecvMessage. Every method validates its arguments locally and
 * returns -2 before any frame is sent; otherwise it builds a fresh ArqSimpleTransceiver, appends
 * parameters in a fixed order, sends, and calls check50TypeRespond, whose nonzero result is
 * returned unmapped. Integers such as handles, counts and positions travel as BCD through
 * appendParameterDec2Bcd and come back through ArqConverts.bcd2Dec. The handle returned by open is
 * what close, read, write and lseek take, and the class itself keeps no handle state.
 */
package android.talmeria.arqII;

import android.content.Context;
import android.util.Log;

import java.io.UnsupportedEncodingException;

public class ArqFileOps extends ArqServerFunction {
	private static final byte CMD_TYPE_FILEOPS        =  (byte)0x08;
	private static final byte CMD_FILEOPS_OPEN        =  (byte)0x01;
	private static final byte CMD_FILEOPS_CLOSE       =  (byte)0x02;
	private static final byte CMD_FILEOPS_READ        =  (byte)0x03;
	private static final byte CMD_FILEOPS_WRITE       =  (byte)0x04;
	private static final byte CMD_FILEOPS_LSEEK       =  (byte)0x05;
	private static final byte CMD_FILEOPS_UNLINK      =  (byte)0x06;
	private static final byte CMD_FILEOPS_GETSIZE     =  (byte)0x07;

	/**
	 * Each failure code belongs to one sub-command and maps to -3 in that method; getFileSize has
	 * no code of its own here.
	 */
	private static final short FILEOPS_SUCCESS        =  (short)0x0000;
	private static final short FILEOPS_OPEN_FAILED    =  (short)0x0801;
	private static final short FILEOPS_CLOSE_FAILED   =  (short)0x0802;
	private static final short FILEOPS_READ_FAILED    =  (short)0x0803;
	private static final short FILEOPS_WRITE_FAILED   =  (short)0x0804;
	private static final short FILEOPS_LSEEK_FAILED   =  (short)0x0805;
	private static final short FILEOPS_UNLINK_FAILED  =  (short)0x0806;
	
    public ArqFileOps(Context context, ArqService arqService) {
    	super(context, arqService);
	}
    
    //open or create a file
    public int open(String filename, int mode){
    	int ret = 0;
    	short respond;
    	byte[] ptr_buf = new byte[4];
    	byte[] ptr_file_name = null;
    	ArqSimpleTransceiver ptr_arqframe_send = null;
    	ptr_arqframe_send = new ArqSimpleTransceiver();
    	// The limit is on chars, and US-ASCII encoding gives one byte per char, so the length byte
    	// sent is at most 13; a 14-character name returns -2 with no frame built.
    	if((filename == null)||(filename.length() > 13)){
    		if (filename == null)
        		Log.e("ArqFileOps.open", "Bad args: filename == null.");
    		else
    			Log.e("ArqFileOps.open", "Bad args: filename.length = " + filename.length() + " > 13");
    		ret = -2;
    	}else{
    		ptr_arqframe_send.setArqTimeOut();
    		try {
				ptr_file_name = filename.getBytes("US-ASCII");
        		// Layout: one mode byte (only the low 8 bits survive the cast, so 0x101 sends
        		// 0x01), one name-length byte, then the name bytes.
        		ptr_arqframe_send.appendParameter((byte)mode);
        		ptr_arqframe_send.appendParameter((byte)ptr_file_name.length);
        		ptr_arqframe_send.appendParameter(ptr_file_name, ptr_file_name.length);
    		    if (sendRecvMessage(CMD_TYPE_FILEOPS, CMD_FILEOPS_OPEN, ptr_arqframe_send) < 0){
        			ret = -1;//IO Error
        			Log.e("ArqFileOps.open", "IO Error!");
        		}else{
        			// A nonzero check50TypeRespond result skips all decoding and is returned as it
        			// is.
        			ret = ptr_arqframe_send.check50TypeRespond();
        			if (ret == 0){
        				respond = ptr_arqframe_send.getFrameRespond();
        				if(respond == FILEOPS_SUCCESS){
        					// The handle must arrive as exactly 4 BCD bytes; any other data
        					// length, or a short copy, leaves respond at success, so control falls
        					// through to the -4 branch.
        					ret = ptr_arqframe_send.getFrameDataLen();
        					if(ret == 4){
        						ret = ptr_arqframe_send.getFrameData(ptr_buf, 0, ret);
        						if(ret == 4){
        							// Returning here skips the failure mapping below; this decoded
        							// value is the handle the other file methods expect.
        							ret = (int)ArqConverts.bcd2Dec(ptr_buf, 4);
        							return ret;
        						}
        					}else{
        						Log.e("ArqFileOps.open", "Frame data length = " + ret + " != 4");
        					}
        				}
	    				if(respond == FILEOPS_OPEN_FAILED){
	    					ret = -3;
	    					Log.e("ArqFileOps.open", "open or create file failed.");
	    				}else{
	    					Log.e("ArqFileOps.open", "unknown error: respond = " + respond + "; ret = " + ret);
	    					ret = -4;//unknown error
	    				}
        			}
        		}
    		} catch (UnsupportedEncodingException e) {
    			ret = -2;
    			Log.e("ArqFileOps.open", "Unsupported character set, bad args");
    		}
    	}
    	return ret;
    }
    
    //close a file
    public int close(int handle){
    	int ret = 0;
    	short respond;
    	ArqSimpleTransceiver ptr_arqframe_send = null;
    	ptr_arqframe_send = new ArqSimpleTransceiver();
    	// Rejecting negative handles also stops open's negative error results from being passed on
    	// as handles.
    	if (handle < 0){
    		ret = -2;
    		Log.e("ArqFileOps.close", "Bad args.");
    	}else{
        	ptr_arqframe_send.setArqTimeOut();
        	// The handle is sent as 4 BCD bytes, the same width open decoded it from.
        	ptr_arqframe_send.appendParameterDec2Bcd(handle, 4);
    	    if (sendRecvMessage(CMD_TYPE_FILEOPS, CMD_FILEOPS_CLOSE, ptr_arqframe_send) < 0){
    			ret = -1;//IO Error
    			Log.e("ArqFileOps.close", "IO Error!");
    		}else{
    			ret = ptr_arqframe_send.check50TypeRespond();
    			if (ret == 0){
    				respond = ptr_arqframe_send.getFrameRespond();
    				// Only FILEOPS_CLOSE_FAILED maps to -3; any other nonzero code becomes -4.
    				if(respond == FILEOPS_SUCCESS){
    					ret = 0;
    					Log.i("ArqFileOps.close", "file close success.");
    				}else if(respond == FILEOPS_CLOSE_FAILED){
    					ret = -3;
    					Log.e("ArqFileOps.close", "file close failed.");
    				}else{
    					Log.e("ArqFileOps.close", "unknown error: respond = " + respond);
    					ret = -4;//unknown error
    				}
    			}
    		}
    	}
    	return ret;
    }
    
    /*
     * brief read from file to rbuf
     * 
     * param    : handle    the file handle
     * param    : rbuf      [returned] read buffer
     * param    : rlen      read length
     * 
     * retval	: >=0       Success; read len; read len may be less than rlen
     * 			  -1        IO Error
     * 			  -2        bad args
     * 			  -3        read file failed
     * 			  -4        unknown error
     */
    public int read(int handle, byte[] rbuf, int rlen) {
    	int ret = 0;
    	short respond;
    	int ret_len;
    	byte[] ptr_buf = new byte[2];
    	ArqSimpleTransceiver ptr_arqframe_send = null;
    	ptr_arqframe_send = new ArqSimpleTransceiver();
    	if (handle < 0){
    		Log.e("ArqFileOps.read", "Bad args: handle = " + handle);
    		ret = -2;
    	}else if ((rlen > 1020) || (rlen < 0)){
    		Log.e("ArqFileOps.read", "Bad args: rlen = " + rlen);
    		ret = -2;
    	}else if ((rbuf == null) || (rbuf.length < rlen)){
    		if (rbuf == null)
        		Log.e("ArqFileOps.read", "Bad args: rbuf == null.");
    		else
    			Log.e("ArqFileOps.read", "Bad args: rbuf.length = " + rbuf.length + "; rlen = " + rlen);
    		ret = -2;
    	}else{
    		ptr_arqframe_send.setArqTimeOut();
    		ptr_arqframe_send.appendParameterDec2Bcd(handle, 4);
    		// Request: 4-byte BCD handle, then the wanted count as 2 BCD bytes.
    		ptr_arqframe_send.appendParameterDec2Bcd(rlen, 2);
    	    if (sendRecvMessage(CMD_TYPE_FILEOPS, CMD_FILEOPS_READ, ptr_arqframe_send) < 0){
    			ret = -1;//IO Error
    			Log.e("ArqFileOps.read", "IO Error!");
    		}else{
    			ret = ptr_arqframe_send.check50TypeRespond();
    			if (ret == 0){
    				respond = ptr_arqframe_send.getFrameRespond();
    				if(respond == FILEOPS_SUCCESS){
    					 
    					// Reply data starts with a 2-byte BCD count of bytes actually read, which
    					// may be smaller than rlen.
    					ret = ptr_arqframe_send.getFrameData(ptr_buf, 0, 2);
    					if(ret == 2){
    						ret = (int)ArqConverts.bcd2Dec(ptr_buf, 2);
        					// The decoded count, not rlen, sets how many bytes getFrameData is
        					// asked to copy into rbuf.
        					ret_len = ptr_arqframe_send.getFrameData(rbuf, 2, ret);
        					if(ret_len == ret){
        						return ret;
        					}else{
        						// A copy shorter than the decoded count stores the copied length
        						// in ret, but respond is still success, so control falls through
        						// and -4 is returned.
        						ret = ret_len;
        					}
    					}else{
    						Log.e("ArqFileOps.read", "Got 2-Bytes BCD failed.");
    					}

    				}
    				if(respond == FILEOPS_READ_FAILED){
    					ret = -3;
    					Log.e("ArqFileOps.read", "read file failed.");
    				}else{
    					Log.e("ArqFileOps.read", "unknown error: respond = " + respond + "; ret = " + ret);
    					ret = -4;//unknown error
    				}
    			}
    		}
    	}
    	return ret;
    } 
    
    /*
     * brief write from wbuf to file
     * 
     * param    : handle    the file handle
     * param    : wbuf      write buffer
     * param    : wlen      write length
     * 
     * retval	: >=0       Success; write len
     * 			  -1        IO Error
     * 			  -2        bad args
     * 			  -3        write file failed
     * 			  -4        unknown error
     */
    public int write(int handle, byte[] wbuf, int wlen) {

    	int ret = 0;
    	short respond;
    	byte[] ptr_buf = new byte[2];
    	ArqSimpleTransceiver ptr_arqframe_send = null;
    	ptr_arqframe_send = new ArqSimpleTransceiver();
    	if (handle < 0){
    		ret = -2;
    		Log.e("ArqFileOps.write", "Bad args: handle = " + handle);
    	}else if ((wlen > 1018) || (wlen < 0)){
    		Log.e("ArqFileOps.write", "Bad args: wlen = " + wlen);
    		ret = -2;
    	}else if ((wbuf == null) || (wbuf.length < wlen)){
    		if (wbuf == null)
        		Log.e("ArqFileOps.write", "Bad args: wbuf == null.");
    		else
    			Log.e("ArqFileOps.write", "Bad args: wbuf.length = " + wbuf.length + "; wlen = " + wlen);
    		ret = -2;
    	}else{
    		ptr_arqframe_send.setArqTimeOut();
    		// Request: 4-byte BCD handle, 2-byte BCD length, then wlen bytes taken from wbuf.
    		ptr_arqframe_send.appendParameterDec2Bcd(handle, 4);
    		ptr_arqframe_send.appendParameterDec2Bcd(wlen, 2);
        	ptr_arqframe_send.appendParameter(wbuf, wlen);
    	    if (sendRecvMessage(CMD_TYPE_FILEOPS, CMD_FILEOPS_WRITE, ptr_arqframe_send) < 0){
    			ret = -1;//IO Error
    			Log.e("ArqFileOps.write", "IO Error!");
    		}else{
    			ret = ptr_arqframe_send.check50TypeRespond();
    			if (ret == 0){
    				respond = ptr_arqframe_send.getFrameRespond();
    				if(respond == FILEOPS_SUCCESS){
    					// The first 2 reply bytes are a BCD count of bytes written, returned
    					// without comparing it to wlen, so a partial write shows only as a smaller
    					// result.
    					ret = ptr_arqframe_send.getFrameData(ptr_buf, 0, 2);
    					if(ret == 2){
    						ret = (int)ArqConverts.bcd2Dec(ptr_buf, 2);
    						return ret;
    					}
    				}
    				if(respond == FILEOPS_WRITE_FAILED){
    					ret = -3;
    					Log.e("ArqFileOps.write", "write file failed.");
    				}else{
    					Log.e("ArqFileOps.write", "unknown error: respond = " + respond + "; ret = " + ret);
    					ret = -4;//unknown error
    				}
    			}
    		}
    	}
    	return ret;
    }
    
    /*
     * brief lseek in file
     * 
     * param    : handle   the file handle
     * param    : offset   offset 
     * param    : whence   seek origin
     * 
     * retval	: >=0       Success; curlocation
     * 			  -1        IO Error
     * 			  -2        bad args
     * 			  -3        lseek failed
     * 			  -4        unknown error
     */
    public int lseek(int handle, int offset, int whence) {
    	int ret = 0;
    	short respond;
    	byte[] ptr_buf = new byte[4];
    	ArqSimpleTransceiver ptr_arqframe_send = null;
    	ptr_arqframe_send = new ArqSimpleTransceiver();
    	// Only the handle is checked; offset and whence are sent as given.
    	if (handle < 0){
    		ret = -2;
    		Log.e("ArqFileOps.lseek", "Bad args: handle = " + handle);
    	}else{
    		ptr_arqframe_send.setArqTimeOut();
    		// Request: 4-byte BCD handle, 4-byte BCD offset, then whence as one byte holding its
    		// low 8 bits.
    		ptr_arqframe_send.appendParameterDec2Bcd(handle, 4);
    		ptr_arqframe_send.appendParameterDec2Bcd(offset, 4);
    		ptr_arqframe_send.appendParameter((byte)whence);
    	    if (sendRecvMessage(CMD_TYPE_FILEOPS, CMD_FILEOPS_LSEEK, ptr_arqframe_send) < 0){
    			ret = -1;//IO Error
    			Log.e("ArqFileOps.lseek", "IO Error!");
    		}else{
    			ret = ptr_arqframe_send.check50TypeRespond();
    			if (ret == 0){
    				respond = ptr_arqframe_send.getFrameRespond();
    				if(respond == FILEOPS_SUCCESS){
    					// Success carries the resulting position as 4 BCD bytes; a shorter copy
    					// falls through to -4.
    					ret = ptr_arqframe_send.getFrameData(ptr_buf, 0, 4);
    					if(ret == 4){
    						ret = (int)ArqConverts.bcd2Dec(ptr_buf, 4);
    						return ret;
    					}
    				}
    				if(respond == FILEOPS_LSEEK_FAILED){
    					ret = -3;
    					Log.e("ArqFileOps.lseek", "lseek file failed.");
    				}else{
    					Log.e("ArqFileOps.lseek", "unknown error: respond = " + respond + "; ret = " + ret);
    					ret = -4;//unknown error
    				}
    			}
    		}
    	}
    	return ret;
    }
    
    //delete a file
    public int unlink(String filename){
    	int ret = 0;
    	short respond;
    	byte[] ptr_file_name = null;
    	ArqSimpleTransceiver ptr_arqframe_send = null;
    	ptr_arqframe_send = new ArqSimpleTransceiver();
    	if((filename == null)||(filename.length() > 13)){
    		if (filename == null)
        		Log.e("ArqFileOps.unlink", "Bad args: filename == null.");
    		else
    			Log.e("ArqFileOps.unlink", "Bad args: filename.length = " + filename.length() + " > 13");
    		ret = -2;
    	}else{
    		ptr_arqframe_send.setArqTimeOut();
    		try {
				ptr_file_name = filename.getBytes("US-ASCII");
	    		// Unlike open, no mode byte precedes the name: only its length byte and the ASCII
	    		// bytes are sent.
	    		ptr_arqframe_send.appendParameter((byte)ptr_file_name.length);
	    		ptr_arqframe_send.appendParameter(ptr_file_name, ptr_file_name.length);
        	    if (sendRecvMessage(CMD_TYPE_FILEOPS, CMD_FILEOPS_UNLINK, ptr_arqframe_send) < 0){
        			ret = -1;//IO Error
        			Log.e("ArqFileOps.unlink", "IO Error!");
        		}else{
        			ret = ptr_arqframe_send.check50TypeRespond();
        			if (ret == 0){
        				respond = ptr_arqframe_send.getFrameRespond();
        				if(respond == FILEOPS_SUCCESS){
        					ret = 0;
        					Log.i("ArqFileOps.unlink", "unlink file success.");
        				}else if(respond == FILEOPS_UNLINK_FAILED){
        					ret = -3;
        					Log.e("ArqFileOps.unlink", "unlink file failed.");
        				}else{
        					Log.e("ArqFileOps.unlink", "unknown error: respond = " + respond);
        					ret = -4;//unknown error
        				}
        			}
        		}
    		} catch (UnsupportedEncodingException e) {
    			ret = -2;
    			Log.e("ArqFileOps.unlink", "Unsupported character set, bad args");
    		}
    	}
    	return ret;
    }
    
    //get file size
    public int getFileSize(String filename){
    	int ret = 0;
    	short respond;
    	byte[] ptr_buf = new byte[4];
    	byte[] ptr_file_name = null;
    	ArqSimpleTransceiver ptr_arqframe_send = null;
    	ptr_arqframe_send = new ArqSimpleTransceiver();
    	if((filename == null)||(filename.length() > 13)){
    		if (filename == null)
        		Log.e("ArqFileOps.getFileSize", "Bad args: filename == null.");
    		else
    			Log.e("ArqFileOps.getFileSize", "Bad args: filename.length = " + filename.length() + " > 13");
    		ret = -2;
    	}else{
    		ptr_arqframe_send.setArqTimeOut();
    		try {
				ptr_file_name = filename.getBytes("US-ASCII");
	    		// Same name layout as unlink; the size comes back like open's handle, as exactly 4
	    		// BCD bytes.
	    		ptr_arqframe_send.appendParameter((byte)ptr_file_name.length);
	    		ptr_arqframe_send.appendParameter(ptr_file_name, ptr_file_name.length);
        	    if (sendRecvMessage(CMD_TYPE_FILEOPS, CMD_FILEOPS_GETSIZE, ptr_arqframe_send) < 0){
        			ret = -1;//IO Error
        			Log.e("ArqFileOps.getFileSize", "IO Error!");
        		}else{
        			ret = ptr_arqframe_send.check50TypeRespond();
        			if (ret == 0){
        				respond = ptr_arqframe_send.getFrameRespond();
        				if(respond == FILEOPS_SUCCESS){
        					ret = ptr_arqframe_send.getFrameDataLen();
        					if(ret == 4){
        						ret = ptr_arqframe_send.getFrameData(ptr_buf, 0, ret);
        						if(ret == 4){
        							ret = (int)ArqConverts.bcd2Dec(ptr_buf, 4);
        							return ret;
        						}
        					}else{
        						Log.e("ArqFileOps.getFileSize", "Frame data length = " + ret + " != 4");
        					}
        				}
        				// Every outcome here after a zero check50TypeRespond result, including a
        				// success reply with bad data, ends as -3; this method has no -4.
        				Log.e("ArqFileOps.getFileSize", "unknown error: respond = " + respond + "; ret = " + ret);
        				ret = -3;//unknown error
        			}
        		}
    		} catch (UnsupportedEncodingException e) {
    			ret = -2;
    			Log.e("ArqFileOps.getFileSize", "Unsupported character set, bad args");
    		}
    	}
    	return ret;
    }
    

   
}
