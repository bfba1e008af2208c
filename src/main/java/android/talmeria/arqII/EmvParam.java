package android.talmeria.arqII;

import java.io.Serializable;

/**
 * Collects EMV transaction settings and packs them into the byte layout written by outEmvParam.
 */
public class EmvParam implements Serializable {

	/* 日志打印 */
	private String TAG = "EmvParam";
	private boolean D = true;

	/* EMV交易相关 */
	public enum TransMode implements Serializable {
		/**
		 * The ordinals of TransMode, TransEmvSeq, TransReqAmt, RfTransId and TransOnlineResult are
		 * sent as the wire values. Reordering or inserting constants changes the bytes sent.
		 */
		TRAN_MODE_ICC, TRAN_MODE_RF
	}

	/**
	 * TransTypeTable is indexed by this enum's ordinal and has one entry per constant, 33 in all.
	 * Any change here needs the table changed in step.
	 */
	public enum TransType implements Serializable {

		/* 接触交易类型 */
		EMV_TRANS_GOODS, EMV_TRANS_SERVICES, EMV_TRANS_CASH, EMV_TRANS_CASHBACK, EMV_TRANS_INQUIRY,

		EMV_TRANS_TRANFER, EMV_TRANS_ADMIN, EMV_TRANS_CASHDEPOSIT, EMV_TRANS_PAYMENT, EMV_TRANS_PBOCLOG,

		EMV_TRANS_PREAUTH,

		EMV_TRANS_EC_GOODS, EMV_TRANS_EC_SERVICES, EMV_TRANS_EC_BINDLOAD, EMV_TRANS_EC_NOBINDLOAD, EMV_TRANS_EC_CASHLOAD,

		EMV_TRANS_EC_UPLOAD, EMV_TRANS_EC_INQUIRE_LOG, EMV_TRANS_EC_INQUIRE_AMOUNT, EMV_TRANS_EC_CASHLOAD_VOID, EMV_TRANS_EC_LOADLOG,

		/* 非接触交易类型 */
		EMV_TRANS_RF_GOODS, EMV_TRANS_RF_SERVICES, EMV_TRANS_RF_START, EMV_TRANS_RF_BINDLOAD, EMV_TRANS_RF_NOBINDLOAD, EMV_TRANS_RF_CASHLOAD,

		EMV_TRANS_RF_INQUIRE_AMOUNT, EMV_TRANS_RF_UPLOAD, EMV_TRANS_RF_CASHLOAD_VOID, EMV_TRANS_RF_PBOCLOG, EMV_TRANS_RF_UPTCARDINFO, EMV_TRANS_RF_LOADLOG,

	}

	public enum TransEmvSeq implements Serializable {

		// emv交易流程
		EMV_PROC_TO_APPSEL_INIT, EMV_PROC_TO_READAPPDATA, EMV_PROC_TO_OFFLINEAUTH, EMV_PROC_TO_RESTRITCT, EMV_PROC_TO_CV, EMV_PROC_TO_RISKMANA, EMV_PROC_TO_1GENAC, EMV_PROC_TO_2GENAC, EMV_PROC_CONTINUE
	}

	// 请求金额的方式
	public enum TransReqAmt implements Serializable {
		EMV_TRANS_REQAMT_NO, // 不请求金额（默认）
		EMV_TRANS_REQAMT_APS, // 请求金额，只在App_Select时。
		EMV_TRANS_REQAMT_DDA, // 请求金额，只在DDA时。
		EMV_TRANS_REQAMT_RFPRECESS, // 请求金额，在非接交易的关键的地方
		EMV_TRANS_REQAMT_BFTRANS // 在交易界面，输入金额后，进行交易。
	}

	// 非接触交易的支持的应用
	public enum RfTransId implements Serializable {
		KEEP_ORIGINAL, // 保持原有
		ONLY_PBOC, // pboc
		ONLY_QPBOC // qpboc
	}

	// 联机结果
	public enum TransOnlineResult implements Serializable {
		EMV_TRANS_ONLINEFAIL, // 联机失败
		EMV_TRANS_ONLINESUCC_ACCEPT, // 交易批准
		EMV_TRANS_ONLINESUCC_DENIAL, // 交易拒绝
		EMV_TRANS_ONLINESUCC_ISSREF // 发卡行参考
	}

	/* 交易类型对应的下发值，按 TransType 顺序排列 */
	private final byte TransTypeTable[] = { 0x01, 0x02, 0x03, 0x04, 0x05, 0x06,
			0x07, 0x08, 0x09, 0x0A, 0x0C, 0x01, 0x02, 0x21, 0x22, 0x23, 0x24,
			0x0A, 0x25, 0x26, 0x27, 0x01, 0x02, 0x30, 0x31, 0x32, 0x33, 0x34,
			0x35, 0x36, 0x0A, 0x38, 0x27 };

