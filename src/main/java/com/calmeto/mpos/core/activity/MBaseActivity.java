/*
 * Base activity that gives its subclasses shared screen behaviour. Each instance sits in an
 * ActivityStack from creation to destruction. On resume it forces portrait, resume and pause
 * update a process-wide idle flag, and starts and exits get slide animations. It keeps one
 * reusable three-button dialog, one loading dialog and rotated variants of each, and recreates the
 * loading ones when their activity is finishing. startActivity is throttled, so a second start
 * within half a second is dropped. It also offers network checks, settings shortcuts, keyboard
 * hiding, toasts and Base64-encoded string storage in per-package shared preferences.
 */
package com.calmeto.mpos.core.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Base64;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import unnamed.ActivityStack;
import unnamed.LoadingDialog;
import unnamed.Logger2;
import unnamed.ResourceIds;
import unnamed.RotateLoadingDialog;
import unnamed.RotateThreeButtonDialog;
import unnamed.ThreeButtonDialog;
import unnamed.ToastUtil;

public class MBaseActivity extends Activity {

    /**
     * Static, so every activity in the process shares it. It is true from any subclass's pause
     * until the next resume of any subclass.
     */
    public static boolean isIdle = false;
    /**
     * Static, and reset to zero by setIdle on every resume and pause.
     */
    public static int min = 0;
    protected ThreeButtonDialog mDialog;
    protected LoadingDialog mLoading;
    /**
     * Runtime class name of the concrete subclass, used as the log tag. It is set in onCreate, so
     * it is null before that.
     */
    protected String tag;
    /**
     * Set by checkNetworkConnection only when a network is connected; otherwise both flags keep
     * their previous values.
     */
    protected boolean wifiConnected;
    protected boolean mobileConnected;
    private RotateLoadingDialog mRotateLoading;
    private RotateThreeButtonDialog mRotateDialog;
    /**
     * Throttle flag for startActivity; it stays true for 500 ms after an allowed start.
     */
    private boolean hasSkip = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tag = this.getClass().getName().toString();
        // Paired with popActivity in onDestroy, so a subclass overriding either method must call
        // super.
        ActivityStack.getInstance().pushActivity(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStack.getInstance().popActivity(this);
	}

    protected boolean checkNetworkConnection() {
        boolean connected = false;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // No active network gives null, which counts as disconnected.
        if (ni != null && ni.isConnected()) {
            // A connected network of any other type still returns true, with both flags false.
            this.wifiConnected = ni.getType() == ConnectivityManager.TYPE_WIFI;
            this.mobileConnected = ni.getType() == ConnectivityManager.TYPE_MOBILE;
            connected = true;
            if (this.wifiConnected) {
                Logger2.info(this.tag, "wifi connected ip : ");
            } else if (this.mobileConnected) {
                Logger2.info(this.tag, "mobile connected");
            }
        }
        return connected;
    }

    private String intToIp(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
    }

