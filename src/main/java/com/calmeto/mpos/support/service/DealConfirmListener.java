/*
 * Confirmation callback that extends BaseListener directly, without the card-reading callbacks.
 */
package com.calmeto.mpos.support.service;

public interface DealConfirmListener extends BaseListener {
}
