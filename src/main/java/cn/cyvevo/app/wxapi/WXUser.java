/*
 * Holds a WeChat user's profile as public fields whose names match the JSON keys, next to whatever
 * WXBaseInfo adds.
 */
package cn.cyvevo.app.wxapi;

import java.util.List;

/**
 * Wechat user information returned from sns/userinfo.
 */
public class WXUser extends WXBaseInfo {

	public String openid;
	public String nickname;
	public int sex;
	public String province;
	public String city;
	public String country;
	public String headimgurl;
	public List<String> privilege;
	public String unionid;

}
