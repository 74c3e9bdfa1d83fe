/*
 * A push message record whose id, title, content and update time are set only in the constructor
 * and read through the getters.
 */
package cn.cyvevo.app.model;

/**
 * A push message kept on the device by NotificationService.
 */
public class XGNotification {

	private long msg_id;
	private String title;
	private String content;
	/** "yyyy.MM.dd HH:mm:ss" */
	private String update_time;

	/**
	 * Values are stored as given, with no null checks and no parsing of the time string.
	 */
	public XGNotification(long msg_id, String title, String content, String update_time) {
		this.msg_id = msg_id;
		this.title = title;
		this.content = content;
		this.update_time = update_time;
	}

	public long getMsg_id() {
		return msg_id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getUpdate_time() {
		return update_time;
	}
}
