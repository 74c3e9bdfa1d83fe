package cn.cyvevo.app.wxapi;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import cn.cyvevo.app.R;
import cn.cyvevo.app.api.GsonRequest;
import cn.cyvevo.app.api.VolleyManager;
import cn.cyvevo.app.ui.dialog.LHBProgressDialog;
import cn.cyvevo.app.utils.AppUtils;
import cn.cyvevo.app.utils.BitmapUtils;
import cn.cyvevo.app.utils.MyLog;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;

/**
 * Wechat entrance api.
 */
public class WXApi {
	public static final String APP_ID = "YOUR_WX_APP_ID";
	public static final String APP_SECRET = "YOUR_WX_APP_SECRET";
	public static final String APP_PATNER_ID = "YOUR_WX_PARTNER_ID";

	private static final String API_SERVER = "https://api.weixin.qq.com";
	private static final String API_SNS = API_SERVER + "/sns";

	/**
	 * Get auth information by code. fill 'js_appId' and 'js_secret' link it:
	 * https://api.weixin.qq.com/sns/
	 * oauth2/access_token?appid={js_appId}&secret={js_secret
	 * }&code={code}&grant_type=authorization_code
	 */
	private static final String API_OAUTH2 = API_SNS
			+ "/oauth2/access_token?appid={0}&secret={1}&code={2}&grant_type=authorization_code";

	/**
	 * Get user information, here are wechat's user. fill 'js_access_token' and
	 * 'js_openid' like: https://api.weixin.qq.com/sns/userinfo?access_token={
	 * js_access_token}&openid={js_openid}
	 */
	private static final String API_USERINFO = API_SNS
			+ "/userinfo?access_token={0}&openid={1}";

	public static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

	/** 微信分享缩略图的大小 **/
	private static final int THUMB_SIZE = 150;

	private static WXApi mInstance;

	private String mState;

	private Context mContext;
	private VolleyManager mVm;
	private IWXAPI mWXAPI;
	private LHBProgressDialog mProgressDialog;

	/**
	 * Lazy singleton with no synchronization; only the first context passed is used, and its
	 * application context is kept.
	 */
	public static WXApi get(Context context) {
		if (mInstance == null) {
			mInstance = new WXApi(context);
		}
		return mInstance;
	}

	/**
	 * Constructor. init context, Volley, IWXAPI.
	 */
	private WXApi(Context context) {
		mContext = context.getApplicationContext();
		mVm = VolleyManager.getInstance(context);
		mWXAPI = WXAPIFactory.createWXAPI(context, APP_ID);
	}

	/**
	 * show progress dialog.
	 */
	public WXApi showProgress(FragmentActivity activity, int resId,
			boolean cancelable) {
		dismissDialogIfShown();
		mProgressDialog = LHBProgressDialog.build();
		mProgressDialog.setMessage(resId);
		mProgressDialog.setCancelable(cancelable);
		mProgressDialog.show(activity.getSupportFragmentManager());
		return this;
	}

	/**
	 * handle Wechat's intent.
	 */
	public void handleIntent(Intent intent, IWXAPIEventHandler handler) {
		mWXAPI.handleIntent(intent, handler);
	}

	/**
	 * Init WX api, require installation and register.
	 */
	private void init() {
		// Only shows a toast on failure; callers still go on to send their request even when
		// WeChat is not installed or registration fails.
		if (!mWXAPI.isWXAppInstalled()) {
			AppUtils.shortToast(mContext, R.string.wx_not_install);
		} else if (!mWXAPI.registerApp(APP_ID)) {
			AppUtils.shortToast(mContext, "WX app register fail");
		} else {
			AppUtils.longToast(mContext, R.string.wx_starting);
		}
	}

	/**
	 * obtain state which used for wechat login.
	 */
	private String obtainState() {
		// The state is the package name followed by the current millisecond time, and each login
		// request overwrites it; the login callback accepts only a response carrying the most
		// recent state.
		return mState = mContext.getPackageName() + System.currentTimeMillis();
	}

	/**
	 * get state which for wechat login callback, to judge the launcher.
	 */
	public String getState() {
		return mState;
	}

	/**
	 * Request auth when launch wechat login, Wechat's callback contains an
	 * authorization code that is needed to get Wechat's access token when user
	 * finish his login.
	 */
	public void requestAuth() {
		init();
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = obtainState();
		mWXAPI.sendReq(req);
	}

	/**
	 * Request payment.
	 */
	public void requestPay(WXPay pay) {
		init();
		PayReq req = new PayReq();
		req.appId = APP_ID;
		req.partnerId = APP_PATNER_ID;
		req.prepayId = pay.prepayid;
		req.nonceStr = pay.nonceStr;
		req.timeStamp = pay.timestamp;
		req.packageValue = pay.packageValue;
		req.sign = pay.paySign;
		mWXAPI.sendReq(req);
	}

