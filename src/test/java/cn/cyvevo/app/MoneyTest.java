/*
 * Drives the wallet screens end to end after logging in. Each test reaches the wallet through a
 * route of a main drawer screen, clicks its buttons, and checks the texts, toasts and started
 * screens that follow. wallet() opens a fresh wallet screen on each call, so a second read shows
 * what the server now returns rather than what the first screen still holds. cents() turns the
 * shown balance back into whole cents, which the withdrawal tests compare before and after.
 * dialog() waits for a dialog fragment to be shown and is package-private and static.
 */
package cn.cyvevo.app;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import cn.cyvevo.app.api.VolleyManager;
import cn.cyvevo.app.model.ExpData;
import cn.cyvevo.app.model.WalletAccount;
import cn.cyvevo.app.ui.activity.AccountActivity;
import cn.cyvevo.app.ui.activity.BillActivity;
import cn.cyvevo.app.ui.activity.CheckInActivity;
import cn.cyvevo.app.ui.activity.LHBWebView;
import cn.cyvevo.app.ui.activity.MainActivity;
import cn.cyvevo.app.ui.activity.RegisterActivity;
import cn.cyvevo.app.ui.activity.WeexDrawerActivity;
import cn.cyvevo.app.ui.dialog.LHBNewAlertDialog;
import cn.cyvevo.app.ui.dialog.LHBRegGuideDialog;
import cn.cyvevo.app.ui.dialog.LHBWalletWithDrawDialog;
import cn.cyvevo.app.ui.view.LHBBankCard;
import cn.cyvevo.app.utils.ActionRouter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The wallet, withdrawal accounts, bills, the points mall and the daily check-in. */
public class MoneyTest extends AppTest {

    /**
     * Host screen for every route this class triggers; it is started anew before each test.
     */
    private WeexDrawerActivity main;

    @Before
    public void setUp() throws Exception {
        // Login comes before the host screen starts, so every screen in the test starts for a
        // logged-in user.
        AppHost.login();
        // The main screen, as IntentBuilder.getMainDrawerIntent starts it, hosts the routes.
        main = AppHost.start(new Intent(AppHost.app(), WeexDrawerActivity.class).putExtra("extra_show_auditing", false));
        // Cleared after the screens start, so the toast assertions see only toasts raised by the
        // test's own clicks.
        ShadowToast.reset();
    }

    /** The wallet shows the balance in yuan; a withdrawal lowers it on the next read. */
    @Test
    public void withdrawLowersTheBalance() throws Exception {
        final MainActivity wallet = wallet();
        // Read from the first screen; the wait below compares the open screen against this value.
        final long before = cents(wallet);
        assertEquals("36.00", ((TextView) wallet.findViewById(R.id.tv_month_amount)).getText().toString());
        assertEquals("458.00", ((TextView) wallet.findViewById(R.id.tv_total_amount)).getText().toString());
        LHBWalletWithDrawDialog dlg = withdrawDialog(wallet);
        // The dialog pre-fills the whole-yuan part of the balance, because integer division drops
        // the cents: 1234 cents shows "12".
        assertEquals(String.valueOf(before / 100), amount(dlg).getText().toString());
        // One yuan, so the balance must drop by exactly 100 cents.
        amount(dlg).setText("1");
        dlg.getView().findViewById(android.R.id.button1).performClick();
        // The wait ends once the open screen shows a changed balance. The assertion after it reads
        // a newly opened wallet, so the drop must also hold on the next server read.
        AppHost.waitFor(() -> cents(wallet) != before);
        assertEquals(before - 100, cents(wallet()));
    }

    /** The dialog states the limits in yuan; an unreadable amount stays, one above the balance is refused. */
    @Test
    public void withdrawDialogRules() throws Exception {
        final MainActivity wallet = wallet();
        long before = cents(wallet);
        LHBWalletWithDrawDialog dlg = withdrawDialog(wallet);
        assertEquals("提现申请将在3个工作日内处理；首次提现限额¥100，之后每次限额¥500，每月最多提现3次",
                ((TextView) dlg.getView().findViewById(android.R.id.text1)).getText().toString());
        // A lone dot cannot be read as an amount, so the dialog must toast and stay added instead
        // of closing.
        amount(dlg).setText(".");
        dlg.getView().findViewById(android.R.id.button1).performClick();
        assertEquals("请输入正确的提现金额", ShadowToast.getTextOfLatestToast());
        assertTrue(dlg.isAdded());

        // One yuan above the whole-yuan balance is always above the real balance, because the
        // cents dropped by before / 100 are less than a yuan: 1234 cents gives 13, which is above
        // 12.34.
        amount(dlg).setText(String.valueOf(before / 100 + 1));
        dlg.getView().findViewById(android.R.id.button1).performClick();
        AppHost.waitFor(() -> "可提现余额不足".equals(ShadowToast.getTextOfLatestToast()));
        // Both the open screen and a newly opened one still show the old balance, so the refused
        // withdrawal changed nothing on the server.
        assertEquals(before, cents(wallet));
        assertEquals(before, cents(wallet()));
    }

