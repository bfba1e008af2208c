/*
 * Keeps the process-wide application object in a static field so that static helpers can post
 * Runnables either to the main thread or to a single background HandlerThread. It also stores
 * strings, Base64-encoded, in the private SharedPreferences named after the package. The static
 * post methods return false until onCreate has set the instance. The Handlers and the work thread
 * are created on first use rather than in onCreate.
 */
package com.calmeto.mpos.core.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Base64;

import unnamed.CrashHandler;

public class MBaseApplication extends Application {

	private static MBaseApplication s_instance;
	Handler mUiHandler = null;
	Handler mWorkHandler = null;
	HandlerThread mWorkThread = null;

	@Override
	public void onCreate() {
		super.onCreate();
		// The instance is set before the crash handler is installed, so the static post helpers
		// work from this point on.
		s_instance = this;

		initCrashHandler();

	}

	public void initCrashHandler() {
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.install();
	}

	public static MBaseApplication getInstance() {

		return s_instance;
	}

	public Handler getUiHandler() {
		if (null != mUiHandler) {
			return mUiHandler;
		} else {
			mUiHandler = new Handler(getMainLooper());
			return mUiHandler;
		}
	}

	public Handler getWorkHandler() {
		if (null != mWorkHandler) {
			return mWorkHandler;
		} else {
			mWorkHandler = new Handler(getWorkLooper());
			return mWorkHandler;
		}
	}

	/**
	 * Starts the background thread on the first call. HandlerThread.getLooper waits until the
	 * thread's looper exists, so the Handler built from it can post at once.
	 */
	public Looper getWorkLooper() {
		if (mWorkThread == null) {
			mWorkThread = new HandlerThread("MposMoney_WorkThread");
			mWorkThread.start();
		}

		return mWorkThread.getLooper();
	}

	/**
	 * Returns false either when the application instance is not yet set or when the Handler
	 * refuses the post.
	 */
	public static boolean post2UIRunnable(Runnable r) {
		boolean result = false;
		if (null != s_instance) {
			result = s_instance.getUiHandler().post(r);
		}

		return result;
	}

	public static boolean post2UIDelayed(Runnable r, long length) {
		boolean result = false;
		if (null != s_instance) {
			result = s_instance.getUiHandler().postDelayed(r, length);
		}

		return result;
	}

	public static boolean post2WorkRunnable(Runnable r) {
		boolean result = false;
		if (null != s_instance) {
			result = s_instance.getWorkHandler().post(r);
		}

		return result;
	}

	public static boolean post2WorkDelayed(Runnable r, long length) {
		boolean result = false;
		if (null != s_instance) {
			result = s_instance.getWorkHandler().postDelayed(r, length);
		}

		return result;
	}

	public void putStringShare(String key, String value) {
		if (null != key && null != value) {
			// Stores the Base64 form of the value's default-charset bytes, and commit writes
			// synchronously. A null key or value is ignored without any signal to the caller.
			String temp =Base64.encodeToString(value.getBytes(), Base64.DEFAULT);
			getShared().edit().putString(key, temp).commit();
		}
	}

	/**
	 * A missing key returns an empty string.
	 */
	public String getStringShare(String key) {
		String str = getShared().getString(key, "");
		byte[] data = Base64.decode(str, Base64.DEFAULT);
		return new String(data);
	}

	private SharedPreferences getShared() {
		return getSharedPreferences(this.getPackageName(), Context.MODE_PRIVATE);
	}

}
