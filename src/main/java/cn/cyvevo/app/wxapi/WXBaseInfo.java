package cn.cyvevo.app.wxapi;

/**
 * The base information returned from Wechat.
 */
public abstract class WXBaseInfo {

	/** error code */
	public int errcode;

	/** error message */
	public String errmsg;

}
