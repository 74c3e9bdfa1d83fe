/*
 * Drives the lucky wheel web page, the prize list and the invite screens end to end against the
 * backend that AppHost provides. Each test starts from a logged-in main screen that setUp opens.
 * The test then follows each screen the app starts through AppHost.startNext, and hands activity
 * results back with Robolectric's receiveResult. The wheel page is driven through its "android"
 * JavaScript interface rather than through page script. Dialog text, toasts and visible view texts
 * are what the tests check.
 */
package cn.cyvevo.app;

import android.app.DownloadManager;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.support.v4.view.ViewPager;
import android.net.Uri;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.cyvevo.app.model.ExpData;
import cn.cyvevo.app.ui.activity.AddressManagerActivity;
import cn.cyvevo.app.ui.activity.LHBWebView;
import cn.cyvevo.app.ui.activity.MyInviteActivity;
import cn.cyvevo.app.ui.activity.RecommendActivity;
import cn.cyvevo.app.ui.activity.ScoreAwardDetailActivity;
import cn.cyvevo.app.ui.activity.SettingActivity;
import cn.cyvevo.app.ui.activity.WeexDrawerActivity;
import cn.cyvevo.app.ui.dialog.LHBNewAlertDialog;
import cn.cyvevo.app.ui.fragment.RecyclerFragment;
import cn.cyvevo.app.ui.dialog.LHBRegGuideDialog;
import cn.cyvevo.app.ui.dialog.LHBShareDialog;
import cn.cyvevo.app.utils.ActionRouter;
import cn.cyvevo.app.utils.PrefUtil;
import cn.cyvevo.app.wxapi.WXEntryActivity;

import static cn.cyvevo.app.MoneyTest.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The lucky wheel and its prizes, and inviting friends. */
public class RewardsTest extends AppTest {

    private static final String GOODS = "恭喜您抽中保温杯，请填写收货地址以便寄送奖品";

    private WeexDrawerActivity main;

    @Before
    public void setUp() throws Exception {
        // The login comes first so that the main screen opens with a saved session.
        AppHost.login();
        main = AppHost.start(new Intent(AppHost.app(), WeexDrawerActivity.class).putExtra("extra_show_auditing", false));
        // Drains the activities the main screen starts on its own, so that later nextStarted and
        // startNext calls see only what the test causes.
        while (AppHost.nextStarted() != null) {
            AppHost.idleFor(10);
        }
        // Clears toasts left by the login, since several tests wait for a toast text.
        ShadowToast.reset();
    }

    /** A goods prize drawn on the wheel page gets the chosen address; the page then lists the prizes, the new one too. */
    @Test
    public void goodsPrizeGetsAnAddress() throws Exception {
        LHBWebView wheel = wheel();
        // The wheel must load from the configured server's wheel page, not from any other site.
        assertTrue(url(wheel).startsWith(System.getProperty("cn.cyvevo.app.server") + "/h5/app/wheel.html"));
        // Dismisses each non-goods result with button3 and turns again; the loop has no bound of
        // its own and ends only through a waitFor timeout inside draw.
        while (!GOODS.equals(spin(wheel))) {
            clickDialog(wheel, android.R.id.button3);
        }
        // Dismissing the goods message is what opens the address selector awaited next.
        clickDialog(wheel, android.R.id.button3);
        AddressManagerActivity addresses = AppHost.startNext(AddressManagerActivity.class);
        choose(addresses);
        // Delivers the selector's result to the wheel as the system would, keyed by the intent the
        // wheel started for a result.
        shadowOf(wheel).receiveResult(shadowOf(wheel).peekNextStartedActivityForResult().intent,
                shadowOf(addresses).getResultCode(), shadowOf(addresses).getResultIntent());
        AppHost.waitFor(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));

