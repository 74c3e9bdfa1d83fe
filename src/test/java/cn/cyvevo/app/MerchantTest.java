/*
 * Robolectric tests for the app's merchant side: mode switching, the Weex merchant home,
 * publishing and appending tasks, auditing submissions, finance recharges and invoices. Nearly
 * every test starts from merchantMain(), which logs in, opens the drawer screen and routes it into
 * merchant mode. From there it triggers actions through the Weex "event" module or the drawer, and
 * follows each started screen with AppHost.startNext. Picker and publish results are handed back
 * by hand through receiveResult. Outcomes are checked by reading server state again through Api,
 * via balance() and orgTask(). WXAPIFactory.setPaid decides whether a WeChat payment succeeds, and
 * each test sets it back to false in a finally block so later tests start unpaid.
 */
package cn.cyvevo.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import cn.cyvevo.app.api.Api;
import cn.cyvevo.app.model.ExpData;
import cn.cyvevo.app.model.Task;
import cn.cyvevo.app.ui.activity.ContactActivity;
import cn.cyvevo.app.ui.activity.MainActivity;
import cn.cyvevo.app.ui.activity.MerchantImageActivity;
import cn.cyvevo.app.ui.activity.MerchantSearchAgencyActivity;
import cn.cyvevo.app.ui.activity.RegisterActivity;
import cn.cyvevo.app.ui.activity.SearchActivity;
import cn.cyvevo.app.ui.activity.WeexDrawerActivity;
import cn.cyvevo.app.ui.dialog.LHBAuditingDialog;
import cn.cyvevo.app.ui.dialog.LHBNewAlertDialog;
import cn.cyvevo.app.ui.dialog.LHBSingleInputDialog;
import cn.cyvevo.app.utils.ActionRouter;
import cn.cyvevo.app.utils.PrefUtil;
import cn.cyvevo.app.weex.modules.ApiModule;
import cn.cyvevo.app.weex.modules.EventModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Merchant mode, its Weex home, publishing, appending, reviewing, finance and invoices. */
public class MerchantTest extends AppTest {

    /** The drawer footer switches to merchant mode, which is kept and swaps the drawer and the page; HOME switches back. */
    @Test
    public void drawerFooterSwitchesToMerchantModeAndHomeSwitchesBack() throws Exception {
        // Captures the Weex page before the switch, so assertNotSame can show that the page was
        // rebuilt rather than reused.
        WeexDrawerActivity main = main();
        View page = weexPage(main);
        drawer(main, str(R.string.drawer_menu_switch_merchant));
        // drawer() ends by closing the drawer, so it is opened again before its entries are read.
        AppHost.openDrawer(main);
        List<String> texts = AppHost.texts(main.getWindow().getDecorView());
        assertTrue(texts.contains(str(R.string.drawer_menu_finance)));
        assertTrue(texts.contains(str(R.string.drawer_menu_switch_normal)));
        assertFalse(texts.contains(str(R.string.drawer_menu_wallet)));
        // The mode is read back from PrefUtil, which shows it was persisted and not only held by
        // the screen.
        assertTrue(PrefUtil.get(main).getExpData().merchantMode);
        assertTrue(main.getWeexUri().toString().endsWith("/main-merchant.js"));
        assertNotSame(page, weexPage(main));

        // Calls the same entry the page's JS uses, with HOME as the target; the idle lets the
        // switch back run before the checks.
        event(main).toModule("HOME", 0);
        AppHost.idleFor(100);
        assertFalse(PrefUtil.get(main).getExpData().merchantMode);
        assertTrue(AppHost.texts(main.getWindow().getDecorView()).contains(str(R.string.drawer_menu_wallet)));
    }

