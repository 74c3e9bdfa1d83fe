package cn.cyvevo.app;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import org.junit.Test;

import java.util.concurrent.Callable;

import cn.cyvevo.app.ui.activity.SplashActivity;
import cn.cyvevo.app.ui.activity.WeexDrawerActivity;
import cn.cyvevo.app.wxapi.WXEntryActivity;

/**
 * The app's start, with Robolectric as its host: `mvn -q test -Dtest=Start`. Launches the app from
 * the manifest's launcher intent, signs in through the WeChat stand-in, reaches the main screen,
 * then launches it again to log in silently with the saved token. Each screen reached is saved
 * under target/screens/ and its texts are printed.
 */
public class Start extends AppTest {

    @Test
    public void start() throws Exception {
        // The location is set before launch so the splash has a position to use.
        AppHost.setLocation(23.1291, 113.2644);
        Intent launcher = AppHost.app().getPackageManager().getLaunchIntentForPackage(AppHost.app().getPackageName());
        final SplashActivity splash = AppHost.start(launcher);
        show(splash, "1-welcome");
        ViewPager pager = (ViewPager) AppHost.find(splash.getWindow().getDecorView(), ViewPager.class);
        // Page 4 is the last page, where the close button ends the welcome.
        pager.setCurrentItem(4);
        splash.findViewById(R.id.btn_close_welcome).performClick();
        show(splash, "2-splash");
        splash.findViewById(android.R.id.button1).performClick();
        // The WeChat sign-in goes through WXEntryActivity.
        AppHost.startNext(WXEntryActivity.class);
        // The ad view showing means the login has answered.
        AppHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return splash.findViewById(R.id.ignoreView).isShown();
            }
        });
        show(splash, "3-splash-ad");
        // The main screen starts only after the splash ad has had its time.
        AppHost.idleFor(4000);
        showWithDrawer(AppHost.startNext(WeexDrawerActivity.class), "4-main");

        System.out.println("-- launched again, with the saved token");
        // The stored token survives; only in-memory state is dropped, so the next start logs in
        // silently.
        AppHost.freshProcess();
        final SplashActivity again = AppHost.start(launcher);
        AppHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return again.findViewById(R.id.ignoreView).isShown();
            }
        });
        show(again, "5-silent-login");
        AppHost.idleFor(4000);
        showWithDrawer(AppHost.startNext(WeexDrawerActivity.class), "6-main");
    }

    /**
     * Saves the main screen, then again with the drawer open.
     */
    private static void showWithDrawer(Activity main, String name) throws Exception {
        show(main, name);
        AppHost.openDrawer(main);
        show(main, name + "-drawer");
    }

    private static void show(Activity activity, String name) throws Exception {
        // Settle first, so the screenshot and texts show the screen after its pending work.
        AppHost.settle(300);
        System.out.println("== " + activity.getClass().getSimpleName() + " -> " + AppHost.screenshot(activity, name));
        System.out.println(AppHost.texts(activity.getWindow().getDecorView()));
    }
}
