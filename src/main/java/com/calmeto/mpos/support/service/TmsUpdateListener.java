/*
 * TMS download callback with only the base progress, success and failure methods.
 */
package com.calmeto.mpos.support.service;

public interface TmsUpdateListener extends BaseListener {
}
