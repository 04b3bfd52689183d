/*
 * Stand-in for JPush's local notification (the JPush SDK can't be had here): what to show, and
 * when.
 */
package cn.jpush.android.api;

public class JPushLocalNotification {

	private int builderId;
	private long notificationId;
	private long broadcastTime;
	private String title;
	private String content;

	// The builder chooses a notification layout; the stand-in has only the default one.
	public void setBuilderId(int builderId) {
		this.builderId = builderId;
	}

	public void setNotificationId(long notificationId) {
		this.notificationId = notificationId;
	}

	/** Wall-clock time in milliseconds at which it is shown. */
	public void setBroadcastTime(long broadcastTime) {
		this.broadcastTime = broadcastTime;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getNotificationId() {
		return notificationId;
	}

	public long getBroadcastTime() {
		return broadcastTime;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}
}
