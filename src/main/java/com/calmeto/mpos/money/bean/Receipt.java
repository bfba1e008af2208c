/*
 * Carries two QR code URL strings, each with a plain getter and setter; neither value is checked
 * or derived from the other.
 */
package com.calmeto.mpos.money.bean;

public class Receipt {
    private String qrCodeUrl;
    private String qrCodeUrl2;

    public String getQrCodeUrl() {
        return qrCodeUrl;
    }

    public void setQrCodeUrl(String qrCodeUrl) {
        this.qrCodeUrl = qrCodeUrl;
    }

    public String getQrCodeUrl2() {
        return qrCodeUrl2;
    }

    public void setQrCodeUrl2(String qrCodeUrl2) {
        this.qrCodeUrl2 = qrCodeUrl2;
    }
}