    /** The merchant page's native hooks: its request parameters, the review and publish pages, a task preview. */
    @Test
    public void merchantHomeHooksOpenTheirPages() throws Exception {
        WeexDrawerActivity main = merchantMain();
        // A one-slot array, because the anonymous callback can only write to effectively final
        // locals; the value arrives asynchronously and is polled for below.
        final String[] params = new String[1];
        ((ApiModule) WXSDKEngine.createModule("api", new WXSDKInstance(main))).getBaseUrlParam(0, new JSCallback() {
            @Override
            public void invoke(Object data) {
                params[0] = (String) data;
            }
        });
        AppHost.waitFor(() -> params[0] != null);
        // The trailing "&" in each check makes the match cover the whole value, so a longer sid or
        // user id cannot pass as a prefix.
        assertTrue(params[0].contains("sid=" + AppHost.app().getExpData().sid + "&") && params[0].contains("user_id=1001&"));

        // The JSON is the task object the page would pass; the auditing page that opens takes its
        // title from the task's name.
        event(main).toMerchantAuditingDetail(TASK_101);
        MainActivity review = AppHost.startNext(MainActivity.class);
        assertEquals(TASK_101_NAME, title(review));
        // The publish page is opened with a kind value and carries the add-task title whatever
        // kind is given.
        event(main).toMerchantGoods(Task.TaskKind.GOODS.value);
        assertEquals(str(R.string.merchant_add_task), title(AppHost.startNext(MainActivity.class)));

        final String[] preview = new String[1];
        // doTask answers with the task preview as a JSON string, checked here for a field the list
        // entry did not carry.
        event(main).doTask(TASK_101, new JSCallback() {
            @Override
            public void invoke(Object data) {
                preview[0] = (String) data;
            }
        });
        AppHost.waitFor(() -> preview[0] != null);
        assertTrue(preview[0].contains("\"desc_factory\":\"广州白云山制药\""));
    }

    /** The page's append asks the count and shows its cost; the main screen submits it, the task's quantity grows and the cost is paid. */
    @Test
    public void appendFromTheMerchantHomeRaisesTheQuantity() throws Exception {
        WeexDrawerActivity main = merchantMain();
        // Read from the server before the append, so the check below measures only this append's
        // effect.
        int before = orgTask(101).quantity;
        event(main).toMerchantAppend(TASK_101);
        LHBSingleInputDialog input = dialog(main, LHBSingleInputDialog.class);
        // With a tip of 500 cents plus a 10-cent per-job fee for goods, 5 jobs cost 5 × 510 = 2550
        // cents, shown as 25.5元.
        type(input, "5");
        assertTrue(AppHost.texts(input.getView()).contains(main.getString(R.string.merchant_input_append_award, "25.5元")));
        ok(input);
        toast(str(R.string.operate_success));
        assertEquals(before + 5, orgTask(101).quantity);
        // The account starts at 500000 cents, which the finance page shows as 5,000.0.
        assertEquals(500000 - 2550, balance());
    }

    /** errCode 20041: an append beyond the balance asks for the shortfall; it is sent again once that is paid, not when unpaid. */
    @Test
    public void appendBeyondTheBalanceIsSentAgainOnlyWhenPaid() throws Exception {
        WeexDrawerActivity main = merchantMain();
        int before = orgTask(101).quantity;
        // 2000 jobs × 510 cents = 1,020,000 cents, less the 500,000 balance, leaves a shortfall of
        // 520,000 cents, or 5,200.0元.
        String shortfall = main.getString(R.string.merchant_publish_money_not_enough, "5,200.0元");
        // The unpaid pass runs first, so it must leave both quantity and balance untouched for the
        // paid pass to start from the same state.
        for (boolean paid : new boolean[]{false, true}) {
            event(main).toMerchantAppend(TASK_101);
            LHBSingleInputDialog input = dialog(main, LHBSingleInputDialog.class);
            type(input, "2000");
            ok(input);
            // The shortfall prompt reuses the input dialog's tag, so the wait is for that tag with
            // the shortfall text, not merely for the tag.
            AppHost.waitFor(() -> {
                DialogFragment d = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(LHBSingleInputDialog.class.getName());
                return d != null && d.getView() != null && AppHost.texts(d.getView()).contains(shortfall);
            });
            // Set before the confirm, so the payment answer follows it; the finally block restores
            // unpaid even if a step throws.
            WXAPIFactory.setPaid(paid);
            try {
                ok(dialog(main, LHBSingleInputDialog.class));
                // Delivers the WeChat payment result to the app, which then either resends the
                // append or drops it.
                AppHost.payAnswer();
                AppHost.settle(500);
            } finally {
                WXAPIFactory.setPaid(false);
            }
            assertEquals(paid ? before + 2000 : before, orgTask(101).quantity);
        }
        // Zero, because the paid append consumed the whole 500,000 balance plus the 520,000
        // recharged.
        assertEquals(0, balance());
    }

