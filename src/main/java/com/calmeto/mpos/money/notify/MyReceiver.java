/*
 * Receives JPush broadcasts and turns notifications into stored messages. When a notification
 * arrives, it may be removed from the shade if the message list screen is on top; its extra JSON
 * is then parsed into a MessageExtra, saved through LitepalDBUtil under CustomerNo and the message
 * number, and rebroadcast to the list screen under a permission. When the user opens a
 * notification, the matching stored message is marked read, and either the splash screen (no
 * login) or the detail screen is started with the title, content and time. All other actions are
 * only logged.
 */
package com.calmeto.mpos.money.notify;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.calmeto.mpos.money.activity.SplashActivity;
import com.calmeto.mpos.money.app.LoginInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonParser;
import unnamed.Logger2;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
    private static final String TAG = "JPush";
    /**
     * Customer number shared with LitepalDBUtil, which filters every query by it; stored messages
     * are tagged with whatever value it holds when a notification arrives.
     */
    public static String CustomerNo = "";
    private NotificationManager mNotificationManager;
    /**
     * Static and reset at the start of each handled notification, so it always holds the most
     * recent notification's parsed extra or null.
     */
    private static MessageExtra msgextra = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        Logger2.debug(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            Logger2.debug(TAG, "[MyReceiver] 接收Registration Id : " + regId);

        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            Logger2.debug(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));

        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {

            Logger2.debug(TAG, "[MyReceiver] 接收到推送下来的通知");
            int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            // The notification is cleared only when the list screen is on top, and then the
            // message is stored and rebroadcast.
            clearNotification(context, notifactionId);
            processNotification(context, bundle);
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Logger2.debug(TAG, "[MyReceiver] 用户点击打开了通知");

            String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
            // Parsed the same way as in processNotification: only a non-blank extra that is a JSON
            // object with at least one key becomes a MessageExtra, and a JSONException leaves
            // msgextra null.
            msgextra = null;
            if (!isEmpty(extra)) {
                try {
                    JSONObject json = new JSONObject(extra);
                    if (null != json && json.length() > 0) {
                        JsonParser jp = new JsonParser();
                        msgextra = jp.fromJson(extra, MessageExtra.class);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Opening a notification marks its stored message read; without a parsed extra nothing
            // is updated.
            if (msgextra != null) {
                MessageInfo dbMsg = new MessageInfo();
                dbMsg.setMsgid(msgextra.getMsgNo());
                LitepalDBUtil.updateDBMsg(dbMsg);
            }
            Intent i = new Intent();
            
            // 设置Activity启动模式
            if (LoginInfo.getInstance().getLoginBean() == null) {
                i.setClass(context, SplashActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            } else {
                i.setClass(context, NotificationDetailActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            
            i.putExtra("title", bundle.getString(JPushInterface.EXTRA_ALERT));
            if (msgextra != null) {
                // Content falls back to an empty string, and the date is the time of opening, not
                // of receipt.
                i.putExtra("content", msgextra.getContent() != null ? msgextra.getContent() : "");
            } else {
                i.putExtra("content", "");
            }
            i.putExtra("date", getDateString());
            context.startActivity(i);

        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            Logger2.debug(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

        } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
            boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
            Logger2.error(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
        } else {
            Logger2.debug(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }

    private void clearNotification(Context context, int notName) {
        final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the foreground task's top activity is inspected, and the notification is cancelled
        // only if that activity's short class name contains "NotificationListActivity".
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks.isEmpty()) {
            return;
        }
        ComponentName componentName = tasks.get(0).topActivity;
        Logger2.info(TAG, "clsname:" + componentName.getShortClassName());
        if (componentName.getShortClassName().contains("NotificationListActivity")) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Logger2.info(TAG, "clear notification:" + notName);
            nm.cancel(notName);
        }
    }

    /**
     * Cancels the given id unconditionally, with no check of the foreground screen.
     */
    private void forceClearNotification(Context context, int notName) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Logger2.info(TAG, "clear notification:" + notName);
        nm.cancel(notName);
    }

    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        // Builds a log string of all extras: the notification id is read as an int, the connection
        // flag as a boolean, the extra JSON is expanded key by key, and every other key as a
        // string.
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals(JPushInterface.EXTRA_EXTRA)) {
                // An empty extra is skipped with a log line instead of being parsed.
                if (bundle.getString(JPushInterface.EXTRA_EXTRA).isEmpty()) {
                    Log.i(TAG, "This message has no Extra data");
                    continue;
                }

                try {
                    JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
                    Iterator<String> it = json.keys();

                    while (it.hasNext()) {
                        String myKey = it.next().toString();
                        sb.append("\nkey:" + key + ", value: [" + myKey + " - " + json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    Logger2.warn(TAG, "Get message extra JSON error!");
                }

            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

    /**
     * Null, empty and whitespace-only strings count as empty; for example "  " gives true.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0 || str.trim().length() == 0;
    }

    private void processNotification(Context context, Bundle bundle) {
        int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
        String title = bundle.getString(JPushInterface.EXTRA_ALERT);
        String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
        // Reset so that a failed parse cannot reuse the previous notification's extra.
        msgextra = null;

        // Nothing is stored or broadcast when the extra is blank.
        if (!isEmpty(extra)) {
            try {
                JSONObject json = new JSONObject(extra);
                if (null != json && json.length() > 0) {
                    JsonParser jp = new JsonParser();
                    msgextra = jp.fromJson(extra, MessageExtra.class);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The previous message number is kept in shared preferences named after the package.
            // If the new message carries the same number and this notification's id is not 1,
            // notification id 1 is cancelled. For example, stored "M5" and incoming "M5" with id 4
            // cancels id 1, while an incoming id of 1 leaves it.
            String preMsgNo = context.getSharedPreferences(context.getPackageName(), 0).getString("msgNo", "");
            if (msgextra != null && preMsgNo.equals(msgextra.getMsgNo()) && notifactionId != 1) {
                forceClearNotification(context, 1);

            }
            if (msgextra != null) {
                // Written synchronously with commit so the next notification compares against this
                // number.
                context.getSharedPreferences(context.getPackageName(), 0).edit().putString("msgNo", msgextra.getMsgNo())
                        .commit();
            }

            // Built as unread; checkDBUnredMsg saves it only if its msgid is new, and otherwise
            // copies the stored read flag into it, so the broadcast's "bred" extra reflects the
            // stored state.
            MessageInfo dbMsg = new MessageInfo();
            dbMsg.setBred(false);
            dbMsg.setCustomerno(CustomerNo);
            dbMsg.setTitle(title);
            if (msgextra != null) {
                dbMsg.setMsgid(msgextra.getMsgNo() != null ? msgextra.getMsgNo() : "");
                dbMsg.setContent(msgextra.getContent() != null ? msgextra.getContent() : "");
            }
            dbMsg.setDate(getDateString());
            LitepalDBUtil.checkDBUnredMsg(dbMsg);

            // Sent with NotificationListActivity.MESSAGE_PERMISSION, so only receivers holding
            // that permission get the message.
            Intent i = new Intent("PUSH_MESSAGE_RECEIVED_ACTION");
            
            i.putExtra("title", title);
            i.putExtra("message", dbMsg.getContent() != null ? dbMsg.getContent() : "");
            i.putExtra("date", dbMsg.getDate());
            i.putExtra("bred", dbMsg.isBred());

            // 发送消息广播
            context.sendBroadcast(i, NotificationListActivity.MESSAGE_PERMISSION);

        }

    }

    private String getDateString() {
        // Local device time in yyyy-MM-dd HH:mm:ss form.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(new Date());
    }

}
