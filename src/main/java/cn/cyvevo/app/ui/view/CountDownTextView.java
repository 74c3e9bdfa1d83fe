/*
 * Shows a remaining time in whole minutes, built from a string resource with a red styled value,
 * and counts it down with a CountDownTimer that ticks once a minute. startTimer creates a timer
 * only when none exists, and stopTimer cancels and discards it so a new one can start. When the
 * count ends, the listener is told if one is set. isFinished reports true after either a finish or
 * a stop.
 */
package cn.cyvevo.app.ui.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.cyvevo.app.R;
import cn.cyvevo.app.ui.adapter.CountDownTimerListener;
import cn.cyvevo.app.utils.MyLog;
import cn.cyvevo.app.utils.StringUtils;

import java.util.concurrent.TimeUnit;

public class CountDownTextView extends TextView {

	private CountDownTimer mCountDownTimer;
	private CountDownTimerListener mCountDownTimerListner;

	public void setCountDownTimerListner(
			CountDownTimerListener countDownTimerListner) {
		mCountDownTimerListner = countDownTimerListner;
	}

	public CountDownTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private boolean mIsFinished;
	private int mTickTextId = R.string.remain_time_min;

	/**
	 * Minutes are truncated: 150 seconds shows 2 at once, and each tick shows the floor of the
	 * remaining milliseconds in minutes. Calls made while a timer exists are ignored.
	 */
	public void startTimer(final long liveTimeInSecond) {
		if (mCountDownTimer == null) {
			setStyleText(String.valueOf(TimeUnit.SECONDS
					.toMinutes(liveTimeInSecond)));
			mCountDownTimer = new CountDownTimer(
					TimeUnit.SECONDS.toMillis(liveTimeInSecond),
					TimeUnit.MINUTES.toMillis(1)) {

				@Override
				public void onTick(long millisUntilFinished) {
					setStyleText(
							String.valueOf(TimeUnit.MILLISECONDS
									.toMinutes(millisUntilFinished)));
					MyLog.d(CountDownTextView.this, "onTick:"
							+ TimeUnit.MILLISECONDS
									.toMinutes(millisUntilFinished)
							+ ",millisUntilFinished:" + millisUntilFinished);
				}

				@Override
				public void onFinish() {
					// The converted value is always 0.
					setStyleText(String.valueOf(TimeUnit.MILLISECONDS
							.toMinutes(0)));
					mIsFinished = true;
					if (mCountDownTimerListner != null) {
						mCountDownTimerListner.onFinish();
					}
					MyLog.d(CountDownTextView.this, "onFinish:");
				}
			};
			mCountDownTimer.start();
			mIsFinished = false;
		}
	}

	public boolean isFinished() {
		return mIsFinished;
	}

	public void stopTimer() {
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
			mCountDownTimer = null;
			// Stopping marks the view finished but does not call the listener.
			mIsFinished = true;
		}
	}

	/**
	 * The new id takes effect from the next displayed value; the current text is not refreshed.
	 */
	public void setTickText(int textId) {
		mTickTextId = textId;
	}

	private void setStyleText(String value) {
		setText(StringUtils.getSpannable(getContext(),
				R.style.LHBTextView_Medium_RED_FF6C6C, mTickTextId, value));
	}

}
