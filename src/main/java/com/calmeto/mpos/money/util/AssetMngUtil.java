/*
 * Applies icon fonts from the app's assets to text views and buttons. The plain overloads load
 * iconfont/iconfont.ttf and the 2-suffixed overloads load iconfont/iconfont2.ttf.
 */
package com.calmeto.mpos.money.util;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.Button;
import android.widget.TextView;

public final class AssetMngUtil {
    public static void setIconFontFor(Context ctx, TextView tv) {
        // Nothing here caches the Typeface, so each call creates a new one from the asset file.
        Typeface iconfont = Typeface.createFromAsset(ctx.getAssets(), "iconfont/iconfont.ttf");
        tv.setTypeface(iconfont);
    }
    public static void setIconFontFor(Context ctx, Button tv) {
        Typeface iconfont = Typeface.createFromAsset(ctx.getAssets(), "iconfont/iconfont.ttf");
        tv.setTypeface(iconfont);
    }
    public static void setIconFontFor2(Context ctx, TextView tv) {
        Typeface iconfont = Typeface.createFromAsset(ctx.getAssets(), "iconfont/iconfont2.ttf");
        tv.setTypeface(iconfont);
    }
    public static void setIconFontFor2(Context ctx, Button tv) {
        Typeface iconfont = Typeface.createFromAsset(ctx.getAssets(), "iconfont/iconfont2.ttf");
        tv.setTypeface(iconfont);
    }
}
