/*
 * Static entry points that map a device name to a reader type and connect it through MposManager,
 * then run consume, confirm and cancel requests, each on a new background thread. Every request
 * first goes through checkDeviceReady, which reads MposManager's shared status: WAITING and
 * BUSYING fail the listener, CONNECTING starts a TMS update that chains into sign-up, and only
 * RUNNING lets the request proceed. A request then fills a model, points its service at the server
 * address and port, and hands the caller's listener to that service for the result.
 */
package com.calmeto.mpos.support;

import android.content.Context;

import com.calmeto.mpos.support.model.CancelOuterModel;
import com.calmeto.mpos.support.model.ConfirmModel;
import com.calmeto.mpos.support.model.ConsumeModel;
import com.calmeto.mpos.support.service.BaseListener;
import com.calmeto.mpos.support.service.CancelListener;
import com.calmeto.mpos.support.service.CancelOuter;
import com.calmeto.mpos.support.service.CancelOuterService;
import com.calmeto.mpos.support.service.Consume;
import com.calmeto.mpos.support.service.ConsumeListener;
import com.calmeto.mpos.support.service.ConsumeService;
import com.calmeto.mpos.support.service.DealConfirm;
import com.calmeto.mpos.support.service.DealConfirmListener;
import com.calmeto.mpos.support.service.DealConfirmService;
import com.calmeto.mpos.support.service.RefundListener;
import com.calmeto.mpos.support.service.SignUp;
import com.calmeto.mpos.support.service.SignUpListener;
import com.calmeto.mpos.support.service.SignUpService;
import com.calmeto.mpos.support.service.TmsUpdate;
import com.calmeto.mpos.support.service.TmsUpdateListener;
import com.calmeto.mpos.support.service.TmsUpdateService;
import com.calmeto.mpos.support.util.TripleDes;

/**
 * Mpos发送工具
 */
public class MposSdk {

	/**
	 * 打开设备
	 * @param mdeviceName mpos设备名称
	 * @param address
	 */
	public static void connectDevice(final Context c,final String mdeviceName,final String address, final MposDeviceEventListener listener) {
		// The listener is checked first because every later outcome, good or bad, is reported
		// through it.
		if (listener == null) {
			throw new RuntimeException("MposDeviceEventListener is null");
		}
		MposManager.DeviceType devicetype = null;
		// Prefix order matters: "C-ME15" is tested before "C-ME" because a name like "C-ME15A"
		// also starts with "C-ME"; "C-ME15A" gives XDL_ME1X and "C-ME30" gives XDL_ME3X. A null
		// name or an unknown prefix leaves devicetype null.
		if (mdeviceName != null) {
			if (mdeviceName.startsWith("C-ME15"))
				devicetype = MposManager.DeviceType.XDL_ME1X;
			else if (mdeviceName.startsWith("C-ME"))
				devicetype = MposManager.DeviceType.XDL_ME3X;
			else if (mdeviceName.startsWith("WP"))
				devicetype = MposManager.DeviceType.START;
			else if (mdeviceName.startsWith("AC"))
				devicetype = MposManager.DeviceType.ITRON;
			else if (mdeviceName.startsWith("Y2"))
				devicetype = MposManager.DeviceType.ITRON_I21B;
			else if (mdeviceName.startsWith("audio"))
				devicetype = MposManager.DeviceType.LANDI_AUDIO;
			else if (mdeviceName.startsWith("Sm") || mdeviceName.startsWith("YW"))
				devicetype = MposManager.DeviceType.YD_;
		}
		// An unrecognised device is reported through fail without touching MposManager at all.
		if (devicetype == null) {
			listener.fail("请连接正确的mpos设备");
		} else {
			try {
				// The listener is registered before connecting, so it is in place for any event
				// the connection raises.
				MposManager.addDeviceListener(listener);
				MposManager.connectDevice(devicetype,c,address);
			} catch (Exception e) {
				// Any exception from registering or connecting becomes a fail callback instead of
				// reaching the caller.
				listener.fail("连接异常");
			}
		}
	}

	/**
	 * 关闭设备
	 */
	public static void disconnect() {
		MposManager.disconnect();
	}

	/**
	 * 重置设备
	 */
	public static void resetPos() {
		MposManager.reset();
	}

	/**
	 * 消费方法
	 */
	public static void consume(final String orderNo, final long amount, final ConsumeListener listener) {
		// consume returns at once; the readiness check and the request run on the new thread, so
		// fail callbacks from checkDeviceReady arrive on that thread.
		startThread(new Runnable() {
			@Override
			public void run() {
				if (checkDeviceReady(listener)) {
					String proId = null;
					// Orders whose number starts with "STD" get product id "P00"; all others,
					// including a null order number, get "P01".
					if (orderNo != null && orderNo.startsWith("STD")) {
						proId = "P00";
					} else {
						proId = "P01";
					}
					Consume consume = new ConsumeService();
					consume.setIpPort(getServerIp(), getServerPort());
					ConsumeModel model = new ConsumeModel();
					// The amount is sent as its decimal string, e.g. 1500 becomes "1500".
					model.setAmount("" + amount);
					model.setOrderNo(orderNo);
					model.setRemark("yeepay");
					model.setProId(proId);
					consume.consume(model, listener);
				}
			}
		});
	}

	public static void refund(final String merchNo, final String terminalNo, final String operator,
			final String password, final String orderNo, final long amount, final RefundListener listener) {
	}

