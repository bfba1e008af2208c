/*
 * Turns field text into framed messages and back, and builds the byte strings a device needs for
 * MAC and PIN. packMessage and unpackMessage pick the TMS or ISO 8583 path by message type. toIso
 * and parseIso share one field table (FIXED, HEX, everything else LLLBIN), built once in the
 * static block, so each field is read the way it was written. caluateMac and caluateMac2 reuse
 * that packing and parsing and only cut off field 64. keypin maps key positions through the
 * keyOrder that keyboard last stored, so keyboard must run first.
 */
package com.calmeto.mpos.support;

import com.calmeto.mpos.support.util.MesgUtil;
import com.calmeto.mpos.support.util.MposConstants;
import com.solab.iso8583.IsoMessage;
import com.solab.iso8583.IsoType;
import com.solab.iso8583.IsoValue;
import com.solab.iso8583.MessageFactory;
import com.solab.iso8583.parse.FieldParseInfo;

import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 报文组包/解包、MAC 数据、密码块。
 *
 * 输入输出的报文体都是 "域号:值;域号:值" 文本（见 MesgReq/MesgResp）。返回的字符串以 4 位状态开头：
 * "0000" 表示出错，其后为错误信息；"0001" 表示成功，其后为结果（十六进制或文本）。
 *
 * 报文格式：2 字节长度（高位在前，不含自身）+ 报文。
 * POS 报文（消息类型 11-28）为二进制 ISO 8583：2 字节 BCD 消息类型（即类型号，如 12 为 0012），
 * 8 字节位图，数字域 BCD，变长域 BCD 长度。文本域按 GBK 编码；35、36、52、55、64 域的值是十六进制文本，
 * 按字节传送。TMS 报文（消息类型 81-93）为自定义格式：2 字节 BCD 消息类型 + GBK 编码的域文本。
 * kkindex 是密钥索引，组包和 MAC 数据都不用密钥，故不使用。
 */
public class LibMpos {

	private static final String ERROR = "0000";
	private static final String OK = "0001";
	private static final String ENCODING = MposConstants.DEFAULT_ENCODE;

	/**
	 * 定长域：域号 -> {类型, 长度}。其余的域为变长域（LLLVAR，按 GBK 字节计长度）。
	 */
	private static final Map<Integer, Object[]> FIXED = new HashMap<Integer, Object[]>();
	/**
	 * 值为十六进制文本、按字节传送的域
	 */
	private static final Map<Integer, Object[]> HEX = new HashMap<Integer, Object[]>();

	static {
		// toIso rejects a value longer than its field and passes a shorter one on with this
		// length, so the library pads it when writing.
		fixed(3, IsoType.NUMERIC, 6); // 处理码
		fixed(4, IsoType.NUMERIC, 12); // 金额（分）
		fixed(11, IsoType.NUMERIC, 6); // 流水号
		fixed(12, IsoType.NUMERIC, 6); // 时间 hhmmss
		fixed(13, IsoType.NUMERIC, 4); // 日期 MMDD
		fixed(14, IsoType.NUMERIC, 4); // 卡有效期 YYMM
		fixed(22, IsoType.NUMERIC, 3); // 输入方式
		fixed(23, IsoType.NUMERIC, 3); // 卡序列号
		fixed(25, IsoType.NUMERIC, 2); // 服务点条件码
		fixed(26, IsoType.NUMERIC, 2); // PIN获取码
		fixed(37, IsoType.ALPHA, 12); // 参考号
		fixed(38, IsoType.ALPHA, 6); // 授权码
		fixed(39, IsoType.ALPHA, 2); // 应答码
		fixed(41, IsoType.ALPHA, 8); // 终端号
		fixed(42, IsoType.ALPHA, 15); // 商户号
		fixed(49, IsoType.ALPHA, 3); // 货币代码
		fixed(53, IsoType.NUMERIC, 16); // 安全控制信息
		// A length of 0 marks a variable field whose length prefix the library writes. A length of
		// 8 makes toIso zero-pad shorter data and reject longer data.
		HEX.put(35, new Object[] { IsoType.LLBIN, 0 }); // 二磁道
		HEX.put(36, new Object[] { IsoType.LLLBIN, 0 }); // 三磁道
		HEX.put(52, new Object[] { IsoType.BINARY, 8 }); // 密码密文
		HEX.put(55, new Object[] { IsoType.LLLBIN, 0 }); // IC卡数据
		HEX.put(64, new Object[] { IsoType.BINARY, 8 }); // MAC
	}

