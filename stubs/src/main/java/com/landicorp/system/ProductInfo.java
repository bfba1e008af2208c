// Stand-in for the card-reader vendor's ProductInfo: the phone's model and brand from android.os.Build.
package com.landicorp.system;

import android.os.Build;

public class ProductInfo {

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getBrand() {
        return Build.BRAND;
    }
}
