/*
 * Holds one command frame as a command type, a command id and a private copy of the frame's
 * core-domain bytes, and can be passed through an Android Parcel. getAction maps the type and id
 * pair to one of the action strings below. Each Recv method first checks that the message has its
 * expected type and id, and then decodes the data area. In every reader here that area starts at
 * byte 4 of the core domain, and bytes 2 and 3 give its declared length. A method given a message
 * of the wrong kind returns -1 or null without touching its argument.
 */
package android.talmeria.arqII;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class ArqMessage implements Parcelable {
	
	private static final String TAG= "Message";
	private int cmdType = 0;
    private int cmdId = 0;
    private int dataLen = 0;
    /**
     * Always non-null after either constructor. Its length is kept in dataLen so the Parcel reader
     * can size the array before filling it.
     */
    private byte[] FrameCoreDomain = null;      // 命令帧核心域
    
    /**
     * A null pFrameCoreDomain throws NullPointerException when its length is read. The bytes are
     * copied, so later changes to the caller's array do not reach this message.
     */
    public ArqMessage( int iCmdType, int iCmdId, byte[] pFrameCoreDomain ) {
    	cmdType = iCmdType;
    	cmdId = iCmdId;
    	dataLen = pFrameCoreDomain.length;
    	Log.i(TAG, "cmdType = "+cmdType);
    	Log.i(TAG, "cmdId = "+cmdId);
    	FrameCoreDomain = new byte[dataLen];
        System.arraycopy(pFrameCoreDomain, 0, FrameCoreDomain, 0, dataLen);
    }
	
	public static final String ACTION_EMV_RETURN = "emv.provider.emv_return";  			//Emv返回指令
	public static final String ACTION_RF_POWERDOWN = "emv.provider.rf_power_down";  		//通知关射频电
	public static final String ACTION_PROMPT_DIALOG = "emv.provider.prompt_dialog";  		//输出消息到对话框
	public static final String ACTION_CONFIRM_DIALOG = "emv.provider.confirm_dialog";  		//输出消息到确认对话框
	public static final String ACTION_ACCTYPE_SEL_DIALOG = "emv.provider.acctype_Sel_dialog";  //账户类型选择对话框
	public static final String ACTION_ISSREF_DIALOG = "emv.provider.issRef_dialog";  		//发卡方参考号码输入对话框
	public static final String ACTION_CANDIDATE_SEL_DIALOG = "emv.provider.candidate_Sel_dialog";  //候选应用选择对话框
	public static final String ACTION_CERT_CONFIRM_DIALOG = "emv.provider.cert_confirm_dialog";  //证书确认对话框
	public static final String ACTION_PIN_INPUT_NOTIFICATION = "emv.provider.pin_input_notification";  //提示PIN输入界面图形元素状态
	public static final String ACTION_PIN_INPUT_CNT = "emv.provider.pin_input_count";  //PIN输入键长度通知
	public static final String ACTION_PIN_FINISH_NOTIFICATION= "emv.provider.pin_finish_notification";  //PIN输入结束通知
    public static final String ACTION_AMT_INPUT_NOTIFICATION = "emv.provider.amt_input_notification";  //提示金额输入界面图形元素状态
    public static final String ACTION_AMT_FINISH_NOTIFICATION = "emv.provider.amt_finish_notification";  //金额输入结束通知
	public static final String ACTION_AMT_INPUT_VAL = "emv.provider.amt_input_val";  //当前金额输入值
	
	public static final String ACTION_INPUT_PIN_INPUT_CNT = "input.provider.pin_input_count";  //PIN输入键长度通知
	public static final String ACTION_INPUT_PIN_FINISH_NOTIFICATION= "input.provider.pin_finish_notification";  //PIN输入结束通知
    public static final String ACTION_INPUT_AMT_FINISH_NOTIFICATION = "input.provider.amt_finish_notification";  //金额输入结束通知
	public static final String ACTION_INPUT_AMT_INPUT_VAL = "input.provider.amt_input_val";  //当前金额输入值
	
	// indexed by cmdId for cmdType 0xE0
	private String[] mAction = {  
								null,
								ACTION_EMV_RETURN, //1
								null,
								null,
								ACTION_RF_POWERDOWN, //4
								ACTION_PROMPT_DIALOG, //5  EMV输出
								ACTION_CONFIRM_DIALOG, //6
								ACTION_ACCTYPE_SEL_DIALOG, //7
								ACTION_ISSREF_DIALOG, //8
								ACTION_CANDIDATE_SEL_DIALOG, //9
								ACTION_CERT_CONFIRM_DIALOG, //0xa
								ACTION_PIN_INPUT_NOTIFICATION, //0xb
								ACTION_PIN_INPUT_CNT, //0xc
								ACTION_PIN_FINISH_NOTIFICATION, //0xd
									null,
								ACTION_AMT_INPUT_NOTIFICATION, //0xf
									null,
								ACTION_AMT_FINISH_NOTIFICATION, //0x11
								ACTION_AMT_INPUT_VAL //0x12
								};
	
	/**
	 * For type 0xE0 the id indexes mAction directly. For example, id 0x0B gives the PIN input
	 * notification action, while ids 2, 3, 0x0E, 0x10 and any id above 0x12 give null. For type
	 * 0xE3 only four ids are recognised, and any other type gives null.
	 */
	public String getAction() {	
		if(cmdType == 0xE0) {
			if (cmdId < mAction.length) {
				return mAction[cmdId];
			}
			else {
				return null;
			}
		}
		else if(cmdType == 0xE3) {
			if (cmdId == 0x11) {   //pin输入位数
				return ACTION_INPUT_PIN_INPUT_CNT;
			}
			else if (cmdId == 0x12) {  //pin输入完成
				return ACTION_INPUT_PIN_FINISH_NOTIFICATION;
			}
			else if (cmdId == 0x21) {  //当前金额输入值
				return ACTION_INPUT_AMT_INPUT_VAL;
			}
			else if (cmdId == 0x23) {  //输入金额完成
				return ACTION_INPUT_AMT_FINISH_NOTIFICATION;
			}
			else {
				return null;
			}
		}
		else {
			return null;
		}
	}
	
	public int getType() {
		return cmdType;
	}
	
	public int getId() {
		return cmdId;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * The three ints must be written in the same order that the Parcel constructor reads them,
	 * with dataLen ahead of the array.
	 */
	@Override
	public void writeToParcel(Parcel out, int arg1) {
		out.writeInt(cmdType);
		out.writeInt(cmdId);
		out.writeInt(dataLen);
		out.writeByteArray(FrameCoreDomain);
	}
	
	public static final Parcelable.Creator<ArqMessage> CREATOR = new Creator<ArqMessage>() {
		@Override
		public ArqMessage createFromParcel(Parcel in) {
			return new ArqMessage(in);
		}

		@Override
		public ArqMessage[] newArray(int size) {
			return new ArqMessage[size];
		}
	};

	/**
	 * The length is read before the array so it can be allocated with the written size.
	 * Parcel.readByteArray expects the array length to match the length stored by writeByteArray.
	 */
	public ArqMessage(Parcel in) {
		cmdType = in.readInt();
		cmdId = in.readInt();
		dataLen = in.readInt();
		FrameCoreDomain = new byte[dataLen];
		in.readByteArray(FrameCoreDomain);
	}
	
	/**
	 * Returns 0 when the core domain has fewer than 4 bytes. Otherwise bytes 2 and 3 are copied
	 * into a two-byte buffer and passed to ArqConverts.bcd2Dec, and the result is used as the
	 * declared data length.
	 */
	public int getCmdFrameDataLen() {
		byte[] data = new byte[2];
		int len = 0;
		if ((FrameCoreDomain == null) || (FrameCoreDomain.length < 4)) {
			return len;
		}
		data[0] = FrameCoreDomain[2];
		data[1] = FrameCoreDomain[3];
		len = (int) ArqConverts.bcd2Dec(data, 2);
		return len;
	}
	
	/**
	 * This function is get the output data from EMVCL
	 * @param out : data buffer, the size of it should be not less than @len
	 * @param off : the offset of data area, by this offset to read data from the start address of FrameCoreDomain data area 
	 * @param len : request data length
	 * @return : 
	 * 0		: no data in message
	 * > 0		: actaul data length filled in buffer 
	 * -1		: buffer's size is not enough, or request is out of the data area
	 */
	public int getCmdFrameData(byte[] out, int off, int len) {
		if(out.length < len) {
			Log.e(TAG, "msg buffer not enought for data");
			return -1;
		}
		
		if ((FrameCoreDomain == null) || (FrameCoreDomain.length <= 4)) {
			return 0;
		}
		
		// The bound is checked against the declared length from bytes 2 and 3, not against the
		// real array size. For example, with a declared length of 8, off 2 and len 3 pass because
		// 5 ≤ 8, and bytes 6 to 8 are copied.
		if (off + len > getCmdFrameDataLen()) {
			Log.e(TAG, "request data len is out of receive data area");
			return -1;
		}
		
		for (int i = 0; i<len; i++) {
			out[i] = FrameCoreDomain[off+i+4];
		}
		
		return len;		
	}
	
	/**
	 * This function is used to check if message is an EMV API function finished return
	 * 
	 * @return :
	 * 0 		 : receive command and get data,logout successfully, Register list is cleared. 
	 * -1 		 : data in message is not right 
	 * -2 		 : input param byEmvReturn is null
	 * -3 		 : input param ArqEmvLib is null
	 */
	public int RecvEmvReturn(EmvReturn mEmvReturn, ArqEmvLib mEmvlib) {
		
		if((cmdType != 0xE0) || (cmdId != 0x01)){
			return -1;
		}
	
		if (mEmvReturn == null) {
			return -2;
		}
		
		if (mEmvlib == null) {
			return -3;
		}
		
		// The return data is handed over before unRegisterAll, so the holder is filled even though
		// the registrations are then cleared.
		mEmvReturn.inEmvReturn(FrameCoreDomain, 4);
		
		mEmvlib.unRegisterAll();
	
	    return 0;
	}
	
	/**
	 * EMV module output message to UI
	 * 
	 * @return : 0 on success
	 */
	public int RecvPromptDialog(DialogContent mDialogContent) {
		
		if((cmdType != 0xE0) || (cmdId != 0x05)){
			return -1;
		}

		if (mDialogContent == null) {
			return -2;
		}

		// The holder parses the core domain itself, starting at the data offset 4.
		mDialogContent.setDialogContent(FrameCoreDomain, 4);
		
		return 0;
	}
	
	public int RecvConfirmDialog(DialogContent mDialogContent) {
		
		if((cmdType != 0xE0) || (cmdId != 0x06)){
			return -1;
		}

		if (mDialogContent == null) {
			return -2;
		}

		mDialogContent.setDialogContent(FrameCoreDomain, 4);
		
		return 0;
	}
	
	public int RecvAcctypeSel() {
		if((cmdType != 0xE0) || (cmdId != 0x07)){
			return -1;
		}
		// The first data byte is returned as a signed byte value.
		return FrameCoreDomain[4];
	}
	
	public int RecvIssrefDialog(IssRefContent mIssRefContent) {
		if((cmdType != 0xE0) || (cmdId != 0x08)){
			return -1;
		}
		if (mIssRefContent == null) {
			return -2;
		}
		else {
			mIssRefContent.setIssRefContent(FrameCoreDomain, 4);
			return 0;
		}
	}
	
	public int RecvCandidateSelDialog(CandidateList mCandidateList) {
		if((cmdType != 0xE0) || (cmdId != 0x09)){
			return -1;
		}
		if (mCandidateList == null) {
			return -2;
		}
		else {
			mCandidateList.setCandidateListList(FrameCoreDomain, 4);
			return 0;
		}
	}
	
	public int RecvCertConfirmDialog(CertConfirmContent mCertConfirmContent) {
		if((cmdType != 0xE0) || (cmdId != 0x0A)){
			return -1;
		}
		if (mCertConfirmContent == null) {
			return -2;
		}
		else {
			mCertConfirmContent.setCertConfirmContent(FrameCoreDomain, 4);
			return 0;
		}
	}
	
	public int RecvPinInputNotification(PinInputContent mPinInputContent) {
		if((cmdType != 0xE0) || (cmdId != 0x0B)){
			return -1;
		}
		if (mPinInputContent == null) {
			return -2;
		}
		else {
			mPinInputContent.setDialogContent(FrameCoreDomain, 4);
			return 0;
		}
	}
	
	/**
	 * Two different frames report the PIN key count: type 0xE0 id 0x0C and type 0xE3 id 0x11. The
	 * first data byte is read unsigned, in the range 0 to 255.
	 */
	public int RecvPinInputCnt() {
		if (((cmdType != 0xE0) || (cmdId != 0x0C))
			&&
			((cmdType != 0xE3) || (cmdId != 0x11))
			) {
			return -1;
		}
		else {
			return (FrameCoreDomain[4] &0xff);
		}
	}
	
	/**
	 * Accepts both the 0xE0/0x0D and the 0xE3/0x12 frame. The first data byte selects a result
	 * from the table below by position. PIN data follows only when the result is PIN_ENTER, and
	 * only then is out used. Null is returned for the wrong frame, a short frame, an unknown index
	 * or a failed length check.
	 */
	public ArqInput.PinInputRes RecvPinFinishNotification(byte[] out) {
		if (((cmdType != 0xE0) || (cmdId != 0x0D))
				&&
				((cmdType != 0xE3) || (cmdId != 0x12))
				) {
				return null;
			}
		else {
			ArqInput.PinInputRes[] res = {
					ArqInput.PinInputRes.PIN_CANCEL,
					ArqInput.PinInputRes.PIN_ENTER,
					ArqInput.PinInputRes.PIN_BYPASS,
					ArqInput.PinInputRes.PIN_TIMEOUT,
					ArqInput.PinInputRes.PIN_KEY_NOT_SET,
					ArqInput.PinInputRes.PIN_GET_FAIL,
					ArqInput.PinInputRes.PIN_ENCRYPT_TIMES_EXCEED,
					ArqInput.PinInputRes.PIN_ENCRYPT_KEY_FAIL,
					ArqInput.PinInputRes.PIN_ENCRYPT_FAIL,
			};
			if ((FrameCoreDomain == null) || (FrameCoreDomain.length < 5)) {
				Log.e(TAG, "pin finish frame too short!");
				return null;
			}
			// Byte 4 indexes res: 0 is cancel, 1 is enter, and so on up to 8. Values from 9 to 255
			// are rejected below.
			int index = (FrameCoreDomain[4] &0xff);
			if (index >= res.length) {
				Log.e(TAG, "unknown pin input result: " + index);
				return null;
			}
			if (ArqInput.PinInputRes.PIN_ENTER == res[index]) {
				// The declared length also counts the result byte, so the PIN data is one byte
				// shorter and starts at byte 5. For example, a declared length of 9 copies 8 bytes
				// from offsets 5 to 12, which needs a frame of at least 13 bytes.
				int len = getCmdFrameDataLen() - 1;
				if ((len < 0) || (len > FrameCoreDomain.length - 5)) {
					Log.e(TAG, "pin data len is out of receive data area!");
					return null;
				}
				if ((out == null) || (out.length < len)) {
					Log.e(TAG, "pin==null || pin.length < len!");
					return null;
				}
				System.arraycopy(FrameCoreDomain, 5, out, 0, len);
			}
			return res[index];
		}
	}
	
	public int RecvAmtInputNotification(AmtInputContent mAmtInputContent) {
		if((cmdType != 0xE0) || (cmdId != 0x0F)){
			return -1;
		}
		if (mAmtInputContent == null) {
			return -2;
		}
		else {
			mAmtInputContent.setDialogContent(FrameCoreDomain, 4);
			return 0;
		}
	}
	
	public ArqEmvLib.ConfirmRes RecvAmtFinishNotification() {
		if ((cmdType != 0xE0) || (cmdId != 0x11)) {
				return null;
			}
		else {
			ArqEmvLib.ConfirmRes res = ArqEmvLib.ConfirmRes.ESC;
			// Any non-zero first data byte means ENTER, and zero means ESC.
			if ((FrameCoreDomain[4] &0xff) > 0) {
				res = ArqEmvLib.ConfirmRes.ENTER;
			}
			return res;
		}
	}
	
	/*
	 * emv.provider.amt_input_val
	 */
	public int RecvAmtInputVal() {
		if ((cmdType != 0xE0) || (cmdId != 0x12)) {
			return -1;
		}
		else {
			// Returns the first data byte unsigned, from 0 to 255, as the current amount input
			// value.
			return FrameCoreDomain[4] &0xff;
		}
	}
	
	public double RecvAmtInputVal2() {
		if ((cmdType != 0xE3) || (cmdId != 0x21)) {
			return -1.0;
		}
		else {
			double dbAmt = -1.0;
			// Six bytes from offset 4 are passed to ArqConverts.bcd2Dec, and the result is treated
			// as an amount in hundredths.
			long amt = ArqConverts.bcd2Dec(FrameCoreDomain, 4, 6);
			// The amount is rebuilt as whole units, a point and two digits. For example, amt 12345
			// gives "123.45" and amt 105 gives "1.05", which then parse to 123.45 and 1.05.
			dbAmt = Double.parseDouble((""+amt/100)+"."+(amt%100)/10+(amt%10));
			return dbAmt;
		}
	}
	
	
	/**
	 * Same decision as RecvAmtFinishNotification, but for the 0xE3/0x23 frame: a non-zero byte 4
	 * gives ENTER, otherwise ESC.
	 */
	public ArqEmvLib.ConfirmRes RecvAmtFinishNotification2() {
		if ((cmdType != 0xE3) || (cmdId != 0x23)) {
				return null;
			}
		else {
			ArqEmvLib.ConfirmRes res = ArqEmvLib.ConfirmRes.ESC;
			if ((FrameCoreDomain[4] &0xff) > 0) {
				res = ArqEmvLib.ConfirmRes.ENTER;
			}
			return res;
		}
	}
}
