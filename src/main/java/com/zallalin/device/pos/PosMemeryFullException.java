/*
 * Reports that the POS has run out of storage, and supplies a default Chinese message when none
 * was given.
 */
package com.zallalin.device.pos;

import org.apache.commons.lang3.StringUtils;

/**
 * POS空间已满时引发的异常
 */
public class PosMemeryFullException extends Exception {
	private static final long serialVersionUID = -6938868557700675779L;

	public PosMemeryFullException(Throwable cause) {
		super(cause);
	}

	public PosMemeryFullException(String message, Throwable cause) {
		super(message, cause);
	}

	public PosMemeryFullException(String message) {
		super(message);
	}

	public PosMemeryFullException() {
		super();
	}

	@Override
	public String getMessage() {
		// isEmpty treats null and "" alike. With a non-null cause, the message comes from
		// cause.toString(), so the default is not used.
		return StringUtils.isEmpty(super.getMessage()) ? "POS空间不足" : super.getMessage();
	}
}
