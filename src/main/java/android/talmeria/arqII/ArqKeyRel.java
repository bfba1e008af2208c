/*
 * Wraps key-management commands for a device reached through the inherited sendRecvMessage. Each
 * public method builds a fresh ArqSimpleTransceiver, sets its timeout and appends any parameters.
 * It then sends them under command type CMD_TYPE_KEYREL with a per-operation sub-command and maps
 * the returned respond code to an int. No state is kept between calls, so the methods can be
 * called in any order. Argument checks run before anything is sent and fail with -2; success is 0
 * except for keyInjection, crlInjection and getCurrKsn, which return values taken from the
 * response data.
 */
package android.talmeria.arqII;

import android.content.Context;
import android.util.Log;

public class ArqKeyRel extends ArqServerFunction {
	/**
	 * Command type byte sent with every request in this class; the CMD_* values below are the
	 * sub-commands passed beside it to sendRecvMessage. CMD_IMPORT_DUKPT_KEYGRP reuses the value
	 * 0xa, but only ever in the sub-command position.
	 */
	private static final byte CMD_TYPE_KEYREL = 0xa;
	private static final byte CMD_CLEAR_ALL_KEYGRPS = 0x1;
	private static final byte CMD_CLEAR_SPE_KEYGRP = 0x2;
	private static final byte CMD_IMPORT_MAIN_KEYGRP = 0x3;
	private static final byte CMD_IMPORT_WORK_KEYGRP = 0x4;
	private static final byte CMD_IMPORT_DUKPT_KEYGRP = 0xa;
	private static final byte CMD_SET_CURRENT_KEYGRP = 0x5;
	private static final byte CMD_GET_CURRENT_KEYGRP = 0x6;
	private static final byte CMD_GET_KEYGRP_STATUS  = 0x7;
	private static final byte CMD_GET_KEY_INJECTION  = 0x8;
	private static final byte CMD_GET_CRL_INJECTION = 0x9;
	private static final byte CMD_GET_KSN = 0xb;
	/**
	 * Respond codes compared against getFrameRespond(); 2561 through 2568 are 0x0A01 through
	 * 0x0A08 in hex, and KEYREL_SUCCESS (0) is the only success value.
	 */
	private static final short KEYREL_INVALID_KEY_TYPE = 2561;
	private static final short KEYREL_INVALID_KEY_GRPID = 2562;
	private static final short KEYREL_INVALID_WKEY_TYPE = 2563;
	private static final short KEYREL_INVALID_KEY_LENGTH = 2564;
	private static final short KEYREL_SUCCESS = 0;
	private static final short KEYREL_INVALID_CRL_INJECTION = 2566;
	private static final short KEYREL_INVALID_KEY_INJECTION = 2565;
	
	private static final short Key_Not_Exist = 2567;
	private static final short Current_KeyGroup_NotSet = 2568;

	public ArqKeyRel(Context context, ArqService service) {
		super(context, service);
	}

	/**
	 * Sends the clear-all sub-command with no parameters. Returns -1 when sendRecvMessage gives a
	 * negative result, 0 on KEYREL_SUCCESS and -2 for any other code; the respond code is read
	 * without the check83TypeRespond step used by most other methods here.
	 */
	public int clearAllKeyGroups() {
		int ret = 0;

		ArqSimpleTransceiver trx = new ArqSimpleTransceiver();
		trx.setArqTimeOut();
		if (this.sendRecvMessage(CMD_TYPE_KEYREL, CMD_CLEAR_ALL_KEYGRPS, trx) < 0) {
			Log.e("ArqKeyRel.clearAllKeyGroups", "IO Error!");
			ret = -1;
		} else {
			short respond = trx.getFrameRespond();
			if (respond == KEYREL_SUCCESS) {
				Log.i("ArqKeyRel.clearAllKeyGroups", "clear all key group success.");
				ret = 0;
			} else {
				Log.e("ArqKeyRel.clearAllKeyGroups", "unknown error: respond = " + respond);
				ret = -2;
			}
		}

		return ret;
	}

