/*
 * Shared constants for the MPOS layer: message-type codes, key indexes, user-facing status and
 * error texts, EMV tag numbers, and default host and port settings. Error texts pair a numeric
 * code with a message, joined by a hyphen. Four static helpers resolve the host and ports from
 * system properties and fall back to the defaults declared here.
 */
package com.calmeto.mpos.support.util;

public interface MposConstants {
	public final static String POS_REVERSE = "pos_reverse";
	public final static String POS_CONSUME = "pos_consume";
	public final static int POS_REVERSE_INT = 0;
	public final static int POS_CONSUME_INT = 1;
	public final static String POS_NEED_SIGN = "0"; // 1:需要重新签到，0:不需要签到
	public final static String POS_SIGN_SUCC = "1";
	public final static String POS_NEED_TMS = "0"; // 1:需要重新TMS，0:不需要TMS
	public final static String POS_TMS_SUCC = "1";

	/**
	 * 999999 is the largest six-digit number, so a counter held within it never needs a seventh
	 * digit.
	 */
	public final static int MAX_FLOW_NO = 999999; // 交易流水最大值

	public final static int DeviceParamPosDate = 1; // MPOS设备参数：POS交易日期
	public final static int DeviceParamPosSN = 2; // MPOS设备参数：POS SN号

	public final static int ISO8583_TYPE = 1; // MPOS组包解包类型：ISO8583类型
	public final static int MESG_TYPE = 1; // MPOS组包解包类型：自定义请求报文类型

	/**
	 * Each response type is its request type plus 10, e.g. MT_SIGNUP 11 pairs with MT_SIGNUP_RESP
	 * 21 and MT_TMS_REQUEST 81 with 91; every pair below keeps that rule.
	 */
	public final static int MT_SIGNUP = 11; // 签到报文类型
	public final static int MT_SIGNUP_RESP = 21; // 签到返回报文类型
	public final static int MT_CONSUME = 12; // 消费报文类型
	public final static int MT_CONSUME_RESP = 22; // 消费返回报文类型
	public final static int MT_REVERSE = 13; // 冲正报文类型
	public final static int MT_REVERSE_RESP = 23; // 冲正返回报文类型
	public final static int MT_CANCEL = 14; // 撤销报文类型
	public final static int MT_CANCEL_RESP = 24; // 撤销返回报文类型
	public final static int MT_REFUND = 15; // 退货报文类型
	public final static int MT_REFUND_RESP = 25; // 退货返回报文类型
	public final static int MT_SIGNOUT = 16; // 签退报文类型
	public final static int MT_SIGNOUT_RESP = 26; // 签退返回报文类型
	public final static int MT_CHECK_BALANCE = 17; // 余额查询报文类型
	public final static int MT_CHECK_BALANCE_RESP = 27; // 余额查询返回报文类型
	public final static int MT_DEAL_CONFIRM = 18; // 交易确认报文类型
	public final static int MT_DEAL_CONFIRM_RESP = 28; // 交易确认返回报文类型
	public final static int MT_TMS_REQUEST = 81; // TMS请求报文类型
	public final static int MT_TMS_REQUEST_RESP = 91; // TMS请求返回报文类型
	public final static int MT_TMS_DOWNLOAD = 82; // TMS参数下载报文类型
	public final static int MT_TMS_DOWNLOAD_RESP = 92; // TMS参数下载返回报文类型
	public final static int MT_TMS_NOTICE = 83; // TMS参数加载完成通知报文类型
	public final static int MT_TMS_NOTICE_RESP = 93; // TMS参数加载完成通知返回报文类型

	/**
	 * Six zero digits, the same width as most of the numeric codes in the texts below.
	 */
	public final static String SUCCESS = "000000";
	public final static String SUCC_TMSED = "设备不需要TMS"; // 设备不用下载TMS参数
	public final static String SUCC_980007 = "设备已签到"; // 设备已经签到
	/**
	 * Each error text begins with its code and a hyphen, so the part before the first hyphen is
	 * the code, e.g. "122001".
	 */
	public final static String ERR_122001 = "122001-加载商户参数出错"; // 加载商户参数出错
	public final static String ERR_122002 = "122002-加载KEY参数出错"; // 加载KEY参数出错
	public final static String ERR_122003 = "122003-加载公钥数据出错"; // 加载公钥数据出错
	public final static String ERR_110001 = "110001-工作密钥加载错误";
	public final static String ERR_110002 = "110002-工作密钥检验码不符";
	public final static String ERR_110003 = "110003-初始化POS数据出错";

	public final static String ERR_2200001 = "2200001-此交易不存在/或已撤销";
	public final static String ERR_2200002 = "2200002-此交易不存在/";
	// 2100001-消费金额必须大于零
	// 2100002-用户取消刷卡/取出IC卡
	// 2100003-刷卡失败,请重新刷卡
	// 2100004-用户取消密码
	// 2100005-密码输入失败
	// 2100006-POS处理失败,请重试
	// 2100007-数据处理失败,正在冲正
	// 2100008-交易失败,请重试
	// 2100009-冲正失败
	// 2100010-冲正成功

