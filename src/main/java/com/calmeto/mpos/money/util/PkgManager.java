/*
 * Reports the OS release and the app's version name, and at launch hands a hash of the app's first
 * signing signature to LibMpos.checkSign.
 */
package com.calmeto.mpos.money.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;

import com.calmeto.mpos.support.LibMpos;

public final class PkgManager {

    public static String getOSVersion() {
        // No separator is inserted between Android and the release string.
        return "Android" + Build.VERSION.RELEASE;
    }

    public static String getVersion(Context ctx) {
        // Returns null when the package lookup fails.
        String str = null;
        PackageManager manager = ctx.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(ctx.getPackageName(), 0);
            str = info.versionName;
        } catch (NameNotFoundException e) {
        }
        return str;
    }


    public static void prepareLaunch(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Uses the Signature object's hashCode as a decimal string; any failure, including no
            // signatures, is only printed.
            String hashcode = "" + packageInfo.signatures[0].hashCode();
            LibMpos.checkSign(hashcode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
