/*
 * Holds the chip values that collectEmvData fills for the online request.
 */
package unnamed;

public class TrackData {
	String expireDate;
	String serial;
	String seqNo;
	String trackData;
	byte[] pin;
}