	/**
	 * Clears one key group chosen by key_type and gid. Returns -1 on IO failure, any nonzero
	 * check83TypeRespond result unchanged, otherwise 0, -2 for a bad type, -3 for a bad group id
	 * or -4 for any other respond.
	 */
	public int clearSpeKeyGroup(int key_type, int gid) {
		int ret = 0;

		ArqSimpleTransceiver trx = new ArqSimpleTransceiver();
		trx.setArqTimeOut();
		// Only the low 8 bits of each int are sent: key_type 0x1A3 goes out as the byte 0xA3.
		trx.appendParameter((byte) (key_type & 0xff));
		trx.appendParameter((byte) (gid & 0xff));

		if (this.sendRecvMessage(CMD_TYPE_KEYREL, CMD_CLEAR_SPE_KEYGRP, trx) < 0) {
			Log.e("ArqKeyRel.clearSpeKeyGroup", "IO Error!");
			ret = -1;
		} else {
			ret = trx.check83TypeRespond();
			if (ret == 0) {
				short respond = trx.getFrameRespond();
				if (respond == KEYREL_SUCCESS) {
					Log.i("ArqKeyRel.clearSpeKeyGroup", "clear specified key group success.");
					ret = 0;
				} else if (respond == KEYREL_INVALID_KEY_TYPE) {
					Log.e("ArqKeyRel.clearSpeKeyGroup", "invalid key type.");
					ret = -2;
				} else if (respond == KEYREL_INVALID_KEY_GRPID) {
					Log.e("ArqKeyRel.clearSpeKeyGroup", "invalid key group id.");
					ret = -3;
				} else {
					Log.e("ArqKeyRel.clearSpeKeyGroup", "unknown error: respond = " + respond);
					ret = -4;
				}
			}
		}

		return ret;
	}
	
	/**
	 * Imports a key of keylen bytes into group gid, optionally with a verification block.
	 * Arguments are checked in order and the first failure returns -2 before anything is sent;
	 * after sending, -1 is an IO failure, a nonzero check83TypeRespond result is returned
	 * unchanged, and the respond code maps to 0, -3 type, -4 group id, -5 length or -6 other.
	 */
	public int importMainKeyGroup(int key_type, int gid, byte [] keybuf, int keylen, byte[] verbuf, int verlen, byte[] valbuf) {
		int ret = 0;
		ArqSimpleTransceiver trx = new ArqSimpleTransceiver();
		
		// Only 8 or 16 byte keys pass; keylen 24 returns -2 even if keybuf holds 24 bytes.
		if (keylen != 8 && keylen != 16) {
			Log.e("ArqKeyRel.importMainKeyGroup", "bad args: keylen = " + keylen);
			ret = -2;
		} else if (keybuf == null || keybuf.length < keylen) {
			if (keybuf == null) {
				Log.e("ArqKeyRel.importMainKeyGroup", "Bad args: keybuf == null.");
				ret = -2;
			} else {
				Log.e("ArqKeyRel.importMainKeyGroup", "bad args: keylen = " + keylen +
						"; keybuf.length = " + keybuf.length);
				ret = -2;
			}
		} else if (verbuf != null && verbuf.length < verlen) {
			Log.e("ArqKeyRel.importMainKeyGroup", "bad args: verlen = " + verlen +
					"; verbuf.length = " + verbuf.length);
			ret = -2;
		} else if (valbuf != null && valbuf.length < 4) {
			Log.e("ArqKeyRel.importMainKeyGroup", "Bad args: valbuf.length = " + valbuf.length);
			ret = -2;
		} else {
		
			trx.setArqTimeOut();
			// Parameter order is key_type, gid, keylen, keybuf with keylen, then either verlen,
			// verbuf with verlen and 4 bytes of valbuf, or a single 0 byte meaning no verification
			// data. For keylen 8 with no verbuf that is three header bytes, 8 key bytes and the 0
			// byte.
			trx.appendParameter((byte) (key_type & 0xff));
			trx.appendParameter((byte) (gid & 0xff));
			trx.appendParameter((byte) (keylen & 0xff));
			trx.appendParameter(keybuf, keylen);
			// A non-null verbuf with verlen 0 or less is handled like no verification data and
			// sends the 0 byte.
			if (verbuf != null && verlen > 0) {
				trx.appendParameter((byte) (verlen & 0xff));
				trx.appendParameter(verbuf, verlen);
				trx.appendParameter(valbuf, 4);
			} else {
				trx.appendParameter((byte) 0);
			}
		
			if (this.sendRecvMessage(CMD_TYPE_KEYREL, CMD_IMPORT_MAIN_KEYGRP, trx) < 0) {
				Log.e("ArqKeyRel.importMainKeyGroup", "IO Error!");
				ret = -1;
			} else {
				ret = trx.check83TypeRespond();
				if (ret == 0) {
					short respond = trx.getFrameRespond();
					if (respond == KEYREL_SUCCESS) {
						Log.i("ArqKeyRel.importMainKeyGroup", "import main key group success.");
						ret = 0;
					} else if (respond == KEYREL_INVALID_KEY_TYPE) {
						Log.e("ArqKeyRel.importMainKeyGroup", "invalid key type.");
						ret = -3;
					} else if (respond == KEYREL_INVALID_KEY_GRPID) {
						Log.e("ArqKeyRel.importMainKeyGroup", "invalid key group id.");
						ret = -4;
					} else if (respond == KEYREL_INVALID_KEY_LENGTH) {
						Log.e("ArqKeyRel.importMainKeyGroup", "invalid key length.");
						ret = -5;
					} else {
						// Unknown codes are logged as four hex digits here, so 2566 appears as
						// 0a06.
						Log.e("ArqKeyRel.importMainKeyGroup", String.format("unknown error: respond = %04x", respond));
						ret = -6;
					}
				}
			}
			
		}

		return ret;
	}
	
