/*
 * Cancel callback that adds nothing beyond the card-reading callbacks it inherits.
 */
package com.calmeto.mpos.support.service;

public interface CancelListener extends ReadCardListener {
}