    /** An unregistered user meets the P1 gate before withdrawing, adding an account or the points mall. */
    @Test
    public void unregisteredUserIsSentToRegister() throws Exception {
        MainActivity wallet = wallet();
        // Set after the wallet opened, so the gate checks stage P0 at click time, below the P1 the
        // gate needs.
        AppHost.app().getExpData().userstage_id = ExpData.RegisterPart.P0.ordinal();
        // The three buttons are withdraw, add account and points mall, and each must raise the
        // register guide.
        for (int button : new int[]{android.R.id.button1, android.R.id.button2, android.R.id.button3}) {
            wallet.findViewById(button).performClick();
            // The guide's first button is pressed each round; after all three rounds no screen has
            // started and no withdraw dialog exists.
            dialog(wallet.getSupportFragmentManager(), LHBRegGuideDialog.class).getView().findViewById(android.R.id.button1).performClick();
            // Lets the click's effects settle before the next round opens a new guide.
            AppHost.idleFor(100);
        }
        assertNull(AppHost.nextStarted());
        assertTrue(find(wallet, LHBWalletWithDrawDialog.class) == null);
        wallet.findViewById(android.R.id.button1).performClick();
        // The guide's third button, by contrast, leads to the register screen.
        dialog(wallet.getSupportFragmentManager(), LHBRegGuideDialog.class).getView().findViewById(android.R.id.button3).performClick();
        AppHost.startNext(RegisterActivity.class);
    }

