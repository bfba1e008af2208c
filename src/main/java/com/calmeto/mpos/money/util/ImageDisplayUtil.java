/*
 * Supplies shared image display options and builds bank icon URLs from a bank code.
 */
package com.calmeto.mpos.money.util;

import android.graphics.Bitmap;

import com.calmeto.mpos.money.R;

import unnamed.DisplayOptions;

/**
 * 图片处理类
 */
public class ImageDisplayUtil implements Constants {

    public static DisplayOptions getOptions() {
        return new DisplayOptions.DisplayOptionsBuilder()
                .showImageOnLoading(R.drawable.pic_loading).showImageOnFail(R.drawable.pic_loading)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * Appends the bank code and .png to a fixed base path; the code is inserted as given, without
     * encoding.
     */
    public static String getBankUrl(String bankCode) {
        return "http://pos.example/mpos/common/images/android/" + bankCode + ".png";
    }

}
