// Stand-in for the JPush push SDK's JPushInterface. There is no push server here: init records the
// context, alias and tags are checked on the device and answered at once, and a local notification is
// posted through Android's NotificationManager at its broadcast time; tapping it broadcasts
// ACTION_NOTIFICATION_OPENED to this app with the notification's id, text and extras.
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import cn.jpush.android.data.JPushLocalNotification;

import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {

    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.api.REGISTRATION_ID";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.api.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.api.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.api.NOTIFICATION_OPENED";
    public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.api.RICHPUSH_CALLBACK";
    public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.api.CONNECTION_CHANGE";

    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.api.EXTRA_REGISTRATION_ID";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.api.EXTRA_MESSAGE";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.api.EXTRA_NOTIFICATION_ID";
    public static final String EXTRA_EXTRA = "cn.jpush.android.api.EXTRA_EXTRA";
    public static final String EXTRA_ALERT = "cn.jpush.android.api.EXTRA_ALERT";
    public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.api.EXTRA_CONNECTION_CHANGE";

    /** The code that setAliasAndTags answers when the alias or a tag breaks the rule of isValid. */
    public static final int RESULT_INVALID = 1;

    private static final String CHANNEL_ID = "push";

    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    /**
     * Answers the callback at once: 0 when the alias (null or empty meaning none) and every tag are
     * valid, else RESULT_INVALID.
     */
    public static void setAliasAndTags(Context ctx, String alias, Set<String> tags, TagAliasCallback callback) {
        Set<String> given = tags != null ? tags : new LinkedHashSet<String>();
        boolean valid = (alias == null || alias.isEmpty() || isValid(alias))
                && filterValidTags(given).size() == given.size();
        if (callback != null) {
            callback.gotResult(valid ? 0 : RESULT_INVALID, alias, given);
        }
    }

    /** Keeps the tags that this stand-in accepts (see isValid), in their order. */
    public static Set<String> filterValidTags(Set<String> tags) {
        Set<String> valid = new LinkedHashSet<String>();
        if (tags != null) {
            for (String tag : tags) {
                if (isValid(tag)) {
                    valid.add(tag);
                }
            }
        }
        return valid;
    }

    /** The stand-in's rule for an alias or tag: not empty, and only letters, digits and '_'. */
    private static boolean isValid(String name) {
        if (name == null || name.isEmpty()) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (c != '_' && !Character.isLetterOrDigit(c)) {
                return false;
            }
        }
        return true;
    }

    /** Posts the notification at its broadcast time (now if that has passed). */
    public static void addLocalNotification(Context ctx, final JPushLocalNotification notification) {
        final Context app = ctx != null ? ctx.getApplicationContext() : context;
        long delay = Math.max(0, notification.getBroadcastTime() - System.currentTimeMillis());
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                show(app, notification);
            }
        }, delay);
    }

    private static void show(Context ctx, JPushLocalNotification n) {
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        int id = (int) n.getNotificationId();
        Intent opened = new Intent(ACTION_NOTIFICATION_OPENED).setPackage(ctx.getPackageName())
                .putExtra(EXTRA_NOTIFICATION_ID, id)
                .putExtra(EXTRA_ALERT, n.getContent())
                .putExtra(EXTRA_EXTRA, n.getExtras() != null ? n.getExtras() : "");
        PendingIntent tap = PendingIntent.getBroadcast(ctx, id, opened,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push",
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(ctx, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(ctx);
        }
        int icon = ctx.getApplicationInfo().icon;
        builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(ctx.getApplicationInfo().loadLabel(ctx.getPackageManager()))
                .setContentText(n.getContent())
                .setWhen(Math.max(n.getBroadcastTime(), System.currentTimeMillis()))
                .setContentIntent(tap)
                .setAutoCancel(true);
        nm.notify(id, builder.build());
    }
}
