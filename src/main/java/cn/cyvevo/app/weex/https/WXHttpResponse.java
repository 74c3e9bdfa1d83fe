/*
 * Holds the raw body bytes and status code of an HTTP response.
 */
package cn.cyvevo.app.weex.https;

public class WXHttpResponse{
	public byte[] data;
	public int code;
}