	private static void fixed(int field, IsoType type, int length) {
		FIXED.put(field, new Object[] { type, length });
	}

	/**
	 * 组包，返回 状态 + 报文十六进制（含 2 字节长度）
	 */
	public static String packMessage(int messType, String plainText, int kkindex) {
		try {
			// Either body gets a 2-byte length in front; a 300-byte body becomes 01 2C followed by
			// the body.
			byte[] body = isTms(messType) ? packTms(messType, plainText) : toIso(messType, plainText).writeData();
			return OK + MesgUtil.byte2hex(withLength(body));
		} catch (Exception e) {
			// Any exception, including a bad field number or bad hex, becomes the error status
			// plus its message, which is the text "null" when the exception has none.
			return ERROR + e.getMessage();
		}
	}

	/**
	 * 解包，hexMessage 为收到的报文（含 2 字节长度），返回 状态 + 域文本
	 */
	public static String unpackMessage(int messType, String hexMessage, int kkindex) {
		try {
			byte[] body = stripLength(hexMessage);
			if (isTms(messType)) {
				checkType(messType, body);
				return OK + new String(body, 2, body.length - 2, ENCODING);
			}
			IsoMessage message = parseIso(messType, body);
			StringBuilder sb = new StringBuilder();
			for (int field = 2; field <= 128; field++) {
				if (message.hasField(field)) {
					sb.append(field).append(':').append(fieldText(field, message.getField(field))).append(';');
				}
			}
			// The trailing ';' is cut off, and a message with no fields gives just "0001".
			return OK + (sb.length() == 0 ? "" : sb.substring(0, sb.length() - 1));
		} catch (Exception e) {
			return ERROR + e.getMessage();
		}
	}

	/**
	 * 请求报文的 MAC 数据：组包后从消息类型到 64 域之前的全部字节（64 域按 8 个 0 字节占位，
	 * 位图中含 64 域）。返回 状态 + 十六进制。
	 */
	public static String caluateMac(int messType, String plainText, int kkindex) {
		try {
			// Packing the request as packMessage does keeps the MAC input equal to the bytes sent.
			// Passing "64:" puts 8 zero bytes in field 64, so the bitmap already includes it.
			IsoMessage message = toIso(messType, plainText);
			return OK + MesgUtil.byte2hex(macData(message.writeData(), message));
		} catch (Exception e) {
			return ERROR + e.getMessage();
		}
	}

	/**
	 * 应答报文的 MAC 数据，取法同 caluateMac。hexMessage 为收到的报文（含 2 字节长度）。
	 */
	public static String caluateMac2(int messType, String hexMessage, int kkindex) {
		try {
			byte[] body = stripLength(hexMessage);
			return OK + MesgUtil.byte2hex(macData(body, parseIso(messType, body)));
		} catch (Exception e) {
			return ERROR + e.getMessage();
		}
	}

	/** 当前密码键盘的数字排列：第 i 个键上的数字为 keyOrder.charAt(i) */
	private static String keyOrder = "0123456789";

	/**
	 * 为密码键盘生成新的随机数字排列并返回，keypin 按它还原键位序号
	 */
	public static synchronized String keyboard() {
		List<Character> digits = new ArrayList<Character>();
		for (char c = '0'; c <= '9'; c++) {
			digits.add(c);
		}
		Collections.shuffle(digits, new SecureRandom());
		StringBuilder order = new StringBuilder();
		for (char c : digits) {
			order.append(c);
		}
		// The layout sits in one static field; before any call it is the identity order
		// "0123456789".
		keyOrder = order.toString();
		return keyOrder;
	}

