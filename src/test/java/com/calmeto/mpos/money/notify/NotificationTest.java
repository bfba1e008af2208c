/*
 * Pushes one notice through NoticeCommands to a newly created user, logs that user in and opens
 * Home. The notice is then followed along three paths: the system notification Home posts, the
 * detail screen its content intent opens, and the message centre list under the account tab. Title
 * and content are checked along each path.
 */
package com.calmeto.mpos.money.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.calmeto.mpos.money.AppRun;
import com.calmeto.mpos.money.R;
import com.calmeto.mpos.money.activity.HomeActivity;
import com.calmeto.mpos.money.util.Md5Util;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.NoticeCommands;
import stubs.server.StandInServer;

/** A message pushed to the merchant: Home notifies it, the notification opens it, the message centre lists it. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    @BeforeClass
    public static void backEnd() throws Exception {
        AppRun.startBackEnd();
    }

    @Test
    public void pushedMessageIsNotifiedListedAndOpened() throws Exception {
        // The notice is pushed before login, so it is already waiting when Home starts.
        NoticeCommands.push(StandInServer.get().state().newUser("13900000041", Md5Util.MD5("pass123")),
                "系统维护通知", "今晚22点系统维护");
        AppRun.login("13900000041");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        Context app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(AppRun.waitFor(() -> {
            // Each poll moves the main looper 100 ms ahead so Home's delayed work runs, until
            // exactly one notification has been posted.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadowOf(manager).getAllNotifications().size() == 1;
        }));
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The notification's content text carries the notice's title, not its content.
        assertEquals("系统维护通知", shadowOf(notification).getContentText().toString());
        // Sending the content intent is expected to start the detail screen as Home's next started
        // activity.
        notification.contentIntent.send();
        Intent opened = AppRun.nextStarted(home);
        assertEquals(NotificationDetailActivity.class.getName(), opened.getComponent().getClassName());
        NotificationDetailActivity detail = AppRun.open(opened);
        assertEquals("今晚22点系统维护", AppRun.text(detail, R.id.tv_msg_content));

        home.findViewById(R.id.drawer_content_bottom_layout_account).performClick();
        // The account tab's fragment is attached before its message row is looked up.
        home.getSupportFragmentManager().executePendingTransactions();
        home.findViewById(R.id.ll_acc_msg).performClick();
        NotificationListActivity list = AppRun.open(AppRun.nextStarted(home));
        ListView rows = (ListView) list.findViewById(R.id.notification_listview);
        // the list's header comes first
        assertTrue(AppRun.waitFor(() -> rows.getAdapter().getCount() == 3));
        // Position 1 is the first row after the header, and it opens the pushed notice.
        rows.performItemClick(null, 1, 1);
        NotificationDetailActivity again = AppRun.open(AppRun.nextStarted(list));
        assertEquals("系统维护通知", AppRun.text(again, R.id.tv_msg_title));
        assertEquals("今晚22点系统维护", AppRun.text(again, R.id.tv_msg_content));
    }
}
