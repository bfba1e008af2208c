/*
 * Keeps one card-reader connection for the whole process in static fields and reports connection
 * results to one registered listener. connectDevice checks Bluetooth for non-audio types, keeps or
 * tears down the current driver, and builds the driver class named by getDriverClassName through
 * its Context constructor. It then starts the connection on a new thread. The driver answers
 * through an event listener that calls notifyConnectResult, which on success stores the device and
 * accepts it only if checkDeviceParams can read and cache its SN and parameters. Every failed or
 * closed connection ends in disconnect, which clears the cache and resets the shared fields.
 */
package com.calmeto.mpos.support;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.calmeto.mpos.support.util.MposCacher;
import com.calmeto.mpos.support.util.MposConstants;
import com.calmeto.mpos.support.util.MposLogger;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MposManager implements MposConstants {

	/**
	 * Set only by notifyConnectResult and cleared by disconnect; stays null while a connection is
	 * still in progress.
	 */
	private static MposDevice device;
	private static MposDriver driver;
	private static MposStatus status = MposStatus.WAITING;
	private static DeviceType currType;
	/**
	 * One slot: addDeviceListener replaces any earlier listener.
	 */
	private static MposDeviceEventListener deviceEventListener;
	private static String connectAddress;

	private MposManager() {
	}

	public static DeviceType getCurrType() {
		return MposManager.currType;
	}

	public static MposDevice getCurrentMposDevice() {
		return device;
	}

	/**
	 * The SN is cached by checkDeviceParams after a connection and dropped by disconnect.
	 */
	public static String getDeviceSN() {
		return MposCacher.getParamter(DeviceParamter.DeviceParamPosSN);
	}

	/**
	 * 判断设备是否存活
	 * 
	 * @return
	 */
	public static boolean hasAliveDevice() {
		// With no current device the isAlive call throws, and the catch turns that into false.
		boolean isAlive = false;
		try {
			MposDevice device = getCurrentMposDevice();
			isAlive = device.isAlive();
		} catch (Exception e) {
			MposLogger.logI(MposManager.class.getName(),
					"exception when call isAlive");
		}
		MposLogger.logI(MposManager.class.getName(), "is device alive "
				+ isAlive);
		return isAlive;
	}

	/**
	 * 连接mpos设备
	 * 
	 * @param deviceType
	 * @param context
	 * @param address
	 *            藍牙设备保存 mac地址
	 */
	public static void connectDevice(final DeviceType deviceType,
			Context context, String address) {

		String driverClassName;
		try {
			MposLogger.logI(MposManager.class.getName(), "start : "
					+ System.currentTimeMillis());

			if (!isAudio(deviceType)) {
				// Audio readers skip this check. On hardware without Bluetooth the adapter is
				// null, and the catch below reports the resulting exception as a failed
				// connection.
				BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
				if (!adapter.isEnabled()) {
					// 蓝牙设备测提示
					String err = "连接失败，请检查蓝牙是否打开";
					notifyConnectResult(false, err, null);
					return;
				}
			}
			// Reuse happens only when type and address both match an existing driver. Connecting
			// XDL_ME3X to address A and then again to A reports success with the stored device; a
			// second call to B disconnects and builds a new driver.
			if (currType == deviceType && driver != null) {
				// 判断设备类型与地址
				if (connectAddress == null || !address.equals(connectAddress)) {
					disconnect();
				} else {
					notifyConnectResult(true, null, device);
					return;
				}
			} else {
				disconnect();
			}
			// HZY_ has no driver name, so Class.forName gets null, throws, and the catch reports
			// failure. Every named class needs a public constructor taking a Context.
			driverClassName = getDriverClassName(deviceType);
			MposLogger.logI(MposManager.class.getName(), "driverClassName : "
					+ driverClassName);
			Constructor<?> cons = Class.forName(driverClassName)
					.getConstructor(Context.class);
			driver = (MposDriver) cons.newInstance(context);
			driver.initDriver();
			connectAddress = address;
			MposLogger.logI(MposManager.class.getName(), "end : "
					+ System.currentTimeMillis());
		} catch (Exception e1) {
			MposLogger.logI(MposManager.class.getName(), e1.toString());
			notifyConnectResult(false, "设备连接失败", null);
			return;
		}

		// Copied so the thread keeps this driver and address even if a later disconnect nulls the
		// fields.
		final MposDriver connDriver = driver;
		final String connAddress = connectAddress;
		new Thread() {

			@Override
			public void run() {

				try {
					// Maps driver outcomes to notifyConnectResult. closed passes no message, which
					// ends in listener.closed; fail and a thrown exception end in listener.fail.
					MposDeviceEventListener listener = new MposDeviceEventListener() {

						@Override
						public void closed() {
							setStatus(MposStatus.WAITING);
							MposLogger.logI(MposManager.class.getName(),
									"#######设备连接断开" + toString());
							notifyConnectResult(false, null, null);
						}

						@Override
						public void success(MposDevice device) {
							// Success sets CONNECTING; RUNNING and BUSYING are never assigned in
							// this class.
							setStatus(MposStatus.CONNECTING);
							MposLogger.logI(MposManager.class.getName(),
									"#######设备连接成功" + toString());
							notifyConnectResult(true, null, device);

						}

						@Override
						public void fail(String message) {
							setStatus(MposStatus.WAITING);
							MposLogger.logI(MposManager.class.getName(),
									"#######设备连接失败" + toString());
							notifyConnectResult(false, "设备连接失败", null);

						}
					};
					MposLogger.logI(MposManager.class.getName(),
							"开始连接 driver name : "
									+ connDriver.getClass().getName());
					// Set on the new thread, so until it runs, a repeated connectDevice call still
					// compares against the previous type.
					currType = deviceType;

					if (isAudio(deviceType))
						connDriver.connectionDeviceByAudio(listener);
					else
						connDriver.connectionDevice(connAddress, listener);

				} catch (Exception e) {
					MposLogger.logI(MposManager.class.getName(),
							e.toString());
					notifyConnectResult(false, "设备连接失败", null);
				}
			}
		}.start();

	}

	/**
	 * Cache, address, status and driver are reset before the device is touched. The device is
	 * destroyed only if it is alive, and the finally block nulls it whatever happens.
	 */
	public static void disconnect() {
		MposCacher.clear();
		connectAddress = null;
		setStatus(MposStatus.WAITING);
		driver = null;
		try {
			if (device != null && device.isAlive()) {
				MposLogger.logI(MposManager.class.getName(), "destory 开始");
				device.destory();
				MposLogger.logI(MposManager.class.getName(), "destory 结束");
				device = null;
			}
		} catch (Exception e) {
			MposLogger.logI(MposManager.class.getName(), "destory 异常");
			device = null;
		} finally {
			device = null;
		}
	}

	public static MposStatus getStatus() {
		MposLogger.logI(MposManager.class.getName(), "current status : "
				+ status);
		return status;
	}

	public static void setStatus(MposStatus mposStatus) {
		status = mposStatus;
	}

	public static void addDeviceListener(MposDeviceEventListener deviceListener) {
		deviceEventListener = deviceListener;
	}

	/**
	 * A screen that registered a listener drops it when it goes away; one registered since stays.
	 */
	public static void removeDeviceListener(MposDeviceEventListener deviceListener) {
		if (deviceEventListener == deviceListener) {
			deviceEventListener = null;
		}
	}

	/**
	 * 连接结果通知
	 * 
	 * @param isSuccess
	 * @param message
	 * @param device
	 */
	private static void notifyConnectResult(boolean isSuccess,
			String message, MposDevice device) {
		// The listener is read once before each use: a screen that goes away meanwhile drops its
		// listener on the UI thread.
		MposDeviceEventListener listener;
		// The device is stored before validation so that the failure branch's disconnect can
		// destroy it.
		if (isSuccess) {
			// 验证参数，MPOS设备固有属性，SN号、交易参数
			MposManager.device = device;
			if (!checkDeviceParams(device)) {
				MposLogger.logI(MposManager.class.getName(), "mpos加载参数出错");
				if ((listener = deviceEventListener) != null)
					listener.fail("请重新连接刷卡器");
				MposManager.disconnect();
			} else if ((listener = deviceEventListener) != null) {
				listener.success(device);
			}
		} else {
			// Disconnects first, so the listener is told only after all state is reset; a null
			// message means the link closed rather than failed.
			disconnect();
			listener = deviceEventListener;
			if (listener == null) {
				return;
			} else if (message == null) {
				listener.closed();
			} else {
				listener.fail(message);
			}
		}
	}

	/**
	 * Counts consecutive checks that found an empty required parameter while the TMS flag was 1.
	 * Failures 1, 2 and 3 raise the count; the 4th pushes it past 3, resets it and writes 0 to the
	 * device's TMS flag. A check that gets through the parameter step with no empty value resets
	 * it.
	 */
	private static int tmsRetryCount = 0;

	/**
	 * 连接后获取mpos设备信息，失败返回false
	 * 
	 * @return
	 */
	private static boolean checkDeviceParams(MposDevice device) {
		boolean flag = true;
		String sn = device.getDeviceSn();
		MposLogger.logI(MposManager.class.getName(), "设备连接成功，获取SN号 : " + sn);
		if (sn == null || sn.equals("")) {
			// 设备连接成功，sn获取失败
			MposLogger.logI(MposManager.class.getName(), "设备连接成功，sn获取失败");
			flag = false;
		} else {
			// The SN is cached before the batch read, so it stays cached when the parameter check
			// fails, until the disconnect that follows clears it.
			MposCacher.addParamter(DeviceParamter.DeviceParamPosSN, sn, false);
			// 批量读取参数
			List<DeviceParamter> list = new ArrayList<DeviceParamter>();
			list.add(DeviceParamter.DeviceParamTrmnlNo);
			list.add(DeviceParamter.DeviceParamBatchNo);
			list.add(DeviceParamter.DeviceParamParamterVersion);
			list.add(DeviceParamter.DeviceParamSoftVersion);
			list.add(DeviceParamter.DeviceParamSignedDate);
			list.add(DeviceParamter.DeviceParamPosYear);
			list.add(DeviceParamter.DeviceParamMerchCode);
			list.add(DeviceParamter.DeviceParamMerchNo);
			list.add(DeviceParamter.DeviceParamMerchNm);
			list.add(DeviceParamter.DeviceParamTmsFlag);// TMS更新标志
			list.add(DeviceParamter.DeviceParamSignFlag);

			Map<DeviceParamter, String> paramsMap = MposCacher
					.getParamters(list);
			// All 11 requested parameters must come back; a shorter or null map fails the check.
			if (paramsMap == null || paramsMap.size() < list.size()) {
				// 未获取到可用参数信息
				MposLogger.logI(MposManager.class.getName(), "批量取参为空");
				flag = false;
			} else {
				String tmsFlag = paramsMap.get(DeviceParamter.DeviceParamTmsFlag);
				// Only with the TMS flag at 1 are the values checked and cached one by one;
				// otherwise only a TMS flag of 0 is cached.
				if ("1".equals(tmsFlag)) {
					MposLogger.logI(MposManager.class.getName(), "已经TMS检查参数");
					for (@SuppressWarnings("rawtypes")
					Map.Entry entry : paramsMap.entrySet()) {
						String p = (String) entry.getValue();
						MposLogger.logI(MposManager.class.getName(), "key : "
								+ entry.getKey() + "val : " + p);
						if (p == null || p.equals("")) {
							// An empty sign flag or sign date passes and is cached as empty. Any
							// other empty value fails the check, and entries already visited stay
							// in the cache.
							if (entry.getKey() == DeviceParamter.DeviceParamSignFlag
									|| entry.getKey() == DeviceParamter.DeviceParamSignedDate) {
								// 签到标识和时间可以为空
							} else {
								tmsRetryCount++;
								if (tmsRetryCount > 3) {
									tmsRetryCount = 0;
									device.addParameter(
											DeviceParamter.DeviceParamTmsFlag, "0");
								}
								flag = false;
								return flag;
							}
						}
						MposCacher.addParamter((DeviceParamter) entry.getKey(),
								(String) entry.getValue(), false);
					}
				} else {
					MposCacher.addParamter(DeviceParamter.DeviceParamTmsFlag, "0", false);
				}
				tmsRetryCount = 0;
			}
		}
		return flag;

	}

	/**
	 * 获取驱动类名称
	 * 
	 * @param type
	 * @return
	 */
	private static String getDriverClassName(DeviceType type) {

		// 新大陆驱动类
		if (type == DeviceType.XDL_ME3X) {
			return "com.calmeto.mpos.support.me3x.ME3xMposDriverImpl";
		}
		else if (type == DeviceType.START) {
			return "com.calmeto.mpos.support.wp30.WP30Driver";
		}
		else if (type == DeviceType.ITRON) {
			return "com.calmeto.mpos.support.IC159Driver";
		} else if (type == DeviceType.ITRON_I21B) {
			return "com.calmeto.mpos.support.ICI21BDriver";
		} else if (type == DeviceType.ITRON_I21A) {
			return "com.calmeto.mpos.support.ICI21Driver";
		}
		else if (type == DeviceType.XGD_) {
			return "com.calmeto.mpos.supportimpl.K200_XgdDrvier";
		} else if (type == DeviceType.YD_) {
			return "com.calmeto.mpos.support.ydpos.YdMposDriver";
		} else if (type == DeviceType.LANDI_AUDIO) {
			return "com.landicorp.android.mpos.reader.LandiYeepayDriver";
		}

		else if (type == DeviceType.XDL_ME1X
				|| type == DeviceType.XDL_ME1X_A) {
			return "com.calmeto.mpos.support.me1x.ME1xMposDriverImpl";
		} else if (type == DeviceType.MF_READ) {
			return "com.mf.mpos.yeepay.MposDrivermf";
		} else if (type == DeviceType.HX_A) {
			return "com.msafepos.yeepay.HXMposDriver";
		}

		// Reached for HZY_ and for a null type.
		return null;

	}

	/**
	 * Runs on a new thread and returns at once, so status and the TMS flag may still be unchanged
	 * when the caller continues.
	 */
	public static void reset() {
		new Thread() {

			@Override
			public void run() {
				setStatus(MposStatus.CONNECTING);
				MposCacher.addParamter(DeviceParamter.DeviceParamTmsFlag, "0", true);
				MposLogger.logI(MposManager.class.getName(), "重置完成");
			}

		}.start();
	}

	/**
	 * Also returns at once; with no current device nothing is cancelled.
	 */
	public static void cancelSwip() {
		new Thread() {

			@Override
			public void run() {
				MposDevice current = getCurrentMposDevice();
				if (current != null)
					current.getMposCardReader().cancel();
			}

		}.start();
	}
	
	/**
	 * Audio types connect without an address and skip the Bluetooth check in connectDevice.
	 */
	public static boolean isAudio(DeviceType type) {
		return type == DeviceType.ITRON_I21A
				|| type == DeviceType.XDL_ME1X_A
				|| type == DeviceType.LANDI_AUDIO || type == DeviceType.HX_A ;
	}

	public static enum DeviceType {
		XDL_ME3X, START, ITRON, ITRON_I21B, ITRON_I21A, HZY_, XGD_, YD_, LANDI_AUDIO, XDL_ME1X, XDL_ME1X_A, MF_READ,HX_A;
	}

	public static enum MposStatus {
		WAITING, CONNECTING, RUNNING, BUSYING;
	}

}
