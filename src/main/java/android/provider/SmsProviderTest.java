/*
 * Smoke-tests the SMS inbox provider: inserts ten inbox messages with fixed and relative dates
 * through the content resolver, runs one query sorted by date, then deletes each inserted row by
 * the URI its insert returned. The inserted array links the insert loop to the delete loop, so
 * both must walk the same ten indexes in order.
 */
package android.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.test.AndroidTestCase;
import android.test.suitebuilder.annotation.LargeTest;

import java.util.GregorianCalendar;

public class SmsProviderTest extends AndroidTestCase {

    /**
     * An extremely simple smoke test for SMS.  It inserts messages
     * into the Inbox and then deletes them
     */
    @LargeTest
    public void testProvider() throws Exception {

        // Get today.
        long today = System.currentTimeMillis();

        // Insert messages with the dates below.
        Uri[] inserted =
            new Uri[]{
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null
                 };

        //times for the inserted items
        String[] times =
            new String[]{Long.toString(new GregorianCalendar(1970, 1, 1, 0, 0, 0).
                    getTimeInMillis()),
                    Long.toString(new GregorianCalendar(1971, 2, 13, 16, 35, 3).
                            getTimeInMillis()),
                    Long.toString(new GregorianCalendar(1978, 10, 22, 0, 1, 0).
                            getTimeInMillis()),
                    Long.toString(new GregorianCalendar(1980, 1, 11, 10, 22, 30).
                            getTimeInMillis()),
                    Long.toString(today - (3600*1000*24*5)),
                    Long.toString(today - (3600*1000*24*2)),
                    Long.toString(today - (3600*1000*5)),
                    Long.toString(today - (3600*1000/2)),
                    Long.toString(today - (60000*5)),
                    Long.toString(today)};

        // One ContentValues is reused for all ten inserts; address and read stay fixed while body
        // and date are overwritten on each pass.
        ContentValues v = new ContentValues();
        v.put("address", "+15045551337");
        v.put("read", 0);
        ContentResolver contentResolver = getContext().getContentResolver();
        for (int i = 0; i < 10; i++) {
            v.put("body", "Test " + i + " !");
            // GregorianCalendar months count from zero, so month 1 above is February; the relative
            // dates subtract int products, e.g. 3600*1000*24*5 = 432000000 ms, which is five days.
            v.put("date", times[i]);

            inserted[i] = contentResolver.insert(Telephony.Sms.Inbox.CONTENT_URI, v);
            assertNotNull(inserted[i]);
        }

        // OK, now let's query them.
        Cursor c = contentResolver.query(Telephony.Sms.Inbox.CONTENT_URI, null, null, null, "date");
        if (c != null) {
            c.close();
        }

        // Each delete must remove exactly one row, which holds only if every insert above produced
        // its own row.
        for (int i = 0; i < 10; i++) {
            // delete inserted message
            assertEquals(1, contentResolver.delete(inserted[i], null, null));
        }
    }

}
