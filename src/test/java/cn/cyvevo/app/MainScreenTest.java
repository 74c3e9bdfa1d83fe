/*
 * Robolectric tests that start the app from its launcher intent, let the splash hand over to the
 * Weex main screen, and then check what that screen starts, requests and shows. A listener on the
 * Volley request queue, added before each test, records queued and finished requests, and tests
 * check for endpoints by URL suffix. startMain builds the main activity from the intent the splash
 * started and keeps its controller in mainController; push and updateOffered reuse it. Every
 * helper that looks at started activities takes intents off AppHost's queue, so an intent that is
 * read is gone for later checks.
 */
package cn.cyvevo.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.tencent.android.tpush.XGPushClickedResult;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import cn.cyvevo.app.api.Api;
import cn.cyvevo.app.api.UrlBuilder;
import cn.cyvevo.app.api.VolleyManager;
import cn.cyvevo.app.model.SideBar;
import cn.cyvevo.app.service.FloatView;
import cn.cyvevo.app.ui.activity.GuideActivity;
import cn.cyvevo.app.ui.activity.LHBWebView;
import cn.cyvevo.app.ui.activity.MainActivity;
import cn.cyvevo.app.ui.activity.MyInviteActivity;
import cn.cyvevo.app.ui.activity.SearchTaskActivity;
import cn.cyvevo.app.ui.activity.WeexDrawerActivity;
import cn.cyvevo.app.ui.dialog.BrandSwitchActivity;
import cn.cyvevo.app.ui.fragment.StoreSignFragment;
import cn.cyvevo.app.ui.view.SearchDisplayView;
import cn.cyvevo.app.utils.Formatter;
import cn.cyvevo.app.utils.IntentBuilder;
import cn.cyvevo.app.utils.PrefUtil;
import cn.cyvevo.app.weex.activity.BrandMainActivity;
import cn.cyvevo.app.weex.activity.WeexNavActivity;
import cn.cyvevo.app.weex.modules.NavigatorModule;
import cn.cyvevo.app.weex.modules.UIModule;

import static cn.cyvevo.app.AppHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The worker main screen, its drawer, Weex pages, push clicks, guides and the update check. */
public class MainScreenTest extends AppTest {

    /**
     * Guide key expected on the first launch; while this guide is being shown, the launch sends no
     * getVersion request, so the update tests mark it shown beforehand.
     */
    private static final String AVATAR_GUIDE = "key_guide_click_avator";
    /**
     * Copy-on-write lists, because the listener may append while find iterates over them.
     */
    private final List<Request<?>> queued = new CopyOnWriteArrayList<>();
    private final List<Request<?>> done = new CopyOnWriteArrayList<>();
    /**
     * Null until startMain runs; push needs it set, and updateOffered uses null to tell its first
     * launch from later ones.
     */
    private ActivityController<WeexDrawerActivity> mainController;