	/**
	 * Same checks and flow as importMainKeyGroup, with wkey_type sent as an extra byte. Respond
	 * codes map to 0, -3 type, -4 group id, -5 work key type, -6 length or -7 other; -1, -2 and
	 * check83TypeRespond results behave as in importMainKeyGroup.
	 */
	public int importWorkKeyGroup(int key_type, int gid, int wkey_type, byte[] keybuf, int keylen, byte[] verbuf, int verlen, byte[] valbuf) {
		int ret = 0;
		ArqSimpleTransceiver trx = new ArqSimpleTransceiver();
		
		if (keylen != 8 && keylen != 16) {
			Log.e("ArqKeyRel.importWorkKeyGroup", "bad args: keyLen = " + keylen);
			ret = -2;
		} else if (keybuf == null || keybuf.length < keylen) {
			if (keybuf == null) {
				Log.e("ArqKeyRel.importWorkKeyGroup", "Bad args: keybuf == null");
				ret = -2;
			} else {
				Log.e("ArqKeyRel.importWorkKeyGroup", "bad args: keyLen = " + keylen +
						"; keybuf.length = " + keybuf.length);
				ret = -2;
			}
		} else if (verbuf != null && verbuf.length < verlen) {
			Log.e("ArqKeyRel.importWorkKeyGroup", "bad args: verlen = " + verlen +
					"; verbuf.length = " + verbuf.length);
			ret = -2;
		} else if (valbuf != null && valbuf.length < 4) {
			Log.e("ArqKeyRel.importWorkKeyGroup", "Bad args: valbuf.length = " + valbuf.length);
			ret = -2;
		} else {
		
			trx.setArqTimeOut();
			trx.appendParameter((byte) (key_type & 0xff));
			trx.appendParameter((byte) (gid & 0xff));
			// wkey_type sits between gid and keylen, so every later field is one byte further
			// along than in the main-key frame.
			trx.appendParameter((byte) (wkey_type & 0xff));
			trx.appendParameter((byte) (keylen & 0xff));
			trx.appendParameter(keybuf, keylen);
			if (verbuf != null && verlen > 0) {
				trx.appendParameter((byte) (verlen & 0xff));
				trx.appendParameter(verbuf, verlen);
				trx.appendParameter(valbuf, 4);
			} else {
				trx.appendParameter((byte) 0);
			}
		
			if (this.sendRecvMessage(CMD_TYPE_KEYREL, CMD_IMPORT_WORK_KEYGRP, trx) < 0) {
				Log.e("ArqKeyRel.importWorkKeyGroup", "IO Error!");
				ret = -1;
			} else {
				ret = trx.check83TypeRespond();
				if (ret == 0) {
					short respond = trx.getFrameRespond();
					if (respond == KEYREL_SUCCESS) {
						Log.i("ArqKeyRel.importWorkKeyGroup", "import WORK key group success.");
						ret = 0;
					} else if (respond == KEYREL_INVALID_KEY_TYPE) {
						Log.e("ArqKeyRel.importWorkKeyGroup", "invalid key type.");
						ret = -3;
					} else if (respond == KEYREL_INVALID_KEY_GRPID) {
						Log.e("ArqKeyRel.importWorkKeyGroup", "invalid key group id.");
						ret = -4;
					} else if (respond == KEYREL_INVALID_WKEY_TYPE) {
						Log.e("ArqKeyRel.importWorkKeyGroup", "invalid Work key type.");
						ret = -5;
					} else if (respond == KEYREL_INVALID_KEY_LENGTH) {
						Log.e("ArqKeyRel.importWorkKeyGroup", "invalid key length.");
						ret = -6;
					} else {
						Log.e("ArqKeyRel.importWorkKeyGroup", "unknown error: respond = " + respond);
						ret = -7;
					}
				}
			}
			
		}

		return ret;
	}
	
