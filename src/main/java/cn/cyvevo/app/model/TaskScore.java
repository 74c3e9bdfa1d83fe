/*
 * Holds the task counts from a reply and formats them into localized strings.
 */
package cn.cyvevo.app.model;

import android.content.Context;

import cn.cyvevo.app.R;
import cn.cyvevo.app.utils.Formatter;

/**
 * The user's task counts: tasks taken, passed and not passed.
 */
public class TaskScore extends Result {

	public static final String TAG = TaskScore.class.getSimpleName();

	public int capture;
	public int pass;
	public int unpass;

	public String getCapture(Context context) {
		return context.getString(R.string.mine_capture, String.valueOf(capture));
	}

	public String getPassRate(Context context) {
		// With no passes the rate is 0, which also covers pass and unpass both being 0; e.g. pass
		// 3 and unpass 1 give 0.75.
		float rate = pass == 0 ? 0 : (float) pass / (pass + unpass);
		return context.getString(R.string.mine_success_rate, Formatter.get(context).formatPercent(rate));
	}
}