	/**
	 * 密码处理（App 输入密码时用）。pinIndex 为密码键盘上所按键的位置序号（按 keyboard() 的排列还原为密码），account 为卡号。
	 * 返回 36 字节：0-7 随机数，8-15 ANSI X9.8 明文密码块（密码与卡号异或），16-35 为
	 * "FFFFFFFFFFFFFFFFFFFF"，表示由设备用 PIN 工作密钥加密第 8-15 字节。
	 * 当前设备为 YD 时，设备由密码和卡号自己组密码块并加密：0-15 为密码数字（压缩 BCD，右补 F），
	 * 16-35 为卡号文本（右补 'F'）。
	 * 出错时返回 16 字节，首字节 'A' 表示密码不对，'B' 表示卡号不对。posSn 不使用。
	 */
	public static byte[] keypin(String pinIndex, String account, String posSn) {
		// Null, or anything other than 4 to 12 digits, gives the 'A' flag before the account is
		// checked.
		if (pinIndex == null || !pinIndex.matches("\\d{4,12}")) {
			return errorFlag('A');
		}
		if (account == null || !account.matches("\\d{13,19}")) {
			return errorFlag('B');
		}
		StringBuilder digits = new StringBuilder();
		for (int i = 0; i < pinIndex.length(); i++) {
			// Each position picks the digit shown on that key; with keyOrder "9876543210",
			// positions "0123" give the PIN "9876".
			digits.append(keyOrder.charAt(pinIndex.charAt(i) - '0'));
		}
		if (MposManager.getCurrType() == MposManager.DeviceType.YD_) {
			byte[] result = new byte[36];
			// The digits are padded with F to 32 hex characters (16 bytes), so "9876" becomes 98
			// 76 followed by fourteen FF bytes.
			System.arraycopy(MesgUtil.hex2byte((digits + "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF").substring(0, 32)), 0, result, 0, 16);
			// The account is padded with 'F' or cut to 20 characters, so a 19-digit number gets
			// one 'F'.
			System.arraycopy((account + "FFFFFFFFFFFFFFFFFFFF").substring(0, 20).getBytes(), 0, result, 16, 20);
			return result;
		}
		// PIN "9876" gives "049876FFFFFFFFFF": 0, the length as one hex digit, the digits, then F
		// fill, cut to 16 characters.
		String pinField = "0" + Integer.toHexString(pinIndex.length()) + digits + "FFFFFFFFFFFFFF";
		// The field is four zeros and the 12 digits before the last one; for 1234567890123456 it
		// is "0000456789012345".
		String panField = "0000" + account.substring(account.length() - 13, account.length() - 1);
		byte[] pin = MesgUtil.hex2byte(pinField.substring(0, 16));
		byte[] pan = MesgUtil.hex2byte(panField);
		byte[] result = new byte[36];
		byte[] rnd = new byte[8];
		new SecureRandom().nextBytes(rnd);
		System.arraycopy(rnd, 0, result, 0, 8);
		for (int i = 0; i < 8; i++) {
			result[8 + i] = (byte) (pin[i] ^ pan[i]);
		}
		// These bytes hold the ASCII letter 'F' (0x46), not 0xFF.
		Arrays.fill(result, 16, 36, (byte) 'F');
		return result;
	}

	/**
	 * IC卡二磁道等效数据（BCD 压缩，十六进制）转为磁道文本：去掉补位的 F，分隔符 D 换成 '='
	 */
	public static String secTrack(String hexTrack2) {
		// Uppercasing first lets lowercase f and d count too, so "1234d5678ff" becomes
		// "1234=5678".
		String track = hexTrack2.toUpperCase();
		int end = track.length();
		while (end > 0 && track.charAt(end - 1) == 'F') {
			end--;
		}
		return track.substring(0, end).replace('D', '=');
	}

	/**
	 * 应用签名校验。代码中没有预期的签名值，所以不认可任何签名，总是返回 false。
	 */
	public static boolean checkSign(String signHash) {
		return false;
	}

	/**
	 * 16 字节出错标志，首字节为 flag，其余为 0
	 */
	private static byte[] errorFlag(char flag) {
		byte[] result = new byte[16];
		result[0] = (byte) flag;
		return result;
	}

	private static boolean isTms(int messType) {
		return messType >= MposConstants.MT_TMS_REQUEST;
	}

	private static MessageFactory<IsoMessage> factory() {
		MessageFactory<IsoMessage> factory = new MessageFactory<IsoMessage>();
		factory.setUseBinaryMessages(true);
		factory.setCharacterEncoding(ENCODING);
		return factory;
	}

	/**
	 * 消息类型号按 BCD 写，如 12 -> 0x0012
	 */
	private static int isoType(int messType) {
		// The decimal digits are read as hex, so 12 becomes 0x12 and is written as the bytes 00
		// 12.
		return Integer.parseInt(String.valueOf(messType), 16);
	}

