/*
 * Produces random integers with java.util.Random: either a random opaque RGB color, or a random
 * int within an inclusive range.
 */
package com.calmeto.mpos.money.util;

import android.graphics.Color;

import java.util.Random;

/**
 * 颜色生成
 */
public class ColorGenerator {

    // 8bit位图
    public static final int RGB = 256;
    
    /** 
     * 生成一个随机的Color对象. 
     * 
     * @return 随机Color对象
     */
    public static int genRandomColor() {
        // A new Random is made on each call, and each channel gets nextInt(256), so it ranges from
        // 0 to 255.
        Random rand = new Random();
        return Color.rgb(rand.nextInt(RGB), rand.nextInt(RGB), rand.nextInt(RGB)); 
    }
    
    /** 
     * 生成指定的范围的一个随机Color对象. 
     * 
     * @param startColor
     * @param endColor
     * @return 指定范围内的随机Color对象
     */
    public static int  genSpanRandomColor(int startColor, int endColor) {
        if (startColor < 0 || startColor > endColor) {
            throw new RuntimeException("startColor must not be less than 0; "
                    + "and endColor must be greater than startColor");
        }
        Random rand = new Random();
        // Both bounds are inclusive: start 10 and end 20 give nextInt(11)+10, which ranges from 10
        // to 20.
        return rand.nextInt(endColor-startColor+1)+startColor;
    }
}
