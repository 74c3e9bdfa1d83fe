/*
 * Runs a countdown that rewrites the button text on each tick and flips its enabled state, and
 * dims the background while the button is pressed. Set the tick and finish texts, the tick unit
 * and the enabled state before calling startTimer; the unit must be set, because startTimer
 * dereferences it. stopTimer ends a run by firing onFinish, while cancelTimer ends it without any
 * finish effects.
 */
package cn.cyvevo.app.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import cn.cyvevo.app.ui.adapter.CountDownTimerListener;

import java.util.concurrent.TimeUnit;

public class LHBButton extends Button {

    /**
     * String resource formatted with the remaining time in mCountDownTimeUnit; 0 leaves the text
     * unchanged on each tick.
     */
    private int mTickTextResId;
    private int mFinishedTextResId;
    private CountDownTimer mCountDownTimer;
    private TimeUnit mCountDownTimeUnit;
    private CountDownTimerListener mCountDownTimerListner;
    /**
     * Enabled state applied on every tick; its opposite is applied on finish.
     */
    private boolean mIsStartedEnabled;
    private boolean mIsRunning;

    public LHBButton(Context context) {
        super(context);
    }

    public LHBButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode()) {
            return;
        }
    }

    public void setTickText(int tickTextResId) {
        mTickTextResId = tickTextResId;
    }

    public void setFinishedText(int finishedTextResId) {
        mFinishedTextResId = finishedTextResId;
    }

    public void setCountDownTimeUnit(TimeUnit countDownTimeUnit) {
        mCountDownTimeUnit = countDownTimeUnit;
    }

    public void setCountDownTimerListner(CountDownTimerListener listner) {
        mCountDownTimerListner = listner;
    }

    public boolean isRunning() {
        return mIsRunning;
    }

    public void setStartedEnabled(boolean isEnabled) {
        mIsStartedEnabled = isEnabled;
    }

    public void startTimer(long liveTimeInSecond) {
        // Stopping first runs any old timer's onFinish and nulls the field, so the check below
        // always passes and a fresh timer is built.
        stopTimer();
        if (mCountDownTimer == null) {
            // Ticks once per unit. For example, startTimer(60) with SECONDS gives a 60000 ms timer
            // ticking every 1000 ms, and the tick text receives the remaining whole seconds
            // because convert truncates.
            mCountDownTimer = new CountDownTimer(TimeUnit.SECONDS.toMillis(liveTimeInSecond),
                    mCountDownTimeUnit.toMillis(1)) {
                public void onTick(long millisUntilFinished) {
                    if (mTickTextResId != 0) {
                        setText(getContext().getString(mTickTextResId, mCountDownTimeUnit.convert(millisUntilFinished,
                                TimeUnit.MILLISECONDS)));
                    }
                    setEnabled(mIsStartedEnabled);
                    if (mCountDownTimerListner != null) {
                        mCountDownTimerListner.onTick(millisUntilFinished);
                    }
                }

                public void onFinish() {
                    if (mFinishedTextResId != 0) {
                        setText(mFinishedTextResId);
                    }
                    if (mCountDownTimerListner != null) {
                        mCountDownTimerListner.onFinish();
                    }
                    // Reverses the state held during ticks, so a button disabled while counting
                    // becomes enabled again.
                    setEnabled(!mIsStartedEnabled);
                    mIsRunning = false;
                }
            }.start();
            mIsRunning = true;
        }
    }

    public void cancelTimer() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        mIsRunning = false;
    }

    public void stopTimer() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            // Calls onFinish directly so the finished text, the listener and the enabled reset all
            // happen now, unlike in cancelTimer.
            mCountDownTimer.onFinish();
            mCountDownTimer = null;
        }
        mIsRunning = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Press dimming applies only while enabled.
        if (isEnabled()) {
            handlePressEvent(event);
        }
        return super.onTouchEvent(event);
    }

    private void handlePressEvent(MotionEvent event) {
        Drawable d = getBackground();
        int action = event.getAction();
        if (d != null) {
            if (action == MotionEvent.ACTION_DOWN) {
                // Alpha 150 of 255 dims the background while pressed; UP or CANCEL restores full
                // opacity.
                d.setAlpha(150);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                d.setAlpha(255);
            }
        }
    }
}