	/*
	 * emv参数设置字段
	 */
	private TransMode mTransMode = TransMode.TRAN_MODE_ICC;
	private TransType mTransType = TransType.EMV_TRANS_GOODS;
	private TransEmvSeq mTransEmvSeq = TransEmvSeq.EMV_PROC_CONTINUE;
	private TransReqAmt mTransReqAmt = TransReqAmt.EMV_TRANS_REQAMT_NO;
	private RfTransId mRfTransId = RfTransId.KEEP_ORIGINAL;
	private boolean mForceOnline = false;// 强制联机
	private boolean mAccounSel = false;// 账户选择
	private double mCash = 0; // 金额
	private double mCashBack = 0; // 返现
	private byte[] mTime = new byte[7]; // yyyyMMddHHmmss
	private byte[] mAuthRespCode = new byte[2]; // 授权响应码
	private TransOnlineResult mTransOnlineResult = TransOnlineResult.EMV_TRANS_ONLINEFAIL;
	private int mRecvField55Len = 0;
	/**
	 * Fixed 512-byte store for the received field 55 data. mRecvField55Len says how much of it is
	 * valid.
	 */
	private byte[] mRecvField55 = new byte[512]; // 55域数据
	private int pinAlgorithm = 0; // PIN加密算法
	private int pinParamLen = 0; // PIN_PARAM 参数长度
	private byte[] pinParam = null; // PIN_PARAM 参数, 随算法而变 [非必要]
	private int mExtendParamLen = 0; // 扩展参数长度
	private byte[] mExtendParam = null; // 扩展参数

	public EmvParam() {
	}

	/**
	 * 设置交易模式
	 * 
	 * @param mode
	 * @return 0成功，-1失败
	 */
	public int setTransMode(TransMode mode) {

		if (mode == null)
			return -1;

		this.mTransMode = mode;

		return 0;
	}

	/**
	 * 获取交易模式
	 * 
	 * @return 交易模式
	 */
	public TransMode getTransMode() {

		return this.mTransMode;
	}

	/**
	 * 设置emv交易类型
	 * 
	 * @param type
	 * @return 0成功，-1失败
	 */
	public int setTransType(TransType type) {

		if (type == null)
			return -1;

		this.mTransType = type;

		return 0;
	}

	/**
	 * 获取emv交易类型
	 * 
	 * @return 获取emv交易类型
	 */
	public TransType getTransType() {

		return this.mTransType;
	}

	/**
	 * 设置emv交易流程
	 * 
	 * @param seq
	 * @return 0成功，-1失败
	 */
	public int setTransEmvSeq(TransEmvSeq seq) {

		if (seq == null)
			return -1;

		this.mTransEmvSeq = seq;

		return 0;
	}

	/**
	 * 获取emv交易流程
	 * 
	 * @return emv交易流程
	 */
	public TransEmvSeq getTransEmvSeq() {

		return this.mTransEmvSeq;
	}

	/**
	 * 设置请求金额的方式
	 * 
	 * @param amt
	 * @return 0成功，-1失败
	 */
	public int setTransReqAmt(TransReqAmt amt) {

		if (amt == null)
			return -1;

		this.mTransReqAmt = amt;

		return 0;
	}

	/**
	 * 获取请求金额的方式
	 * 
	 * @return 请求金额的方式
	 */
	public TransReqAmt getTransReqAmt() {

		return this.mTransReqAmt;
	}

	/**
	 * emv非接触id设置
	 * 
	 * @param id
	 * @return 0成功，-1失败
	 */
	public int setRfTransId(RfTransId id) {

		if (id == null)
			return -1;

		this.mRfTransId = id;

		return 0;
	}

	/**
	 * emv非接触id
	 * 
	 * @return emv非接触id
	 */
	public RfTransId getRfTransId() {

		return this.mRfTransId;
	}

	/**
	 * emv联机控制
	 * 
	 * @param flag
	 */
	public void setForceOnline(boolean flag) {

		this.mForceOnline = flag;

	}

	/**
	 * 是否强制联机
	 * 
	 * @return 是否强制联机
	 */
	public boolean isForceOnline() {

		return this.mForceOnline;

	}

	/**
	 * 设置 emv账户选择
	 * 
	 * @param flag
	 */
	public void setAccounSel(boolean flag) {

		this.mAccounSel = flag;

	}

