/*
 * A callback with one method, onRetry, for a retry action.
 */
package cn.cyvevo.app.ui.adapter;

public interface NetworkRetryListener {

    public void onRetry();
}