	/**
	 * Selects the group key_type/gid on the device. Results match clearSpeKeyGroup: -1 IO, a
	 * nonzero check83TypeRespond result as is, then 0, -2 type, -3 group id or -4 other.
	 */
	public int setCurKeyGroup(int key_type, int gid) {
		int ret = 0;

		ArqSimpleTransceiver trx = new ArqSimpleTransceiver();
		trx.setArqTimeOut();
		trx.appendParameter((byte) (key_type & 0xff));
		trx.appendParameter((byte) (gid & 0xff));

		if (this.sendRecvMessage(CMD_TYPE_KEYREL, CMD_SET_CURRENT_KEYGRP, trx) < 0) {
			Log.e("ArqKeyRel.setCurKeyGroup", "IO Error!");
			ret = -1;
		} else {
			ret = trx.check83TypeRespond();
			if (ret == 0) {
				short respond = trx.getFrameRespond();
				if (respond == KEYREL_SUCCESS) {
					Log.i("ArqKeyRel.setCurKeyGroup", "set current key group success.");
					ret = 0;
				} else if (respond == KEYREL_INVALID_KEY_TYPE) {
					Log.e("ArqKeyRel.setCurKeyGroup", "invalid key type.");
					ret = -2;
				} else if (respond == KEYREL_INVALID_KEY_GRPID) {
					Log.e("ArqKeyRel.setCurKeyGroup", "invalid key group id.");
					ret = -3;
				} else {
					Log.e("ArqKeyRel.setCurKeyGroup", "unknown error: respond = " + respond);
					ret = -4;
				}
			}
		}

		return ret;
	}
	
	/**
	 * Reads the current key group via getFrameData with offset 0 and length 2; a null retbuf or
	 * one shorter than 2 gives -2 without sending.
	 */
	public int getCurKeyGroup(byte[] retbuf) {
		int ret = 0;
		ArqSimpleTransceiver trx = new ArqSimpleTransceiver();
		
		if (retbuf == null || retbuf.length < 2) {
			if (retbuf == null) {
				Log.e("ArqKeyRel.getCurKeyGroup", "Bad args: retbuf == null.");
				ret = -2;
			} else {
				Log.e("ArqKeyRel.getCurKeyGroup", "Bad args: retbuf.length = " + retbuf.length + " < 2");
				ret = -2;
			}
		} else {
		
			trx.setArqTimeOut();
			
			if (this.sendRecvMessage(CMD_TYPE_KEYREL, CMD_GET_CURRENT_KEYGRP, trx) < 0) {
				Log.e("ArqKeyRel.getCurKeyGroup", "IO Error!");
				ret = -1;
			} else {
				ret = trx.check83TypeRespond();
				if (ret == 0) {
					short respond = trx.getFrameRespond();
					if (respond == KEYREL_SUCCESS) {
						// Success needs a KEYREL_SUCCESS respond, exactly 2 data bytes and
						// getFrameData returning 2, all at once. Any other outcome, including a
						// success respond carrying 3 data bytes, falls through to the log below
						// and returns -3.
						if (trx.getFrameDataLen() == 2) {
							if ((ret = trx.getFrameData(retbuf, 0, 2)) == 2) {
								return 0;
							}
						} else {
							Log.e("ArqKeyRel.getCurKeyGroup", "Got Frame data length failed.");
						}
					}
					
					Log.e("ArqKeyRel.getCurKeyGroup", "unknown error: respond = " + respond +
								"; ret = " + ret);
						ret = -3;
				}
			}
			
		}

		return ret;
	}
	