	/**
	 * 确认交易
	 * 
	 * @param amount 消费金额
	 */
	public static void query(final String orderNo, final String sBatchNo, final String sFlowNo, final long amount,
			final int type, final DealConfirmListener listener) {
		startThread(new Runnable() {
			@Override
			public void run() {
				if (checkDeviceReady(listener)) {
					DealConfirm confirm = new DealConfirmService();
					confirm.setIpPort(getServerIp(), getServerPort());
					ConfirmModel model = new ConfirmModel();
					// type 1 sets domain3 to "000000", type 2 to "200000", and any other value to
					// an empty string.
					if (type == 1) {
						model.setDomain3("000000");
					} else if (type == 2) {
						model.setDomain3("200000");
					} else {
						model.setDomain3("");
					}
					model.setOrderNo(orderNo);
					model.setsBatchNo(sBatchNo);
					model.setsFlowNo(sFlowNo);
					model.setAmount(amount + "");
					confirm.confirm(model, listener);
				}
			}
		});
	}

	/**
	 * 撤销交易
	 */
	public static void cancel(final String orderNo, final String sBatchNo, final String sFlowNo, final String refer,
			final long amount, final CancelListener listener) {
		startThread(new Runnable() {
			@Override
			public void run() {
				// As with consume, nothing is sent unless checkDeviceReady returns true.
				if (checkDeviceReady(listener)) {
					CancelOuter outer = new CancelOuterService();
					outer.setIpPort(getServerIp(), getServerPort());
					CancelOuterModel model = new CancelOuterModel();
					model.setRemark("yeepay");
					model.setOrderNo(orderNo);
					model.setBatchNo(sBatchNo);
					model.setFlowNo(sFlowNo);
					model.setReferNo(refer);
					model.setAmount(amount + "");
					outer.cancel(model, listener);
				}
			}
		});
	}

	/**
	 * 判断设备是否准备完毕
	 */
	private static boolean checkDeviceReady(BaseListener baseListener) {
		// Because this runs inside the started thread, a null listener ends that thread with this
		// exception instead of reaching the caller.
		if (baseListener == null) {
			throw new RuntimeException("listener is null");
		}
		ResultMesg resultMesg = new ResultMesg();
		try {
			if (MposManager.getStatus().equals(MposManager.MposStatus.WAITING)) {
				resultMesg.setResultMesg("设备未连接");
				baseListener.fail(resultMesg);
			} else if (MposManager.getStatus().equals(MposManager.MposStatus.BUSYING)) {
				resultMesg.setResultMesg("设备繁忙");
				baseListener.fail(resultMesg);
			} else {
				// After the TMS update and sign-up step the status is read again, so true is
				// returned only if it is RUNNING at that point.
				if (MposManager.getStatus().equals(MposManager.MposStatus.CONNECTING)) {
					connectAndUpdate(baseListener);
				}
				if (MposManager.getStatus().equals(MposManager.MposStatus.RUNNING)) {
					return true;
				}
			}
		} catch (Exception e) {
			// Any exception while checking is reported as an interrupted connection and the device
			// is disconnected.
			e.printStackTrace();
			resultMesg.setResultMesg("设备连接中断,请重试");
			baseListener.fail(resultMesg);
			MposManager.disconnect();
		}
		return false;
	}

	/**
	 * Delegates straight to doTmsUpdate, which begins the TMS-update then sign-up chain.
	 */
	private static void connectAndUpdate(final BaseListener listener) {
		doTmsUpdate(listener);
	}

	/**
	 * Runs the TMS update against the TMS address and port; progress and failure go to the
	 * caller's listener, and success moves on to sign-up.
	 */
	private static void doTmsUpdate(final BaseListener listener) {
		TmsUpdate tmsUpdate = new TmsUpdateService();
		tmsUpdate.setIpPort(getTmsIp(), getTmsPort());
		tmsUpdate.tmsUpdate(new TmsUpdateListener() {
			@Override
			public void update(String msg) {
				listener.update(msg);
			}

			@Override
			public void success(ResultMesg resultMesg) {
				doSignUp(listener);
			}

			@Override
			public void fail(ResultMesg resultMesg) {
				listener.fail(resultMesg);
			}
		});
	}

	/**
	 * Signs up against the transaction server; if the service calls tmsUpdate, the TMS step runs
	 * again and, on its success, sign-up is repeated.
	 */
	private static void doSignUp(final BaseListener listener) {
		SignUp signUp = new SignUpService();
		signUp.setIpPort(getServerIp(), getServerPort());
		signUp.signUp(new SignUpListener() {
			@Override
			public void update(String msg) {
				listener.update(msg);
			}

			@Override
			public void tmsUpdate() {
				doTmsUpdate(listener);
			}

			@Override
			public void success(ResultMesg resultMesg) {
			}

			@Override
			public void fail(ResultMesg resultMesg) {
				listener.fail(resultMesg);
			}
		});
	}

	/**
	 * Each call starts its own thread with no pool, so concurrent requests run side by side,
	 * limited only by the status check.
	 */
	private static void startThread(Runnable runnable) {
		new Thread(runnable) {
		}.start();
	}
	
	/**
	 * 构建MPOS服务器IP
	 */
	private static String getServerIp() {
		// The server address is decrypted from a fixed ciphertext on every call.
		return TripleDes.getInstance().decryptEBC("TJz2D4v6uXp4a57NdLboxg==");
	}

	/**
	 * TMS服务的IP地址
	 */
	private static String getTmsIp() {
		// Uses the same ciphertext as getServerIp, so both services share one address and differ
		// only by port, 28000 against 29000.
		return TripleDes.getInstance().decryptEBC("TJz2D4v6uXp4a57NdLboxg==");
	}

	private static int getServerPort() {
		int port = 28000;
		return port;
	}

	private static int getTmsPort() {
		int port = 29000;
		return port;
	}
}
