/*
 * Runs a framed link over a DataTransmit. Outgoing payloads are wrapped with start bytes, a
 * sequence number, a CRC16 and an end byte; incoming bytes are polled, accumulated and parsed by a
 * state machine into frames. A single-thread scheduled executor runs the receive task every 10 ms,
 * and each frame it reads is routed one of three ways: a link-down notice, the reply that
 * arqSendReceive is waiting for, or a broadcast to listeners registered under the frame's first
 * byte. arqSendReceive serializes request/reply exchanges through a static lock and a static
 * RecvNotice that the receive task fills. The locks, the notice and the sequence counter are
 * static, so all instances share them.
 */
package android.talmeria.arqII;

import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 帧的处理，接收数据组成帧，交给同步等待者或按帧类别分发给监听者
 */

public class ArqService {
	/**
	 * Runs one listener callback on its own thread, so a slow or remote listener does not stall
	 * the receive task; a RemoteException from the listener is dropped.
	 */
	class CallBackThread extends Thread {
		private ArqReceiverListener cb;
		private ArqMessage msg;

		public CallBackThread(ArqReceiverListener cb, ArqMessage msg) {
			this.cb = cb;
			this.msg = msg;
		}

		@Override
		public void run() {
			try {
				cb.actionPerformed(msg);
			} catch (RemoteException e) {
			}
		}
	}

	/**
	 * Calls the connection-lost listener off the receive thread; with no listener set it does
	 * nothing.
	 */
	class HelpThread extends Thread {
		private HelpThread() {
		}

		@Override
		public void run() {
			if (mConnectionLostListener != null)
				mConnectionLostListener.onConnectionLost();
		}

	}

	/**
	 * Upper bound for a received frame body. receiveframe rejects a length field whose value plus
	 * 5 exceeds it, so bodies of up to 1023 data bytes fit.
	 */
	private final int MAX_CORE_FRAME_LEN = 1028;
	/**
	 * Reused by every pass of the receive task; after a read it holds the type, the id, two length
	 * bytes, then the data.
	 */
	private final byte arqBuf[] = new byte[MAX_CORE_FRAME_LEN];
	/**
	 * Each listener's registration cookie is the frame category (first body byte) that it
	 * receives.
	 */
	private final RemoteCallbackList<ArqReceiverListener> mListeners = new RemoteCallbackList<ArqReceiverListener>();
	private ScheduledThreadPoolExecutor stpe = null;
	private Runnable mTask = null;
	private int mCount = 0;

	private DataTransmit mDataTransmit = null;
	private ConnectionLostListener mConnectionLostListener = null;
	/**
	 * Set by OnFinishService; receiveframe and both receive tasks check it to stop early.
	 */
	private boolean isFinishService = false;

	// 帧起始、指令和结束标志
	private final int FSTX = 2;
	/**
	 * On send, FINSTRU1 and FINSTRU2 follow FSTX in that order; the receiver accepts the pair in
	 * either order.
	 */
	private final int FINSTRU1 = 129;
	private final int FINSTRU2 = 1;
	private final int FEND = 3;

	/**
	 * Creates the shared sync objects if absent. When a transmitter is given, it starts polling:
	 * the receive task first runs 5 ms after construction, then 10 ms after each pass ends.
	 * Without a transmitter no polling starts, and arqSendFrame returns -1000.
	 */
	public ArqService(DataTransmit dataTransmit) {
		if (syn == null)
			syn = new Object();
		if (notice == null)
			notice = new RecvNotice();
		if (synSend == null)
			synSend = new Object();
		if (synRecv == null)
			synRecv = new Object();

		mDataTransmit = dataTransmit;
		isFinishService = false;
		if (mDataTransmit != null) {
			stpe = new ScheduledThreadPoolExecutor(1);
			// The returned future is kept as a Runnable so OnFinishService can remove it from the
			// executor's queue.
			mTask = (Runnable) stpe.scheduleWithFixedDelay(arqReceiverTask, 5,
					10, TimeUnit.MILLISECONDS);
		}

	}
	
