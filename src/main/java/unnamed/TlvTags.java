/*
 * Tag numbers for TLV items exchanged in a packet head, each a two-byte value from 0xFF00 to
 * 0xFF07.
 */
package unnamed;

/**
 * TLV tags used in communication.
 */
public class TlvTags {
	public static int TAG_VERSION = 0xFF00;
	public static int TAG_ENCRYPT_METHOD = 0xFF01;
	public static int TAG_PRODUCT_NAME = 0xFF02;
	public static int TAG_PROJECT_CODE = 0xFF03;
	public static int TAG_PROJECT_NAME = 0xFF04;
	public static int TAG_RANDOM_SEED = 0xFF05;
	public static int TAG_RESERVED = 0xFF07;
	/**
	 * Cipher key version and the reserved tag share 0xFF07, so both names address the same map
	 * entry.
	 */
	public static int TAG_CIPHER_KEY_VERSION = TAG_RESERVED;
}