	private static IsoMessage toIso(int messType, String plainText) throws Exception {
		IsoMessage message = factory().newMessage(isoType(messType));
		for (Map.Entry<Integer, String> entry : fields(plainText).entrySet()) {
			int field = entry.getKey();
			String value = entry.getValue();
			Object[] def = FIXED.get(field);
			if (def != null) {
				int length = (Integer) def[1];
				// NUMERIC values may hold only digits; an empty value passes both checks.
				if (value.length() > length || (def[0] == IsoType.NUMERIC && !value.matches("\\d*"))) {
					throw new IllegalArgumentException(field + "域格式错误:" + value);
				}
				message.setValue(field, value, (IsoType) def[0], length);
			} else if ((def = HEX.get(field)) != null) {
				int length = (Integer) def[1];
				byte[] data = value.length() == 0 ? new byte[0] : MesgUtil.hex2byte(value);
				if (length > 0) {
					if (data.length > length) {
						throw new IllegalArgumentException(field + "域格式错误:" + value);
					}
					// Shorter data is zero-padded at the end, so 6 bytes for field 52 become 8.
					data = Arrays.copyOf(data, length);
				}
				message.setValue(field, data, (IsoType) def[0], data.length);
			} else {
				// Other fields are GBK text sent as LLLBIN, so the length counts bytes and each
				// Chinese character adds 2.
				byte[] data = value.getBytes(ENCODING);
				message.setValue(field, data, IsoType.LLLBIN, data.length);
			}
		}
		return message;
	}

	private static IsoMessage parseIso(int messType, byte[] body) throws Exception {
		checkType(messType, body);
		Map<Integer, FieldParseInfo> guide = new HashMap<Integer, FieldParseInfo>();
		for (int field = 2; field <= 128; field++) {
			// The guide mirrors toIso for every field from 2 to 128, so whatever toIso writes
			// parses back.
			Object[] def = FIXED.containsKey(field) ? FIXED.get(field) : HEX.get(field);
			if (def == null) {
				def = new Object[] { IsoType.LLLBIN, 0 };
			}
			guide.put(field, FieldParseInfo.getInstance((IsoType) def[0], (Integer) def[1], ENCODING, false));
		}
		MessageFactory<IsoMessage> factory = factory();
		factory.setParseMap(isoType(messType), guide);
		return factory.parseMessage(body, 0);
	}

	private static String fieldText(int field, IsoValue<Object> value) throws Exception {
		if (FIXED.containsKey(field)) {
			// 定长字符域右补空格，去掉
			return value.toString().replaceAll(" +$", "");
		}
		byte[] data = (byte[]) value.getValue();
		// Fields 35, 36, 52, 55 and 64 come back as hex; every other variable field comes back as
		// GBK text.
		return HEX.containsKey(field) ? MesgUtil.byte2hex(data) : new String(data, ENCODING);
	}

	/**
	 * 有 64 域时去掉末尾 8 字节的 MAC
	 */
	private static byte[] macData(byte[] body, IsoMessage message) {
		// Field 64 is taken to be the last 8 bytes, which holds while no field above 64 is set.
		return message.hasField(64) ? Arrays.copyOf(body, body.length - 8) : body;
	}

	/**
	 * "域号:值;..." 拆为按域号排序的表，值中可以有 ':'
	 */
	private static Map<Integer, String> fields(String plainText) {
		Map<Integer, String> result = new TreeMap<Integer, String>();
		// No value can contain ';'. Items without a number before ':' are skipped, and a repeated
		// field number keeps its last value.
		for (String item : plainText.split(";")) {
			int colon = item.indexOf(':');
			if (colon > 0) {
				result.put(Integer.parseInt(item.substring(0, colon).trim()), item.substring(colon + 1));
			}
		}
		return result;
	}

	private static byte[] packTms(int messType, String plainText) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int type = isoType(messType);
		// write keeps only the low 8 bits, so these two calls give the high and low byte of the
		// type.
		out.write(type >> 8);
		out.write(type);
		out.write(plainText.getBytes(ENCODING));
		return out.toByteArray();
	}

	private static void checkType(int messType, byte[] body) {
		int type = isoType(messType);
		// The first two body bytes must equal the BCD type, e.g. 00 12 for type 12; a body under 2
		// bytes is rejected too.
		if (body.length < 2 || (body[0] & 0xFF) != (type >> 8) || (body[1] & 0xFF) != (type & 0xFF)) {
			throw new IllegalArgumentException("报文类型不符");
		}
	}

	private static byte[] withLength(byte[] body) {
		byte[] data = new byte[body.length + 2];
		data[0] = (byte) (body.length >> 8);
		data[1] = (byte) body.length;
		System.arraycopy(body, 0, data, 2, body.length);
		return data;
	}

	private static byte[] stripLength(String hexMessage) {
		// A null result or fewer than 2 bytes counts as an empty message.
		byte[] data = MesgUtil.hex2byte(hexMessage);
		if (data == null || data.length < 2) {
			throw new IllegalArgumentException("报文为空");
		}
		return Arrays.copyOfRange(data, 2, data.length);
	}
}
