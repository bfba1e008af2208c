/*
 * Reports a failed device operation, tagged with a kind (open, bad data, read, write, close or
 * flush) and an optional error code. getMessage() uses the explicit message, falls back to the
 * kind's Chinese label when there is none, and appends the error code in brackets. The
 * constructors mirror those of Exception, adding the kind and, in two of them, the code.
 */
package com.zallalin.device.io;

import java.text.MessageFormat;

import org.apache.commons.lang3.StringUtils;

/**
 * 字符设备异常
 */
public class DeviceIOException extends Exception {
	/**
	 * Each constant overrides toString() to return the Chinese label that getMessage() falls back
	 * to.
	 */
	public enum DeviceIOExceptionType {
		Open {
			@Override
			public String toString() {
				return "打开失败";
			}
		},
		Data {
			@Override
			public String toString() {
				return "收取的数据有误";
			}
		},
		Read {
			@Override
			public String toString() {
				return "读取数据失败";
			}
		},
		Write {
			@Override
			public String toString() {
				return "发送数据失败";
			}
		},
		Close {
			@Override
			public String toString() {
				return "关闭失败";
			}
		},
		Flush {
			@Override
			public String toString() {
				return "清除缓冲数据失败";
			}
		}
	}

	private static final long serialVersionUID = 7096492434441101564L;
	private DeviceIOExceptionType deviceIOExceptionType;
	private String errorCode;

	public DeviceIOException(DeviceIOExceptionType deviceIOExceptionType) {
		super();
		this.setDeviceIOExceptionType(deviceIOExceptionType);
	}

	public DeviceIOException(DeviceIOExceptionType deviceIOExceptionType, Throwable e) {
		super(e);
		this.setDeviceIOExceptionType(deviceIOExceptionType);
	}

	public DeviceIOException(DeviceIOExceptionType deviceIOExceptionType, String message, Throwable e) {
		super(message, e);
		this.setDeviceIOExceptionType(deviceIOExceptionType);
	}

	public DeviceIOException(DeviceIOExceptionType deviceIOExceptionType, String errorCode, String message, Throwable e) {
		super(message, e);
		this.setErrorCode(errorCode);
		this.setDeviceIOExceptionType(deviceIOExceptionType);
	}

	public DeviceIOException(DeviceIOExceptionType deviceIOExceptionType, String message) {
		super(message);
		this.setDeviceIOExceptionType(deviceIOExceptionType);
	}

	public DeviceIOException(DeviceIOExceptionType deviceIOExceptionType, String errorCode, String message) {
		super(message);
		this.setErrorCode(errorCode);
		this.setDeviceIOExceptionType(deviceIOExceptionType);
	}

	public DeviceIOExceptionType getDeviceIOExceptionType() {
		return deviceIOExceptionType;
	}

	public void setDeviceIOExceptionType(DeviceIOExceptionType deviceIOExceptionType) {
		this.deviceIOExceptionType = deviceIOExceptionType;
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
		// isEmpty covers both null and empty strings. The kind-only constructor leaves the message
		// null, so it gets the label, while a cause-only constructor takes the cause's toString()
		// as its message.
		if (StringUtils.isEmpty(message)) {
			// If the kind was set to null and there is no message, this throws
			// NullPointerException.
			message = this.getDeviceIOExceptionType().toString();
		}
		if (!StringUtils.isEmpty(errorCode)) {
			// For example, kind Read with code "E01" and no message gives "读取数据失败[E01]".
			message = MessageFormat.format("{0}[{1}]", message, this.getErrorCode());
		}
		return message;
	}
}