    protected void setNet() {
        Intent intent;
        try {
            // Build.VERSION.SDK is the API level as a string. Above 10 the Wi-Fi settings action
            // is used; otherwise the settings app's main component is opened directly. Any failure
            // in either path, including a parse error, is only printed.
            if (Integer.valueOf(Build.VERSION.SDK).intValue() > 10) {
                intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            } else {
                intent = new Intent();
                ComponentName comp = new ComponentName("com.android.settings",
                        "com.android.settings.Settings");
                intent.setComponent(comp);
                intent.setAction("android.intent.action.VIEW");
            }
            startActivity(intent);
            finish();
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    protected void showDialog(String hint) {
        showDialog("温馨提示", hint, 1, true,null);
    }

    protected void showDialog(String hint, boolean touch, ThreeButtonDialog.ButtonListener listener) {
        showDialog("温馨提示", hint, 1, touch, listener);
    }

    protected void showDialog(String title, String hint, int btnMode, boolean touch, ThreeButtonDialog.ButtonListener listener) {
        // A null or empty hint, or the literal 999000, shows nothing and leaves the earlier dialog
        // state untouched.
        if (hint != null && !"".equals(hint) && !"999000".equals(hint)) {
            // One dialog is reused per activity, and each call overwrites its title, listener,
            // hint and button mode. A second call therefore replaces the first call's listener;
            // the shorter overloads pass mode 1.
            if (mDialog == null) {
                mDialog = new ThreeButtonDialog(this);
            }
            mDialog.setTitleText(title);
            mDialog.setListener(listener);
            mDialog.setHint(hint);
            mDialog.setButtonMode(btnMode);
            mDialog.showDialog(touch);
        }
    }

    protected void closeDialog() {
        if (mDialog != null) {
            mDialog.dismissDialog();
        }
    }

    protected void showLoading(String hint) {
        showLoading(hint, true,null);
    }
    protected void showLoading(String hint, boolean isClick) {
        showLoading(hint, isClick,null);
    }

    protected void showLoading(String hint, WindowManager.LayoutParams params) {
        showLoading(hint, false, params);
    }

    protected void showLoading(String hint, boolean isClick, WindowManager.LayoutParams params) {
        Logger2.info(this.tag, "showLoading : " + hint + " val : " + this.toString());
        // A dialog whose activity is finishing is replaced rather than reused.
        if ((mLoading == null) || (mLoading.isActivityFinishing())) {
            mLoading = new LoadingDialog(this);
        }
        // Attached again on every call, so cancelling the loading dialog always reaches the
        // onLoadingCancel hook.
        mLoading.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onLoadingCancel();
            }
        });
        mLoading.showLoading(hint, isClick, params);
    }

    protected void closeLoading() {
        if (mLoading != null) {
            mLoading.dismissLoading();
        }
    }

    protected void setScreen() {
        // Called from onResume, so every subclass is locked to portrait each time it returns to
        // the foreground.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Zero gives the revealed activity no enter animation while this one slides out to the
        // right.
        overridePendingTransition(0, ResourceIds.AnimIds.base_slide_right_out);
    }

    protected void loadActivityAnimation() {
        overridePendingTransition(ResourceIds.AnimIds.base_slide_right_in,
                ResourceIds.AnimIds.base_slide_remain);
    }

    @Override
    public void startActivity(Intent intent) {
        // Starts inside the throttle window are dropped silently, including those from setNet and
        // toggleAGPS. startSuperActivity skips both the throttle and the animation.
        if (!isSkipButtonClick()) {
            super.startActivity(intent);
            loadActivityAnimation();
        }
    }

    protected void startSuperActivity(Intent i) {
        super.startActivity(i);
    }

    protected void finishWithAnim() {
        this.finish();
        overridePendingTransition(0, ResourceIds.AnimIds.base_slide_right_out);
    }

    protected void closeKeyBoard() {
        // Focus is cleared first, and the window token is then read from whichever view is focused
        // afterwards. With no focused view the keyboard is left alone.
        if (getCurrentFocus() != null) {
            getCurrentFocus().clearFocus();
        }

        InputMethodManager imm = (InputMethodManager) getSystemService(
                INPUT_METHOD_SERVICE);
        if (imm != null && getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus()
                    .getWindowToken(), 0);
        }
    }

    /**
     * Empty hook run when the user cancels the loading dialog; subclasses override it.
     */
    protected void onLoadingCancel() {

    }

    // Blocks repeated activity starts within 500 ms
    private boolean isSkipButtonClick() {

        // Example: with starts at 0 ms and 300 ms, the second is dropped. The reset posted at 0 ms
        // clears the flag at 500 ms, so a start at 600 ms goes through. The window counts from the
        // last allowed start, not from the last attempt.
        if (!hasSkip) {
            hasSkip = true;

            getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    hasSkip = false;
                }
            }, 500L);
            return false;
        }
        return true;
    }

    protected void showToast(final String msg) {
        // Posts to the UI thread, so callers may be on a background thread.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showToast(msg);
            }
        });
    }

    protected void putStringShare(String key, String value) {
        if (key != null && value != null) {
            // The value's bytes use the platform default charset and are Base64-encoded. commit
            // writes synchronously, and a null key or value stores nothing.
            getShared().edit().putString(key, Base64.encodeToString(value.getBytes(), Base64.DEFAULT)).commit();
        }
    }

    protected String getStringShare(String key) {
        String value = getShared().getString(key, "");
        // A missing key returns the default, which decodes to an empty result. Decoding uses the
        // default charset, matching putStringShare.
        value = new String(Base64.decode(value, Base64.DEFAULT));
        return value;
    }

    private SharedPreferences getShared() {
        // The store is named after the package, so every activity of the app reads and writes the
        // same one.
        return this.getSharedPreferences(this.getPackageName(), Context.MODE_PRIVATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.setScreen();
        setIdle(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        setIdle(true);
    }

    protected void setIdle(boolean idle) {
        // Each resume or pause resets the shared counter together with the flag.
        min = 0;
        isIdle = idle;
    }

    protected void toggleAGPS() {
        // The dialog cannot be dismissed by touch; confirming opens location settings.
        showDialog("请在设置中，开启位置服务", false, new ThreeButtonDialog.ButtonListener() {
            @Override
            public void onConfirm(Dialog dialog) {
                // If the location settings screen cannot be started, the general settings screen
                // is tried instead.
                try {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                } catch (Exception e) {
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    startActivity(intent);
                }
            }

            @Override
            public void onCancel(Dialog dialog) {
            }
        });
    }

    protected void showRotateLoading(String hint) {
        Logger2.info(this.tag, "showLoading : " + hint + " val : " + this.toString());
        // Recreated when it is missing or when its activity is finishing.
        if ((mRotateLoading == null) || (mRotateLoading.isActivityFinishing())) {
            mRotateLoading = new RotateLoadingDialog(this);
        }
        if ((mRotateLoading != null) && (mRotateLoading.isActivityFinishing())) {
            return;
        } else {
            // Unlike showLoading, no cancel listener is attached and a touch cannot dismiss it.
            mRotateLoading.showLoading(hint, false, null);
        }
    }

    protected void closeRotateLoading() {
        if (mRotateLoading != null) {
            mRotateLoading.dismissLoading();
        }
    }

    protected void showRotateDialog(String hint, RotateThreeButtonDialog.RotateButtonListener listener) {
        // Unlike showRotateLoading, an existing dialog whose activity is finishing is not
        // replaced, and the call returns without showing anything.
        if (mRotateDialog == null) {
            mRotateDialog = new RotateThreeButtonDialog(this);
        }
        if ((mRotateDialog != null) && (mRotateDialog.isActivityFinishing())) {
            return;
        } else {
            mRotateDialog.setTitleText("温馨提示");
            mRotateDialog.setListener(listener);
            mRotateDialog.setHint(hint);
            // Title and button mode are fixed; only the hint and listener vary per call.
            mRotateDialog.setButtonMode(1);
            mRotateDialog.showDialog(false);
        }
    }


}