    /** A goods task published from the merchant page, with its example photo, comes back to the main screen and shows in the merchant's list; so does a ticket task. */
    @Test
    public void publishedGoodsAndTicketTasksAreListed() throws Exception {
        WeexDrawerActivity main = merchantMain();
        event(main).toMerchantGoods(Task.TaskKind.GOODS.value);
        MainActivity publish = AppHost.startNext(MainActivity.class);
        // The publish form is the view of the fragment in the main content frame.
        View form = form(publish);
        ((EditText) form.findViewById(R.id.titleView)).setText("维C陈列");
        ((EditText) form.findViewById(R.id.factoryView)).setText("养生堂");
        pickPhoto(publish, form);
        form.findViewById(R.id.publishButton).performClick();
        AppHost.waitFor(publish::isFinishing);
        // Robolectric does not deliver results between activities, so the finished publish page's
        // result is passed to the main screen here.
        shadowOf(main).receiveResult(publish.getIntent(), Activity.RESULT_OK, shadowOf(publish).getResultIntent());
        // On an OK result the main screen shows an alert pointing the merchant to the new task.
        assertTrue(AppHost.texts(dialog(main, LHBNewAlertDialog.class).getView()).contains(str(R.string.merchant_publish_look_hint)));
        Task listed = orgTask("维C陈列");
        // Quantity and tip were left at the form's defaults: 10 jobs at 250 cents.
        assertEquals(10, listed.quantity);
        assertEquals(250, listed.tip);
        // That is 10 × (250 + 10 fee) = 2600 cents.
        assertEquals(500000 - 2600, balance()); // the 26.0元 the form showed

        event(main).toMerchantGoods(Task.TaskKind.TICKET.value);
        MainActivity ticket = AppHost.startNext(MainActivity.class);
        form = form(ticket);
        ((Spinner) form.findViewById(R.id.categoryView)).setSelection(4); // 斩货小票
        // Lets the spinner's selection listener run, which reveals the extra field and sets the
        // tip.
        AppHost.idleFor(100);
        assertEquals(View.VISIBLE, form.findViewById(R.id.extraInfoView).getVisibility());
        ((EditText) form.findViewById(R.id.titleView)).setText("斩货小票");
        ((EditText) form.findViewById(R.id.extraInfoView)).setText("5"); // the minimum boxes
        ((EditText) form.findViewById(R.id.factoryView)).setText("养生堂");
        ((EditText) form.findViewById(R.id.quantityView)).setText("20");
        pickPhoto(ticket, form);
        form.findViewById(R.id.publishButton).performClick();
        AppHost.waitFor(ticket::isFinishing);
        listed = orgTask("斩货小票");
        // The ticket kind and the chosen category are stored as the task's two category levels.
        assertEquals(Task.TaskKind.TICKET.value, listed.categorylevel1_id);
        assertEquals(Task.Type.TICKET_STOCK.value, listed.categorylevel2_id);
        assertEquals(20, listed.quantity);
        assertEquals(200, listed.tip); // the type's minimum, set when it was chosen
    }

