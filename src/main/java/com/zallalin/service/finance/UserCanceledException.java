/*
 * Signals that the user cancelled an operation, and records whether the cancel came from the POS
 * or the PAD. Each source's toString() gives a Chinese label.
 */
package com.zallalin.service.finance;

/**
 * UserCanceledException表示用户从POS或PAD上取消操作的异常
 */
public class UserCanceledException extends Exception {
	public enum CanceledFrom {
		Pos {
			@Override
			public String toString() {
				return "用户从POS取消";
			}
		},
		Pad {
			@Override
			public String toString() {
				return "用户从PAD取消";
			}
		}
	}

	private static final long serialVersionUID = 7450025862759511946L;
	/**
	 * Set only by the constructors and has no setter, so the source cannot change after
	 * construction.
	 */
	private CanceledFrom canceledFrom;

	/**
	 * Leaves the message null, so the source label is available only through getCanceledFrom().
	 */
	public UserCanceledException(CanceledFrom canceledFrom) {
		this.canceledFrom = canceledFrom;
	}

	public UserCanceledException(CanceledFrom canceledFrom, String message, Throwable cause) {
		super(message, cause);
		this.canceledFrom = canceledFrom;
	}

	public UserCanceledException(CanceledFrom canceledFrom, String message) {
		super(message);
		this.canceledFrom = canceledFrom;
	}

	public UserCanceledException(CanceledFrom canceledFrom, Throwable cause) {
		super(cause);
		this.canceledFrom = canceledFrom;
	}

	public CanceledFrom getCanceledFrom() {
		return canceledFrom;
	}
}
