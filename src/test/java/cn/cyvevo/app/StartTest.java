package cn.cyvevo.app;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;

import java.util.concurrent.Callable;

import cn.cyvevo.app.ui.activity.MainActivity;
import cn.cyvevo.app.ui.activity.SplashActivity;
import cn.cyvevo.app.ui.activity.WeexDrawerActivity;
import cn.cyvevo.app.utils.PrefUtil;
import cn.cyvevo.app.wxapi.WXEntryActivity;

import static cn.cyvevo.app.AppHost.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The welcome pager, the WeChat login, the silent login and the splash ad. */
public class StartTest extends AppTest {

    private Intent launcher;

    @Before
    public void setUp() {
        launcher = AppHost.app().getPackageManager().getLaunchIntentForPackage(AppHost.app().getPackageName());
    }

    /** The welcome pager's close button, on its last page, is remembered. */
    @Test
    public void welcomeCloseOnLastPageIsRemembered() throws Exception {
        SplashActivity splash = AppHost.start(launcher);
        assertFalse(PrefUtil.get(splash).getWelcomeShown());
        ((ViewPager) find(splash.getWindow().getDecorView(), ViewPager.class)).setCurrentItem(4);
        splash.findViewById(R.id.btn_close_welcome).performClick();
        assertTrue(PrefUtil.get(splash).getWelcomeShown());
    }

    /** A WeChat login, then a silent one with the saved token, reach the main screen. */
    @Test
    public void weChatLoginThenSilentLoginReachTheMainScreen() throws Exception {
        final SplashActivity splash = AppHost.start(launcher);
        assertTrue(splash.findViewById(android.R.id.button1).isShown());
        splash.findViewById(android.R.id.button1).performClick();
        AppHost.startNext(WXEntryActivity.class);
        waitForAd(splash);
        AppHost.idleFor(4000);
        WeexDrawerActivity main = AppHost.startNext(WeexDrawerActivity.class);
        assertNotEquals(0, AppHost.app().getExpData().user_id);
        AppHost.openDrawer(main);
        assertTrue(AppHost.texts(main.getWindow().getDecorView()).contains("张三"));

        AppHost.freshProcess();
        long begun = SystemClock.uptimeMillis();
        SplashActivity again = AppHost.start(launcher);
        assertFalse(again.findViewById(android.R.id.button1).isShown());
        waitForAd(again);
        // the splash holds its 1.5 s by the main looper's clock, so the looper ran on meanwhile
        assertTrue(SystemClock.uptimeMillis() - begun >= 1500);
        AppHost.idleFor(4000);
        AppHost.startNext(WeexDrawerActivity.class);
    }

    /** A saved token that the server refuses brings back the WeChat login button. */
    @Test
    public void refusedSavedTokenShowsTheLoginButton() throws Exception {
        AppHost.saveStaleToken();
        final SplashActivity splash = AppHost.start(launcher);
        AppHost.waitFor(() -> splash.findViewById(android.R.id.button1).isShown());
    }

    /** A tap on the splash ad follows its module. */
    @Test
    public void tapOnTheSplashAdFollowsItsModule() throws Exception {
        AppHost.login();
        AppHost.freshProcess();
        SplashActivity splash = AppHost.start(launcher);
        waitForAd(splash);
        splash.findViewById(R.id.ignoreView).findViewById(android.R.id.icon).performClick();
        MainActivity wallet = AppHost.startNext(MainActivity.class);
        assertEquals(AppHost.app().getString(R.string.tab_title_wallet),
                ((TextView) wallet.findViewById(R.id.titleView)).getText().toString());
    }

    private static void waitForAd(final SplashActivity splash) throws Exception {
        AppHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return splash.findViewById(R.id.ignoreView).isShown();
            }
        });
    }

}