    /** The pickers' results become the task's chain brands, stores and contacts on the form. */
    @Test
    public void pickersFillBrandsStoresAndContacts() throws Exception {
        WeexDrawerActivity main = merchantMain();
        event(main).toMerchantGoods(Task.TaskKind.GOODS.value);
        MainActivity publish = AppHost.startNext(MainActivity.class);
        View form = form(publish);

        // Opens the chain brand picker.
        form.findViewById(R.id.add_chain_shop).performClick();
        MerchantSearchAgencyActivity brands = AppHost.startNext(MerchantSearchAgencyActivity.class);
        AutoCompleteTextView query = (AutoCompleteTextView) brands.findViewById(android.R.id.edit);
        query.setText("康民");
        // Waits for the typed query to produce its suggestions, here exactly one.
        AppHost.waitFor(() -> query.getAdapter() != null && query.getAdapter().getCount() == 1);
        // The suggestion popup is not drawn in the test, so a list over the same adapter stands in
        // as the parent passed to the click listener.
        ListView dropdown = new ListView(brands);
        dropdown.setAdapter(query.getAdapter());
        query.getOnItemClickListener().onItemClick(dropdown, null, 0, 0); // a tap on the suggestion
        // Confirms the picker, which sets its result and finishes.
        brands.findViewById(android.R.id.button1).performClick();
        answer(publish, brands);
        assertTrue(AppHost.texts(form.findViewById(R.id.chainShopView)).contains("康民药店"));

        ((RadioButton) form.findViewById(R.id.storeRadioButton)).setChecked(true);
        form.findViewById(R.id.add_store).performClick();
        SearchActivity stores = AppHost.startNext(SearchActivity.class);
        ((EditText) stores.findViewById(android.R.id.input)).setText("越秀");
        // Waits for the search results to load and show the store row.
        AppHost.waitFor(() -> withText(stores.getWindow().getDecorView(), "益康大药房(越秀店)") != null);
        click(stores.getWindow().getDecorView(), "益康大药房(越秀店)");
        stores.findViewById(R.id.confirmButton).performClick();
        answer(publish, stores);
        assertTrue(AppHost.texts(form.findViewById(R.id.storeView)).contains("益康大药房(越秀店)"));

        ((RadioButton) form.findViewById(R.id.contactRadioButton)).setChecked(true);
        form.findViewById(R.id.add_contact).performClick();
        ContactActivity contact = AppHost.startNext(ContactActivity.class);
        ((EditText) contact.findViewById(R.id.et_name)).setText("王店长");
        ((EditText) contact.findViewById(R.id.et_phone)).setText("13800138001");
        contact.findViewById(android.R.id.button1).performClick();
        // The contact page finishes itself on confirm; its result is only handed back after that.
        AppHost.waitFor(contact::isFinishing);
        answer(publish, contact);
        assertTrue(AppHost.texts(form.findViewById(R.id.contactView)).contains("王店长"));
    }

    /** errCode 20041: a publish beyond the balance asks for the shortfall through WeChat Pay; it is sent again only once paid. */
    @Test
    public void publishBeyondTheBalanceRechargesAndResubmitsOnlyWhenPaid() throws Exception {
        WeexDrawerActivity main = merchantMain();
        event(main).toMerchantGoods(Task.TaskKind.GOODS.value);
        MainActivity publish = AppHost.startNext(MainActivity.class);
        View form = form(publish);
        ((EditText) form.findViewById(R.id.titleView)).setText("超额任务");
        ((EditText) form.findViewById(R.id.factoryView)).setText("养生堂");
        ((EditText) form.findViewById(R.id.quantityView)).setText("3000");
        pickPhoto(publish, form);
        form.findViewById(R.id.publishButton).performClick();
        LHBSingleInputDialog recharge = dialog(publish, LHBSingleInputDialog.class);
        assertTrue(AppHost.texts(recharge.getView()).contains(publish.getString(R.string.merchant_publish_money_not_enough, "2,800.0元")));
        ok(recharge);
        AppHost.payAnswer();
        AppHost.settle(500);
        // Unpaid, the recharge prompt is gone and no task was created on the server.
        assertNull(publish.getSupportFragmentManager().findFragmentByTag(LHBSingleInputDialog.class.getName()));
        assertNull(orgTask("超额任务"));

        // The second attempt pays, so the publish is resent and the page finishes.
        WXAPIFactory.setPaid(true);
        try {
            form.findViewById(R.id.publishButton).performClick();
            ok(dialog(publish, LHBSingleInputDialog.class));
            AppHost.payAnswer();
            AppHost.waitFor(publish::isFinishing);
        } finally {
            WXAPIFactory.setPaid(false);
        }
        assertEquals(3000, orgTask("超额任务").quantity);
        // The recharge covered exactly the shortfall, so nothing is left after the 780,000-cent
        // charge.
        assertEquals(0, balance());
    }

