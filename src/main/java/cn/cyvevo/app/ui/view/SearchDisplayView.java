/*
 * An EditText styled as a rounded search box that shows a clear icon on the right while it holds
 * text, a centred hint with a leading search icon while unfocused, and a debounced change
 * callback. Each edit restarts a 300 ms CountDownTimer, and when it finishes with no further edit
 * the registered listener receives the current text. The hint is kept in the view tag so it can be
 * blanked on focus and put back on blur, which is why setDisplayHint writes both.
 */
package cn.cyvevo.app.ui.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import cn.cyvevo.app.R;

/**
 * 带清空按钮的搜索输入框
 *
 */
public class SearchDisplayView extends EditText {
    //输入框内容改变时，用计时器延迟300ms再响应，避免频繁触发afterTextChanged(Editable)方法
    private static int COUNTDOWN_INTERVAL = 300;

    public SearchDisplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The styling and listeners are skipped in the layout editor preview.
        if (!isInEditMode()){
            initViews();
        }
    }

    public SearchDisplayView(Context context) {
        this(context, null);
    }

    private void initViews() {
        setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_search, 0, 0, 0);
        setTextAppearance(getContext(), R.style.LHBTextView_Medium_DaryGray);
        setHintTextColor(getResources().getColor(R.color.light_gray));
        setBackgroundResource(R.drawable.bg_corner_white);
        // The dp values are converted to pixels and truncated to int.
        int padding10dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                10, getResources().getDisplayMetrics());
        int padding4dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                4, getResources().getDisplayMetrics());
        setPadding(padding10dp, padding4dp, padding10dp, padding4dp);
        setCompoundDrawablePadding(padding10dp);
        setGravity(Gravity.CENTER);

        // 输入框的清空按钮
        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Index 2 of getCompoundDrawables is the right-hand drawable, present only
                    // while there is text.
                    if (getCompoundDrawables()[2] != null) {
                        // The tap must land inside the right drawable and its drawable padding;
                        // with width 300, right padding 10 and total right padding 44, x must lie
                        // between 256 and 290.
                        boolean isInnerWidth = event.getX() > getWidth() - getTotalPaddingRight() &&
                                event.getX() < (getWidth() - getPaddingRight());
                        if (isInnerWidth) {
                            setText("");
                        }
                    }
                }
                // Returning false lets the normal touch handling still move the cursor and take
                // focus.
                return false;
            }
        });

        // 改变输入框里的内容
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int end) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                boolean isEmpty = TextUtils.isEmpty(charSequence);
                // All four drawables are replaced, so the left search icon is cleared here and the
                // clear icon appears only while the text is non-empty.
                setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        isEmpty ? 0 : R.drawable.ic_dialog_close, 0);
            }

            @Override
            public void afterTextChanged(Editable edtMessage) {
                //防抖动处理：停止输入一段时间后再通知监听器
                if (mDelayTextChangedListener != null) {
                    // Cancel then start restarts the 300 ms window, so typing "abc" quickly gives
                    // a single callback with "abc".
                    mCountDownTimer.cancel();
                    mCountDownTimer.start();
                }
            }

        });
        setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    // The hint is parked in the tag while focused so it can be restored on blur.
                    setTag(getHint());
                    setHint("");
                }else{
                    setHint(getTag() != null ? getTag().toString() : null);
                }
                setGravity(hasFocus ? Gravity.LEFT : Gravity.CENTER);

                int start = 0, end = 0;
                // The search icon shows only when unfocused; the clear icon is kept if it was
                // already present.
                start = hasFocus ? 0 : R.drawable.ic_search;
                end = getCompoundDrawables()[2] != null ? R.drawable.ic_dialog_close : 0;
                setCompoundDrawablesWithIntrinsicBounds(start, 0, end, 0);
            }
        });
    }

    /**
     * The field initializer runs right after the EditText super constructor and before initViews,
     * so the timer exists before the text watcher can use it; interval equals duration, so only
     * onFinish matters.
     */
    private CountDownTimer mCountDownTimer = new CountDownTimer(COUNTDOWN_INTERVAL, COUNTDOWN_INTERVAL) {

        @Override
        public void onTick(long millisUntilFinished) {
            //Do Nothing
        }

        @Override
        public void onFinish() {
            if (mDelayTextChangedListener != null) {
                mDelayTextChangedListener.afterTextChanged(getText().toString());
            }
        }
    };

    private DelayAfterTextChangedListener mDelayTextChangedListener;

    public interface DelayAfterTextChangedListener {
        public void afterTextChanged(String content);
    }

    public void setDelayAfterTextChangedListener(DelayAfterTextChangedListener afterTextChangedListener) {
        mDelayTextChangedListener = afterTextChangedListener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling on detach stops a pending callback from firing after the view has left its
        // window.
        if(mCountDownTimer != null)
            mCountDownTimer.cancel();
    }
    /**
     * Writing the tag as well keeps the focus listener from restoring an older hint on blur.
     */
    public void setDisplayHint(String resId) {
    	setHint(resId);
        setTag(resId);
    }
    /**
     * Resolves the string resource and delegates to the String overload.
     */
    public void setDisplayHint(int resId) {
    	setDisplayHint(getResources().getString(resId));
    }

}
