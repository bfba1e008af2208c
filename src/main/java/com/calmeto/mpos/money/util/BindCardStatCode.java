/*
 * Defines nine upper-case string constants for outcome states such as success, failure, processing
 * and cancel. Code that compares against them must use these exact spellings.
 */
package com.calmeto.mpos.money.util;

public interface BindCardStatCode {
    public final static String SUCCESS = "SUCCESS";
    public final static String FAILURE = "FAILURE";
    public final static String PROCESSING = "PROCESSING";
    public final static String NOT_AUTH = "NOT_AUTH";
    public final static String NOT_SENT = "NOT_SENT";
    public final static String SENT = "SENT";
    public final static String VERIFIED = "VERIFIED";
    public final static String CANCEL = "CANCEL";
    public final static String EXCEPTION = "EXCEPTION";
}