    /** Merchant actions need registration; an unregistered merchant is offered to register instead of the publish page. */
    @Test
    public void unregisteredMerchantIsAskedToRegisterBeforePublishing() throws Exception {
        WeexDrawerActivity main = merchantMain();
        // Marks the in-memory user as being at the first registration stage.
        AppHost.app().getExpData().userstage_id = ExpData.RegisterPart.P0.ordinal();
        event(main).toMerchantGoods(Task.TaskKind.GOODS.value);
        LHBNewAlertDialog ask = dialog(main, LHBNewAlertDialog.class);
        assertTrue(AppHost.texts(ask.getView()).contains(str(R.string.merchant_reg_content)));
        ok(ask);
        // started() consumes intents up to the register screen; the loop then checks that none of
        // the remaining ones opens the publish page.
        assertTrue(started(RegisterActivity.class.getName()) != null);
        for (Intent i = AppHost.nextStarted(); i != null; i = AppHost.nextStarted()) {
            assertFalse(MainActivity.class.getName().equals(i.getComponent().getClassName()));
        }
    }

    /** From the drawer's review, one waiting photo is passed and the next rejected with a reason; the next read moves both. */
    @Test
    public void reviewPassesOneAndRejectsTheNextWithAReason() throws Exception {
        WeexDrawerActivity main = merchantMain();
        drawer(main, str(R.string.drawer_menu_audit));
        MainActivity tasks = AppHost.startNext(MainActivity.class);
        // Waits for the merchant's task list to load before tapping the task.
        AppHost.waitFor(() -> withText(tasks.getWindow().getDecorView(), TASK_101_NAME) != null);
        click(tasks.getWindow().getDecorView(), TASK_101_NAME);
        MainActivity detail = AppHost.startNext(MainActivity.class);
        // A count of -1 means the tabs have not loaded yet, so >= 0 waits for them along with the
        // submitter's row.
        AppHost.waitFor(() -> count(detail, R.string.status_passed) >= 0 && withText(detail.getWindow().getDecorView(), "王五") != null);
        int waiting = count(detail, R.string.status_no_audited), passed = count(detail, R.string.status_passed),
                rejected = count(detail, R.string.status_no_passed);
        click(detail.getWindow().getDecorView(), "王五");
        MerchantImageActivity image = AppHost.startNext(MerchantImageActivity.class);
        AppHost.settle(300);
        // The report button is hidden here, since task 101 is a goods task; the ticket test below
        // expects it shown.
        assertEquals(View.GONE, image.findViewById(android.R.id.button3).getVisibility());
        // Passes the first waiting photo; the page then moves to the next one.
        image.findViewById(android.R.id.button1).performClick();
        toast(str(R.string.operate_success));
        AppHost.settle(300);
        image.findViewById(android.R.id.button2).performClick();
        LHBAuditingDialog reasons = dialog(image, LHBAuditingDialog.class);
        ((ListView) reasons.getView().findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        // Two toasts in all, the pass and the reject, shows that both succeeded.
        AppHost.waitFor(() -> ShadowToast.shownToastCount() == 2);
        image.finish();
        answer(detail, image);
        // The detail reloads on the result; each tab count moves by one per action.
        AppHost.waitFor(() -> count(detail, R.string.status_no_audited) == waiting - 2);
        assertEquals(passed + 1, count(detail, R.string.status_passed));
        assertEquals(rejected + 1, count(detail, R.string.status_no_passed));
    }

    /** A merchant reports a ticket submission with a reason; after a reload it is not passed, its report button reading "reporting", disabled. */
    @Test
    public void reportOnATicketSubmission() throws Exception {
        WeexDrawerActivity main = merchantMain();
        // Category 11 makes this a ticket task, whose photos offer the report button.
        event(main).toMerchantAuditingDetail("{\"task_id\":1101,\"categorylevel1_id\":11,\"name\":\"阿莫西林销售小票\"}");
        MainActivity detail = AppHost.startNext(MainActivity.class);
        AppHost.waitFor(() -> withText(detail.getWindow().getDecorView(), "王五") != null);
        click(detail.getWindow().getDecorView(), "王五");
        MerchantImageActivity image = AppHost.startNext(MerchantImageActivity.class);
        AppHost.waitFor(() -> image.findViewById(android.R.id.button3).isShown());
        image.findViewById(android.R.id.button3).performClick();
        LHBAuditingDialog reasons = dialog(image, LHBAuditingDialog.class);
        // The report cannot be sent until a reason is picked.
        assertFalse(reasons.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        ((ListView) reasons.getView().findViewById(android.R.id.list)).performItemClick(null, 1, 0);
        type(reasons, "同一小票已交过");
        ok(reasons);
        toast(str(R.string.operate_success));
        image.finish();
        answer(detail, image);
        AppHost.waitFor(() -> count(detail, R.string.status_no_passed) == 2);
        ((View) withText(detail.findViewById(R.id.tl), str(R.string.status_no_passed)).getParent()).performClick(); // the tab
        View noPassed = page(detail, Task.Status.NOT_PASS); // not the waiting page, whose old row may still show
        AppHost.waitFor(() -> withText(noPassed, "王五") != null);
        click(noPassed, "王五");
        MerchantImageActivity reloaded = AppHost.startNext(MerchantImageActivity.class);
        TextView report = (TextView) reloaded.findViewById(android.R.id.button3);
        // The reloaded page reads the report state from the server, which is why the test waits
        // for the label.
        AppHost.waitFor(() -> str(R.string.complaining).equals(report.getText().toString()));
        assertFalse(report.isEnabled());
    }

    /** getTotalCostWithFee: the cost counts the per-job fee for goods tasks only. */
    @Test
    public void costCountsThePerJobFeeForGoodsOnly() throws Exception {
        WeexDrawerActivity main = merchantMain();
        event(main).toMerchantGoods(Task.TaskKind.GOODS.value);
        TextView goods = (TextView) form(AppHost.startNext(MainActivity.class)).findViewById(R.id.quantityResultView);
        // Default 10 jobs × (250 + 10 fee) cents = 2600, shown as 26.0元.
        assertEquals(main.getString(R.string.merchant_quantity_result, "26.0元"), goods.getText().toString());
        // A ticket task with a 300-cent tip: 5 jobs cost 5 × 300 = 1500 cents, shown as 15.0元,
        // with no fee added.
        event(main).toMerchantAppend("{\"task_id\":1101,\"categorylevel1_id\":11,\"tip\":300}");
        LHBSingleInputDialog ticket = dialog(main, LHBSingleInputDialog.class);
        type(ticket, "5");
        assertTrue(AppHost.texts(ticket.getView()).contains(main.getString(R.string.merchant_input_append_award, "15.0元")));
    }

    /** Finance shows the balance; a WeChat recharge is confirmed, and the balance read again and raised, only once paid. */
    @Test
    public void financeRechargeIsConfirmedOnlyWhenPaid() throws Exception {
        WeexDrawerActivity main = merchantMain();
        drawer(main, str(R.string.drawer_menu_finance));
        MainActivity finance = AppHost.startNext(MainActivity.class);
        TextView remain = (TextView) finance.findViewById(R.id.remainView);
        // Starting balance 500000 cents, shown in yuan.
        AppHost.waitFor(() -> "5,000.0".equals(remain.getText().toString()));
        for (boolean paid : new boolean[]{false, true}) {
            WXAPIFactory.setPaid(paid);
            try {
                // The unpaid pass runs first; only the paid one may show the success toast and
                // credit 100.
                click(finance.getWindow().getDecorView(), str(R.string.merchant_finance_wechat));
                LHBSingleInputDialog amount = dialog(finance, LHBSingleInputDialog.class);
                type(amount, "100");
                remain.setText(""); // only a reload fills it again
                ok(amount);
                AppHost.payAnswer();
                AppHost.settle(500);
            } finally {
                WXAPIFactory.setPaid(false);
            }
            assertEquals(paid, ShadowToast.showedToast(str(R.string.merchant_finance_recharge_successfully)));
            // Paid, the page reloads and shows 5,000.0 + 100.
            assertEquals(paid ? "5,100.0" : "", remain.getText().toString()); // the unpaid 100 was not credited
        }
    }

    /** The invoice page shows the amount that can be invoiced, what was spent, an append's cost too. */
    @Test
    public void invoiceShowsTheBillTotal() throws Exception {
        WeexDrawerActivity main = merchantMain();
        // Appends 5 jobs, costing 25.5元, before the invoice page is opened.
        event(main).toMerchantAppend(TASK_101);
        LHBSingleInputDialog input = dialog(main, LHBSingleInputDialog.class);
        type(input, "5");
        ok(input);
        toast(str(R.string.operate_success));
        drawer(main, str(R.string.drawer_menu_invoice));
        MainActivity invoice = AppHost.startNext(MainActivity.class);
        // The invoiceable total includes the 25.5元 just spent.
        AppHost.waitFor(() -> AppHost.texts(invoice.getWindow().getDecorView())
                .contains(invoice.getString(R.string.merchant_invoice_title, "¥3,025.5")));
    }

    // ---- helpers ----

    private static final String TASK_101_NAME = "感冒灵货架陈列";
    /**
     * Task 101 as the page passes it: kind 1 (goods), tip 500 cents per job.
     */
    private static final String TASK_101 = "{\"task_id\":101,\"categorylevel1_id\":1,\"tip\":500,\"name\":\"" + TASK_101_NAME + "\"}";

    /**
     * Reads the first view with id titleView in the activity.
     */
    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.titleView)).getText().toString();
    }

    /** The merchant's balance in cents, as the finance page's next read shows it. */
    private static long balance() throws Exception {
        // -1 marks "not read yet"; the wait ends once the callback stores the wallet value.
        final long[] out = {-1};
        Api.get(AppHost.app()).getFinanceIndex(info -> out[0] = info.wallet);
        AppHost.waitFor(() -> out[0] >= 0);
        return out[0];
    }

    /** The merchant's task (by id or name) as the next read of the review list shows it, or null. */
    private static Task orgTask(final Object idOrName) throws Exception {
        // out stays null when no task matches, so a separate flag tells a finished read apart from
        // one still pending.
        final Task[] out = new Task[1];
        final boolean[] read = new boolean[1];
        // When several tasks match, the last one in the list wins; an id matches only when its
        // boxed value equals the given one.
        Api.get(AppHost.app()).getMerchantTaskExamine(info -> {
            for (Task t : info.list) {
                if (idOrName.equals(t.task_id) || idOrName.equals(t.name)) {
                    out[0] = t;
                }
            }
            read[0] = true;
        });
        AppHost.waitFor(() -> read[0]);
        return out[0];
    }

    private static View form(MainActivity host) {
        // The fragment in the main content frame holds the page's views.
        return host.getSupportFragmentManager().findFragmentById(R.id.fl_main_content).getView();
    }

    /** The auditing detail's list page for this status. */
    private static View page(MainActivity detail, Task.Status status) {
        // Each status page is a child fragment whose arguments carry its status under the status
        // class's simple name.
        for (Fragment f : detail.getSupportFragmentManager().findFragmentById(R.id.fl_main_content).getChildFragmentManager().getFragments()) {
            if (status.equals(f.getArguments().get(Task.Status.class.getSimpleName()))) {
                return f.getView();
            }
        }
        return null;
    }

    /** Taps the example photo and answers the gallery with a picture file. */
    private static void pickPhoto(MainActivity publish, View form) throws Exception {
        // Writes a real 60×40 PNG, so the app can decode and upload the picked file.
        File file = new File(publish.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        form.findViewById(R.id.upload_thumb_image).performClick();
        // Waits for the gallery request and answers it with the file's Uri; the settle lets the
        // upload finish.
        shadowOf(publish).receiveResult(started(Intent.ACTION_GET_CONTENT), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        AppHost.settle(300);
    }

    /** The count shown on the review tab with this title, or -1 before the lists have loaded. */
    private static int count(MainActivity detail, int title) {
        // Tab labels read as the title, a newline and the count; a label of the title, then "\n3",
        // gives 3.
        for (String t : AppHost.texts(detail.findViewById(R.id.tl))) {
            if (t.startsWith(str(title) + "\n")) {
                return Integer.parseInt(t.substring(t.indexOf('\n') + 1));
            }
        }
        return -1;
    }

    /** Hands a finished picker's result back to the screen that started it. */
    private static void answer(Activity caller, Activity picker) {
        // The picker's own intent serves as the request intent, which Robolectric uses to find the
        // caller's pending request.
        shadowOf(caller).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        AppHost.idleFor(100);
    }

    /** Waits for the app to start an activity with this class name or action, and gives its intent. */
    private static Intent started(String classOrAction) throws Exception {
        final Intent[] found = new Intent[1];
        AppHost.waitFor(() -> {
            // Drains the queue of started intents; those that don't match are consumed and lost to
            // later checks.
            for (Intent i = AppHost.nextStarted(); i != null && found[0] == null; i = AppHost.nextStarted()) {
                if (classOrAction.equals(i.getAction()) || (i.getComponent() != null && classOrAction.equals(i.getComponent().getClassName()))) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    @SuppressWarnings("unchecked")
    private static <T extends DialogFragment> T dialog(FragmentActivity a, Class<T> cls) throws Exception {
        // Dialogs are found by a tag equal to their class name; the idle lets the dialog build its
        // views before use.
        AppHost.waitFor(() -> a.getSupportFragmentManager().findFragmentByTag(cls.getName()) != null);
        AppHost.idleFor(100);
        return (T) a.getSupportFragmentManager().findFragmentByTag(cls.getName());
    }

    /**
     * Input dialogs keep their text field under android.R.id.edit.
     */
    private static void type(DialogFragment d, String text) {
        ((EditText) d.getView().findViewById(android.R.id.edit)).setText(text);
    }

    /**
     * Also takes the input and auditing dialogs, which must therefore be subclasses of this alert
     * dialog.
     */
    private static void ok(LHBNewAlertDialog d) {
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idleFor(100);
    }

    private static void toast(String text) throws Exception {
        AppHost.waitFor(() -> ShadowToast.showedToast(text));
    }

    private static String str(int id) {
        return AppHost.app().getString(id);
    }

    /** Logs in and opens the main screen as the splash does. */
    private static WeexDrawerActivity main() throws Exception {
        AppHost.login();
        // The extra keeps the screen from opening the auditing flow at start, so tests begin on
        // the plain main page.
        return AppHost.start(new Intent(AppHost.app(), WeexDrawerActivity.class).putExtra("extra_show_auditing", false));
    }

    /** The main screen in merchant mode, switched as a push or page naming HOME_ADMIN does. */
    private static WeexDrawerActivity merchantMain() throws Exception {
        WeexDrawerActivity main = main();
        // Routes the screen into merchant mode through the same path a push or page naming
        // HOME_ADMIN takes.
        ActionRouter.from(main, ActionRouter.Module.HOME_ADMIN).action();
        AppHost.idleFor(100);
        return main;
    }

    /** Taps the drawer entry showing the text; the drawer's close, which only drawing slides, is finished at once. */
    private static void drawer(WeexDrawerActivity main, String text) {
        AppHost.openDrawer(main);
        ListView list = (ListView) main.findViewById(R.id.lv_drawer_menu);
        // Only rows currently laid out are searched; each match climbs to its nearest clickable
        // ancestor.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            View v = withText(row, text);
            while (v != null && v != row && !v.hasOnClickListeners()) {
                v = (View) v.getParent();
            }
            // Reaching the row itself means no inner view handles clicks, so the click goes
            // through the list's item listener.
            if (v == row) {
                list.performItemClick(row, list.getPositionForView(row), 0);
            } else if (v != null) {
                v.performClick();
            }
        }
        ((DrawerLayout) main.findViewById(R.id.id_drawer_layout)).closeDrawer(GravityCompat.START, false);
        AppHost.idleFor(100);
    }

    /** Clicks the nearest clickable view around the visible text. */
    private static void click(View root, String text) {
        View v = withText(root, text);
        // The text must be on screen: the climb starts from the match and stops at the first view
        // with a click listener.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        AppHost.idleFor(100);
    }

    private static View withText(View v, String text) {
        // Depth-first search that skips hidden subtrees, so text on hidden pages cannot match.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Besides exact text, a label starting with the text and a newline matches, which covers
        // tab titles with counts.
        if (v instanceof TextView && (text.equals(((TextView) v).getText().toString())
                || ((TextView) v).getText().toString().startsWith(text + "\n"))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = withText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    private static View weexPage(WeexDrawerActivity main) {
        AppHost.idleFor(100);
        // The Weex page is the container's first child, read after an idle so a pending render has
        // been attached.
        return ((ViewGroup) main.findViewById(R.id.weex_contain)).getChildAt(0);
    }

    /** The Weex "event" module the app registered, as the page's JS would call it. */
    private static EventModule event(Activity page) throws Exception {
        // A fresh SDK instance bound to the activity, so the module acts on that screen as the
        // page's JS would.
        return (EventModule) WXSDKEngine.createModule("event", new WXSDKInstance(page));
    }
}
