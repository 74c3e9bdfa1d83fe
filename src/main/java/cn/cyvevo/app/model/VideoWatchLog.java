package cn.cyvevo.app.model;

import android.content.Context;

import cn.cyvevo.app.R;
import cn.cyvevo.app.utils.TimeUtils;

/**
 * One user's latest watching of a course.
 */
public class VideoWatchLog {

	public int user_id;
	public String username;
	/** Unix seconds. */
	public long createtime;

	/**
	 * For example "3小时前 参与了".
	 */
	public String getDetail(Context context) {
		return context.getString(R.string.goods_recently_detail, TimeUtils.formatDateBefore(context, createtime),
				context.getString(R.string.attend));
	}
}
