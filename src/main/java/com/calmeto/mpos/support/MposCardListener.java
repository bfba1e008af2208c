/*
 * Reports on one card read. Reading and PIN entry each have notify, cancel and success calls, and
 * the three success calls carry an MposCardInfo.
 */
package com.calmeto.mpos.support;

/**
 * 读卡及密码输入的回调
 */
public interface MposCardListener {

	void notifyReadCard();

	void notifyPinInput();

	void cancelReadCard();

	void cancelPinInput();

	void failReadCard();

	void readCardSuccess(MposCardInfo cardInfo);

	void inputPinSuccess(MposCardInfo cardInfo);

	void emvSecondIssuanceSuccess(MposCardInfo cardInfo);
}
