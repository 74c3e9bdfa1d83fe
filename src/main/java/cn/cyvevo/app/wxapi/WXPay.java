package cn.cyvevo.app.wxapi;

import cn.cyvevo.app.model.Result;

import com.tencent.mm.sdk.modelpay.PayResp;

/**
 * Payment data that returned from server.
 */
public class WXPay extends Result {

	public static final String EXTRA_MONEY = "money";
	
	/** time stamp */
	public String timestamp;
	
	/** nonce string */
	public String nonceStr;
	
	public String packageValue;
	
	/** sign */
	public String paySign;
	
	/** prepay id, which can be used to check payment */
	public String prepayid;

	/**
	 * Check Wechat's prepay id.
	 * 
	 * @return true if the response's prepay id equals this one ignoring case, false otherwise.
	 */
	public boolean ensurePrePayId(PayResp resp) {
		// Throws if this object has no prepay id; a null id in the response returns false.
		return prepayid.equalsIgnoreCase(resp.prepayId);
	}

	@Override
	public String toString() {
		return "WXPay [timestamp=" + timestamp + ", nonceStr=" + nonceStr + ", packageValue=" + packageValue
				+ ", paySign=" + paySign + ", prepayid=" + prepayid + "]";
	}

}
