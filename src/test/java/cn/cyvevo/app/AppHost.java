package cn.cyvevo.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayResp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import cn.cyvevo.app.api.Api;
import cn.cyvevo.app.api.UrlBuilder;
import cn.cyvevo.app.api.VolleyManager;
import cn.cyvevo.app.model.ExpData;
import cn.cyvevo.app.model.Scores;
import cn.cyvevo.app.wxapi.WXPayEntryActivity;
import cn.cyvevo.backend.Backend;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the host's part for the start and the tests: the backend stand-in on this machine, the main
 * looper that Volley answers on, and the activities that the app starts.
 */
public final class AppHost {

    private static final String[] SINGLETONS = {"cn.cyvevo.app.api.Api#mInstance", "cn.cyvevo.app.api.VolleyManager#mInstance",
            "cn.cyvevo.app.wxapi.WXApi#mInstance", "cn.cyvevo.app.utils.PrefUtil#mInstance",
            "cn.cyvevo.app.utils.SharePlatformUtil#mInstance", "cn.cyvevo.app.utils.Formatter#mInstance",
            "cn.cyvevo.app.service.NotificationService#mInstance", "cn.cyvevo.app.utils.LocationHelper#mLocationHelper",
            "com.tencent.map.geolocation.TencentLocationManager#sInstance",
            "android.support.v4.content.LocalBroadcastManager#mInstance"};

    private static final List<ActivityController<?>> STARTED = new ArrayList<>();

    /** The backend stand-in on this machine (null when the setting names another server). */
    public static Backend backend;

    static {
        if (System.getProperty(UrlBuilder.SERVER_PROPERTY) == null) {
            try {
                backend = Backend.start();
                System.setProperty(UrlBuilder.SERVER_PROPERTY, backend.url());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private AppHost() {
    }

    /** Forgets the singletons that an earlier test's application left, as a new process would. */
    public static void freshProcess() throws Exception {
        for (String name : SINGLETONS) {
            String[] classAndField = name.split("#");
            java.lang.reflect.Field f = Class.forName(classAndField[0]).getDeclaredField(classAndField[1]);
            f.setAccessible(true);
            if (f.get(null) instanceof VolleyManager) {
                ((VolleyManager) f.get(null)).getRequestQueue().stop();
            }
            f.set(null, null);
        }
        // FileProvider's cache of roots names the last test's folders.
        java.lang.reflect.Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    /**
     * Runs the main looper until the condition holds, giving the network threads time to answer;
     * the looper's clock moves on with real time.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        waitFor(10000, condition);
    }

    public static void waitFor(long timeoutMillis, Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + timeoutMillis; System.currentTimeMillis() < end; Thread.sleep(20)) {
            idleFor(20);
            if (condition.call()) {
                return;
            }
        }
        throw new AssertionError("timed out waiting");
    }

    /** Runs the main looper for a while of real time, so that pending answers arrive. */
    public static void settle(long millis) throws Exception {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
            idleFor(20);
        }
    }

    /** Runs the main looper for a while, as the countdowns on screen need. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts the activity that an intent names, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) throws Exception {
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> activity = Robolectric.buildActivity(cls, intent).setup();
        STARTED.add(activity);
        return activity.get();
    }

    /** Closes the activities that the test started, as the end of the process would, so that no timer of theirs outlives it. */
    public static void closeStarted() {
        for (ActivityController<?> activity : STARTED) {
            try {
                activity.pause().stop().destroy();
            } catch (RuntimeException alreadyClosed) {
                // finished and closed by the app itself
            }
        }
        STARTED.clear();
    }

    /** Waits for the app to start an activity of the given class, then starts it. */
    public static <T extends Activity> T startNext(final Class<T> cls) throws Exception {
        return start(nextIntent(cls));
    }

    /** Starts WeChat's answer to the app's payment; the server is told of a paid order first, as WeChat tells it. */
    public static WXPayEntryActivity payAnswer() throws Exception {
        Intent answer = nextIntent(WXPayEntryActivity.class);
        PayResp resp = new PayResp(answer.getExtras());
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            backend.paid(resp.prepayId);
        }
        return start(answer);
    }

    private static Intent nextIntent(final Class<? extends Activity> cls) throws Exception {
        final Intent[] found = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Intent i = nextStarted(); i != null && found[0] == null; i = nextStarted()) {
                    if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
                        found[0] = i;
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    /** The points balance that the points screen reads (getScoreToday). */
    public static int points() throws Exception {
        final int[] score = {-1};
        Api.get(app()).getScoreToday(new Response.Listener<Scores>() {
            @Override
            public void onResponse(Scores scores) {
                score[0] = scores.score;
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return score[0] >= 0;
            }
        });
        return score[0];
    }

    /** Opens the main screen's drawer, as a swipe would (without the slide, which only drawing moves on). */
    public static void openDrawer(Activity main) {
        ((DrawerLayout) main.findViewById(R.id.id_drawer_layout)).openDrawer(GravityCompat.START, false);
        idleFor(100);
    }

    /** The first view of the given class in the tree, or null. */
    public static View find(View v, Class<?> cls) {
        if (cls.isInstance(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), cls);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** The texts of the visible text views, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Saves the activity's window as target/screens/NAME.png. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Saves a token that the server does not know. */
    public static void saveStaleToken() {
        ExpData stale = app().getExpData();
        stale.sid = "sid-stale";
        stale._t = "t-stale";
        stale.user_id = 1001;
        stale.save(app());
    }

    /** Logs in through the app's own login, as the splash does with a WeChat code. */
    public static ExpData login() throws Exception {
        final ExpData[] out = new ExpData[1];
        Api.get(app()).setCode("code-" + System.nanoTime()).ensureExp(new Response.Listener<ExpData>() {
            @Override
            public void onResponse(ExpData data) {
                out[0] = data;
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return out[0] != null;
            }
        });
        return out[0];
    }

    /** Gives the device a last known position, which the location stand-in reports. */
    public static void setLocation(double latitude, double longitude) {
        android.location.Location location = new android.location.Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    public static LHBApplication app() {
        return (LHBApplication) RuntimeEnvironment.getApplication();
    }
}
