/*
 * Holds a single mobile code string, with a plain getter and setter.
 */
package com.calmeto.mpos.money.bean;

public class CaptchaBean {
    private String mobileCode;

    public String getMobileCode() {
        return mobileCode;
    }

    public void setMobileCode(String mobileCode) {
        this.mobileCode = mobileCode;
    }
}