	/**
	 * Reads one status byte for key_type/gid into stabuf via getFrameData with offset 0 and length
	 * 1; only a null stabuf is rejected before sending.
	 */
	public int getKeyGroupStatus(int key_type, int gid, byte[] stabuf) {
		int ret = 0;
		ArqSimpleTransceiver trx = new ArqSimpleTransceiver();

		if (stabuf == null) {
			Log.e("ArqKeyRel.getKeyGroupStatus", "Bad args: stabuf == null.");
			ret = -2;
		} else {
			trx.setArqTimeOut();
			trx.appendParameter((byte) (key_type & 0xff));
			trx.appendParameter((byte) (gid & 0xff));

			if (this.sendRecvMessage(CMD_TYPE_KEYREL, CMD_GET_KEYGRP_STATUS, trx)  < 0) {
				Log.e("ArqKeyRel.getKeyGroupStatus", "IO Error!");
				ret = -1;
			}
			else {
				ret = trx.check83TypeRespond();
				if (ret == 0) {
					short respond = trx.getFrameRespond();
					if (respond == KEYREL_SUCCESS) {
						// A success respond whose data length is not 1 is not returned here; it
						// drops into the chain below, matches neither error code and ends as -5.
						if (trx.getFrameDataLen() == 1) {
							if ((ret = trx.getFrameData(stabuf, 0, 1)) == 1) {
								return 0;
							}
						} else {
							Log.e("ArqKeyRel.getKeyGroupStatus", "Got frame data length = " + ret + "!= 1");
						}
					}

					// Reached on any respond other than a completed success: -3 for a bad key
					// type, -4 for a bad group id, -5 otherwise.
					if (respond == KEYREL_INVALID_KEY_TYPE) {
						Log.e("ArqKeyRel.getKeyGroupStatus", "invalid key type.");
						ret = -3;
					} else if (respond == KEYREL_INVALID_KEY_GRPID) {
						Log.e("ArqKeyRel.getKeyGroupStatus", "invalid key group id.");
						ret = -4;
					} else {
						Log.e("ArqKeyRel.getKeyGroupStatus", "unknown error: respond = " + respond +
								"; ret = " + ret);
						ret = -5;
					}
				}
			}
		}

		return ret;
	}

	/**
	 * Starts key injection with the timeout value 90 * 1000 = 90000 instead of the default from
	 * setArqTimeOut(). On KEYREL_SUCCESS it reads 4 data bytes, converts them with
	 * ArqConverts.bcd2Dec and returns that number cast to int rather than 0; -1 is IO failure, -2
	 * is KEYREL_INVALID_KEY_INJECTION and -3 any other respond.
	 */
	public int keyInjection(){
		int ret = 0;
		ArqSimpleTransceiver trx = new ArqSimpleTransceiver();
		
		trx.setArqTimeOut(90*1000);

		if (this.sendRecvMessage(CMD_TYPE_KEYREL, CMD_GET_KEY_INJECTION, trx) < 0) {
				Log.e("ArqKeyRel.keyInjection", "IO Error!");
				ret = -1;
			} else {
				short respond = trx.getFrameRespond();
				if (respond == KEYREL_SUCCESS) {
					Log.i("ArqKeyRel.keyInjection", "clear all key group success.");
					byte[] buf = new byte[4];
					trx.getFrameData(buf, 0, 4);
					ret = (int)ArqConverts.bcd2Dec(buf, 0, 4);
				} else if (respond == KEYREL_INVALID_KEY_INJECTION) {
					Log.e("ArqKeyRel.keyInjection", "Key Inject Fail");
					ret = -2;
				} else {
					Log.e("ArqKeyRel.keyInjection", "unknown error: respond = " + respond);
					ret = -3;
				}
			}

		return ret;
	}

