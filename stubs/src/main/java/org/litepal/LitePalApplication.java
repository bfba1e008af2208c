// Stand-in for LitePal's LitePalApplication: keeps the context that the ORM stand-in opens its
// database with.
package org.litepal;

import android.content.Context;

public class LitePalApplication {

    private static Context context;

    public static void initialize(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static Context getContext() {
        if (context == null) {
            throw new IllegalStateException("LitePalApplication.initialize(Context) has not been called");
        }
        return context;
    }
}
