/*
 * Shows the launch screen, logs the user in, then shows a splash ad with a countdown before
 * opening the main screen. On the first run it also overlays a five-page welcome pager. onCreate
 * starts the push service and, when a token is ready, calls login with an empty code; otherwise
 * the auth button stays visible, and a WeChat code that reaches LoginReceiver by local broadcast
 * calls login with that code. login waits out SPLASH_DURATION, then fetches the ad and its image,
 * and setAdView starts the countdown whose end or close button calls goToMain. The receiver is
 * registered in onCreate and unregistered in onDestroy.
 */
package cn.cyvevo.app.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.cyvevo.app.LHBApplication;
import cn.cyvevo.app.R;
import cn.cyvevo.app.api.Api;
import cn.cyvevo.app.api.UrlBuilder;
import cn.cyvevo.app.model.Ad;
import cn.cyvevo.app.model.ExpData;
import cn.cyvevo.app.test.TestCases;
import cn.cyvevo.app.ui.adapter.CountDownTimerListener;
import cn.cyvevo.app.ui.view.AutoViewPagerBanner;
import cn.cyvevo.app.ui.view.LHBButton;
import cn.cyvevo.app.utils.ActionRouter;
import cn.cyvevo.app.utils.IntentBuilder;
import cn.cyvevo.app.utils.MyLog;
import cn.cyvevo.app.utils.PrefUtil;
import cn.cyvevo.app.wxapi.WXApi;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.XGPushService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SplashActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Action LoginReceiver filters on; the broadcast must carry the auth code as the string extra
     * "code", or it is ignored.
     */
    public static final String ACTION_LOGIN_AUTH = "action_login_auth"; //微信授权成功

    private LoginReceiver mLoginReceiver;

    /**
     * Passed to closeButton.startTimer after the time unit is set to seconds, so the ad counts
     * down three seconds.
     */
    public static final long AD_DURATION = 3; //second
    /**
     * Minimum time the splash stays up before a login result is acted on.
     */
    public static final long SPLASH_DURATION = 1500; //millisecond
    private LHBApplication app;
    private Api api;
    private RelativeLayout mWelcomeView;
    /**
     * Set after initViews; login subtracts it from the current time to know how long the splash
     * has been visible.
     */
    private long mStartTime;
    private LHBButton mBtnRequestAuth;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        XGPushConfig.enableDebug(this, true);
        initViews();
        mStartTime = System.currentTimeMillis();
        api = Api.get((app = (LHBApplication) getApplication()));
        app.startService(new Intent(app, XGPushService.class));
        // With a ready token, login runs at once with an empty code, so no progress dialog
        // appears; without one, the auth button is the user's way in.
        boolean tokenReady = app.getExpData().isTokenReady();
        mBtnRequestAuth.setVisibility(tokenReady ? View.INVISIBLE : View.VISIBLE);
        if (tokenReady) {
            login("");
        }
        // One receiver per activity instance; it must be registered for the WeChat auth result to
        // reach login.
        if (mLoginReceiver == null) {
            mLoginReceiver = new LoginReceiver(this);
        }
        mLoginReceiver.register();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLoginReceiver != null) {
            mLoginReceiver.unRegister();
            mLoginReceiver = null;
        }
        // Drops any queued requests tagged "pushRegisterMsg" so they don't outlive the activity.
        api.cancelAll("pushRegisterMsg");
    }

    private void initViews() {
        setContentView(R.layout.splash_activity);
        mBtnRequestAuth = (LHBButton) findViewById(android.R.id.button1);
        // The welcome pager is built only while the preference is unset; closing it on the last
        // page sets the flag, so later launches skip it.
        if (!PrefUtil.get(this).getWelcomeShown()) {
            mWelcomeView = new RelativeLayout(this);
            mWelcomeView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            AutoViewPagerBanner flow = new AutoViewPagerBanner(this);
            flow.noLimitLayout(true);
            flow.initIndicatorColors(getResources().getColor(R.color.orange_alpha_55), getResources().getColor(R.color.orange));
            flow.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            List<View> layouts = new ArrayList<View>();
            layouts.add(View.inflate(this, R.layout.welcome_screen_01, null));
            layouts.add(View.inflate(this, R.layout.welcome_screen_02, null));
            layouts.add(View.inflate(this, R.layout.welcome_screen_03, null));
            layouts.add(View.inflate(this, R.layout.welcome_screen_04, null));
            layouts.add(View.inflate(this, R.layout.welcome_screen_05, null));
            flow.setViews(layouts);
            flow.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int pos) {
                    // Index 4 is the fifth and last of the five pages, the one holding the close
                    // button; findViewById searches the whole window, including the pager added
                    // below.
                    if (pos == 4) {
                        findViewById(R.id.btn_close_welcome).setOnClickListener(SplashActivity.this);
                    }
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public void onPageScrollStateChanged(int arg0) {
                }
            });
            mWelcomeView.setBackgroundResource(R.drawable.bg_welcome_screen);
            mWelcomeView.addView(flow);
            // addContentView stacks the welcome view over the splash layout rather than replacing
            // it.
            addContentView(mWelcomeView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        // button3 and the test-dialog row are hidden, though their listeners below are still set.
        findViewById(android.R.id.button3).setVisibility(View.GONE);
        findViewById(R.id.ll_test_dialogs).setVisibility(View.GONE);

        findViewById(android.R.id.button1).setOnClickListener(this);
        findViewById(R.id.main).setOnClickListener(this);
        findViewById(android.R.id.button3).setOnClickListener(this);
        findViewById(R.id.btn_test_dialog).setOnClickListener(this);
    }

    /**
     * An empty code means log in with the stored token; a non-empty code comes from WeChat auth
     * and shows a non-cancelable progress dialog while the request runs.
     */
    private void login(final String code) {
        if (!TextUtils.isEmpty(code)) {
            api.showProgressDlg(this, R.string.user_logging_in, false);
        }
        api.setCode(code).ensureExp(new Response.Listener<ExpData>() {

            @Override
            public void onResponse(ExpData data) {
                // Called on every response, including the delayed replay, so the dialog never
                // stays up after a result.
                api.dismissDialogIfShown();
                if (data != null) {
                    long spentTime = System.currentTimeMillis() - mStartTime;
                    long sleepTime = SPLASH_DURATION - spentTime;
                    if (sleepTime > 0) {
                        // Waits on the main looper, without blocking it, until at least
                        // SPLASH_DURATION has passed since onCreate, e.g. a reply after 400 ms is
                        // handled again 1100 ms later so the splash stays up 1.5 s in total.
                        MyLog.d(this, "splash sleepTime:" + sleepTime);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onResponse(data);
                            }
                        }, sleepTime);
                        return;
                    }
                    // Goes on to the ad when the login succeeded or a code was used; only a failed
                    // token-only login falls through to showing the auth button.
                    if (data.success() || !TextUtils.isEmpty(code)) {
                        // The flag is true only when a code was used and data.isRegister() is
                        // false.
                        app.registerXGPush(!data.isRegister() && !TextUtils.isEmpty(code));
                        api.getSplashAd(data, new Response.Listener<Ad>() {

                            @Override
                            public void onResponse(final Ad ad) {
                                // The image URL is built from ad.img; a failed load still shows
                                // the ad view with the bundled default image.
                                api.getImageLoader().get(UrlBuilder.getSplashAdUrl(ad.img), new ImageLoader.ImageListener() {

                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        setAdView(null, null);
                                    }

                                    @Override
                                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                        // Volley's ImageLoader may first call back with a null
                                        // bitmap while the image loads, so only a call with a
                                        // bitmap shows the ad.
                                        if (response.getBitmap() != null) {
                                            setAdView(ad, response.getBitmap());
                                        }
                                    }
                                });
                            }
                        }).setErrorListner(new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // An error fetching the ad itself also falls back to the default
                                // ad with no click action.
                                setAdView(null, null);
                            }
                        });
                    } else {
                        // Revealing the auth button lets the user retry through WeChat, whose code
                        // then comes back via LoginReceiver.
                        MyLog.d(this, "login fail:" + data.errCode + " errMsg:" + data.errMsg);
                        mBtnRequestAuth.setVisibility(View.VISIBLE);
                    }
                } else {
                    mBtnRequestAuth.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * ad is null when the ad or its image failed; then the bundled background is shown and tapping
     * it only stops the countdown. Each call re-binds the listeners on the same views and restarts
     * the timer.
     */
    private void setAdView(final Ad ad, Bitmap bm) {
        View adView = findViewById(R.id.ignoreView);
        ImageView adBg = (ImageView) adView.findViewById(android.R.id.icon);
        final LHBButton closeButton = (LHBButton) adView.findViewById(R.id.ignoreButton);
        closeButton.setCountDownTimeUnit(TimeUnit.SECONDS);
        closeButton.setTickText(R.string.splash_adview_close);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                closeButton.cancelTimer();
                goToMain();
            }
        });
        closeButton.setCountDownTimerListner(new CountDownTimerListener() {

            @Override
            public void onTick(long millisUntilFinished) {
                // Enables the close button from the first tick on.
                closeButton.setEnabled(true);
            }

            @Override
            public void onFinish() {
                MyLog.d(SplashActivity.this, "onFinish");
                // The countdown ending leads to the main screen just as the close button does.
                goToMain();
            }
        });
        adBg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stops the countdown, then, when an ad exists, hands it to ActionRouter to carry
                // out its action.
                closeButton.stopTimer();
                if (ad != null) {
                    ActionRouter.from(SplashActivity.this, ad).action();
                }
            }
        });

        if (bm != null) {
            adBg.setImageBitmap(bm);
        } else {
            adBg.setImageResource(R.drawable.bg_splash_ad);
        }
        adView.setVisibility(View.VISIBLE);
        // Once the ad is up, the auth button is no longer needed, so it leaves the layout.
        mBtnRequestAuth.setVisibility(View.GONE);
        closeButton.startTimer(AD_DURATION);
    }

    private void goToMain() {
        // XGPushManager.onActivityStarted's result is passed into the main intent; finish removes
        // the splash from the back stack.
        IntentBuilder.from(this).getMainDrawerIntent(false, XGPushManager.onActivityStarted(this)).startActivity();
        finish();
    }

    @Override
    public void onClick(View v) {
        // Tapping the main layout retries login with the stored token; button1 starts WeChat auth,
        // whose result arrives later via LoginReceiver.
        switch (v.getId()) {
        case android.R.id.button1:
            WXApi.get(this).requestAuth();
            return;
        case R.id.main:
            login("");
            return;
        case R.id.btn_close_welcome:
            // mWelcomeView is null on every run after the first, since it is only built while the
            // welcome flag is unset.
            if (mWelcomeView != null) {
                mWelcomeView.setVisibility(View.GONE);
                PrefUtil.get(this).setWelcomeShown(true);
            }
            return;
        case android.R.id.button3:
            new TestCases(this).toWeexTestActivty();
            break;
        case R.id.btn_test_dialog:
            new TestCases(this).toTestUI();
            break;
        default:
            break;
        }
    }

    private void test() {
    }

    /**
     * Listens on the local broadcast manager only, so it receives broadcasts sent inside this app
     * through LocalBroadcastManager.
     */
    private class LoginReceiver extends BroadcastReceiver {

        /**
         * Matches only ACTION_LOGIN_AUTH intents.
         */
        private IntentFilter mFilter = new IntentFilter(ACTION_LOGIN_AUTH);
        private LocalBroadcastManager mLocalBroadcastManager;

        LoginReceiver(Context context) {
            mLocalBroadcastManager = LocalBroadcastManager.getInstance(context);
        }

        private void register() {
            mLocalBroadcastManager.registerReceiver(this, mFilter);
        }

        private void unRegister() {
            mLocalBroadcastManager.unregisterReceiver(this);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing or empty code is ignored, leaving the splash as it is.
            String code = intent.getStringExtra("code");
            if (!TextUtils.isEmpty(code)) {
                login(code);
            }
        }
    }
}
