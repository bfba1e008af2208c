// Stand-in for LitePal's Connector: opens the app's SQLite database through Android's SQLiteOpenHelper,
// named by <dbname value="..."/> in assets/litepal.xml when that file is there, else "mpos_litepal.db".
// The tables are made by DataSupport on first use.
package org.litepal.tablemanager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Xml;

import org.litepal.LitePalApplication;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

public class Connector {

    private static final String DEFAULT_NAME = "mpos_litepal.db";

    private static SQLiteOpenHelper helper;
    private static Context helperContext;

    /** The writable database; a caller's close() is undone by the next call. */
    public static synchronized SQLiteDatabase getDatabase() {
        Context context = LitePalApplication.getContext();
        if (helper == null || helperContext != context) {
            helper = new SQLiteOpenHelper(context, databaseName(context), null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
            helperContext = context;
        }
        return helper.getWritableDatabase();
    }

    private static String databaseName(Context context) {
        try (InputStream in = context.getAssets().open("litepal.xml")) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "dbname".equals(parser.getName())) {
                    String name = parser.getAttributeValue(null, "value");
                    if (name != null && !name.trim().isEmpty()) {
                        name = name.trim();
                        return name.endsWith(".db") ? name : name + ".db";
                    }
                }
            }
        } catch (Exception noConfig) {
            // no readable litepal.xml: the default name
        }
        return DEFAULT_NAME;
    }
}