    /** An added account joins the wallet's cards (up to three); closing it removes it for good. */
    @Test
    public void addThenRemoveAnAccount() throws Exception {
        final MainActivity wallet = wallet();
        // Waits for the account list to load before counting; a count of zero taken too early
        // would break the arithmetic below.
        AppHost.waitFor(() -> cards(wallet).getChildCount() > 0);
        final int count = cards(wallet).getChildCount();
        // The add button opens the account screen for a result, which is peeked at further down.
        wallet.findViewById(android.R.id.button2).performClick();
        AccountActivity add = AppHost.startNext(AccountActivity.class);
        ((RadioGroup) add.findViewById(R.id.rg_kind)).check(WalletAccount.Kind.ALIPAY.value);
        ((EditText) add.findViewById(android.R.id.edit)).setText("13900139000");
        // Submits an Alipay account; the test then waits for the screen to finish on its own.
        add.findViewById(android.R.id.button1).performClick();
        AppHost.waitFor(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // Robolectric does not pass results between activities, so the add screen's result is
        // handed to the wallet by hand; the wallet then appends the card.
        shadowOf(wallet).receiveResult(shadowOf(wallet).peekNextStartedActivityForResult().intent,
                shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        assertEquals(count + 1, cards(wallet).getChildCount());
        // The new card is the last child, at index count.
        LHBBankCard card = (LHBBankCard) cards(wallet).getChildAt(count);
        assertEquals("13900139000", ((TextView) card.findViewById(android.R.id.text1)).getText().toString());
        // The seed user starts with two accounts, so this add reaches the limit of three, and the
        // next tap on add is refused with a toast.
        assertEquals(3, count + 1);
        wallet.findViewById(android.R.id.button2).performClick();
        assertEquals("最多只能绑定3个提现账户", ShadowToast.getTextOfLatestToast());

        card.findViewById(R.id.img_remove).performClick();
        // Confirms the removal through the alert dialog's third button.
        dialog(wallet.getSupportFragmentManager(), LHBNewAlertDialog.class).getView().findViewById(android.R.id.button3).performClick();
        AppHost.waitFor(() -> cards(wallet).getChildCount() == count);
        // A one-element array lets the listener lambda set the flag.
        final boolean[] read = {false};
        // Registered before the wallet reopens, so it hears the new screen's account-list request;
        // without it the count could be read before the list reloads.
        VolleyManager.getInstance(wallet).getRequestQueue().addRequestFinishedListener(r -> read[0] |= r.getUrl().endsWith("m=getUserAccount"));
        // A new screen, so the count reflects the server and not the first screen's views.
        final MainActivity again = wallet();
        AppHost.waitFor(() -> read[0]);
        assertEquals(count, cards(again).getChildCount());
        assertFalse(AppHost.texts(cards(again)).contains("13900139000"));
    }

    /** The bill button opens income and withdrawal records, money in yuan and points as points. */
    @Test
    public void billsListIncomeAndWithdrawals() throws Exception {
        MainActivity wallet = wallet();
        wallet.findViewById(R.id.btn_wallet_bill).performClick();
        final BillActivity bills = AppHost.startNext(BillActivity.class);
        // Waits for a known income record before reading, since the records load after the screen
        // starts.
        AppHost.waitFor(() -> AppHost.texts(bills.getWindow().getDecorView()).contains("货架陈列奖励"));
        List<String> texts = AppHost.texts(bills.getWindow().getDecorView());
        // Money records show cents as yuan with two decimals, and points as a plain count; the
        // full text list is the failure message.
        assertTrue(texts.toString(), texts.contains("+5.00元") && texts.contains("+50积分"));
        ((ViewPager) bills.findViewById(R.id.pager)).setCurrentItem(1);
        // The second page holds withdrawals, shown as negative yuan.
        AppHost.waitFor(() -> AppHost.texts(bills.getWindow().getDecorView()).contains("提现到支付宝"));
        assertTrue(AppHost.texts(bills.getWindow().getDecorView()).contains("-10.00元"));
    }

    /** The wallet's points button opens the points mall page of the wallet's container. */
    @Test
    public void pointsButtonOpensTheMall() throws Exception {
        // The third wallet button is the points button.
        wallet().findViewById(android.R.id.button3).performClick();
        LHBWebView mall = AppHost.startNext(LHBWebView.class);
        String url = shadowOf((WebView) mall.findViewById(R.id.webview)).getLastLoadedUrl();
        // Only the prefix is checked, so query parameters after the page path may vary.
        assertTrue(url, url.startsWith(System.getProperty("cn.cyvevo.app.server") + "/h5/app/brandpavilion/integralmall.html"));
        assertEquals("积分商城", mall.getTitle().toString());
    }

    /** The check-in route signs in on the server and shows the day's result; the day's points are credited once. */
    @Test
    public void checkInShowsTheResult() throws Exception {
        // Runs the route twice. Both rounds must show the same result and the same total, so a
        // second sign-in on the same day adds no points.
        for (int i = 0; i < 2; i++) {
            ActionRouter.from(main, ActionRouter.Module.APPSIGN).action();
            CheckInActivity checkIn = AppHost.startNext(CheckInActivity.class);
            assertEquals("签到成功", ((TextView) checkIn.findViewById(android.R.id.title)).getText().toString());
            assertEquals("今日获得10积分\n已签到3天，再签到4天可获得50积分",
                    ((TextView) checkIn.findViewById(android.R.id.text1)).getText().toString());
            assertEquals(1, AppHost.app().getExpData().appsign);
            // The starting 560 points plus the day's 10; the total is still 570 after the second
            // round.
            assertEquals(560 + 10, AppHost.points());
        }
    }

    /**
     * Opens a new wallet screen through the WALLET route and waits until the withdraw and add
     * buttons are enabled, so clicks on them take effect. Each call starts a new activity whose
     * views show a new read.
     */
    private MainActivity wallet() throws Exception {
        ActionRouter.from(main, ActionRouter.Module.WALLET).action();
        final MainActivity wallet = AppHost.startNext(MainActivity.class);
        AppHost.waitFor(() -> wallet.findViewById(android.R.id.button1).isEnabled() && wallet.findViewById(android.R.id.button2).isEnabled());
        return wallet;
    }

    /**
     * Taps withdraw and returns the withdraw dialog once its view exists.
     */
    private static LHBWalletWithDrawDialog withdrawDialog(MainActivity wallet) throws Exception {
        wallet.findViewById(android.R.id.button1).performClick();
        return dialog(wallet.getSupportFragmentManager(), LHBWalletWithDrawDialog.class);
    }

    /**
     * The amount field of a dialog whose view must already exist.
     */
    private static EditText amount(DialogFragment dlg) {
        return (EditText) dlg.getView().findViewById(android.R.id.edit);
    }

    /**
     * The container holding one card view per withdrawal account.
     */
    private static ViewGroup cards(Activity wallet) {
        return (ViewGroup) wallet.findViewById(R.id.ll_bankcards);
    }

    /** The balance the wallet shows, back in cents. */
    private static long cents(FragmentActivity wallet) {
        // Commas are removed before parsing, and rounding after the multiply absorbs
        // floating-point error: "1,234.50" becomes 1234.5 and then 123450, and 0.29 * 100 gives
        // 28.999..., which rounds to 29.
        return Math.round(Double.parseDouble(((TextView) wallet.findViewById(R.id.tv_remain)).getText().toString().replace(",", "")) * 100);
    }

    /**
     * Unlike dialog(), this matches subclasses too, does not wait and needs no view; it returns
     * the first match or null.
     */
    private static Fragment find(FragmentActivity a, Class<?> cls) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return f;
            }
        }
        return null;
    }

    /** Waits for a dialog of the class to be shown in the manager. */
    @SuppressWarnings("unchecked")
    static <T extends DialogFragment> T dialog(final FragmentManager fm, final Class<T> cls) throws Exception {
        // A one-element array carries the match out of the lambda. Only the exact class with a
        // created view counts, so a fragment that is added but not yet shown is skipped; when
        // several match, the last one in the list wins.
        final Fragment[] found = new Fragment[1];
        AppHost.waitFor(() -> {
            for (Fragment f : fm.getFragments()) {
                if (f.getClass() == cls && f.getView() != null) {
                    found[0] = f;
                }
            }
            return found[0] != null;
        });
        return (T) found[0];
    }
}
