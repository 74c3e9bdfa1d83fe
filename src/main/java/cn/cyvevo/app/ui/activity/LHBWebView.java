/*
 * Hosts a web page in a WebView and connects it to native app features. setupViews takes the page
 * URL from a push notification's custom content or from the Intent data, configures the WebView,
 * and attaches the android JavaScript bridge only when isOwnPage accepts the URL; link clicks and
 * downloads pass the same check, so other pages are handed to the system. The bridge lets a page
 * set share info, read user data, open app modules and drive a prize wheel. runWheel fetches the
 * wheel term and a prize, the page animates it and then calls getAward, which may ask for a
 * delivery address that onActivityResult submits. LHBWebChromeClient shows fullscreen video by
 * laying the custom view over the window decor, then restores the saved UI flags and orientation
 * afterwards.
 */
package cn.cyvevo.app.ui.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.VideoView;

import cn.cyvevo.app.R;
import cn.cyvevo.app.api.Downloader;
import cn.cyvevo.app.api.UrlBuilder;
import cn.cyvevo.app.model.Ad;
import cn.cyvevo.app.model.DeliveryAddress;
import cn.cyvevo.app.model.ExpData;
import cn.cyvevo.app.model.Result;
import cn.cyvevo.app.model.WheelConfig;
import cn.cyvevo.app.model.WheelPrize;
import cn.cyvevo.app.service.FloatViewManager;
import cn.cyvevo.app.ui.adapter.NetworkRetryListener;
import cn.cyvevo.app.ui.dialog.LHBNewAlertDialog;
import cn.cyvevo.app.ui.dialog.LHBShareDialog;
import cn.cyvevo.app.utils.ActionRouter;
import cn.cyvevo.app.utils.AppUtils;
import cn.cyvevo.app.utils.MyLog;
import cn.cyvevo.app.utils.SharePlatformUtil;
import cn.cyvevo.app.utils.StringUtils;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class LHBWebView extends ToolBarActivity implements NetworkRetryListener, Downloader.Listener {
    /**
     * Receives downloads the WebView cannot show itself. For own-server files the Downloader shows
     * a progress dialog and reports back through this activity's Downloader.Listener methods,
     * where onDownloadComplete passes the file to AppUtils.install.
     */
    private DownloadListener mDownloadListener = new DownloadListener() {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // Only a file from the app's own servers goes to the installer; any other download is
            // left to the system.
            if (!isOwnPage(url)) {
                try {
                    // ACTION_VIEW hands the URL to whatever app can open it; if no app can, the
                    // exception is swallowed and nothing happens.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException ignored) {}
                return;
            }
            mDownloader.setUrl(url);
            mDownloader.showProgressDialog(LHBWebView.this, getString(R.string.downloading));
            mDownloader.start(LHBWebView.this);
            mDownloader.setStatusChangedListener(LHBWebView.this);
        }
    };

    public static final String EXTRA_URL = "url";
    /**
     * Read in setupViews; when true the WebView uses LOAD_NO_CACHE instead of LOAD_DEFAULT.
     */
    public static final String EXTRA_DISABLE_CACHE = "disableCache";
    public static final String EXTRA_EXPLICIT = "explicit";
    /**
     * Current page URL. It is set from the push payload or the Intent data, updated on each in-app
     * navigation to an own page, and reloaded by onRetry.
     */
    public String mUrl;

    /**
     * Last prize returned by getWheelPrize, stored even when the request failed. getAward shows
     * it, and onActivityResult submits the address against its log_id.
     */
    private WheelPrize mWheelPrice;
    /**
     * Set when a prize animation starts and cleared by getAward; while it is set, runWheel ignores
     * further spin requests.
     */
    private boolean mIsWheelRunning;
    /**
     * Wheel term from getWheelCfg. Zero means it has not been fetched yet, so the first spin
     * fetches the config and later spins reuse the cached term.
     */
    private int mWheelTerm;

    private FloatViewManager mFloatViewManager;
    private ProgressBar mProgressBar;
    private WebView mWebView;
    private LHBWebChromeClient mWebChromeClient;
    private WebClientEventListener mWebClientEvent;
    protected SharePlatformUtil.SharePlatformInfo mSharePlatformInfo;
    private Downloader mDownloader;

    /**
     * Non-null only while a fullscreen video view is attached to the decor; onBackPressed checks
     * it to close the video before any history navigation.
     */
    private View mCustomView;
    private WebChromeClient.CustomViewCallback mCustomViewCallback;
    /**
     * Saved before going fullscreen: the system UI visibility on Honeycomb and later, or the
     * window flags on older releases, so onHideCustomView restores the same kind of value.
     */
    private int mOriginalSystemUiVisibility;
    private int mOriginalOrientation;
    private boolean mDisableCache;
    /**
     * Container id from the Intent, default 0. It is passed to the wheel requests, to the brand
     * lookup in runWheel and to the user info given to the page.
     */
    private int mContainerId;

    /**
     * Lets another component observe page loads; the WebViewClient forwards onPageFinished to it
     * when one is set.
     */
    public void setWebClientEventListener(WebClientEventListener webClientEvent) {
        this.mWebClientEvent = webClientEvent;
    }
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        mFloatViewManager.hide();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.webview_activity);
        setupViews();
    }

    @SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
    private void setupViews() {
        mFloatViewManager = FloatViewManager.getInstance(this);

        mDownloader = new Downloader(this);
        mSharePlatformInfo = getIntent().getParcelableExtra(SharePlatformUtil.SharePlatformInfo.TAG);
        showShareMenu(mSharePlatformInfo != null);
        mDisableCache = getIntent().getBooleanExtra(EXTRA_DISABLE_CACHE, false);
        mContainerId = getIntent().getIntExtra("container_id", 0);
        //如果是从通知消息打开，则从通知取出 Uri
        XGPushClickedResult click = XGPushManager.onActivityStarted(this);
        // The custom content must be JSON with a non-null url key. On malformed JSON the trace is
        // printed and mUrl stays null, which the empty check below turns into a toast and finish.
        if(click != null && !TextUtils.isEmpty(click.getCustomContent())) {
            try {
                JSONObject json = new JSONObject(click.getCustomContent());
                if(!json.isNull("url")) {
                    mUrl = json.getString("url");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            //如果从应用打开，则从 Intent Data 取出 Uri
            mUrl = getIntent().getDataString();
        }
        if(TextUtils.isEmpty(mUrl)) {
            AppUtils.shortToast(this, "Url is empty");
            finish();
        } else {
            String title = getIntent().getStringExtra(Intent.EXTRA_TITLE);
            if(!TextUtils.isEmpty(title)) {
                setTitle(title);
            }

            mProgressBar = (ProgressBar) findViewById(android.R.id.progress);
            mProgressBar.setMax(100);

            mWebView = (WebView) findViewById(R.id.webview);
            WebSettings settings = mWebView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setCacheMode(mDisableCache ? WebSettings.LOAD_NO_CACHE : WebSettings.LOAD_DEFAULT);
            settings.setDomStorageEnabled(true);

            // setDisplayZoomControls is only called when the SDK level is above 11, so API 11
            // itself skips it.
            if(Build.VERSION.SDK_INT > 11) {
                settings.setDisplayZoomControls(false);
            }
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            }

            // Both clients and the download listener are attached before loadUrl, so the first
            // load's progress, errors and link clicks already reach them.
            mWebView.setWebViewClient(webViewClient);
            mWebView.setWebChromeClient(mWebChromeClient = new LHBWebChromeClient());
            mWebView.setDownloadListener(mDownloadListener);
            mWebView.loadUrl(mUrl);

            // Turns on the base class's network error handling with this activity as the retry
            // listener, whose onRetry reloads mUrl.
            setNetworkExceptionEnabled(true);
            setNetworkRetryListner(this);

            // Only the app's own pages get the native bridge.
            if (isOwnPage(mUrl)) {
                enableJavaScriptInterface();
            }
        }
    }
    /**
     * A URL counts as own only if it starts with the API server or the OSS base followed by a
     * slash. Requiring the slash stops a host that merely extends the base from matching: with
     * base S, S/page matches but Sother/page does not. Null returns false.
     */
    private static boolean isOwnPage(String url) {
        return url != null && (url.startsWith(UrlBuilder.getServer() + "/") || url.startsWith(UrlBuilder.getOSSUrl() + "/"));
    }
    public WebView getWebView() {
        return mWebView;
    }
    /**
     * Exposes BaseJavaScriptInterface to page scripts as the android object. setupViews calls it
     * only for own pages, and the object stays attached for later pages shown in this WebView.
     */
    public void enableJavaScriptInterface() {
        mWebView.addJavascriptInterface(new BaseJavaScriptInterface(), "android");
    }
    /**
     * Runs script in the current page by loading a javascript: URL; no result comes back to the
     * caller.
     */
    public void runJavaScript(String javascript) {
        mWebView.loadUrl("javascript:" + javascript);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10 is the address picker started from getAward for a goods prize. The
        // returned address is submitted against the stored prize's log_id, and a toast appears
        // only when the response succeeds.
        if(resultCode == RESULT_OK) {
            if(requestCode == 10) {//用户填写领奖地址
                if(data != null) {
                    DeliveryAddress deliveryAddress = data.getParcelableExtra(DeliveryAddress.TAG);
                    if(deliveryAddress != null) {
                        if(mWheelPrice != null) {
                            api.showProgressDlg(this, R.string.operating, false)
                                    .submitPrizeAddress(deliveryAddress, mWheelPrice.log_id, new Response.Listener<Result>() {
                                        @Override
                                        public void onResponse(Result response) {
                                            if(response.success()) {
                                                AppUtils.shortToast(getApp(), R.string.operate_success);
                                            }
                                        }
                                    });
                        }
                    }
                }
            }
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
        // The Downloader's lifecycle follows the activity's start and stop, paired with onStop
        // below.
        mDownloader.onStart();
        mFloatViewManager.show();
    }
    @Override
    protected void onStop() {
        super.onStop();
        mDownloader.onStop();
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the push library's onActivityStarted call in setupViews.
        XGPushManager.onActivityStoped(this);
    }
    @Override
    public void onRetry() {
        // Reloads the last recorded URL, which may be a later own page rather than the first one
        // loaded.
        mWebView.loadUrl(mUrl);
    }
    @Override
    public void onBackPressed() {
        // Back first leaves fullscreen video, then steps back in WebView history, and only then
        // closes the activity.
        if (mCustomView != null) {
            mWebChromeClient.onHideCustomView();
        } else if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mWebView stays null when setupViews finished early on an empty URL, which is why it is
        // checked.
        if(mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
    }
    public LHBWebChromeClient getWebChromeClient() {
        return mWebChromeClient;
    }
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            MyLog.d(this, "shouldOverrideUrlLoading:" + url);
            if(isOwnPage(url)) {
                mUrl = url; // 记录回调的url
                view.loadUrl(url);
            } else{
                // 其他网站和非 http(s) 协议交给系统处理，不带原生接口
                try {
                    startActivity(new android.content.Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException ignored) {}
            }
            return true;
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hides both the inline bar and the base class's progress indicator, then notifies
            // mWebClientEvent if one is set.
            mProgressBar.setVisibility(View.GONE);
            showProgress(false);
            if(mWebClientEvent != null) {
                mWebClientEvent.onPageFinished(view, url);
            }
        }
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // An error hides the progress indicators the same way a finished load does, but it
            // does not notify mWebClientEvent.
            super.onReceivedError(view, errorCode, description, failingUrl);
            mProgressBar.setVisibility(View.GONE);
            showProgress(false);
        }
    };
    /**
     * Handles page progress, JavaScript dialogs and fullscreen video. As a MediaPlayer listener it
     * hides the loading container when the video is prepared and leaves fullscreen when playback
     * completes.
     */
    private class LHBWebChromeClient extends WebChromeClient implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            LHBWebView.this.setProgress(newProgress);//Android自带的ProgressBar
            mProgressBar.setProgress(newProgress);//自定义的ProgressBar
        }

        @Override
        public void onReceivedTitle(WebView view, final String title) {
            super.onReceivedTitle(view, title);
        }
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // The native dialog is shown but result.confirm() runs at once, so the page's alert
            // returns without waiting for the user.
            LHBNewAlertDialog.build()
                    .setMessage(message)
                    .show(getSupportFragmentManager());
            result.confirm();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            // The dialog is not cancelable, so the page's confirm() is resolved only by OK
            // (confirm) or Cancel (cancel). Returning true keeps the WebView from showing its own
            // dialog meanwhile.
            LHBNewAlertDialog dialog = LHBNewAlertDialog.build();
            dialog.setCancelable(false);
            dialog.setMessage(message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.cancel();
                        }
                    })
                    .show(getSupportFragmentManager());
            return true;
        }
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // A second request while a view is shown closes the current fullscreen view and
            // ignores the new one.
            if (mCustomView != null) {
                onHideCustomView();
                return;
            }
            mCustomView = view;
            // Saves the state in the same form that onHideCustomView will restore.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                mOriginalSystemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
            } else {
                WindowManager.LayoutParams attrs = getWindow().getAttributes();
                mOriginalSystemUiVisibility = attrs.flags;
            }
            // When the custom view wraps a focused VideoView, this client listens to its prepare,
            // completion and error events.
            if(view instanceof FrameLayout) {
                View focusedChild = ((FrameLayout) view).getFocusedChild();
                if(focusedChild instanceof VideoView) {
                    VideoView videoview = (VideoView) focusedChild;
                    videoview.setOnPreparedListener(this);
                    videoview.setOnCompletionListener(this);
                    videoview.setOnErrorListener(this);
                }
            }
            mOriginalOrientation = getRequestedOrientation();
            mCustomViewCallback = callback;
            FrameLayout decor = (FrameLayout)getWindow().getDecorView();
            // Attaching to the decor view places the video above the activity's own content.
            decor.addView(mCustomView, new FrameLayout.LayoutParams(-1, -1));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                getWindow().getDecorView().setSystemUiVisibility(3846);
            } else {
                WindowManager.LayoutParams attrs = getWindow().getAttributes();
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                getWindow().setAttributes(attrs);
            }
            // The orientation saved above is put back by onHideCustomView.
            setRequestedOrientation(0);
        }

        @Override
        public void onHideCustomView() {
            // Undoes onShowCustomView in reverse: it removes the view, restores the UI visibility
            // or window flags and the orientation, then tells the WebView the view is gone. Call
            // it only while a custom view is shown, since mCustomViewCallback is used and then
            // cleared.
            FrameLayout decor = (FrameLayout)getWindow().getDecorView();
            decor.removeView(mCustomView);
            mCustomView = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                getWindow().getDecorView().setSystemUiVisibility(mOriginalSystemUiVisibility);
            } else {
                WindowManager.LayoutParams attrs = getWindow().getAttributes();
                attrs.flags = mOriginalSystemUiVisibility;
                getWindow().setAttributes(attrs);
            }
            setRequestedOrientation(mOriginalOrientation);
            mCustomViewCallback.onCustomViewHidden();
            mCustomViewCallback = null;
        }
        @Override
        public View getVideoLoadingProgressView() {
            View view;
            // Uses the activity's progress container as the video loading view when there is one,
            // making it visible; onPrepared hides it again.
            if (mProgressContainer != null) {
                mProgressContainer.setVisibility(View.VISIBLE);
                view = mProgressContainer;
            } else {
                view = super.getVideoLoadingProgressView();
            }
            return view;
        }
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // Returning false leaves the error unhandled here, so the MediaPlayer goes on to call
            // onCompletion, which leaves fullscreen.
            return false;
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            onHideCustomView();
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            if (LHBWebView.this.mProgressContainer != null)
                LHBWebView.this.mProgressContainer.setVisibility(View.GONE);
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The share item opens the share dialog for info from the Intent or set by the page; false
        // is returned in every case.
        if(item.getItemId() == R.id.mnu_share) {
            if(mSharePlatformInfo != null) {
                LHBShareDialog.build(mSharePlatformInfo).show(getSupportFragmentManager());
            }
        }
        return false;
    }

    /**
     * Exposed to own pages as the android object. runWheel and getAward post their UI work with
     * mWebView.post, and redirectToModule posts through a Handler.
     */
    public class BaseJavaScriptInterface {
        //由网页设置分享内容
        @JavascriptInterface
        public void bindShareInfo(String title, String summary, String url, String thumbUrl) {
            MyLog.d(this, "LHBWebView->bindShareInfo:" + url);
            // Builds web-page share info from the four page values, then shows the share menu and
            // rebuilds the options menu so the item appears.
            mSharePlatformInfo = SharePlatformUtil.SharePlatformInfo.newWebPageInfo(title, summary, url, thumbUrl);
            showShareMenu(mSharePlatformInfo != null);
            supportInvalidateOptionsMenu();
        }
        @JavascriptInterface
        public String getUserInfo() {
            // Serializes the ExpData with Gson and adds container_id. When getExpData() is null,
            // userInfo stays empty, JSONObject rejects it, and the caught exception leaves the
            // returned result empty.
            String userInfo = "";
            if(getExpData() != null) {
                userInfo = new Gson().toJson(getExpData());
            }

            String result = "";
            try {
                JSONObject json = new JSONObject(userInfo);
                json.put("container_id", mContainerId);
                result = json.toString();

            } catch (JSONException e) {
                e.printStackTrace();
            }
            MyLog.d(this, "LHBWebView->getUserInfo:"+result);
            return result;
        }
        @JavascriptInterface
        public void goToRegister() {
            ActionRouter.from(LHBWebView.this, ActionRouter.Module.REGISTER).action();
        }

        @JavascriptInterface
        public void showAwardDetails() {
            startActivity(new Intent(LHBWebView.this, ScoreAwardDetailActivity.class));
        }
        @JavascriptInterface
        public void runWheel(final String needScore) {
            // Returns early unless checkRegisterPart accepts part P2, and also while a previous
            // prize is still animating.
            if(!ActionRouter.from(LHBWebView.this).checkRegisterPart(ExpData.RegisterPart.P2))
                return;
            if(mIsWheelRunning)
                return;
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    // The confirmation text joins needScore with the score name of the brand for
                    // mContainerId: a needScore of 50 gives 50 followed by that name.
                    LHBNewAlertDialog.build()
                            .setMessage(StringUtils.getSpannable(LHBWebView.this, R.style.LHBTextView_Medium_RedBold, R.string.score_award_confirm, String.valueOf(needScore) + LHBWebView.this.getExpData().getBrandItem(LHBWebView.this, mContainerId).score_name))
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The first spin fetches the wheel config to learn the term.
                                    // On success the term is cached in mWheelTerm and the prize
                                    // request follows; on failure the server message is toasted
                                    // and nothing spins.
                                    if(mWheelTerm == 0)
                                        api.showProgressDlg(LHBWebView.this, R.string.operating, false)
                                                .getWheelCfg(mContainerId, new Response.Listener<WheelConfig>() {
                                                    @Override
                                                    public void onResponse(WheelConfig wheelCfg) {
                                                        if(wheelCfg.success()) {
                                                            mWheelTerm = wheelCfg.wheel_term;
                                                            runWheelPrize(mWheelTerm);
                                                        } else {
                                                            AppUtils.shortToast(LHBWebView.this, wheelCfg.errMsg);
                                                        }
                                                    }
                                                });
                                    else
                                        runWheelPrize(mWheelTerm);
                                }
                            }).setNegativeButton(R.string.cancel, null)
                            .show(getSupportFragmentManager());
                }
            });
        }
        private void runWheelPrize(int wheelTerm) {
            // Asks the server for a prize. On success it marks the wheel running and calls the
            // page's wheelDrawAnimation with award_index; getAward later clears the running flag.
            api.showProgressDlg(LHBWebView.this, R.string.operating, false)
            .getWheelPrize(mContainerId, wheelTerm, new Response.Listener<WheelPrize>() {
                @Override
                public void onResponse(WheelPrize wheelPrize) {
                    mWheelPrice = wheelPrize;
                    if(wheelPrize.success()) {
                        mIsWheelRunning = true;
                        mWebView.loadUrl("javascript:wheelDrawAnimation("+wheelPrize.award_index+")");
                    } else {
                        AppUtils.shortToast(getApplicationContext(), wheelPrize.errMsg);
                    }
                }
            });
        }
        @JavascriptInterface
        public void getAward() {
            // Clears the running flag before anything else, so a new spin is allowed even if no
            // prize is stored.
            mIsWheelRunning = false;
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    if(mWheelPrice != null) {
                        MyLog.d(this, "wheelPrize："+mWheelPrice.toString());
                        // NOTHING gets a plain notice. GOODS needs a delivery address and opens
                        // the address picker with request code 10, handled in onActivityResult.
                        // Any other kind just names the prize.
                        if(mWheelPrice.kind == WheelPrize.Kind.NOTHING.value) {
                            LHBNewAlertDialog.build()
                                    .setMessage(R.string.score_award_nothing)
                                    .setPositiveButton(R.string.ok, null)
                                    .show(getSupportFragmentManager());
                        } else if(mWheelPrice.kind == WheelPrize.Kind.GOODS.value) {
                            // The goods dialog is skipped when the activity is finishing. It is
                            // not cancelable, so OK is the only way out and it always opens the
                            // address picker.
                            if(!isFinishing()) {
                                LHBNewAlertDialog dialog = LHBNewAlertDialog.build();
                                dialog.setCancelable(false);
                                dialog.setMessage(getString(R.string.score_award_tip_filladdress, mWheelPrice.name))
                                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                startActivityForResult(AddressManagerActivity.getIntent(LHBWebView.this, true), 10);
                                            }
                                        }).show(getSupportFragmentManager());
                            }
                        } else {
                            LHBNewAlertDialog.build()
                                    .setMessage(getString(R.string.score_award_tip, mWheelPrice.name))
                                    .setPositiveButton(R.string.ok, null)
                                    .show(getSupportFragmentManager());
                        }
                    }
                }
            });
        }
        @JavascriptInterface
        public void redirectToModule(String info) {
            // Parses a JSON route description, where missing keys become empty strings or 0
            // through optString and optInt. Nothing happens when module is empty, and malformed
            // JSON is caught and printed.
            try {
                JSONObject jsobj = new JSONObject(info);
                final String module = jsobj.optString("module");//模块名称
                final String url = jsobj.optString("url");//链接地址
                final String title = jsobj.optString("name");//标题
                final int tid = jsobj.optInt("task_id");//任务 id
                final int kind = jsobj.optInt("categorylevel1_id");//一级分类 id
                final int listtag = jsobj.optInt("listtag");
                final int lid = jsobj.optInt("lid");
                final int type = jsobj.optInt("categorylevel2_id");//二级分类 id
                final int containerId = jsobj.optInt("container_id");
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    public void run() {
                        if(!TextUtils.isEmpty(module)) {
                            // Module names are compared with lowercased enum names, so the page
                            // must send home to match HOME.
                            Ad ad = new Ad(module, url, title, tid, kind, listtag, lid, type, containerId);
                            MyLog.d(this, "LHBWebView->redirectToModule："+ad.toString());
                            ActionRouter.from(LHBWebView.this, ad).action();
                            //跳转到首页模块时关闭当前页面
                            if(module.equals(ActionRouter.Module.HOME.name().toLowerCase()) || module.equals(ActionRouter.Module.HOME_ADMIN.name().toLowerCase())) {
                                finish();
                            }
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    public void onDownloadComplete(File file) {
        // Called by the Downloader when an own-server download finishes; the file goes straight to
        // the installer.
        AppUtils.install(this, file);
    }
    @Override
    public void onProgress(int progress, int total, int percent, int requestId) {

    }
    /**
     * Optional observer set through setWebClientEventListener; only page-finished events are
     * delivered to it.
     */
    public interface WebClientEventListener {
        public void onPageFinished(WebView webView, String url);
    }
}
