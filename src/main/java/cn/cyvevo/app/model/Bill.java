/*
 * One wallet ledger line with a creation time in seconds, a title, money, score and unit. Bill
 * formats the date and a withdrawal timing text. It also builds a red, signed amount that shows
 * money when positive and score otherwise.
 */
package cn.cyvevo.app.model;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import cn.cyvevo.app.R;
import cn.cyvevo.app.utils.Formatter;
import cn.cyvevo.app.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class Bill extends Result {

	/**
	 * The tag is taken from the nested BillType enum, not from Bill.
	 */
	public static final String TAG_BILLTYPE = BillType.class.getSimpleName();

	private static final SimpleDateFormat SDF = new SimpleDateFormat("MM月dd日", Locale.getDefault());

	public long createtime;
	public String title;
	public int money;
	public int score;
	public String unit;

	public static enum BillType {
		INCOMING, WITHDRAW;
		 
	}

	public String getDate() {
		// Uses the shared StringUtils format, not this class's own SDF.
		return StringUtils.SDF.format(new Date(TimeUnit.SECONDS.toMillis(createtime)));
	}
	
	/**
	 * The value is turned into whole days. Up to 30 days, it is shown as a working-day count
	 * through a string resource, so 259200 seconds gives 3. Above 30, it is treated as a timestamp
	 * and formatted as month and day.
	 */
	public static String withdrawDate(Context ctx, long createtime) {
		long days = TimeUnit.SECONDS.toDays(createtime);
		if (days <= 30)
			return ctx.getString(R.string.wallet_withdraw_working_day, String.valueOf(days));
		else
			return SDF.format(new Date(TimeUnit.SECONDS.toMillis(createtime)));
	}

	public SpannableString getAmount(Context context, BillType type) {
		boolean incoming = type.equals(BillType.INCOMING);
		String prefix = incoming ? "+" : "-";
		// Positive money goes through the price formatter with 2; otherwise the raw score is
		// shown. An outgoing bill with money 0, score 50 and unit "分" reads "-50分".
		SpannableString amount = new SpannableString(prefix
				+ (money > 0 ? Formatter.get(context).formatPriceWithoutUnit(money, 2) : score) + unit);
		amount.setSpan(new ForegroundColorSpan(Color.RED), 0, amount.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		return amount;
	}
}
