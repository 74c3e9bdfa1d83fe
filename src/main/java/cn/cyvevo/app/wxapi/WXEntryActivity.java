/*
 * Receives WeChat SDK results for login and sharing. The incoming intent is handed to WXApi, which
 * calls back onResp; each response is broadcast locally as a share result, and then the activity
 * finishes. A successful login whose state matches the one WXApi generated is forwarded as an
 * action_login_auth broadcast carrying the code.
 */
package cn.cyvevo.app.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;

import cn.cyvevo.app.R;
import cn.cyvevo.app.utils.AppUtils;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * class for wechat callback. this class must be in the specified package path.
 */
public class WXEntryActivity extends FragmentActivity implements IWXAPIEventHandler {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WXApi.get(this).handleIntent(getIntent(), this);
	}

	@Override
	public void onResp(BaseResp baseResp) {

		Intent itShare = new Intent("cn.cyvevo.app.action.SHARE_RESULT");
		// The extra key is the simple class name, ErrCode, and it is sent for every response,
		// cancels included.
		itShare.putExtra(BaseResp.ErrCode.class.getSimpleName(), baseResp.errCode);
		LocalBroadcastManager.getInstance(this).sendBroadcast(itShare);

		switch (baseResp.errCode) {
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			break;
		case BaseResp.ErrCode.ERR_OK:
			if (baseResp instanceof SendAuth.Resp) {
				SendAuth.Resp resp = (SendAuth.Resp) baseResp;
				// Only the state WXApi stored in requestAuth is accepted, so a response to another
				// login request is not forwarded.
				if (resp.state.equals(WXApi.get(this).getState())) {
					Intent intent = new Intent("action_login_auth");
					intent.putExtra("code", resp.code);
					LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
				}
			} else if (baseResp instanceof SendMessageToWX.Resp) {
				AppUtils.shortToast(this, R.string.share_completed);
			}
			break;
		default:
			AppUtils.shortToast(this, R.string.errcode_unknown);
			break;
		}
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent returning the newest callback intent.
		setIntent(intent);
		WXApi.get(this).handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {

	}

}