	/**
	 * 获取emv账户参数
	 * 
	 * @return 获取emv账户参数
	 */
	public boolean isAccounSel() {

		return this.mAccounSel;

	}

	/**
	 * 设置emv交易金额
	 * 
	 * @param cash
	 */
	public void setCash(double cash) {

		this.mCash = cash;
	}

	/**
	 * 获取emv交易金额
	 * 
	 * @return emv交易金额
	 */
	public double getCash() {

		return this.mCash;

	}

	/**
	 * 设置emv交易返现金额
	 * 
	 * @param cash
	 */
	public void setCashBack(double cash) {

		this.mCashBack = cash;
	}

	/**
	 * 获取emv交易交易返现金额
	 * 
	 * @return emv交易交易返现金额
	 */
	public double getCashBack() {

		return this.mCashBack;
	}

	/**
	 * 设置 emv交易时间
	 * 
	 * @param time
	 * @return 0成功，-1失败
	 */
	public int setTime(String time) {

		// The 14 characters become 7 bytes, two digits per byte, filling mTime.
		if (time == null || time.length() != 14)
			return -1;

		System.arraycopy(ArqConverts.hexStringToBytes(time), 0, this.mTime, 0, 7);

		return 0;
	}

	/**
	 * 获取emv交易时间
	 * 
	 * @return emv交易时间
	 */
	public String getTime() {

		return ArqConverts.bytesToHexString(this.mTime, 0, 7);

	}

	/**
	 * 设置emv授权响应码
	 * 
	 * @param src
	 * @param srcOffset
	 * @return 0成功，-1失败
	 */
	public int setAuthRespCode(byte[] src, int srcOffset) {

		// Two bytes must exist starting at srcOffset.
		if (src == null || (srcOffset + 2) > src.length)
			return -1;

		System.arraycopy(src, srcOffset, this.mAuthRespCode, 0, 2);

		return 0;
	}

	/**
	 * 获取emv授权响应码
	 * 
	 * @return emv授权响应码
	 */
	public byte[] getAuthRespCode() {

		return this.mAuthRespCode;
	}

	/**
	 * 设置emv联机结果
	 * 
	 * @param result
	 * @return 0成功，-1失败
	 */
	public int setTransOnlineResult(TransOnlineResult result) {

		if (result == null)
			return -1;

		this.mTransOnlineResult = result;
		return 0;
	}

	/**
	 * 获取emv联机结果
	 * 
	 * @return emv联机结果
	 */
	public TransOnlineResult getTransOnlineResult() {

		return this.mTransOnlineResult;
	}

	/**
	 * 设置接收到的55域数据
	 * 
	 * @param src
	 * @param srcOffset
	 * @param len
	 * @return 0成功，-1失败
	 */
	public int setRecvField55(byte[] src, int srcOffset, int len) {

		if (src == null)
			return -1;

		if (len <= src.length) {
			this.mRecvField55Len = len;
			System.arraycopy(src, srcOffset, this.mRecvField55, 0, len);
		} else {
			return -1;
		}

		return 0;
	}

	/**
	 * 获取接收到的55域数据
	 * 
	 * @param src
	 * @return 55域数据长度，失败返回-1
	 */
	public int getRecvField55(byte[] src) {

		int ret;

		// Copies the data into the caller's buffer and returns its length. A null or too-short
		// buffer gives -1, and no stored data gives 0.
		if (src == null)
			ret = -1;

		else if (this.mRecvField55Len <= src.length) {
			System.arraycopy(this.mRecvField55, 0, src, 0, this.mRecvField55Len);
			ret = this.mRecvField55Len; // success, return field55 data len
		}

		else
			ret = -1;

		return ret;
	}

	/**
	 * 设置pin算法
	 * 
	 * @param alg
	 */
	public void setPinAlgorithm(int alg) {

		this.pinAlgorithm = alg;

	}

	/**
	 * 设置 pin 参数
	 * 
	 * @param param
	 */
	public void setPinParam(byte[] param) {

		// Keeps the caller's array, not a copy. A null argument leaves the earlier parameter in
		// place.
		if (param != null) {

			this.pinParamLen = param.length;
			this.pinParam = param;
		}

	}

	/**
	 * 设置emv扩展参数
	 * 
	 * @param param
	 */
	public void setExtendParam(byte[] param) {

		// Same rule as setPinParam: the array is kept by reference, and null is ignored.
		if (param != null) {
			this.mExtendParamLen = param.length;
			this.mExtendParam = param;
		}
	}

