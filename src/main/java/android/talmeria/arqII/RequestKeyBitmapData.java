/*
 * Holds one piece of key bitmap data: an id, a count, an index and the piece's bytes. Package code
 * sets the fields and callers read them through the public getters.
 */
package android.talmeria.arqII;

import java.io.ByteArrayOutputStream;

public class RequestKeyBitmapData {
	int id;
	int count;
	int index;
	ByteArrayOutputStream outStream = new ByteArrayOutputStream();
	
	protected void setId(int id) {
		this.id = id;
	}
	
	public int getId() {
		return this.id;
	}

	protected void setCount(int count) {
		this.count = count;
	}

	public int getCount() {
		return this.count;
	}

	protected void setIndex(int index) {
		this.index = index;
	}

	public int getIndex() {
		return this.index;
	}

	protected void setOutStream(byte[] buffer, int off, int len) {
		// Resetting first makes each call replace the previous bytes instead of appending to them.
		outStream.reset();
		outStream.write(buffer, off, len);
	}
	public byte[] getOutStream() {
		// Returns a new array on every call, so changing it does not alter the stored bytes.
		return outStream.toByteArray();
	}
}
