package cn.cyvevo.app.utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.regex.Pattern;

public class StringUtils {

	/** Date and time of the unix-second times shown in lists. */
	public static final DateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
	/**
	 * Date only, in the same pattern.
	 */
	public static final DateFormat SDF_DATE = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

	/**
	 * 11 digits: a 1, then 3 to 9, then nine more digits.
	 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	/**
	 * 2 to 15 characters, each from the given CJK range or the middle dot. Spaces and Latin
	 * letters fail.
	 */
	private static final Pattern CHINESE_NAME = Pattern.compile("^[\\u4e00-\\u9fa5·]{2,15}$");
	// An invite code is the inviter's user id, as carried by the recommend share link.
	private static final Pattern INVITE = Pattern.compile("^\\d{1,11}$");
	/**
	 * 4 to 32 letters, digits or hyphens.
	 */
	private static final Pattern TICKET_NUM = Pattern.compile("^[A-Za-z0-9-]{4,32}$");

	/**
	 * Returns text with the style applied to the last occurrence of highlight; without an
	 * occurrence the text stays plain.
	 */
	public static SpannableString getSpannable(Context context, int styleRes, String text, String highlight) {
		// A null text is treated as empty.
		SpannableString ss = new SpannableString(text == null ? "" : text);
		if (!TextUtils.isEmpty(highlight)) {
			int start = ss.toString().lastIndexOf(highlight);
			if (start != -1) {
				// EXCLUSIVE_EXCLUSIVE leaves text inserted at either edge of the highlight
				// unstyled.
				ss.setSpan(new TextAppearanceSpan(context, styleRes), start, start + highlight.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return ss;
	}

	/**
	 * Formats the string resource with arg and styles arg within the result.
	 */
	public static SpannableString getSpannable(Context context, int styleRes, int formatResId, String arg) {
		// A null arg is formatted as "null" and left unstyled.
		return getSpannable(context, styleRes, context.getString(formatResId, arg), arg);
	}

	public static boolean isMobileNO(CharSequence mobile) {
		// Null never matches.
		return mobile != null && MOBILE.matcher(mobile).matches();
	}

	public static boolean isChineseName(String name) {
		return name != null && CHINESE_NAME.matcher(name).matches();
	}

	public static boolean isInvite(CharSequence invite) {
		return invite != null && INVITE.matcher(invite).matches();
	}

	public static boolean validateTicketNum(String num) {
		return num != null && TICKET_NUM.matcher(num).matches();
	}
}