	/**
	 * 获取交易模式值
	 * 
	 * @return 交易模式值
	 */
	private byte getTransModeVal() {

		// ICC is sent as 0 and RF as 1.
		return (byte) this.mTransMode.ordinal();
	}

	/**
	 * 获取emv交易类型值
	 * 
	 * @return emv交易类型值
	 */
	private byte getTransTypeVal() {

		// Several types share a code. The goods entries for contact, EC and RF all send 0x01; for
		// example, EMV_TRANS_RF_GOODS at ordinal 21 gives 0x01.
		return this.TransTypeTable[this.mTransType.ordinal()];
	}

	/**
	 * 获取emv交易流程值
	 * 
	 * @return emv交易流程值
	 */
	private byte getTransEmvSeqVal() {

		return (byte) this.mTransEmvSeq.ordinal();
	}

	/**
	 * 获取请求金额方式值
	 * 
	 * @return 请求金额方式值
	 */
	private byte getTransReqAmtVal() {

		return (byte) this.mTransReqAmt.ordinal();
	}

	/**
	 * 获取联机结果值
	 * 
	 * @return 联机结果值
	 */
	private byte getTransOnlineResultVal() {

		return (byte) this.mTransOnlineResult.ordinal();
	}

	/**
	 * 布尔值转换为 1/0
	 * 
	 * @param flag
	 * @return 1 或 0
	 */
	private byte getEnableVal(boolean flag) {

		return (flag) ? (byte) 1 : (byte) 0;
	}

	/**
	 * 输出emv参数信息到目标缓冲区
	 * 
	 * @param target
	 * @param offset
	 * @return 写入的字节数
	 */
	protected int outEmvParam(byte[] target, int offset) {

		// The fixed part is 36 bytes. The total written is 36 plus the field 55 length, the PIN
		// parameter length and the extension length, and target must have that much room from
		// offset.
		int pos = offset;

		// 交易模式
		target[pos++] = getTransModeVal();

		// 交易类型
		target[pos++] = getTransTypeVal();

		// EMV PROC SEQ
		target[pos++] = getTransEmvSeqVal();

		// 请求金额方式
		target[pos++] = getTransReqAmtVal();

		// RF ID
		target[pos++] = (byte) (this.mRfTransId.ordinal() & 0xFF);

		// 强制联机
		target[pos++] = getEnableVal(this.mForceOnline);

		// 选择账户
		target[pos++] = getEnableVal(this.mAccounSel);

		// 消费金额
		ArqConverts.dec2Bcd(Math.round(this.mCash * 100), target, pos, 6);
		// The amount is scaled to hundredths and rounded to long, so 12.34 is written as 1234 in six
		// BCD bytes. The cashback below uses the same rule.
		pos += 6;

		// 返现金额
		ArqConverts.dec2Bcd(Math.round(this.mCashBack * 100), target, pos, 6);
		pos += 6;

		// 交易时间
		System.arraycopy(this.mTime, 0, target, pos, 7);
		pos += 7;

		// 授权响应代码
		System.arraycopy(this.mAuthRespCode, 0, target, pos, 2);
		pos += 2;

		// 联机返回结果
		target[pos++] = getTransOnlineResultVal();

		// BCD 55域数据长度
		ArqConverts.dec2Bcd(this.mRecvField55Len, target, pos, 2);
		pos += 2;

		// 55域数据
		System.arraycopy(this.mRecvField55, 0, target, pos, this.mRecvField55Len);
		// Only mRecvField55Len bytes are copied, after their 2-byte BCD length.
		pos += this.mRecvField55Len;

		// 联机PIN算法
		target[pos++] = (byte) (this.pinAlgorithm & 0xFF);

		// PIN参数长度
		ArqConverts.dec2Bcd(this.pinParamLen, target, pos, 2);
		pos += 2;

		// The length field above is always written and is 0 when no PIN parameter was set. The
		// receiver therefore always finds the field, possibly empty.
		if ((this.pinParam != null) && (this.pinParamLen != 0)) {
			System.arraycopy(this.pinParam, 0, target, pos, this.pinParamLen); // PIN参数
			pos += this.pinParamLen; // increase pos
		}
		// 扩展参数
		ArqConverts.dec2Bcd(this.mExtendParamLen, target, pos, 2);
		pos += 2;

		// The extension follows the same rule: its length is always written, and the bytes only
		// when present.
		if ((this.mExtendParam != null) && (this.mExtendParamLen != 0)) {
			System.arraycopy(this.mExtendParam, 0, target, pos, this.mExtendParamLen); // 扩展参数
			pos += this.mExtendParamLen; // increase pos
		}

		// Number of bytes written, counted from offset.
		return pos - offset;
	}
}