	/**
	 * Same as the one-argument constructor, but also stores the listener that HelpThread calls
	 * when the peer reports a lost link.
	 */
	public ArqService(DataTransmit dataTransmit,
			ConnectionLostListener onConnectionLostListener) {
		if (syn == null)
			syn = new Object();
		if (notice == null)
			notice = new RecvNotice();
		if (synSend == null)
			synSend = new Object();
		if (synRecv == null)
			synRecv = new Object();

		mDataTransmit = dataTransmit;
		mConnectionLostListener = onConnectionLostListener;
		isFinishService = false;
		if (mDataTransmit != null) {
			stpe = new ScheduledThreadPoolExecutor(1);
			mTask = (Runnable) stpe.scheduleWithFixedDelay(arqReceiverTask, 5,
					10, TimeUnit.MILLISECONDS);
		}

	}

	public void StartThread(Runnable thread) {
		new Thread(thread).start();
	}

	/**
	 * Sets the stop flag first, so a receive loop in progress returns -1 at its next check, and
	 * waits 20 ms for that. It then removes and interrupts the polling task and unregisters every
	 * listener.
	 */
	public void OnFinishService() {
		isFinishService = true;
		ArqConverts.ProgramSleep(20);
		if (stpe != null) {
			stpe.remove(mTask);
			stpe.shutdownNow();
		}
		stpe = null;
		arqReceiverTaskII = null;
		mListeners.kill();
	}

	public void registerListener(ArqReceiverListener callBackListener, int id)
			throws RemoteException {
		Log.i(TAG, "register call back.");
		if (callBackListener != null) {
			synchronized (mListeners) {
				mListeners.register(callBackListener, id);
			}

		}
	}

	public void unregisterListener(ArqReceiverListener callBackListener)
			throws RemoteException {
		Log.i(TAG, "unregister call back.");
		if (callBackListener != null) {
			synchronized (mListeners) {
				mListeners.unregister(callBackListener);
			}
		}
	}

	private static final String TAG = "ArqService";
	private static Object syn = new Object(); // 同一个时候仅仅处理一个指令
	private static RecvNotice notice = new RecvNotice(); // 定义同步事件
	private static Object synSend = new Object();
	private static Object synRecv = new Object();
	/**
	 * Shared by all instances; addFrameSequence wraps it from 255 back to 1.
	 */
	private static int frame_sequence = 1;
	/**
	 * Sequence byte of the last parsed frame. When a frame goes to a listener it is copied into
	 * frame_sequence, so a following arqSendFrame reuses the peer's sequence.
	 */
	private int tmp_frame_sequence;

	/**
	 * Example: 254 becomes 255, and 255 becomes 1.
	 */
	private void addFrameSequence() {
		frame_sequence++;
		if (frame_sequence > 255) {
			frame_sequence = 1;
		}
	}