	public final static String ERR_990001 = "990001-网络连接失败";
	/**
	 * The 981xxx codes cover card reading, PIN entry, printing and signature steps on the device.
	 */
	public final static String ERR_981001 = "981001-用户取消刷卡/取出IC卡";
	public final static String ERR_981002 = "981002-读卡失败,请重新刷卡/插入IC卡";
	public final static String ERR_981003 = "981003-用户取消密码";
	public final static String ERR_981004 = "981004-密码输入失败/取消";
	public final static String ERR_981005 = "981005-打印机无纸";
	public final static String ERR_981006 = "981006-打印被中止";
	public final static String ERR_981007 = "981007-密码处理失败";
	public final static String ERR_981008 = "981008-取消签名";
	public final static String ERR_981009 = "981009-不允许降级交易，请插入IC卡";

	/**
	 * The 980xxx codes cover device connection, parameter loading, sign-in and Bluetooth state.
	 */
	public final static String ERR_980001 = "980001-MPOS设备未连接";
	public final static String ERR_980002 = "980002-MPOS加载参数失败";
	public final static String ERR_980003 = "980003-MPOS设备连接已断开";
	public final static String ERR_980004 = "980004-MPOS设备未签到";
	public final static String ERR_980005 = "980005-蓝牙未打开";
	public final static String ERR_980006 = "980006-蓝牙设备连接失败";
	public final static String ERR_BUSY_980007 = "980007-设备繁忙";

	public final static String SHOW_CONSUME = "请刷卡/插入IC卡\n金额：";

	public final static String NOTICE_SIGNUP = "就绪中...";
	public final static String NOTICE_TMS = "更新参数(约20秒),请稍等...";
	public final static String NOTICE_TMS_DOWNLOAD = "加载参数中（20秒）";
	public final static String NOTICE_TMS_REQUEST = "正在请求更新参数";
	public final static String NOTICE_TMS_NOTICE = "参数更新成功";

	/**
	 * 0xFF is 255 in decimal; the PIN and MAC work keys sit at 2 and 4, so index 3 is not used by
	 * any constant here.
	 */
	public final static int TRAN_KK_INDEX = 0xFF;// 加载密钥时使用
	public final static int MAIN_KK_INDEX = 1; // 示例程序默认密钥
	public final static int PIN_WK_INDEX = 2; // PIN密钥序列
	public final static int MAC_WK_INDEX = 4; // MAC密钥序列

	public final static String RC39_00 = "00";

	/**
	 * These response codes can contain letters, as "A0" shows, which is why they are held as
	 * strings and not ints.
	 */
	public final static String REVERSE_98 = "98"; // 超时，发送失败
	public final static String REVERSE_96 = "96"; // IC卡数据丢失
	public final static String REVERSE_06 = "06"; // 签到报错
	public final static String REVERSE_A0 = "A0"; // mac报错

	public final static String DEFAULT_OPERATOR = "001"; // 操作员

	/**
	 * The value is in seconds; an API that expects milliseconds needs 30000.
	 */
	public static final int SWIPCARD_TIME = 30;// 刷卡、等待按键超时时间(秒)

	public final static String POS_SWIP_SUCC = "联机交易中，请稍后";

	/**
	 * Ten hex characters, which MesgUtil.hex2byte turns into five bytes.
	 */
	public final static String POS_RID = "A000000333"; // RID
	/**
	 * Three ten-byte arrays that share their first nine bytes and differ only in the last one, 1,
	 * 2 and 3.
	 */
	public final static byte[] POSP_CONNECT_FAIL = { (byte) 9, (byte) 9, (byte) 9, (byte) 9,
			(byte) 9, (byte) 9, (byte) 9, (byte) 9, (byte) 9, (byte) 1 };
	public final static byte[] POSP_SEND_DATA_FAIL = { (byte) 9, (byte) 9, (byte) 9, (byte) 9,
			(byte) 9, (byte) 9, (byte) 9, (byte) 9, (byte) 9, (byte) 2 };
	public final static byte[] POSP_RECEIVE_DATA_FAIL = { (byte) 9, (byte) 9, (byte) 9, (byte) 9,
			(byte) 9, (byte) 9, (byte) 9, (byte) 9, (byte) 9, (byte) 3 };

	/**
	 * These defaults apply only when the system properties read below are unset.
	 */
	public final static String DEFAULT_IP = "203.0.113.10";
	public final static int DEFAULT_PORT = 28000;
	public final static String DEFAULT_TMS_IP = "203.0.113.10";
	public final static int DEFAULT_TMS_PORT = 29000;

