/*
 * Lets one thread block until another thread supplies a PIN index, a signature confirmation or a
 * cancel, using this object's own monitor. The type code, INPUT_PIN or SIGN_NAME, tells which step
 * the object stands for. The waiting side calls waitPinInput or waitSignName, and the other side
 * calls setPinIndex, signNameOk or cancel, each of which sets a flag and wakes one waiter.
 */
package com.calmeto.mpos.support.model;

import com.calmeto.mpos.support.OrderModel;
import com.calmeto.mpos.support.service.ReadCardListener;

import java.io.Serializable;

public class Supplyment implements Serializable {

	public static final int			INPUT_PIN			= 0x61;

	public static final int			SIGN_NAME			= 0x62;

	public static final String		SUPPLYMENT			= "supplyment";

	private int						type;

	private OrderModel				orderModel;

	private boolean					isCancel;

	private ReadCardListener		readCardListener;

	private String					pinIndex;

	/**
	 * pinSet and signed are transient, so a deserialized copy starts with both set to false.
	 */
	private transient boolean		pinSet;

	private transient boolean		signed;

	public Supplyment(int type) {
		super();
		this.type = type;
	}

	public boolean isInputPin() {
		return INPUT_PIN == type;
	}

	public boolean isSignName() {
		return SIGN_NAME == type;
	}

	public ReadCardListener getReadCardListener() {
		return readCardListener;
	}

	public void setReadCardListener(ReadCardListener readCardListener) {
		this.readCardListener = readCardListener;
	}

	public OrderModel getOrderModel() {
		return orderModel;
	}

	public void setOrderModel(OrderModel orderModel) {
		this.orderModel = orderModel;
	}

	public boolean isCancel() {
		return isCancel;
	}

	/**
	 * Only this method sets isCancel, and nothing clears it, so after a cancel every later wait
	 * returns at once.
	 */
	public void cancel() {
		synchronized (this) {
			this.isCancel = true;
			notify();
		}
	}

	public String getPinIndex() {
		return pinIndex;
	}

	public void setPinIndex(String pinIndex) {
		synchronized (this) {
			this.pinIndex = pinIndex;
			this.pinSet = true;
			notify();
		}
		this.pinIndex = pinIndex;
	}

	/**
	 * Returns once setPinIndex or cancel has been called, or after an interrupt, which
	 * is printed and not passed on. Callers check isCancel and getPinIndex.
	 */
	public void waitPinInput() {
		synchronized (this) {
			try {
				while (!pinSet && !isCancel) {
					wait();
				}
				// Clearing the flag consumes the signal, so the next call waits again until
				// setPinIndex is called once more.
				pinSet = false;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Follows the same pattern as waitPinInput but is woken by signNameOk or cancel; an interrupt
	 * is printed, and the method then returns.
	 */
	public void waitSignName() {
		synchronized (this) {
			try {
				while (!signed && !isCancel) {
					wait();
				}
				signed = false;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public void signNameOk() {
		synchronized (this) {
			signed = true;
			notify();
		}
	}

}
