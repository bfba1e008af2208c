/*
 * Stores one TLV value as a byte array and converts it to and from a single byte or a string in
 * the current charset, which starts as GBK. setCharset must run before setString or getString for
 * the chosen charset to apply.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.nio.BufferUnderflowException;

/**
 * TLV entry.
 */
public class TlvEntry implements TlvItem {
	private String charset = "GBK";
	private byte[] value;

	public TlvEntry() {
	}

	public TlvEntry(byte b) {
		setByte(b);
	}

	public TlvEntry(String string) {
		setString(string);
	}

	public TlvEntry(byte[] b) {
		setBytes(b);
	}

	@Override
	public byte[] getBytes() {
		return this.value;
	}

	@Override
	public byte getByte() {
		// Only a value of exactly one byte is accepted; any other length throws
		// BufferUnderflowException.
		if (value.length != 1) {
			throw new BufferUnderflowException();
		}

		return value[0];
	}

	/**
	 * @return the charset
	 */
	public String getCharset() {
		return charset;
	}

	@Override
	public String getString() {
		// Returns null if the charset is not supported.
		String result = null;
		try {
			result = new String(value, getCharset());
		} catch (UnsupportedEncodingException e) {
			// Unsupported charset leaves the result null
		}

		return result;
	}

	@Override
	public void setBytes(byte[] value) {
		this.value = value;
	}

	@Override
	public void setByte(byte b) {
		this.value = new byte[] { b };
	}

	/**
	 * @param charset the charset to set
	 */
	@Override
	public TlvItem setCharset(String charset) {
		// Returns this so a call like setCharset("ASCII").getString() can be chained.
		this.charset = charset;
		return this;
	}

	@Override
	public void setString(String string) {
		try {
			value = string.getBytes(getCharset());
		} catch (UnsupportedEncodingException e) {
			value = null;
		}
	}

	@Override
	public String toString() {
		return ByteUtils.toSpacedHex(value);
	}
}
