/*
 * Extends CommunicationListener with a setter that attaches the card-read listener.
 */
package com.calmeto.mpos.support;

import unnamed.CommunicationListener;

public interface CommunicationListenerForYeepay extends CommunicationListener {
	public void setReadCardListener(MposCardListener devRecMsgListener);
}
