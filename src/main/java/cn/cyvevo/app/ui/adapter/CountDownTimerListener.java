package cn.cyvevo.app.ui.adapter;

/**
 * Callbacks of a running countdown (LHBButton, CountDownTextView).
 */
public interface CountDownTimerListener {

    /**
     * Called on each tick with the time left in milliseconds.
     */
    void onTick(long millisUntilFinished);

    void onFinish();
}
