/*
 * Defines one TLV value held as bytes, readable or writable as a byte, bytes or a charset-encoded
 * string.
 */
package unnamed;

public interface TlvItem {

	byte[] getBytes();

	public byte getByte();

	public String getString();

	void setString(String string);

	void setBytes(byte[] bytes);

	void setByte(byte b);

	TlvItem setCharset(String charset);
}