	// POS/TMS主机地址取系统属性 mpos.host、mpos.port、mpos.tms.port，未设置时用上面的默认值
	static String posHost() {
		// Interface methods are implicitly public; a set but empty mpos.host is returned as an
		// empty string, not replaced by the default.
		return System.getProperty("mpos.host", DEFAULT_IP);
	}

	static int posPort() {
		// Integer.getInteger returns the default both when mpos.port is unset and when its value
		// does not parse, e.g. "abc" gives 28000.
		return Integer.getInteger("mpos.port", DEFAULT_PORT);
	}

	static String tmsHost() {
		// Reads the same mpos.host property as posHost, so one setting moves both hosts; only the
		// fallback differs.
		return System.getProperty("mpos.host", DEFAULT_TMS_IP);
	}

	static int tmsPort() {
		return Integer.getInteger("mpos.tms.port", DEFAULT_TMS_PORT);
	}
	public final static String DEFAULT_ENCODE = "GBK";
	public final static String ERR_990002 = "990002-服务器繁忙";
	public final static String ERR_990003 = "990003-网络连接超时";
	public final static String ERR_990004 = "990004-网络不可用";

	/**
	 * The 991xxx codes cover send, receive and processing failures around a network exchange.
	 */
	public final static String ERR_991000 = "991000-网络连接失败";
	public final static String ERR_991001 = "991001-数据发送失败";
	public final static String ERR_991002 = "991002-请到交易汇总中确认此笔交易状态";
	public final static String ERR_991003 = "991003-数据接收失败(空)";
	public final static String ERR_991004 = "991004-数据处理出错";
	public final static String ERR_991005 = "991005-余额查询失败，请重试";

	public final static String ERR_991006 = "991006-网络请求超时,请重试";

	public final static String ERR_999997 = "999997-交易失败(POS处理出错)";
	public final static String ERR_999998 = "999998-请到交易汇总中确认此笔交易状态";
	/**
	 * Holds two %s slots, so String.format needs two arguments, e.g. format(ERR_999999, "A", "B")
	 * gives "999999-交易失败(A,B)".
	 */
	public final static String ERR_999999 = "999999-交易失败(%s,%s)";

	public final static String ERR_2100001 = "2100001-消费金额必须大于零";
	public final static String ERR_2100002 = "2100002-用户取消刷卡/取出IC卡";
	public final static String ERR_2100003 = "2100003-刷卡失败,请重新刷卡";
	public final static String ERR_2100004 = "2100004-用户取消密码";
	public final static String ERR_2100005 = "2100005-密码输入失败";
	public final static String ERR_2100006 = "2100006-POS处理失败,请重试";
	public final static String ERR_2100007 = "2100007-数据处理失败,正在冲正";
	public final static String ERR_2100008 = "2100008-交易失败,请重试";
	public final static String ERR_2100009 = "2100009-冲正失败";

	public final static String SUCC_210010 = "2100010-冲正成功";

	/**
	 * Two-byte EMV tags held as (first byte << 8) | second byte, the form MesgUtil.tlvParser uses
	 * for its map keys, e.g. bytes 9F 06 give 0x9F06; both 0x9F and 0xDF have their low five bits
	 * set, which is what makes tlvParser read a second tag byte.
	 */
	public final static int TAGICC_Aid = 0x9F06;
	public final static int TAGICC_Asi = 0xDF01;
	public final static int TAGICC_AppVer = 0x9F09;
	public final static int TAGICC_EcTransLimit = 0xDF7B;
	public final static int TAGICC_FloorLimit = 0x9F1B;
	public final static int TAGICC_TacDenial = 0xDF13;
	public final static int TAGICC_TacOnline = 0xDF12;
	public final static int TAGICC_TacDefault = 0xDF11;
	public final static int TAGICC_NciccOffLineFloorLimit = 0xDF19;
	public final static int TAGICC_TVfBRS = 0xDF15;
	public final static int TAGICC_OnLinePinCapability = 0xDF18;
	public final static int TAGICC_MTPfBRS = 0xDF16;
	public final static int TAGICC_TPfRS = 0xDF17;
	public final static int TAGICC_NciccTransLimit = 0xDF20;
	public final static int TAGICC_NciccCVMLimit = 0xDF21;
	public final static int TAGICC_DefaultDDOL = 0xDF14;

	/**
	 * Same value as TAGICC_Aid, 0x9F06, so a map built by tlvParser holds one entry that serves
	 * both names.
	 */
	public final static int TAGCA_Rid = 0x9F06;
	public final static int TAGCA_Index = 0x9F22;
	public final static int TAGCA_Modulus = 0xDF02;
	public final static int TAGCA_Exponent = 0xDF04;
	public final static int TAGCA_CheckSum = 0xDF03;
	public final static int TAGCA_ExpirationDate = 0xDF05;
	public final static int TAGCA_HashAlgIndicator = 0xDF06;
	public final static int TAGCA_PkAlgIndicator = 0xDF07;
}