    @Before
    public void watchRequests() {
        VolleyManager.getInstance(AppHost.app()).getRequestQueue().addRequestEventListener((request, event) -> {
            // Only two events are kept: queued proves whether a request was ever sent, finished
            // shows its response has arrived.
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                queued.add(request);
            } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                done.add(request);
            }
        });
    }

    /** The main screen renders main.js and swaps in the dotted message icon when there are unread messages. */
    @Test
    public void mainScreenRendersMainJsAndMarksUnreadMessages() throws Exception {
        // launchMain logs in first, so the splash goes on to the main screen rather than a login
        // page.
        final WeexDrawerActivity main = launchMain(launcher());
        assertTrue(main.getWeexUri().toString().endsWith("/dist138/main.js"));
        // The Weex page is rendered once the container has its single child view.
        AppHost.waitFor(() -> ((ViewGroup) main.findViewById(R.id.weex_contain)).getChildCount() == 1);
        final Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        // The dotted icon only appears after the unread-message answer comes in, so this polls the
        // drawable's resource id instead of checking once.
        AppHost.waitFor(() -> shadowOf(toolbar.getMenu().findItem(R.id.mnu_message).getIcon())
                .getCreatedFromResId() == R.drawable.ic_message_dot);
        toolbar.getMenu().performIdentifierAction(R.id.mnu_message, 0);
        assertTrue(started(LHBWebView.class).getDataString().contains("/h5/app/x/message.html"));
    }

    /** Each worker drawer item leads to its page once the drawer has closed. */
    @Test
    public void drawerItemsLeadToTheirPages() throws Exception {
        WeexDrawerActivity main = launchMain(launcher());
        // pick opens the drawer, clicks the item and redraws the window to close it; each call
        // returns the one intent started after that.
        Intent i = pick(main, R.id.drawer_mnu_task);
        assertEquals(WeexNavActivity.class.getName(), i.getComponent().getClassName());
        assertTrue(i.getDataString().endsWith("/dist138/pages/task-mine.js?containerId=0"));
        assertEquals(main.getString(R.string.mine_my_task), i.getStringExtra(Intent.EXTRA_TITLE));
        i = pick(main, R.id.drawer_mnu_wallet);
        assertTrue(i.getDataString().endsWith("/dist138/pages/wallet.js?containerId=0"));
        assertTrue(pick(main, R.id.drawer_mnu_award).getDataString().contains("/h5/app/wheel.html?android=1"));
        assertTrue(pick(main, R.id.drawer_mnu_help).getDataString().endsWith("/h5/app/x/help.html"));
        assertEquals(MyInviteActivity.class.getName(), pick(main, R.id.drawer_mnu_invite).getComponent().getClassName());
        i = pick(main, R.id.drawer_mnu_storesign);
        // The store-sign page is a fragment; its class name travels as an extra keyed by
        // Fragment's class name for a generic host activity.
        assertEquals(StoreSignFragment.class.getName(), i.getStringExtra(Fragment.class.getName()));
        // Closing the drawer again without a new choice starts nothing.
        assertNull(pick(main, 0));
    }

    /** Opening the drawer shows the tasks to do and the wallet balance that getSitebar reports. */
    @Test
    public void drawerShowsTaskCounterAndWalletBalance() throws Exception {
        WeexDrawerActivity main = launchMain(launcher());
        final SideBar[] sb = new SideBar[1];
        // Reads the same sidebar data the drawer shows, so the expected texts come from the server
        // answer, not fixed values.
        Api.get(AppHost.app()).getSideBarInfo(false, s -> sb[0] = s);
        AppHost.waitFor(() -> sb[0] != null);
        final ListView list = (ListView) main.findViewById(R.id.lv_drawer_menu);
        // Formats the balance the way the drawer row does, so the string comparison matches.
        final String wallet = Formatter.get(main).formatFinancePrice(sb[0].wallet);
        AppHost.openDrawer(main);
        AppHost.waitFor(() -> row(list, R.id.drawer_mnu_wallet).contains(wallet));
        List<String> task = row(list, R.id.drawer_mnu_task);
        // Covers both cases: with taskDoing 3 the row must contain "3"; with taskDoing 0 the row
        // must not show the count.
        assertEquals(sb[0].taskDoing > 0, task.contains(String.valueOf(sb[0].taskDoing)));
    }

    /** Each location fix on the main screen is sent to autoStoreLoc. */
    @Test
    public void locationFixOnTheMainScreenSignsInAutomatically() throws Exception {
        // Set before launch so the main screen receives this fix as soon as it starts listening.
        AppHost.setLocation(23.1366, 113.3245);
        launchMain(launcher());
        AppHost.waitFor(() -> finished("m=autoStoreLoc") != null);
        // The coordinates are read from the request body, where they must appear as lat= and lng=
        // pairs.
        String body = new String(finished("m=autoStoreLoc").getBody(), "UTF-8");
        assertTrue(body, body.contains("lat=23.1366") && body.contains("lng=113.3245"));
    }

    /** A tapped notification's module, carried from the splash to the main screen, opens its page. */
    @Test
    public void pushClickAtLaunchOpensItsModule() throws Exception {
        // The push result is attached under the class's simple name, the extra the splash passes
        // on to the main screen.
        Intent launcher = launcher().putExtra(XGPushClickedResult.class.getSimpleName(),
                new XGPushClickedResult("{\"module\":\"storesign\",\"name\":null,\"task_id\":0}"));
        launchMain(launcher);
        // The storesign module opens MainActivity, which shows the store-sign fragment in its
        // content frame.
        MainActivity page = AppHost.startNext(MainActivity.class);
        assertTrue(page.getSupportFragmentManager().findFragmentById(R.id.fl_main_content) instanceof StoreSignFragment);
    }

    /** Pushes with an unknown or missing module, or bad JSON, start nothing; a later push reaches the open main screen. */
    @Test
    public void pushWithoutAKnownModuleStartsNothing() throws Exception {
        WeexDrawerActivity main = launchMain(launcher());
        // Drains intents from the launch so later nulls mean the push itself started nothing.
        while (AppHost.nextStarted() != null) {
            // the first-run guide
        }
        // Three rejected cases in turn: a module the app does not know, no module at all, and JSON
        // that does not parse.
        for (String content : new String[]{"{\"module\":\"nosuch\",\"url\":\"http://x\"}", "{\"url\":\"http://x\"}", "{module:"}) {
            push(main, content);
            assertNull(content, AppHost.nextStarted());
        }
        // A valid push after the bad ones shows that the main screen still handles new intents.
        push(main, "{\"module\":\"recommend\"}");
        assertEquals(MyInviteActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
    }

    /** Each guide shows once per key; it is marked shown when it is destroyed, and the update check waits for the next launch. */
    @Test
    public void guidesShowOncePerKey() throws Exception {
        WeexDrawerActivity main = launchMain(launcher());
        Intent guide = started(GuideActivity.class);
        // The guide key travels in the EXTRA_KEY_EVENT extra of the guide intent.
        assertEquals(AVATAR_GUIDE, guide.getStringExtra(Intent.EXTRA_KEY_EVENT));
        ActivityController<GuideActivity> c = Robolectric.buildActivity(GuideActivity.class, guide).setup();
        c.get().findViewById(android.R.id.widget_frame).performClick();
        assertTrue(c.get().isFinishing());
        // Finishing alone does not record the guide; the next line shows that destroying it does.
        assertFalse(PrefUtil.get(main).getGuideShown(AVATAR_GUIDE));
        c.pause().stop().destroy();
        assertTrue(PrefUtil.get(main).getGuideShown(AVATAR_GUIDE));
        // Checks queued, not finished, requests: getVersion was never sent during the launch that
        // showed this guide.
        assertNull(find(queued, UrlBuilder.URL_GET_VERSION));

        // Opening the drawer brings up exactly two further guides, which are checked as a set of
        // keys.
        AppHost.openDrawer(main);
        Set<String> keys = new HashSet<>();
        for (Intent i = startedNow(GuideActivity.class); i != null; i = startedNow(GuideActivity.class)) {
            keys.add(i.getStringExtra(Intent.EXTRA_KEY_EVENT));
        }
        assertEquals(new HashSet<>(Arrays.asList("key_guide_modify_profile", "key_guide_to_merchnant")), keys);

        // A second launch, with all three keys marked, sends getVersion and shows no guide.
        startMain(launcher());
        AppHost.waitFor(() -> finished(UrlBuilder.URL_GET_VERSION) != null);
        assertNull(startedNow(GuideActivity.class));
    }

    /** checkUpdate: a newer version is offered on first open, within 1-3 days only on Wi-Fi and once, and again after 3 days. */
    @Test
    public void updatePromptFollowsItsSchedule() throws Exception {
        AppHost.login();
        PrefUtil pref = PrefUtil.get(AppHost.app());
        // Marking the avatar guide shown lets the first launch run the update check.
        pref.setGuideShown(AVATAR_GUIDE);
        // Installed version 58, so the server's version counts as newer; 59 below counts as
        // current.
        shadowOf(AppHost.app().getPackageManager()).getInternalMutablePackageInfo(AppHost.app().getPackageName()).versionCode = 58;
        long day = TimeUnit.DAYS.toMillis(1);

        // First check: the prompt shows, the red dot is set and the check time is recorded as now,
        // so an immediate relaunch offers nothing.
        assertTrue(updateOffered());
        assertTrue(pref.getUpdateRedDotVisible());
        assertTrue(System.currentTimeMillis() - pref.getLastCheckUpdateTime() < day);
        assertFalse(updateOffered());

        // Two days later without Wi-Fi: no prompt.
        pref.setLastCheckUpdateTime(System.currentTimeMillis() - 2 * day);
        assertFalse(updateOffered());
        ConnectivityManager cm = (ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Same two days with Wi-Fi connected: prompt, and the second-check flag is set, so another
        // two-day gap offers nothing.
        assertTrue(updateOffered());
        assertTrue(pref.getSecondCheckedUpdate());
        pref.setLastCheckUpdateTime(System.currentTimeMillis() - 2 * day);
        assertFalse(updateOffered());

        // After four days, past the three-day mark, the prompt shows again.
        pref.setLastCheckUpdateTime(System.currentTimeMillis() - 4 * day);
        assertTrue(updateOffered());

        // Once the installed version is current, the prompt state is cleared.
        shadowOf(AppHost.app().getPackageManager()).getInternalMutablePackageInfo(AppHost.app().getPackageName()).versionCode = 59;
        assertFalse(updateOffered());
        // At the current version the stored time returns to 0 and both flags are cleared.
        assertEquals(0, pref.getLastCheckUpdateTime());
        assertFalse(pref.getUpdateRedDotVisible() || pref.getSecondCheckedUpdate());
    }

    /** Weex navigator.push opens a sub-page with its title, search and share; a new intent shows its page there. */
    @Test
    public void weexNavigatorPushOpensASubPage() throws Exception {
        WeexDrawerActivity main = launchMain(launcher());
        // A navigator module bound to a Weex instance on the main screen, as a Weex page would
        // call it.
        NavigatorModule nav = (NavigatorModule) WXSDKEngine.createModule("navigator", new WXSDKInstance(main));
        String url = UrlBuilder.getWeexSourceUrl() + "/pages/goods.js";
        nav.push("{\"url\":\"" + url + "\",\"name\":\"货架任务\",\"searchable\":true,\"searchbar\":false,\"showshare\":true,"
                + "\"container_id\":7,\"categorylevel1_id\":1}", "1");
        Intent intent = started(WeexNavActivity.class);
        assertEquals(url, intent.getDataString());
        // A URL beginning with "//" gets http: in front before the page starts.
        nav.push("{\"url\":\"//api.app.example/pages/nothing.js\"}", "2"); // no scheme
        assertEquals("http://api.app.example/pages/nothing.js", started(WeexNavActivity.class).getDataString());
        ActivityController<WeexNavActivity> c = Robolectric.buildActivity(WeexNavActivity.class, intent).setup();
        Toolbar toolbar = (Toolbar) c.get().findViewById(R.id.toolbar);
        assertEquals("货架任务", toolbar.getTitle().toString());
        assertNotNull(toolbar.getMenu().findItem(R.id.mnu_share));
        // Menu item 1 is the search action; its intent carries container_id from the push options,
        // and categorylevel1_id 1 becomes TaskKind 1.
        toolbar.getMenu().performIdentifierAction(1, 0);
        Intent search = started(SearchTaskActivity.class);
        assertEquals(7, search.getIntExtra("container_id", 0));
        assertEquals(1, search.getIntExtra("TaskKind", 0));

        // A new intent to the open page replaces its toolbar: the search bar appears with its
        // hint, and the search and share items go.
        c.newIntent(IntentBuilder.from(main).buildWeexNavPage(android.net.Uri.parse(url), "品牌", true, true, "搜索品牌", false, 0, 7).getIntent());
        AppHost.idleFor(100);
        SearchDisplayView bar = (SearchDisplayView) AppHost.find(toolbar, SearchDisplayView.class);
        assertTrue(bar.isShown());
        assertEquals("搜索品牌", bar.getHint().toString());
        assertNull(toolbar.getMenu().findItem(1));
        assertNull(toolbar.getMenu().findItem(R.id.mnu_share));
    }

    /** Weex ui.initFloatView shows the brand button; a brand chosen there opens its shop page and is remembered. */
    @Test
    public void floatButtonSwitchesToABrand() throws Exception {
        WeexDrawerActivity main = launchMain(launcher());
        // No float button exists until the Weex ui module asks for one.
        assertNull(AppHost.find(main.getWindow().getDecorView(), FloatView.class));
        UIModule ui = (UIModule) WXSDKEngine.createModule("ui", new WXSDKInstance(main));
        // The items JSON lists the choices in order; position 1 is the brand with container 7.
        ui.initFloatView(true, "选择品牌", "{\"items\":[{\"name\":\"首页\",\"container_id\":0},{\"name\":\"益康\",\"container_id\":7}]}");
        View button = AppHost.find(main.getWindow().getDecorView(), FloatView.class);
        assertTrue(button.isShown());
        button.performClick();
        BrandSwitchActivity brands = AppHost.startNext(BrandSwitchActivity.class);
        assertTrue(texts(brands.getWindow().getDecorView()).containsAll(Arrays.asList("选择品牌", "首页", "益康")));
        GridView grid = (GridView) brands.findViewById(android.R.id.list);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertTrue(brands.isFinishing());
        // The chosen brand is saved in preferences, and the shop page gets its container id in the
        // Weex URL.
        assertTrue(PrefUtil.get(main).getBrandLastPageInfo().contains("\"container_id\":7"));
        Intent page = started(BrandMainActivity.class);
        assertTrue(page.getDataString().endsWith("/dist138/pages/brandshop.js?containerId=7"));
        BrandMainActivity shop = AppHost.start(page);
        assertFalse(shop.isFinishing());
        assertEquals("益康", ((Toolbar) shop.findViewById(R.id.toolbar)).getTitle().toString());

        // The home brand (container 0) leaves the brand page at once.
        button.performClick();
        brands = AppHost.startNext(BrandSwitchActivity.class);
        grid = (GridView) brands.findViewById(android.R.id.list);
        // Position 0 is the home entry, container 0; a brand page started for it finishes at once.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertTrue(AppHost.start(started(BrandMainActivity.class)).isFinishing());

        // Passing false hides the existing button instead of removing it.
        ui.initFloatView(false, "", "{}");
        assertFalse(button.isShown());
    }

    // ---------------------------------------------------------------------------------------------

    /** Starts the app again and reports whether the main screen offered the update once getVersion answered. */
    private boolean updateOffered() throws Exception {
        // Clearing done ensures the wait below sees this launch's getVersion, not a finished one
        // from earlier.
        done.clear();
        // The first call goes through the splash; later calls build a new main activity from the
        // main drawer intent and skip the splash.
        final WeexDrawerActivity main = mainController == null ? startMain(launcher()) : Robolectric.buildActivity(WeexDrawerActivity.class,
                IntentBuilder.from(mainController.get()).getMainDrawerIntent(false, null).getIntent()).setup().get();
        AppHost.waitFor(() -> finished(UrlBuilder.URL_GET_VERSION) != null);
        // Lets the dialog attach after the response is handled.
        AppHost.idleFor(100);
        String title = main.getString(R.string.setting_app_update);
        // The offer is recognised by a dialog fragment whose window shows the update title.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && texts(((DialogFragment) f).getDialog().getWindow().getDecorView()).contains(title)) {
                return true;
            }
        }
        return false;
    }

    private void push(WeexDrawerActivity main, String content) {
        // Delivers the push as a new intent to the activity startMain built, as a notification tap
        // would reach a running main screen.
        mainController.newIntent(IntentBuilder.from(main).getMainDrawerIntent(false, new XGPushClickedResult(content)).getIntent());
        AppHost.idleFor(100);
    }

    /** Chooses a drawer item (0: none) and lets the drawer slide shut, as its drawing would; returns what it started. */
    private static Intent pick(WeexDrawerActivity main, int id) throws Exception {
        AppHost.openDrawer(main);
        // Discards intents started earlier, so the return value can only come from this pick.
        while (AppHost.nextStarted() != null) {
            // guides and earlier pages
        }
        ListView list = (ListView) main.findViewById(R.id.lv_drawer_menu);
        // Position 0 is skipped when searching by id; id 0 clicks that position, which the test
        // expects to start nothing.
        for (int p = 1; p < list.getAdapter().getCount(); p++) {
            if (id != 0 && list.getAdapter().getItemId(p) == id) {
                list.performItemClick(null, p, id);
            }
        }
        if (id == 0) {
            list.performItemClick(null, 0, 0);
        }
        // Gives the drawer's close a second to run before the forced draw.
        AppHost.idleFor(1000);
        View root = main.getWindow().getDecorView();
        // Robolectric does not draw views by itself; drawing the window once at its size finishes
        // the drawer's slide, and the chosen page starts only after that.
        root.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888)));
        AppHost.idleFor(100);
        return AppHost.nextStarted();
    }

    /** The visible texts of the drawer row for an item id. */
    private static List<String> row(ListView list, int id) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Child views index only visible rows, so the adapter position is first visible
            // position plus i.
            if (list.getItemIdAtPosition(list.getFirstVisiblePosition() + i) == id) {
                return texts(list.getChildAt(i));
            }
        }
        // An empty list while the row is off screen lets waitFor keep polling instead of failing.
        return new ArrayList<>();
    }

    private Request<?> finished(String urlEnd) {
        return find(done, urlEnd);
    }

    /**
     * Returns the first request whose URL ends with the text, so a query suffix such as
     * m=autoStoreLoc also matches.
     */
    private static Request<?> find(List<Request<?>> requests, String urlEnd) {
        for (Request<?> r : requests) {
            if (r.getUrl().endsWith(urlEnd)) {
                return r;
            }
        }
        return null;
    }

    /** Waits for the app to start an activity of the class and returns its intent. */
    private static Intent started(final Class<?> cls) throws Exception {
        final Intent[] found = new Intent[1];
        // Each poll consumes intents; the assignment keeps the match for the return.
        AppHost.waitFor(() -> (found[0] = startedNow(cls)) != null);
        return found[0];
    }

    /** The next intent the app has started for an activity of the class (skipping others), or null. */
    private static Intent startedNow(Class<?> cls) {
        // Intents for other classes are taken off the queue and lost, so callers must read them
        // beforehand if they need them.
        for (Intent i = AppHost.nextStarted(); i != null; i = AppHost.nextStarted()) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                return i;
            }
        }
        return null;
    }

    private static Intent launcher() {
        return AppHost.app().getPackageManager().getLaunchIntentForPackage(AppHost.app().getPackageName());
    }

    private WeexDrawerActivity launchMain(Intent launcher) throws Exception {
        AppHost.login();
        return startMain(launcher);
    }

    /** Starts the app from the launcher with a saved login and plays the host until the main screen is up. */
    private WeexDrawerActivity startMain(Intent launcher) throws Exception {
        // The splash needs a saved login to move on to the main screen, which launchMain provides.
        final Activity splash = AppHost.start(launcher);
        AppHost.waitFor(() -> splash.findViewById(R.id.ignoreView).isShown());
        // Idles four seconds so the splash can move on and start the main screen.
        AppHost.idleFor(4000);
        Intent intent = started(WeexDrawerActivity.class);
        // Keeps the controller so later new intents and lifecycle calls reach this same instance.
        mainController = Robolectric.buildActivity(WeexDrawerActivity.class, intent).setup();
        return mainController.get();
    }
}
