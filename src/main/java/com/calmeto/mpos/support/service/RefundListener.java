/*
 * Refund callback with only the inherited card-reading and result methods.
 */
package com.calmeto.mpos.support.service;

public interface RefundListener extends ReadCardListener {
}
