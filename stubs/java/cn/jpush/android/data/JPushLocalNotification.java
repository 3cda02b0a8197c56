/*
 * Stand-in for the push SDK's local notification (cn.jpush.android.data): what is shown, and when
 * (ms since the epoch).
 */
package cn.jpush.android.data;

import java.io.Serializable;

public class JPushLocalNotification implements Serializable {
    private long builderId;
    private String title;
    private String content;
    private String extras;
    private long notificationId;
    private long broadcastTime;

    public void setBuilderId(long builderId) {
        this.builderId = builderId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }

    public void setNotificationId(long notificationId) {
        this.notificationId = notificationId;
    }

    public void setBroadcastTime(long broadcastTime) {
        this.broadcastTime = broadcastTime;
    }

    public long getBuilderId() {
        return builderId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getExtras() {
        return extras;
    }

    public long getNotificationId() {
        return notificationId;
    }

    public long getBroadcastTime() {
        return broadcastTime;
    }
}
