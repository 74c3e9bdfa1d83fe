/*
 * Checks how string commands from the Weex side turn into screens and gates. module() builds a
 * Weex module bound to a fresh WeexNavActivity, and each test calls it as page script would, then
 * reads the next started intent or the shown dialog. check() turns ApiModule's callback into a
 * return value by capturing it and idling briefly. The gate tests change ExpData fields between
 * calls to walk through each branch. The last tests call the URL, validation, formatting and time
 * helpers directly and compare their text output.
 */
package cn.cyvevo.app;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import cn.cyvevo.app.api.Api;
import cn.cyvevo.app.api.UrlBuilder;
import cn.cyvevo.app.model.ExpData;
import cn.cyvevo.app.model.Location;
import cn.cyvevo.app.model.Task;
import cn.cyvevo.app.model.User;
import cn.cyvevo.app.ui.activity.BeginnerTaskActivity;
import cn.cyvevo.app.ui.activity.GoodsActivity;
import cn.cyvevo.app.ui.activity.GoodsDetailActivity;
import cn.cyvevo.app.ui.activity.MainActivity;
import cn.cyvevo.app.ui.activity.RegisterActivity;
import cn.cyvevo.app.ui.dialog.LHBNewAlertDialog;
import cn.cyvevo.app.ui.dialog.LHBRegGuideDialog;
import cn.cyvevo.app.ui.fragment.GoodsFragment;
import cn.cyvevo.app.ui.fragment.WalletFragment;
import cn.cyvevo.app.utils.Formatter;
import cn.cyvevo.app.utils.StringUtils;
import cn.cyvevo.app.utils.TimeUtils;
import cn.cyvevo.app.weex.activity.WeexNavActivity;
import cn.cyvevo.app.weex.modules.ApiModule;
import cn.cyvevo.app.weex.modules.EventModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Routing (ActionRouter from Weex module strings), the register and certification gates, URL templates and the formatters the screens show. */
public class RouteRulesTest extends AppTest {

    /** Ad.getModule: a module string is upper-cased to its Module; IMAGE and unknown names do nothing. */
    @Test
    public void moduleStringsRouteUpperCasedAndUnknownDoNothing() throws Exception {
        WeexNavActivity host = host();
        EventModule event = module("event", host);
        // A lower-case name must still reach the wallet: MainActivity carries the fragment class
        // name as an extra, and the container id passes through.
        event.toModule("wallet", 5);
        Intent wallet = AppHost.nextStarted();
        assertEquals(MainActivity.class.getName(), wallet.getComponent().getClassName());
        assertEquals(WalletFragment.class.getName(), wallet.getStringExtra(Fragment.class.getName()));
        assertEquals(5, wallet.getIntExtra("container_id", 0));

        // Counted first, so that neither a new screen nor a new fragment may follow the two
        // ignored names.
        int fragments = host.getSupportFragmentManager().getFragments().size();
        event.toModule("image", 0);
        event.toModule("no_such_module", 0);
        // Gives any queued work a chance to run before checking that nothing happened.
        AppHost.idleFor(100);
        assertNull(AppHost.nextStarted());
        assertEquals(fragments, host.getSupportFragmentManager().getFragments().size());
    }

    /** ActionRouter JOB: without task_id the goods list opens; with one the task is fetched and its shooting screen opens. */
    @Test
    public void taskIdAbsentOpensListPresentOpensTheTask() throws Exception {
        AppHost.login();
        WeexNavActivity host = host();
        EventModule event = module("event", host);
        // A task id of 0 means no task, so the list opens at once.
        event.redirectModule("job", "", "", 0, 0, 0, 0, 0, 0);
        Intent list = AppHost.nextStarted();
        assertEquals(GoodsFragment.class.getName(), list.getStringExtra(Fragment.class.getName()));

        // With id 101 no screen starts straight away; the task is fetched first, and the goods
        // screen starts when the answer arrives.
        event.redirectModule("job", "", "感冒灵货架陈列", 101, 1, 0, 0, 1111, 0);
        assertNull(AppHost.nextStarted());
        final Intent[] task = new Intent[1];
        // The assignment inside the wait keeps the intent that ended it.
        AppHost.waitFor(() -> (task[0] = AppHost.nextStarted()) != null);
        assertEquals(GoodsActivity.class.getName(), task[0].getComponent().getClassName());
        assertEquals(101, ((Task) task[0].getParcelableExtra(Task.TAG)).task_id);
    }

