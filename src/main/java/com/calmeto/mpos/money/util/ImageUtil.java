/*
 * Decodes image files into reduced-size bitmaps. One path also rewrites the file as a smaller JPEG
 * before decoding a thumbnail. Each method swallows exceptions and returns null on failure.
 */
package com.calmeto.mpos.money.util;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;

import java.io.FileOutputStream;

public class ImageUtil {

    public static Bitmap getBitmapCompress(String imgPath) {

        Bitmap bitmap = null;
        try {

            int sampleSize = 1;
            String imagePath = imgPath;
            Options opts = new Options();
            // The first pass only reads the dimensions, so no pixels are allocated.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, opts);
            Matrix matrix = null;
            // Taller-than-wide images get a 90-degree rotation applied to the final thumbnail; the
            // 1,1 scale leaves the size unchanged.
            if (opts.outWidth < opts.outHeight) {
                matrix = new Matrix();
                matrix.postScale(1, 1);
                matrix.postRotate(90);
            }
            opts.inJustDecodeBounds = false;
            int w = opts.outWidth;
            int h = opts.outHeight;
            int size = w > h ? w : h;
            // The sample size comes from the longer side: 4032 gives 4032/1000 = 4, 1800 gives 2,
            // and anything under 1600 stays 1. The decoder rounds values that are not powers of
            // two down, so 3 acts as 2.
            if (size >= 2000) {
                sampleSize = size / 1000;
            } else if (size >= 1600) {
                sampleSize = 2;
            }
            opts.inSampleSize = sampleSize;
            opts.inPurgeable = true;
            opts.inPreferredConfig = null;
            opts.inInputShareable = true;
            Bitmap bmp = BitmapFactory.decodeFile(imagePath, opts);
            // The source file is overwritten with a quality-60 JPEG, so the later decode in this
            // method reads the recompressed image.
            FileOutputStream out = new FileOutputStream(imagePath);
            try {
                bmp.compress(Bitmap.CompressFormat.JPEG, 60, out);
            } finally {
                out.close();
            }

            BitmapFactory.Options options = new Options();
            options.inPreferredConfig = Config.RGB_565;
            // The thumbnail decode uses sample size 12 in 16-bit RGB_565.
            options.inSampleSize = 12;
            if (null!=matrix){
                Bitmap decodeFile = BitmapFactory.decodeFile(imagePath, options);
                bitmap = Bitmap.createBitmap(decodeFile, 0, 0, decodeFile.getWidth(), decodeFile.getHeight(),
                        matrix, true);
            }else {
                bitmap = BitmapFactory.decodeFile(imagePath, options);
            }
        } catch (Exception e) {
        }

        return bitmap;
    } public static Bitmap getBitmap(String imgPath) {

        // Decodes at sample size 6, which the decoder takes as 4, in RGB_565, without touching the
        // file.
        Bitmap bitmap = null;
        try {
            Options options = new Options();
            options.inPreferredConfig = Config.RGB_565;
            options.inSampleSize = 6;
            bitmap = BitmapFactory.decodeFile(imgPath, options);

        } catch (Exception e) {
        }

        return bitmap;
    }
    public static Bitmap getBitmap12(String imgPath) {

        Bitmap bitmap = null;
        try {
            Options options = new Options();
            options.inPreferredConfig = Config.RGB_565;
            options.inSampleSize = 12;
            bitmap = BitmapFactory.decodeFile(imgPath, options);

        } catch (Exception e) {
        }

        return bitmap;
    }

}
