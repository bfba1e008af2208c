/*
 * Wraps a native character device, chosen by the numeric port id in DevicePortFileId, as a
 * PosConnection through the StartDevice JNI calls. The port id must be set before open(), which
 * stores the native handle in fileHandle; read() and write() use that handle, and close() releases
 * it and resets it to -1. read() polls the device in 100 ms steps until bytes arrive, the timeout
 * runs out or the canceled flag is seen.
 */
package com.zallalin.device.io;

import android.os.SystemClock;
import android.util.Log;

import com.zallalin.service.finance.UserCanceledException;

import java.text.MessageFormat;
import java.util.concurrent.TimeoutException;

import start.device.StartDevice;

import unnamed.PosConnection;
import unnamed.ByteUtils;

/**
 * 字符设备
 * 
 */
public class CharacterDevice implements PosConnection {
	private String tag = CharacterDevice.class.getSimpleName();

	/**
	 * A value of -1 means no device is open, so close() skips the native call.
	 */
	protected int fileHandle = -1;
	private DevicePortFileId portFileId; // 端口号
	/**
	 * Capacity of the receive buffer, so a single read() returns at most 1024 bytes.
	 */
	private int bufferSize = 1024; // 缓冲区大小
	private boolean canceled; // 读取数据取消
	private int mode;

	public enum DevicePortFileId {
		TTYS0(10), TTYS1(11), TTYS2(12), TTYS3(13), TTYUSB0(20), TTYUSB1(21), TTYUSB2(22), TTYUSB3(23), TTYUSB4(50), HIDRAW(5), TOUCH_CTRL(8), GPIO(9);

		private int value;

		DevicePortFileId(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	@Override
	public void close() throws DeviceIOException {
		if (this.fileHandle != -1) {
			int flag = StartDevice.closeStartDevJNI(this.fileHandle);
			// The handle is reset before the result is checked, so a failed native close still
			// marks the device closed and a second close() does nothing.
			this.fileHandle = -1;
			if (flag != 0)
				throw new DeviceIOException(DeviceIOException.DeviceIOExceptionType.Close);
			Log.v(this.getClass().getSimpleName(), MessageFormat.format("字符设备{0}关闭", this.getPortFileId()));
		}
	}

	public DevicePortFileId getPortFileId() {
		return this.portFileId;
	}

	public void setPortFileId(DevicePortFileId portFileId) {
		this.portFileId = portFileId;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int m) {
		mode = m;
	}

	@Override
	public void open() throws DeviceIOException {
		// A null portFileId throws NullPointerException here, and a handle of 0 or below counts as
		// a failed open.
		fileHandle = StartDevice.openStartDevJNI(portFileId.getValue());
		if (this.fileHandle <= 0) {
			throw new DeviceIOException(DeviceIOException.DeviceIOExceptionType.Open, MessageFormat.format("设备{0}打开失败", getPortFileId()));
		}
		Log.v(this.getClass().getSimpleName(), MessageFormat.format("字符设备{0}打开", this.getPortFileId()));
	}

	@Override
	public byte[] read(int millicoundTimeout) throws TimeoutException, UserCanceledException {
		byte[] result = new byte[this.bufferSize];
		// Number of retries after the first attempt: a 1000 ms timeout gives 10 retries 100 ms
		// apart, and a timeout under 100 ms gives 0, leaving only the single initial read.
		int readOnce = millicoundTimeout / 100;
		int len = StartDevice.readFromStartDevJNI(this.fileHandle, result, bufferSize);
		while (len < 1 && readOnce > 0 && !this.canceled) {
			SystemClock.sleep(100);
			len = StartDevice.readFromStartDevJNI(this.fileHandle, result, bufferSize);
			readOnce--;
		}
		if (canceled) {
			Log.i(this.getClass().getSimpleName(), "-------------pos--抛出异常UserCanceledException-------------");
			throw new UserCanceledException(UserCanceledException.CanceledFrom.Pad, "用户已从PAD取消");
		}
		// len < 1 treats both zero and negative native results as no data.
		if (readOnce == 0 && len < 1) {
			throw new TimeoutException(MessageFormat.format("从字符设备[{0}]读取数据超时", portFileId));
		}
		// Copies only the len bytes actually read, so the caller gets an array of the exact
		// length.
		byte[] data = new byte[len];
		System.arraycopy(result, 0, data, 0, len);
		Log.v(this.tag, "从字符设备读取数据：" + ByteUtils.toSpacedHex(data));
		return data;
	}

	@Override
	public void write(byte[] data) throws DeviceIOException {
		int count = StartDevice.writeToStartDevJNI(this.fileHandle, data, data.length);
		// Any positive count is taken as success.
		if (count <= 0)
			throw new DeviceIOException(DeviceIOException.DeviceIOExceptionType.Write);
		Log.v(this.tag, "向字符设备写入数据完成：" + ByteUtils.toSpacedHex(data));
	}
}