    /** checkRegisterPart P1: unregistered users get the register guide, or in merchant mode a dialog whose button opens registration. */
    @Test
    public void registerGateOpensGuideOrMerchantDialog() throws Exception {
        WeexNavActivity host = host();
        ApiModule api = module("api", host);
        ExpData exp = AppHost.app().getExpData();
        // A fresh ExpData has no registration, which the first branch needs.
        assertFalse(exp.isRegister());
        assertEquals(Boolean.FALSE, check(api, ExpData.RegisterPart.P1, true));
        // The guide is found by its class name, used as the tag.
        LHBNewAlertDialog guide = dialog(host, LHBRegGuideDialog.class);
        assertNotNull(guide);
        guide.dismiss();

        exp.merchantMode = true;
        assertEquals(Boolean.FALSE, check(api, ExpData.RegisterPart.P1, true));
        // In merchant mode the plain alert dialog shows instead, and its third button opens
        // registration.
        dialog(host, LHBNewAlertDialog.class).getDialog().findViewById(android.R.id.button3).performClick();
        AppHost.idleFor(100);
        Intent register = AppHost.nextStarted();
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
        // The default of true would pass only if the extra were absent, so this checks that it was
        // set to false.
        assertFalse(register.getBooleanExtra("extra_to_auditing", true));

        // Stage P1 meets a P1 gate, and NONE passes as well.
        exp.userstage_id = ExpData.RegisterPart.P1.ordinal();
        assertEquals(Boolean.TRUE, check(api, ExpData.RegisterPart.P1, true));
        assertEquals(Boolean.TRUE, check(api, ExpData.RegisterPart.NONE, true));
    }

    /** checkRegisterPart P2: an audit in progress toasts, a failed one opens the beginner tasks, a passed one goes on. */
    @Test
    public void certificationGateToastsOrOpensBeginnerTasks() throws Exception {
        WeexNavActivity host = host();
        ApiModule api = module("api", host);
        ExpData exp = AppHost.app().getExpData();
        exp.userstage_id = ExpData.RegisterPart.P2.ordinal();
        // With stage P2 and reason 0, a gate that requires an audit toasts the auditing text and
        // refuses.
        exp.userexaminereason_id = 0;
        assertEquals(Boolean.FALSE, check(api, ExpData.RegisterPart.P2, true));
        assertEquals(host.getString(R.string.beginner_certv_auditing), ShadowToast.getTextOfLatestToast());
        // The same state passes when the caller does not require an audit, and nothing starts.
        assertEquals(Boolean.TRUE, check(api, ExpData.RegisterPart.P2, false));
        assertNull(AppHost.nextStarted());

        // Reason 25 refuses and opens the beginner tasks; reason 1 below passes with nothing
        // started.
        exp.userexaminereason_id = 25;
        assertEquals(Boolean.FALSE, check(api, ExpData.RegisterPart.P2, true));
        assertEquals(BeginnerTaskActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());

        exp.userexaminereason_id = 1;
        assertEquals(Boolean.TRUE, check(api, ExpData.RegisterPart.P2, true));
        assertNull(AppHost.nextStarted());
    }

    /** UrlBuilder templates fill every slot: the goods look-share page gets its level-3 id, location files keep plain digits. */
    @Test
    public void urlTemplatesFillTheirSlots() throws Exception {
        WeexNavActivity host = host();
        // The explicit type witness is needed because the call is chained, which leaves nothing to
        // infer T from.
        RouteRulesTest.<EventModule>module("event", host).toGoodsDetail("{\"task_id\":101,\"categorylevel1_id\":1,\"categorylevel2_id\":1111,\"categorylevel3_id\":7}");
        Intent look = AppHost.nextStarted();
        assertEquals(GoodsDetailActivity.class.getName(), look.getComponent().getClassName());
        // The JSON fields fill the template: task_id 101 becomes tid, categorylevel1_id becomes
        // kind, categorylevel2_id becomes type and categorylevel3_id becomes level3id, with
        // android=1 appended.
        assertEquals(System.getProperty(UrlBuilder.SERVER_PROPERTY)
                + "/h5/app/look_share/lihuo_lookandshare_2.html?tid=101&kind=1&type=1111&level3id=7&android=1", look.getDataString());

        final List<String> cities = new ArrayList<>();
        // Location data is read through a URL template whose slots take plain digits, and the
        // answer must name the expected city.
        Api.get(AppHost.app()).getLocation(1, 440000, l -> {
            for (Location c : l) {
                cities.add(c.name);
            }
        });
        AppHost.waitFor(() -> !cities.isEmpty());
        assertTrue(cities.contains("广州市"));
    }

    /** StringUtils validators on the register screen: a non-Chinese name and a bad mobile number are refused; the seed user's pass. */
    @Test
    public void registerScreenValidatesNameMobileAndInvite() throws Exception {
        RegisterActivity reg = AppHost.start(new Intent(AppHost.app(), RegisterActivity.class).putExtra(User.TAG, new User()));
        View form = reg.getSupportFragmentManager().findFragmentById(R.id.register_fragment).getView();
        ((Spinner) form.findViewById(R.id.sp_role)).setSelection(1);
        EditText name = (EditText) form.findViewById(R.id.et_name);
        EditText mobile = (EditText) form.findViewById(R.id.et_phone);
        View next = form.findViewById(android.R.id.button2);
        View getCode = form.findViewById(R.id.btn_get_valid_code);

        // A Latin name is refused before the mobile number is checked.
        name.setText("Tom");
        next.performClick();
        assertEquals(reg.getString(R.string.reg_fill_name_invaild), ShadowToast.getTextOfLatestToast());
        name.setText("张三");
        // This number fails the mobile check, so the get-code button stays disabled and next shows
        // the mobile error.
        mobile.setText("12800138000");
        assertFalse(getCode.isEnabled());
        next.performClick();
        assertEquals(reg.getString(R.string.reg_mobileno_invaild), ShadowToast.getTextOfLatestToast());
        // A valid number enables get-code, and next then stops at the missing verification code.
        mobile.setText("13800138000");
        assertTrue(getCode.isEnabled());
        next.performClick();
        assertEquals(reg.getString(R.string.reg_invalid_code), ShadowToast.getTextOfLatestToast());

        // Invite codes here must be digits only.
        assertTrue(StringUtils.isInvite("1001"));
        assertFalse(StringUtils.isInvite("abc1"));
    }

