/*
 * A course rating with its comment; the constructor sets the task, stars and text, and leaves the
 * user fields and time for other code to fill.
 */
package cn.cyvevo.app.model;

import android.content.Context;

import cn.cyvevo.app.utils.TimeUtils;

/**
 * A rating with its comment on a course.
 */
public class VideoComment {

	public int task_id;
	public float star;
	public String content;
	public int user_id;
	public String username;
	/** Unix seconds. */
	public long createtime;

	public VideoComment(int tid, float star, String content) {
		this.task_id = tid;
		this.star = star;
		this.content = content;
	}

	public String getDateTimeBefore(Context context) {
		// createtime, in Unix seconds, is passed to TimeUtils for a label relative to now.
		return TimeUtils.formatDateBefore(context, createtime);
	}

	public float getStar() {
		return star;
	}
}
