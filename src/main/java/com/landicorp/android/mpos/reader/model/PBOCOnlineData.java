/*
 * Holds the byte arrays of an online PBOC response: an authorization response code, two issuer
 * script blocks named 71 and 72, and a raw online data block. Getters return and setters store the
 * same array references without copying them.
 */
package com.landicorp.android.mpos.reader.model;

public class PBOCOnlineData {
	private byte[] authRespCode;
	private byte[] issuerScript71;
	private byte[] issuerScript72;

	public byte[] getAuthRespCode() {
		return authRespCode;
	}

	public byte[] getIssuerScript71() {
		return issuerScript71;
	}

	public void setIssuerScript71(byte[] issuerScript71) {
		this.issuerScript71 = issuerScript71;
	}

	public byte[] getIssuerScript72() {
		return issuerScript72;
	}

	public void setIssuerScript72(byte[] issuerScript72) {
		this.issuerScript72 = issuerScript72;
	}

	public void setAuthRespCode(byte[] authRespCode) {
		this.authRespCode = authRespCode;
	}

	public PBOCOnlineData() {
		super();
	}

	public byte[] getOnlineData() {
		return onlineData;
	}

	public void setOnlineData(byte[] onlineData) {
		this.onlineData = onlineData;
	}

	private byte[] onlineData;

}
