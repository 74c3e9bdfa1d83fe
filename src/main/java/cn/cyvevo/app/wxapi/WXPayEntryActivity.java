package cn.cyvevo.app.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * class for wechat pay callback. this class must be in the specified package path. The result is
 * handed on as the local broadcast "action_pay_resp" with the PayResp bundle under "PayResp".
 */
public class WXPayEntryActivity extends FragmentActivity implements IWXAPIEventHandler {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// handleIntent passes the request or response to onReq or onResp of this activity.
		WXApi.get(this).handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// getIntent() now returns the latest callback rather than the first.
		setIntent(intent);
		WXApi.get(this).handleIntent(intent, this);
	}

	@Override
	public void onResp(BaseResp baseResp) {
		// Only pay responses are passed on. Any other response just closes the screen.
		if (baseResp instanceof PayResp) {
			Bundle bundle = new Bundle();
			baseResp.toBundle(bundle);
			Intent intent = new Intent("action_pay_resp");
			intent.putExtra(PayResp.class.getSimpleName(), bundle);
			// A local broadcast reaches only receivers inside this process.
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		}
		// Finishes after every response, since this screen shows no content of its own.
		finish();
	}

	@Override
	public void onReq(BaseReq req) {

	}

}