    /** Formatter: cents become yuan, with the yuan unit for money and the coin unit otherwise; ExpData role names. */
    @Test
    public void formatterShowsCentsAsYuanAndRolesByName() {
        Formatter f = Formatter.get(AppHost.app());
        // 1500 cents becomes 15.0 with one decimal and the yuan unit; formatPriceWithoutUnit takes
        // the number of decimals as an argument, so 1234 gives 12.34.
        assertEquals("15.0元", f.formatPrice(1500));
        assertEquals("12.34", f.formatPriceWithoutUnit(1234, 2));
        // Finance prices put the yuan sign in front: 12800 cents shows as 128.0.
        assertEquals("¥128.0", f.formatFinancePrice(12800));
        // The COIN tip type swaps the unit: 50 with that type shows 0.5 with the coin unit.
        assertEquals("0.5金币", f.formatPrice(50, Task.TipType.COIN.value));

        ExpData exp = new ExpData();
        exp.userrole_id = User.Role.CLERK.value;
        assertEquals("店员", exp.getRoleName(AppHost.app()));
        exp.userrole_id = User.Role.REPRESENTATIVE.value;
        assertEquals("医药代表", exp.getRoleName(AppHost.app()));
        // A representative is not a stockist.
        assertFalse(exp.isStockist());
        // An unknown role id falls back to the visitor text.
        exp.userrole_id = 99;
        assertEquals(AppHost.app().getString(R.string.visitor), exp.getRoleName(AppHost.app()));
    }

    /** TimeUtils.formatDateBefore as comment and watch lists show it: minutes, hours, days, then the date; video length as m'ss''. */
    @Test
    public void timeBeforeGoesFromMinutesToTheDate() {
        TimeZone saved = TimeZone.getDefault();
        // Picks a zone where the local hour is 12. The offset is 12 - utcHour, so at 03 UTC the
        // zone is GMT+09:00. The offset runs from +12 to -11, and %+03d writes the sign and two
        // digits.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 12 - utcHour)));
        try {
            long now = System.currentTimeMillis() / 1000;
            // 150 seconds is two and a half minutes, shown as 2, since only whole minutes count.
            assertEquals("2分钟前", TimeUtils.formatDateBefore(AppHost.app(), now - 150));
            // Three hours and a minute shows as 3 hours.
            assertEquals("3小时前", TimeUtils.formatDateBefore(AppHost.app(), now - 3 * 3600 - 60));
            // From noon, 2 days and 13 hours back is 23:00 three calendar days earlier, shown as 3
            // days; the noon start fixes which day that lands on.
            assertEquals("3天前", TimeUtils.formatDateBefore(AppHost.app(), now - 2 * 86400 - 13 * 3600));
            // A fixed old timestamp falls back to showing the date itself.
            assertTrue(TimeUtils.formatDateBefore(AppHost.app(), 1733100000L).startsWith("2024-12-0"));
            // 125 seconds is 2 minutes 5 seconds, with no zero padding.
            assertEquals("2'5''", TimeUtils.getVideoDuration(125));
        } finally {
            // Restoring the zone keeps other tests on the original default.
            TimeZone.setDefault(saved);
        }
    }

    /**
     * A fresh Weex navigation screen for modules to bind to.
     */
    private static WeexNavActivity host() throws Exception {
        return AppHost.start(new Intent(AppHost.app(), WeexNavActivity.class));
    }

    /** What the JS side does: a module of the registered name, given the page's instance. */
    @SuppressWarnings("unchecked")
    private static <T> T module(String name, FragmentActivity host) throws Exception {
        // The caller's T must match the module registered under the name, or the cast fails where
        // the result is used.
        return (T) WXSDKEngine.createModule(name, new WXSDKInstance(host));
    }

    private static Boolean check(ApiModule api, ExpData.RegisterPart part, boolean audited) {
        // Captures the callback's value, and the idle lets the callback run; the result stays null
        // if it never fires.
        final Boolean[] result = new Boolean[1];
        api.checkRegisterPart(part.ordinal(), audited, d -> result[0] = (Boolean) d);
        AppHost.idleFor(100);
        return result[0];
    }

    private static LHBNewAlertDialog dialog(FragmentActivity host, Class<? extends LHBNewAlertDialog> cls) {
        // Dialogs are looked up by their class name as tag; the result is null when none is shown.
        return (LHBNewAlertDialog) host.getSupportFragmentManager().findFragmentByTag(cls.getName());
    }
}
