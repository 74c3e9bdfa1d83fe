package cn.cyvevo.app.wxapi;

/**
 * Access token information returned from Wechat's oauth2/access_token.
 */
public class WXAuth extends WXBaseInfo {

	/**
	 * The field names follow the keys of the response.
	 */
	public String access_token;
	public int expires_in;
	public String refresh_token;
	public String openid;
	public String scope;
	public String unionid;

}