	/**
	 * Same flow as keyInjection with the CRL sub-command: timeout value 90000, four response bytes
	 * through ArqConverts.bcd2Dec as the result on success, -2 for KEYREL_INVALID_CRL_INJECTION,
	 * and -1 and -3 as in keyInjection.
	 */
	public int crlInjection() {
		int ret = 0;
		ArqSimpleTransceiver trx = new ArqSimpleTransceiver();

		trx.setArqTimeOut(90 * 1000);

		if (this.sendRecvMessage(CMD_TYPE_KEYREL, CMD_GET_CRL_INJECTION, trx) < 0) {
			Log.e("ArqKeyRel.keyInjection", "IO Error!");
			ret = -1;
		} else {
			short respond = trx.getFrameRespond();
			if (respond == KEYREL_SUCCESS) {
				Log.i("ArqKeyRel.keyInjection", "clear all key group success.");
				byte[] buf = new byte[4];
				trx.getFrameData(buf, 0, 4);
				ret = (int) ArqConverts.bcd2Dec(buf, 0, 4);
			} else if (respond == KEYREL_INVALID_CRL_INJECTION) {
				Log.e("ArqKeyRel.keyInjection", "Crl Inject Fail");
				ret = -2;
			} else {
				Log.e("ArqKeyRel.keyInjection", "unknown error: respond = " + respond);
				ret = -3;
			}
		}
		
		return ret;
	}
	/**
	 * Imports a key group whose values arrive as hex strings, each converted with
	 * ArqConverts.hexStr2HexByte and sent as a length byte followed by the converted bytes. keybuf
	 * must be 16 or 32 characters and ksn non-null, else -2 before anything is sent.
	 */
	public int importDukptKeyGroup(int key_type, String keybuf,
			String keyext, String checkval, String ksn, String ext2, String checkval2) {
		int ret = 0;
		Log.i("ArqKeyRel.importDukptKeyGroup", "enter into importDukptKeyGroup");
		ArqSimpleTransceiver trx = new ArqSimpleTransceiver();
		if (keybuf == null) {
			Log.e("ArqKeyRel.importDukptKeyGroup", "Bad args: keybuf == null");
			ret = -2;
		} else if (keybuf.length() != 16 && keybuf.length() != 32) {
			Log.e("ArqKeyRel.importDukptKeyGroup", "bad args: keyLen = " + keybuf.length());
			ret = -2;
		} else if (ksn == null) {
			Log.e("ArqKeyRel.importDukptKeyGroup", "Bad args: ksn == null");
			ret = -2;
		} else {
			Log.i("ArqKeyRel.importDukptKeyGroup", "111111111");
			trx.setArqTimeOut();
			trx.appendParameter((byte) (key_type & 0xff));
			byte[] tmpbuf1 = ArqConverts.hexStr2HexByte(keybuf);
			trx.appendParameter((byte) (tmpbuf1.length & 0xff));
			trx.appendParameter(tmpbuf1, tmpbuf1.length);
			
			// When keyext is given, checkval is required and must convert to at least 4 bytes, of
			// which the first 4 are sent; a null keyext sends a single 0 byte instead. A missing
			// or short checkval returns -2 before sendRecvMessage, so the partly filled
			// transceiver is never sent.
			if (keyext != null) {
				byte[] tmpbuf2 = ArqConverts.hexStr2HexByte(keyext);
				trx.appendParameter((byte) (tmpbuf2.length & 0xff));
				trx.appendParameter(tmpbuf2, tmpbuf2.length);
				if (checkval == null) {
					Log.e("ArqKeyRel.importDukptKeyGroup", "Bad args: checkValue == null");
					return -2;
				} else {
					byte[] tmpbuf3 = ArqConverts.hexStr2HexByte(checkval);
					if (tmpbuf3.length < 4) {
						Log.e("ArqKeyRel.importDukptKeyGroup", "Bad args: checkValue.length < 4");
						return -2;
					}
					trx.appendParameter(tmpbuf3, 4);
				}
			} else {
				trx.appendParameter((byte) 0);
			}
			Log.i("ArqKeyRel.importDukptKeyGroup", "222222");
			// The KSN always follows the first optional block, prefixed by its converted length;
			// lengths are cut to 8 bits, so 300 bytes would be announced as 44.
			byte[] tmpbuf4 = ArqConverts.hexStr2HexByte(ksn);
			trx.appendParameter((byte)(tmpbuf4.length & 0xff));
			trx.appendParameter(tmpbuf4, tmpbuf4.length);
			// The second optional block mirrors the first: ext2 needs checkval2 converting to at
			// least 4 bytes, and a null ext2 sends a 0 byte.
			if (ext2 != null) {
				byte[] tmpbuf5 = ArqConverts.hexStr2HexByte(ext2);
				trx.appendParameter((byte) (tmpbuf5.length & 0xff));
				trx.appendParameter(tmpbuf5, tmpbuf5.length);
				if (checkval2 == null) {
					Log.e("ArqKeyRel.importDukptKeyGroup", "Bad args: checkValue == null");
					return -2;
				} else {
					byte[] tmpbuf6 = ArqConverts.hexStr2HexByte(checkval2);
					if ( tmpbuf6.length  < 4) {
						Log.e("ArqKeyRel.importDukptKeyGroup", "Bad args: checkValue.length < 4");
						return -2;
					}
					trx.appendParameter(tmpbuf6, 4);
				}
			} else {
				trx.appendParameter((byte) 0);
			}
			Log.i("ArqKeyRel.importDukptKeyGroup", "33333");
			if (this.sendRecvMessage(CMD_TYPE_KEYREL, CMD_IMPORT_DUKPT_KEYGRP, trx) < 0) {
				Log.e("ArqKeyRel.importDukptKeyGroup", "IO Error!");
				ret = -1;
			} else {
				// Respond codes map as in importWorkKeyGroup: 0, -3 type, -4 group id, -5 work key
				// type, -6 length, -7 other.
				ret = trx.check83TypeRespond();
				if (ret == 0) {
					short respond = trx.getFrameRespond();
					if (respond == KEYREL_SUCCESS) {
						Log.i("ArqKeyRel.importDukptKeyGroup", "import WORK key group success.");
						ret = 0;
					} else if (respond == KEYREL_INVALID_KEY_TYPE) {
						Log.e("ArqKeyRel.importDukptKeyGroup", "invalid key type.");
						ret = -3;
					} else if (respond == KEYREL_INVALID_KEY_GRPID) {
						Log.e("ArqKeyRel.importDukptKeyGroup", "invalid key group id.");
						ret = -4;
					} else if (respond == KEYREL_INVALID_WKEY_TYPE) {
						Log.e("ArqKeyRel.importDukptKeyGroup", "invalid Work key type.");
						ret = -5;
					} else if (respond == KEYREL_INVALID_KEY_LENGTH) {
						Log.e("ArqKeyRel.importDukptKeyGroup", "invalid key length.");
						ret = -6;
					} else {
						Log.e("ArqKeyRel.importDukptKeyGroup", "unknown error: respond = " + respond);
						ret = -7;
					}
				}
			}
		}
		return ret;
	}
	