        js(wheel).showAwardDetails();
        final ScoreAwardDetailActivity awards = AppHost.startNext(ScoreAwardDetailActivity.class);
        // The cup text must appear twice: the unfilled prize is listed before any draw (as
        // unfilledPrizeAsksForAnAddressOnce relies on), and the new one is added.
        AppHost.waitFor(() -> java.util.Collections.frequency(AppHost.texts(awards.getWindow().getDecorView()), "保温杯") == 2);
    }

    /** Each kind of prize is told its own way, each turn costs its points; the wheel needs certification and does not turn twice at once. */
    @Test
    public void wheelRules() throws Exception {
        LHBWebView wheel = wheel();
        List<String> told = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            draw(wheel);
            // A second runWheel while the first turn is still animating must open no dialog; the
            // next line checks this.
            js(wheel).runWheel("30");
            AppHost.idleFor(100);
            assertEquals(0, dialogs(wheel));
            js(wheel).getAward();
            told.add(message(wheel));
            clickDialog(wheel, android.R.id.button3);
        }
        // The three turns must between them bring all three kinds of message, so the backend is
        // expected to hand out each outcome once.
        assertTrue(told.toString(), told.containsAll(Arrays.asList("恭喜您抽中10积分！", GOODS, "很遗憾，没有抽中，再接再厉！")));
        // From a balance of 560, three turns at 30 cost 90 and the 10-point prize adds 10: 560 -
        // 90 + 10 = 480.
        assertEquals(560 - 3 * 30 + 10, AppHost.points());
        // Drains the address selector that the goods message may have started, so it does not leak
        // into later checks.
        while (AppHost.nextStarted() != null) {
            AppHost.idleFor(10);
        }

        // A zero userexaminereason_id is expected to make the account count as under audit, so
        // runWheel must refuse with a toast and open no dialog.
        AppHost.app().getExpData().userexaminereason_id = 0;
        js(wheel).runWheel("30");
        AppHost.idleFor(100);
        assertEquals("您的认证资料正在审核中，请耐心等待", ShadowToast.getTextOfLatestToast());
        assertEquals(0, dialogs(wheel));
    }

    /** A page's confirm waits for the user's choice; other sites and their downloads go to the system, without the bridge. */
    @Test
    public void wheelPageConfirmsByChoiceAndKeepsTheBridgeToItself() throws Exception {
        LHBWebView wheel = wheel();
        WebView view = (WebView) wheel.findViewById(R.id.webview);
        // A JsResult with no receiver only records whether it was confirmed or cancelled.
        JsResult confirm = new JsResult(null);
        assertTrue(shadowOf(view).getWebChromeClient().onJsConfirm(view, url(wheel), "确定离开？", confirm));
        // The test expects pressing button1 on this dialog to cancel the page's confirm.
        clickDialog(wheel, android.R.id.button1);
        assertTrue(shadowOf(confirm).wasCancelled());

        String before = url(wheel);
        // A link to another site goes out as an intent to the system, and the web view stays on
        // its current URL.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://other.example/page.html");
        assertEquals("https://other.example/page.html", AppHost.nextStarted().getDataString());
        assertEquals(before, url(wheel));
        shadowOf(view).getDownloadListener().onDownloadStart("https://other.example/app.apk", "", "", "application/vnd.android.package-archive", 1);
        assertEquals("https://other.example/app.apk", AppHost.nextStarted().getDataString());
        // No DownloadManager id may be saved for a foreign download; -1 is the default when none
        // was stored.
        assertEquals(-1, PrefUtil.get(wheel).getLong(DownloadManager.EXTRA_DOWNLOAD_ID, -1));

        LHBWebView other = AppHost.start(new Intent(AppHost.app(), LHBWebView.class).setData(Uri.parse("https://other.example/")));
        // A page opened on another site must get no "android" bridge at all.
        assertNull(shadowOf((WebView) other.findViewById(R.id.webview)).getJavascriptInterface("android"));
    }

    /** Only an unfilled prize asks for an address; once given, the prize no longer asks. */
    @Test
    public void unfilledPrizeAsksForAnAddressOnce() throws Exception {
        final ScoreAwardDetailActivity awards = AppHost.start(new Intent(AppHost.app(), ScoreAwardDetailActivity.class));
        AppHost.waitFor(() -> AppHost.texts(awards.getWindow().getDecorView()).contains("雨伞"));
        // An already filled prize starts nothing when clicked.
        row(awards, "雨伞").performClick();
        assertNull(AppHost.nextStarted());
        row(awards, "保温杯").performClick();
        AddressManagerActivity addresses = AppHost.startNext(AddressManagerActivity.class);
        choose(addresses);
        shadowOf(awards).receiveResult(shadowOf(awards).peekNextStartedActivityForResult().intent,
                shadowOf(addresses).getResultCode(), shadowOf(addresses).getResultIntent());
        AppHost.waitFor(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
        // The detail text starts red while the address is missing; the loop waits for its colour
        // to change once the address is saved.
        AppHost.waitFor(() -> detailColor(row(awards, "保温杯")) != Color.RED);
        assertEquals("待发货", ((TextView) row(awards, "保温杯").findViewById(android.R.id.text2)).getText().toString());
        row(awards, "保温杯").performClick();
        assertNull(AppHost.nextStarted());
    }

    /** The invite route opens on "invite now" with the friends counted; inviting shares to WeChat. */
    @Test
    public void inviteFriendsThroughWeChat() throws Exception {
        ActionRouter.from(main, ActionRouter.Module.RECOMMEND).action();
        final MyInviteActivity invite = AppHost.startNext(MyInviteActivity.class);
        // The RECOMMEND route opens the pager on page 1, the "invite now" page.
        assertEquals(1, ((ViewPager) invite.findViewById(R.id.pager)).getCurrentItem());
        // The count text lives in the tab layout, which loads from the server, so the test waits
        // for it.
        AppHost.waitFor(() -> AppHost.texts(invite.findViewById(R.id.tl)).contains("已邀请好友（2人）"));
        ((ViewPager) invite.findViewById(R.id.pager)).setCurrentItem(0);
        AppHost.waitFor(() -> AppHost.texts(invite.findViewById(R.id.pager)).containsAll(Arrays.asList("王五", "注册进度：已认证")));

        ((ViewPager) invite.findViewById(R.id.pager)).setCurrentItem(1);
        AppHost.idleFor(100);
        share(invite);
    }

    /** The friends route opens on the friends tab; settings' recommend opens the recommend page; both need P1. */
    @Test
    public void inviteRoutes() throws Exception {
        // RECOMMEND_DETAIL opens the pager on page 0, the friends tab.
        ActionRouter.from(main, ActionRouter.Module.RECOMMEND_DETAIL).action();
        MyInviteActivity invite = AppHost.startNext(MyInviteActivity.class);
        assertEquals(0, ((ViewPager) invite.findViewById(R.id.pager)).getCurrentItem());

        SettingActivity settings = AppHost.start(new Intent(AppHost.app(), SettingActivity.class));
        // The click goes to the content view inside the settings row, where the row takes its
        // clicks.
        settings.findViewById(R.id.btn_setting_recommend).findViewById(android.R.id.content).performClick();
        RecommendActivity recommend = AppHost.startNext(RecommendActivity.class);
        assertEquals("邀请好友注册并完成任务，每成功邀请一位好友可获得1.0元奖励",
                ((TextView) recommend.findViewById(android.R.id.message)).getText().toString());
        share(recommend);

        // Dropping the stage to P0 must make both entry points show the registration guide and
        // start no activity.
        AppHost.app().getExpData().userstage_id = ExpData.RegisterPart.P0.ordinal();
        settings.findViewById(R.id.btn_setting_recommend).findViewById(android.R.id.content).performClick();
        dialog(settings.getSupportFragmentManager(), LHBRegGuideDialog.class);
        ActionRouter.from(main, ActionRouter.Module.RECOMMEND).action();
        dialog(main.getSupportFragmentManager(), LHBRegGuideDialog.class);
        assertNull(AppHost.nextStarted());
    }

    private static void share(android.support.v4.app.FragmentActivity page) throws Exception {
        // button1 on the page opens the share sheet; picking WeChat must start WXEntryActivity and
        // dismiss the sheet.
        page.findViewById(android.R.id.button1).performClick();
        LHBShareDialog sheet = dialog(page.getSupportFragmentManager(), LHBShareDialog.class);
        sheet.getView().findViewById(R.id.iv_wechat).performClick();
        AppHost.startNext(WXEntryActivity.class);
        assertFalse(sheet.isAdded());
    }

    private LHBWebView wheel() throws Exception {
        ActionRouter.from(main, ActionRouter.Module.WHEEL).action();
        return AppHost.startNext(LHBWebView.class);
    }

    private static String url(LHBWebView page) {
        return shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    private static LHBWebView.BaseJavaScriptInterface js(LHBWebView page) {
        // The bridge is taken straight from the web view, so calls run on the test thread as if
        // the page had made them.
        return (LHBWebView.BaseJavaScriptInterface) shadowOf((WebView) page.findViewById(R.id.webview)).getJavascriptInterface("android");
    }

    /** Turns the wheel as the page does: runWheel, confirm, then the draw animation the app asks of the page. */
    private static void draw(final LHBWebView page) throws Exception {
        // The app asks the page to animate by loading a javascript:wheelDrawAnimation( URL, so a
        // change in the last loaded URL shows that the turn was accepted.
        final String before = url(page);
        js(page).runWheel("30");
        // runWheel first shows a confirm dialog; button3 accepts it in this flow.
        clickDialog(page, android.R.id.button3);
        AppHost.waitFor(() -> !url(page).equals(before) && url(page).startsWith("javascript:wheelDrawAnimation("));
    }

    /** The page's getAward once the animation ends; returns what the app tells. */
    private static String spin(LHBWebView page) throws Exception {
        draw(page);
        js(page).getAward();
        return message(page);
    }

    private static String message(LHBWebView page) throws Exception {
        LHBNewAlertDialog d = dialog(page.getSupportFragmentManager(), LHBNewAlertDialog.class);
        return ((TextView) d.getView().findViewById(android.R.id.message)).getText().toString();
    }

    private static void clickDialog(LHBWebView page, int button) throws Exception {
        // Waits 100 ms afterwards so that posted work from the click, such as the dismissal, has
        // run.
        dialog(page.getSupportFragmentManager(), LHBNewAlertDialog.class).getView().findViewById(button).performClick();
        AppHost.idleFor(100);
    }

    private static int dialogs(LHBWebView page) {
        int n = 0;
        for (android.support.v4.app.Fragment f : page.getSupportFragmentManager().getFragments()) {
            // Counts exact LHBNewAlertDialog instances only; subclasses are not counted.
            n += f.getClass() == LHBNewAlertDialog.class ? 1 : 0;
        }
        return n;
    }

    /** Confirms the address the selector has checked. */
    private static void choose(final AddressManagerActivity addresses) throws Exception {
        final RecyclerFragment<?> list = (RecyclerFragment<?>) addresses.getSupportFragmentManager().findFragmentById(R.id.fm_content);
        // Waits until the selector's list has loaded at least one address, since the confirm
        // button acts on the checked one.
        AppHost.waitFor(() -> list.getListView().getAdapter() != null && list.getListView().getAdapter().getItemCount() > 0);
        addresses.findViewById(R.id.btn_add_address).performClick();
        // The selector must finish at once so that its result can be handed back.
        assertTrue(addresses.isFinishing());
    }

    private static int detailColor(View row) {
        Spanned detail = (Spanned) ((TextView) row.findViewById(android.R.id.text2)).getText();
        // Takes the first foreground colour span; the text must carry at least one, or the array
        // access throws.
        return detail.getSpans(0, detail.length(), ForegroundColorSpan.class)[0].getForegroundColor();
    }

    /** The list row that shows the text. */
    private static View row(android.app.Activity a, String text) {
        // The text must sit inside a RecyclerView row; otherwise the climb reaches a null parent
        // and throws.
        View v = find(a.getWindow().getDecorView(), text);
        while (!(v.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    static View find(View v, String text) {
        // Matches the whole text exactly and returns the first match in depth-first child order;
        // unlike AppHost.texts, hidden views are searched too.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View f = find(((android.view.ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }
}
