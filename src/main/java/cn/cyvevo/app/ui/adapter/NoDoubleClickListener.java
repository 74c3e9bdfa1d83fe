/*
 * Passes a click to onNoDoubleClick only when more than 500 ms have passed since the last accepted
 * click on this instance. The first click passes because lastClickTime starts at 0.
 */
package cn.cyvevo.app.ui.adapter;

import android.view.View;

/**
 * 防止 View 被重复点击。
 */

public abstract class NoDoubleClickListener implements View.OnClickListener {

    public static final long MIN_CLICK_DELAY_TIME = 500;
    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            onNoDoubleClick(v);
        }
    }

    abstract public void onNoDoubleClick(View v);
}
