// Stand-in for the JPush push SDK's JPushLocalNotification: the data of a notification that
// JPushInterface.addLocalNotification posts on this device.
package cn.jpush.android.data;

public class JPushLocalNotification {

    private long builderId;
    private String content;
    private long notificationId;
    private long broadcastTime;
    private String extras;

    public void setBuilderId(long builderId) {
        this.builderId = builderId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(long notificationId) {
        this.notificationId = notificationId;
    }

    /** When the notification shows, in System.currentTimeMillis() terms; a past time shows it now. */
    public long getBroadcastTime() {
        return broadcastTime;
    }

    public void setBroadcastTime(long broadcastTime) {
        this.broadcastTime = broadcastTime;
    }

    /** The JSON text that the opened notification hands on as JPushInterface.EXTRA_EXTRA. */
    public String getExtras() {
        return extras;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }
}
