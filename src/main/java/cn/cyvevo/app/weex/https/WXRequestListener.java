/*
 * Callback pair told whether a WXHttpTask succeeded or failed.
 */
package cn.cyvevo.app.weex.https;

public interface WXRequestListener {

	void onSuccess(WXHttpTask task);
	void onError(WXHttpTask task);
}
