/*
 * Turns counts, remaining seconds, fractions and amounts in cents into display strings, taking
 * text from the application Context's string resources. Every price method ends in
 * formatPriceWithoutUnit(long,int), which divides by 100 and formats with a default-locale
 * DecimalFormat. The overloads only choose the fraction digits (1 by default) and whether a
 * currency or coin unit, a caller-given unit, or the task_price template is applied.
 */
package cn.cyvevo.app.utils;

import android.content.Context;

import cn.cyvevo.app.LHBApplication;
import cn.cyvevo.app.R;
import cn.cyvevo.app.model.Task;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class Formatter {
	
	private static final int MAX_REMAIN_DAYS = 99;
	
	private Context mContext;
	
	private static Formatter mInstance;
	
	/**
	 * Keeps the application Context, not the caller's, and casts it to LHBApplication, so the app
	 * must run with that Application class or this throws ClassCastException.
	 */
	public Formatter(Context context) {
		mContext = context.getApplicationContext();
		
		LHBApplication app = (LHBApplication)context.getApplicationContext();
		app.getExpData();
		
	}

	public static Formatter get(Context context) {
		// Lazily created and not synchronized. The first caller's application Context is kept, and later
		// Contexts are ignored.
		if (mInstance == null) {
			mInstance = new Formatter(context);
		}
		return mInstance;
	}
	
	/**
	 * Strictly greater than: exactly 10000000 is still printed as a grouped number.
	 */
	public String formatOverTenMillion(int value){
		return value > 10000000 ? mContext.getString(R.string.over_ten_million):NumberFormat.getIntegerInstance(Locale.CHINA).format(value);
	}
	
	public String formatOverMillion(int value){
		return value > 1000000 ? mContext.getString(R.string.over_one_million):NumberFormat.getIntegerInstance(Locale.CHINA).format(value);
	}
	
	/**
	 * day is 86400 and hour is 3600. Under a day, the hours are truncated, so 5400 gives 1 and 1
	 * to 3599 give 0. Only exactly 0 shows the ended text. From 100 days up the long-duration text
	 * is used; 200000 seconds gives 2 days.
	 */
	public String getRemainTime(long second){
		long day = TimeUnit.MILLISECONDS.toSeconds(TimeUnit.DAYS.toMillis(1));
		long hour = TimeUnit.MILLISECONDS.toSeconds(TimeUnit.HOURS.toMillis(1));
		String text =null;
		if(second < day){
			if(second == 0){
				text = mContext.getString(R.string.ended);
			}else{
			text = mContext.getString(R.string.timeunit_hour, second/hour);
			}
		}else{
			long days = second/day;
			if(days > MAX_REMAIN_DAYS){
				text = mContext.getString(R.string.remain_long_duration);
			}else{
				text = mContext.getString(R.string.timeunit_day, second/day);
			}
		}
		return text;
	}

	/**
	 * Expects a fraction, so 0.1234 becomes 12.34% with at most two decimals.
	 */
	public String formatPercent(float percent) {
		NumberFormat nf = NumberFormat.getPercentInstance(Locale.CHINA);
		nf.setMaximumFractionDigits(2);
		return nf.format(percent);
	}

	/**
	 * 单位为分
	 */
	public String formatPriceWithoutUnit(long cent) {
		
		return formatPriceWithoutUnit(cent,1);
	}
	
	/**
	 * Division by 100 always terminates, so the exact BigDecimal divide cannot throw. For example,
	 * 1000 cents with digits 1 gives "10.0" and 12345 gives "123.45", because the default
	 * DecimalFormat keeps up to three decimals.
	 */
	public String formatPriceWithoutUnit(long cent,int digits){
		
		DecimalFormat myformat = new DecimalFormat();       
		myformat.setMinimumFractionDigits(digits);
		
		return myformat.format(BigDecimal.valueOf(cent).divide(new BigDecimal(100)));
		
	}
	/**
	 * 
	 * @param cent
	 * @return default type is RMB
	 */
	public String formatPrice(long cent) {
		return formatPrice(cent,1, Task.TipType.MONEY.value);
	}
	
	public String formatPrice(long cent,int tipType){
		return  formatPrice(cent, 1, tipType);
	}

	/**
	 * 
	 * @param cent
	 * @param digits
	 * @param tipType    Money || coin bean
	 */
	public String formatPrice(long cent,int digits,int tipType) {
		// Any tipType other than MONEY, including unknown values, gets the coin unit.
		String tipUnit = tipType == Task.TipType.MONEY.value?mContext.getString(R.string.yuan):mContext.getString(R.string.coin);
		String result = new StringBuilder().append(formatPriceWithoutUnit(cent,digits))
				.append(tipUnit).toString();
		return result;
	}
	
	/**
	 * 
	 * @param cent
	 * @param unit  RMB or LHBcoin 
	 */
	public String formatPrice(long cent,String unit){
		return formatPriceWithoutUnit(cent,1) + unit;
	}
	
	public String formatFinancePrice(long cent) {
		return formatFinancePrice(cent,1);
	}
	
	public String formatFinancePrice(long cent,int digits) {
		return mContext.getString(R.string.task_price,
				formatPriceWithoutUnit(cent,digits));
	}

}