	/**
	 * Fetches the current KSN into retbuf. On success it returns the count reported by
	 * getFrameData rather than 0; -1 is IO failure, -2 a null or empty retbuf, -3 any other
	 * failure, and a nonzero check83TypeRespond result is returned unchanged.
	 */
	public int getCurrKsn(byte[] retbuf) {
		int ret = 0;
		ArqSimpleTransceiver trx = new ArqSimpleTransceiver();
		
		if (retbuf == null || retbuf.length < 1) {
			if (retbuf == null) {
				Log.e("ArqKeyRel.getCurKeyGroup", "Bad args: retbuf == null.");
				ret = -2;
			} else {
				Log.e("ArqKeyRel.getCurKeyGroup", "Bad args: retbuf.length = " + retbuf.length + " < 1");
				ret = -2;
			}
		} else {
		
			trx.setArqTimeOut();
			
			if (this.sendRecvMessage(CMD_TYPE_KEYREL, CMD_GET_KSN, trx) < 0) {
				Log.e("ArqKeyRel.getCurKeyGroup", "IO Error!");
				ret = -1;
			} else {
				ret = trx.check83TypeRespond();
				if (ret == 0) {
					short respond = trx.getFrameRespond();
					if (respond == KEYREL_SUCCESS) {
						 // Requests dataLen - 1 bytes with offset 1: with 9 data bytes, 8 are
						 // requested and 8 is returned on success. Any other count drops to the
						 // log below and returns -3.
						 int dataLen =trx.getFrameDataLen();
						ret = trx.getFrameData(retbuf, 1, dataLen-1);
						if (ret == dataLen - 1) {
							return ret;
						}
						Log.e("ArqKeyRel.getCurKeyGroup", "Got Frame data length failed.");
					}
					Log.e("ArqKeyRel.getCurKeyGroup", "unknown error: respond = " + respond +
								"; ret = " + ret);
						ret = -3;
				}
			}
			
		}

		return ret;
	}
}
