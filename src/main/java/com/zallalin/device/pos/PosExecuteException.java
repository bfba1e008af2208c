/*
 * Reports a failed POS command, with an optional error code that getMessage() appends to the
 * message in brackets.
 */
package com.zallalin.device.pos;

import java.text.MessageFormat;

/**
 * PosExecuteException表示POS指令执行时的异常
 * 
 */
public class PosExecuteException extends Exception {
	private static final long serialVersionUID = 2019913815373043966L;
	private String errorCode;

	public PosExecuteException() {
	}

	public PosExecuteException(String message, Throwable cause) {
		super(message, cause);
	}

	public PosExecuteException(String message) {
		super(message);
	}

	public PosExecuteException(Throwable cause) {
		super(cause);
	}

	/**
	 * Both constructors that take an error code put it before the message, so (String, String)
	 * means code and message, not message and cause.
	 */
	public PosExecuteException(String errorCode, String message, Throwable cause) {
		super(message, cause);
		this.setErrorCode(errorCode);
	}

	public PosExecuteException(String errorCode, String message) {
		super(message);
		this.setErrorCode(errorCode);
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	@Override
	public String getMessage() {
		String message = super.getMessage();
		// The code is appended only when it is non-null and non-empty. With a null message and
		// code "X", MessageFormat renders "null[X]".
		if (this.errorCode != null && this.errorCode.length() != 0) {
			message = MessageFormat.format("{0}[{1}]", message, this.getErrorCode());
		}
		return message;
	}
}