	/**
	 * Builds FSTX, 129, 1 and the sequence, then the first 4 + length-field bytes of sendBuf
	 * (type, id, two length bytes, data). It then adds the CRC16 of everything after FSTX, low
	 * byte first, and finally FEND. Example: a length field worth 3 copies 7 bytes, which gives a
	 * 13-byte frame.
	 */
	private byte[] packetframe(byte[] sendBuf) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		output.write(FSTX);
		output.write(FINSTRU1);
		output.write(FINSTRU2);
		output.write(frame_sequence);
		output.write(sendBuf, 0, (int) ArqConverts.bcd2Dec(sendBuf, 2, 2) + 4);
		int crc = 0;
		crc = CRC16.crc16((short) crc, output.toByteArray(), 1, output
				.toByteArray().length - 1) & 0xFFFF;
		output.write(crc & 0xff);
		output.write((crc >> 8) & 0xff);
		output.write(FEND);
		return output.toByteArray();
	}

	/**
	 * Locks synSend so frames sent from different threads do not interleave, pauses 10 ms, then
	 * returns the transmitter's result; arqSendReceive treats 0 as success.
	 */
	public int arqSendFrame(byte[] sendBuf) {
		int ret = -1;
		if (mDataTransmit == null) {
			Log.i(TAG, "mDataTransmit == null");
			return -1000;
		}
		Log.i(TAG, "arqSendFrame lock");
		synchronized (synSend) {
			Log.i(TAG, "arqSendFrame unlock");
			ArqConverts.ProgramSleep(10);
			ret = mDataTransmit._arq_send_frame(packetframe(sendBuf));
		}
		return ret;

	}

	/**
	 * Bytes polled but not yet consumed; it persists across calls, so a frame split over several
	 * polls is assembled here.
	 */
	private ByteArrayOutputStream RecvBuff = new ByteArrayOutputStream(); // 存放接收的数据
	/**
	 * Bytes of the frame being parsed, from FSTX through the CRC; FEND is not stored.
	 */
	private ByteArrayOutputStream tmpBuff = new ByteArrayOutputStream();
	/**
	 * Counts consecutive polls that found nothing buffered.
	 */
	private int recvRecord = 0;

	/**
	 * Returns the body length on success, and -1 on timeout, on stop or on an empty poll. Each
	 * outer pass costs 10 ms of the timeout, so 500 allows 50 polls, but an empty buffer ends the
	 * call at once. tmpBuf is the whole accumulated buffer on every pass, while pos keeps its
	 * place.
	 */
	private int receiveframe(byte[] recv_buf, int timeout) {
		int ret = -1;
		byte[] tmpBuf = null;
		int cnt = 0; // 记个数
		int frame_len = 0;
		int state = 0; // 0等待FSTX 1指令字节 2包序列号 3包长度 4包数据 5校验和 6等待FEND
		int pos = 0;
		int calc_crc = 0;
		// 实现简单的状态机
		while (timeout > 0) {
			timeout -= 10;
			mCount++;
			if (isFinishService)
				return -1;
			ArqConverts.ProgramSleep(10);
			tmpBuf = mDataTransmit._arq_receive_frame();
			if (tmpBuf != null) {
				RecvBuff.write(tmpBuf, 0, tmpBuf.length);
			}
			tmpBuf = RecvBuff.toByteArray();
			// The counter climbs to 5; the sixth empty poll in a row clears the buffer and
			// restarts the counter.
			if (tmpBuf == null || tmpBuf.length == 0) {
				if (recvRecord == 5) {
					RecvBuff.reset();
					recvRecord = 0;
				} else {
					recvRecord++;
				}
				return -1;
			} else {
				recvRecord = 0;
			}

			// 接收缓冲区会累积，已处理过的字节不再重复处理
			while (pos < tmpBuf.length) {
				if (isFinishService)
					return -1;
				switch (state) {
				case 0: // 等待Fstx
					if (ArqConverts.Uint8(tmpBuf[pos++]) == FSTX) {
						state++;
						tmpBuff.reset();
						tmpBuff.write(FSTX);
						cnt = 0;
					}
					break;
				case 1: // 操作指令的正确性
					tmpBuff.write(ArqConverts.Uint8(tmpBuf[pos++]));
					cnt++;
					if (cnt == 1) {
						if (ArqConverts.Uint8(tmpBuf[pos - 1]) != FINSTRU2
								&& ArqConverts.Uint8(tmpBuf[pos - 1]) != FINSTRU1) {
							Log.i(TAG,
									"tmpBuf[pos - 1] = "
											+ String.format("%02x",
													tmpBuf[pos - 1]));
							state = 0;
							cnt = 0;
							// A rejected byte that is itself FSTX is stepped back over so it can
							// start the next frame.
							if (ArqConverts.Uint8(tmpBuf[pos - 1]) == FSTX)
								pos--;
						}
					} else if (cnt == 2) {
						if (ArqConverts.Uint8(tmpBuf[pos - 1]) == FINSTRU2
								&& ArqConverts.Uint8(tmpBuf[pos - 2]) == FINSTRU1
								|| ArqConverts.Uint8(tmpBuf[pos - 2]) == FINSTRU2
								&& ArqConverts.Uint8(tmpBuf[pos - 1]) == FINSTRU1) {
							state++;
						} else {
							Log.i(TAG,
									"tmpBuf[pos - 1] = "
											+ String.format("%02x",
													tmpBuf[pos - 1]));
							Log.i(TAG,
									"tmpBuf[pos - 2] = "
											+ String.format("%02x",
													tmpBuf[pos - 2]));
							state = 0;
							if (ArqConverts.Uint8(tmpBuf[pos - 1]) == FSTX)
								pos--;
						}
						cnt = 0;
					}
					break;
				// Three bytes: the sequence number, then the frame type and the id.
				case 2: // 获取包序列号
					tmpBuff.write(ArqConverts.Uint8(tmpBuf[pos++]));
					cnt++;
					if (cnt == 1) {
						tmp_frame_sequence = ((int) tmpBuf[pos - 1]) & 0xFF;
					}
					if (cnt == 3) {
						state++;
						cnt = 0;
					}
					break;
				case 3: // 获取包长度值
					tmpBuff.write(ArqConverts.Uint8(tmpBuf[pos++]));
					cnt++;
					if (cnt == 2) {
						state++;
						cnt = 0;
						frame_len = (int) ArqConverts
								.bcd2Dec(tmpBuf, pos - 2, 2);
						// With the 1028-byte receive buffer, the largest accepted length is 1023.
						if (frame_len < 0 || frame_len + 5 > recv_buf.length) {
							Log.i(TAG, "frame_len = " + frame_len);
							state = 0; // 长度超出接收缓冲区，重来
						}
					}
					break;
				case 4: // 包数据
					// A zero length moves on to the CRC without consuming a byte.
					if (frame_len != 0) {
						tmpBuff.write(ArqConverts.Uint8(tmpBuf[pos++]));
						cnt++;
					}
					if (cnt == frame_len) {
						state++;
						cnt = 0;
						calc_crc = 0;
						// Covers the same bytes that packetframe's CRC covers: everything from the
						// instruction bytes through the data.
						calc_crc = CRC16.crc16((short) calc_crc,
								tmpBuff.toByteArray(), 1,
								tmpBuff.toByteArray().length - 1) & 0xFFFF;
					}
					break;
				case 5: // 获取校验和
					tmpBuff.write(ArqConverts.Uint8(tmpBuf[pos++]));
					cnt++;
					if (cnt == 2) {
						state++;
						cnt = 0;
						// CRC bytes arrive low byte first, matching packetframe.
						if (((ArqConverts.Uint8(tmpBuf[pos - 1]) << 8) + (ArqConverts
								.Uint8(tmpBuf[pos - 2]))) != calc_crc)
							state = 0; // 校验错，重来
					}
					break;
				case 6: // 结束
					if (ArqConverts.Uint8(tmpBuf[pos++]) == FEND) {
						// 返回包内容（去掉帧头和校验）
						byte[] end_buff = tmpBuff.toByteArray();
						// tmpBuff holds 10 + frame_len bytes. Skipping FSTX, the two instruction
						// bytes and the sequence, and dropping the 2 CRC bytes, leaves frame_len +
						// 4. Example: frame_len 3 stores 13 bytes and returns 7.
						System.arraycopy(end_buff, 4, recv_buf, 0,
								end_buff.length - 6);
						RecvBuff.reset();

						// Bytes after FEND stay buffered for the next call.
						if (tmpBuf.length > pos) {
							RecvBuff.write(tmpBuf, pos, tmpBuf.length - pos);
						}
						ret = end_buff.length - 6;

						return ret;
					} else
						state = 0;
					break;
				default:
					break;
				}
			}

		}

		// 超时：清空接收缓冲区，保留未完成的帧
		if (state < 2 && RecvBuff.size() > 0) {
			try {
				String s = new String(RecvBuff.toByteArray(), "GBK");
				Log.i("T1", s);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		RecvBuff.reset();
		// A partly parsed frame, which begins with FSTX, is put back so the next call reparses it
		// from the start; at state 0 everything is dropped.
		if (state != 0) {
			try {
				RecvBuff.write(tmpBuff.toByteArray());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return ret;
	}

	// 接收一帧，返回帧内容长度，失败返回负值
	private int arqReceiveFrame(byte[] recv_buf, int recv_buf_length,
			int timeout) {
		int ret = -1;
		if (mDataTransmit == null) {
			Log.i(TAG, "mDataTransmit == null");
			return -1000;
		}
		// Locks synRecv so this read and arqSendReceive's buffer reset do not touch RecvBuff at
		// the same time.
		synchronized (synRecv) {
			ret = receiveframe(recv_buf, timeout);
		}

		return ret;
	}

	/**
	 * Holds syn for the whole exchange, so only one request waits at a time. It records the
	 * request's type and id (its first two bytes) in the shared notice, advances the sequence,
	 * sends, then checks the notice every 5 ms until the receive task marks a matching reply.
	 * Returns 0 on a reply, -3 on timeout, or the send result if the send fails; the reply is
	 * handed to notice.readArrayBytes with sync_send_buf.
	 */
	public int arqSendReceive(byte[] sync_send_buf,
			int sync_receive_buf_length, int timeout) {
		int ret = -1;

		synchronized (syn) {
			// The notice is set before sending, so a fast reply is already expected when the
			// receive task reads it.
			synchronized (notice) {
				notice.setTypeAndId(sync_send_buf[0], sync_send_buf[1]);
				notice.setRecvFlag(false);
				Log.e(TAG,
						String.format("setTypeAndId : %02x,%02x",
								sync_send_buf[0], sync_send_buf[1]));
				Log.i(TAG, "arqSendReceive notice.getType() = "
						+ notice.getType() + "  notice.getId() = "
						+ notice.getId());
			}

			addFrameSequence();
			ret = arqSendFrame(sync_send_buf);
			if (ret == 0) {
				Log.i(TAG, "arqSendReceive. start timeout = " + timeout);

				do {
					try {
						Thread.sleep(5);
					} catch (InterruptedException e) {
						Log.i(TAG, "Waiting didnt work!!");
						e.printStackTrace();
					}
					synchronized (notice) {
						if (notice.getRecvFlag()) {
							Log.i(TAG, "arqSendReceive. get timeout = "
									+ timeout);
							notice.readArrayBytes(sync_send_buf);
							break;
						}
					}

					timeout -= 5;
				} while (timeout > 0);
				// Clears buffered bytes after the wait, whether or not a reply came.
				synchronized (synRecv) {
					RecvBuff.reset();
				}
				// A reply breaks out before the 5 ms is subtracted, so timeout stays positive and
				// ret stays 0.
				if (timeout <= 0) {
					Log.i(TAG, "arqSendReceive. end timeout = " + timeout);
					ret = -3;
				}
				return ret;
			} else {
				Log.i(TAG, "Send frame failed. ret = " + ret);
			}
		}

		return ret;
	}

	/**
	 * 收到帧信息，进行回调处理
	 */
	private Runnable arqReceiverTask = new Runnable() {

		@Override
		public void run() {
			// Each scheduled pass reads at most one frame, waiting up to 500 ms. A frame of
			// category 0xE0 with code 0x00 reports a lost link; a type and id matching the pending
			// notice goes to arqSendReceive; anything else goes to the listeners registered for
			// its category.
			byte[] frame = null;
			int frame_category = 0;
			int frame_code = 0;
			int ret = arqReceiveFrame(arqBuf, arqBuf.length, 500);

			if (ret != 0 && ret != -1) {
				Log.i(TAG, "receive frame . ret = " + ret);
			}

			if (ret < 0)
				return;
			Log.i(TAG, "receive frame  = "
					+ ArqConverts.bytesToHexString(arqBuf, 0, ret));

			Log.i(TAG, "mCount   = " + mCount);

			frame_category = arqBuf[0] & 0xFF;
			frame_code = arqBuf[1] & 0xFF;

			// The 4 added bytes are the type, the id and the two length bytes, so a decoded length
			// of 12 gives a 16-byte frame, equal to ret.
			int length = (int) ArqConverts.bcd2Dec(
					new byte[] { arqBuf[2], arqBuf[3] }, 2);
			length += 4; // 不要校验+尾
			frame = new byte[length];
			System.arraycopy(arqBuf, 0, frame, 0, length);
			if (frame_category == 0xE0 && frame_code == 0x00) {
				// 连接的断开处理
				new HelpThread().start();
				return;
			}

			synchronized (notice) {// 在同步队列中
				Log.i(TAG, "cmdType = " + frame_category + "  cmdId = "
						+ frame_code);
				Log.i(TAG, "notice.getType() = " + notice.getType()
						+ "  notice.getId() = " + notice.getId());
				if (notice.getType() == (frame_category)
						&& notice.getId() == (frame_code)) {
					notice.putArrayBytes(frame);
					notice.setRecvFlag(true);
					Log.i(TAG, "notice.getRecvFlag() = " + notice.getRecvFlag());
					return;
				}
			}
			synchronized (mListeners) {
				int idx = mListeners.beginBroadcast();
				for (int i = 0; i < idx; i++) {
					// The cookie is the Integer passed to registerListener.
					int id = (Integer) mListeners.getBroadcastCookie(i);
					if (id == frame_category) {
						Log.i(TAG, "cmdType = " + frame_category + "  id = "
								+ id);
						frame_sequence = tmp_frame_sequence;
						new CallBackThread(mListeners.getBroadcastItem(i),
								new ArqMessage(frame_category, frame_code,
										frame)).start();
					}
				}
				// Must pair with beginBroadcast, so it runs once after the loop, still inside the
				// lock.
				mListeners.finishBroadcast();
			}

		}
	};

	/**
	 * Loop form of the receive task for a dedicated thread. It runs until the stop flag is set,
	 * pauses 5 ms between reads, and routes frames the same way but continues instead of
	 * returning.
	 */
	private Runnable arqReceiverTaskII = new Runnable() {

		@Override
		public void run() {
			byte[] frame = null;
			int frame_category = 0;
			int frame_code = 0;
			while (!isFinishService) {
				ArqConverts.ProgramSleep(5);
				int ret = arqReceiveFrame(arqBuf, arqBuf.length, 500);

				if (ret != 0 && ret != -1) {
					Log.i(TAG, "receive frame . ret = " + ret);
				}

				// Checked after the read so a frame read during shutdown is not dispatched.
				if (isFinishService)
					return;
				if (ret < 0)
					continue;

				Log.i(TAG, "receive frame  = "
						+ ArqConverts.bytesToHexString(arqBuf, 0, ret));

				Log.i(TAG, "mCount   = " + mCount);

				frame_category = arqBuf[0] & 0xFF;
				frame_code = arqBuf[1] & 0xFF;

				int length = (int) ArqConverts.bcd2Dec(
						new byte[] { arqBuf[2], arqBuf[3] }, 2);
				length += 4; // 不要校验+尾
				frame = new byte[length];
				System.arraycopy(arqBuf, 0, frame, 0, length);
				if (frame_category == 0xE0 && frame_code == 0x00) {
					// 连接的断开处理
					new HelpThread().start();
					continue;
				}

				synchronized (notice) {// 在同步队列中
					Log.i(TAG, "cmdType = " + frame_category + "  cmdId = "
							+ frame_code);
					Log.i(TAG, "notice.getType() = " + notice.getType()
							+ "  notice.getId() = " + notice.getId());
					if (notice.getType() == (frame_category)
							&& notice.getId() == (frame_code)) {
						notice.putArrayBytes(frame);
						notice.setRecvFlag(true);
						Log.i(TAG, "notice.getRecvFlag() = "
								+ notice.getRecvFlag());
						continue;
					}
				}
				synchronized (mListeners) {
					int idx = mListeners.beginBroadcast();
					for (int i = 0; i < idx; i++) {
						int id = (Integer) mListeners.getBroadcastCookie(i);
						if (id == frame_category) {
							Log.i(TAG, "cmdType = " + frame_category + "  id = "
									+ id);
							frame_sequence = tmp_frame_sequence;
							new CallBackThread(mListeners.getBroadcastItem(i),
									new ArqMessage(frame_category, frame_code,
											frame)).start();
						}
					}
					mListeners.finishBroadcast();
				}
			}

		}
	};

}
