/*
 * One enum constant holding eight random bytes, drawn once when the enum loads.
 */
package unnamed;

import java.security.SecureRandom;

/**
 * 调试输出中遮盖敏感 TLV 数据所用的密钥（每次运行随机生成）
 */
enum CipherKeys {
	tlvKey;

	final byte[] bytes = new byte[8];

	CipherKeys() {
		new SecureRandom().nextBytes(bytes);
	}
}
