/*
 * Bundles a request URL, the listener to notify and the resulting response.
 */
package cn.cyvevo.app.weex.https;

public class WXHttpTask {
	public String url;
	public WXRequestListener requestListener;
	public WXHttpResponse response;
}