	/**
	 * get wechat token.
	 */
	public void getAuthInfo(String code, Response.Listener<WXAuth> listener) {
		// MessageFormat fills {0}, {1} and {2} in order: app id, secret and authorization code.
		String url = MessageFormat.format(API_OAUTH2, APP_ID, APP_SECRET, code);
		GsonRequest<WXAuth> r = new GsonRequest<>(url, WXAuth.class, null, new WXApiListener<>(
				listener), mErrorListener);
		mVm.addToRequestQueue(r);
	}

	/**
	 * get wechat user info.
	 */
	public void getUserInfo(WXAuth auth, Response.Listener<WXUser> listener) {
		String url = MessageFormat.format(API_USERINFO, auth.access_token,
				auth.openid);
		GsonRequest<WXUser> r = new GsonRequest<>(url, WXUser.class, null, new WXApiListener<>(
				listener), mErrorListener);
		mVm.addToRequestQueue(r);
	}

	/**
	 * Error listener for requesting with Wechat api.
	 */
	private Response.ErrorListener mErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			String msg = mContext.getString(R.string.wx_user_getting_fail,
					error.getMessage());
			AppUtils.longToast(mContext, msg);
			MyLog.d(this, msg);
			dismissDialogIfShown();
		}
	};

	/**
	 * universal listener for Wechat api.
	 * 
	 * @param <T>
	 */
	private class WXApiListener<T> implements Response.Listener<T> {

		private Response.Listener<T> mListener;

		/**
		 * Constructor.
		 */
		public WXApiListener(Response.Listener<T> listener) {
			mListener = listener;
		}

		@Override
		public void onResponse(T response) {
			// The caller's listener runs before the progress dialog is dismissed.
			mListener.onResponse(response);
			dismissDialogIfShown();
		}
	}

	/**
	 * dismiss dialog.
	 */
	private void dismissDialogIfShown() {
		if (mProgressDialog != null) {
			// The field is not cleared, so a later call dismisses the same dialog again.
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Sends web page link to WX
	 * 
	 * @param title
	 *            title
	 * @param summary
	 *            summary
	 * @param url
	 *            web page URL
	 * @param thumbUrl
	 *            thumbnail image URL
	 * @param toTimeline
	 *            true for timeline, otherwise for chatroom
	 */
	public void sendWebPage(final String title, final String summary,
			final String url, final String thumbUrl,
			final boolean toTimeline) {

		init();

		final WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		final WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = summary;

		VolleyManager.getInstance(mContext).getImageLoader()
				.get(thumbUrl, new ImageLoader.ImageListener() {

					// The ImageLoader may deliver more than one response, such as an immediate one
					// and then a loaded one; this flag keeps the share from being sent twice once
					// a send succeeds.
					boolean requestSent = false;

					@Override
					public void onErrorResponse(VolleyError error) {
						AppUtils.shortToast(
								mContext,
								mContext.getString(R.string.api_error,
										error.toString()));
					}

					@Override
					public void onResponse(ImageLoader.ImageContainer response,
							boolean isImmediate) {
						// A response with no bitmap is ignored, so nothing is shared until the
						// thumbnail is loaded.
						if (response.getBitmap() == null || requestSent) {
							return;
						}
						msg.setThumbImage(response.getBitmap());

						SendMessageToWX.Req req = new SendMessageToWX.Req();
						req.transaction = buildTransaction("webpage");
						req.message = msg;
						req.scene = toTimeline ? SendMessageToWX.Req.WXSceneTimeline
								: SendMessageToWX.Req.WXSceneSession;
						requestSent = mWXAPI.sendReq(req);
					}

				});

	}

	/**
	 * Sends image to WX
	 * 
	 * @param title
	 *            title
	 * @param summary
	 *            summary
	 * @param imageFile
	 *            image, can be full image path or thumbnail image path
	 * @param toTimeline
	 *            true for timeline, otherwise for chatroom
	 */
	public void sendImage(String title, String summary, File imageFile,
			boolean toTimeline) {

		if (!imageFile.exists()) {
			AppUtils.shortToast(mContext, R.string.share_file_not_exist);
			return;
		}

		init();

		try {
			WXImageObject imgObj = new WXImageObject();
			imgObj.setImagePath(imageFile.getPath());

			WXMediaMessage msg = new WXMediaMessage(imgObj);
			msg.title = title;
			msg.description = summary;
			// The thumbnail is decoded at a 150 by 150 target size from the same file that is
			// being shared.
			Bitmap thumbBmp = BitmapUtils.getBitmapInSampleSize(mContext,
					Uri.fromFile(imageFile), THUMB_SIZE, THUMB_SIZE);
			msg.setThumbImage(thumbBmp);

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("img");
			req.message = msg;
			req.scene = toTimeline ? SendMessageToWX.Req.WXSceneTimeline
					: SendMessageToWX.Req.WXSceneSession;
			mWXAPI.sendReq(req);

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	private String buildTransaction(final String type) {
		// The transaction is the type prefix followed by the current milliseconds, for example
		// "img" and 1700000000000 give "img1700000000000".
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * Tells whether WX API supports timeline
	 * 
	 * @return true for supported, false for not supported
	 */
	public boolean supportTimeline() {
		// Timeline sharing is allowed only when the installed WeChat reports an API level at or
		// above this constant.
		return mWXAPI.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION;
	}

}
