/*
 * Turns second or millisecond counts into display strings: minutes rounded up to the next whole
 * minute, a minute'second'' video length, and a relative "time ago" label.
 */
package cn.cyvevo.app.utils;

import android.content.Context;

import cn.cyvevo.app.R;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class TimeUtils {
	// format minutes by change how many second to ceiling minute.
	public static long fullMinutes(long second) {
		// The input is treated as milliseconds and converted to seconds, then padded up to the
		// next whole minute. For example, 90000 ms becomes 90 s, plus 60 − 30 = 30, giving 120.
		long minutes = TimeUnit.MILLISECONDS.toSeconds(second);
		long min60 = TimeUnit.MINUTES.toSeconds(1);
		long toFullMin = min60 - minutes % min60;
		return minutes + toFullMin;
	}

	public static String getVideoDuration(long second) {
		// Only the minute and second fields of the calendar are read, so whole hours are not
		// shown. For example, 125 gives 2'5''.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(TimeUnit.SECONDS.toMillis(second));
		int minute = c.get(Calendar.MINUTE);
		int second0 = c.get(Calendar.SECOND);
		return minute + "'" + second0 + "''";
	}

	public static String formatDateBefore(Context context, long second) {
		StringBuilder sb = new StringBuilder();
		// seconds interval between today 0:00 and now,
		long curTimeMills = Calendar.getInstance().getTimeInMillis();
		long curTimeSecond = TimeUnit.MILLISECONDS.toSeconds(curTimeMills);
		long interval = curTimeSecond - second;
		// "Today" is measured in whole hours since midnight. At 15:40 this is 54000 s, and at any
		// time between 0:00 and 0:59 it is 0, which sends every positive interval to the day
		// branch.
		long todayInSec = TimeUnit.HOURS.toSeconds(Calendar.getInstance()
				.get(Calendar.HOUR_OF_DAY));
		if (interval <= todayInSec) {// today
			if (interval < TimeUnit.HOURS.toSeconds(1)) {// minute
				sb.append(context.getString(R.string.timeunit_min,
						TimeUnit.SECONDS.toMinutes(interval)));
			} else {
				sb.append(context.getString(R.string.timeunit_hour,
						TimeUnit.SECONDS.toHours(interval)));
			}
		} else {
			long overOneDay = interval - todayInSec;
			if (overOneDay >= TimeUnit.DAYS.toSeconds(7)) {
				DateFormat df = StringUtils.SDF;
				return df.format(new Date(TimeUnit.SECONDS.toMillis(second)));
			}
			// The count goes up by one because any time before today's cutoff counts as at least
			// one day ago. At 15:xx, an interval of 60000 s leaves 6000 s past the cutoff, giving
			// 0 + 1 = 1 day.
			long days = TimeUnit.SECONDS.toDays(overOneDay) + 1;
			sb.append(context.getString(R.string.timeunit_day, days));
		}
		// The same fixed suffix goes on the minute, hour and day labels. The absolute-date branch
		// above returns before reaching it.
		sb.append("\u524d");
		return sb.toString();
	}
}
