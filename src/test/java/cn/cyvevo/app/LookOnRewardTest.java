package cn.cyvevo.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;

import cn.cyvevo.app.api.Api;
import cn.cyvevo.app.api.UrlBuilder;
import cn.cyvevo.app.model.Task;
import cn.cyvevo.app.ui.activity.LookOnActivity;
import cn.cyvevo.app.ui.activity.PayActivity;
import cn.cyvevo.app.ui.activity.RewardActivity;
import cn.cyvevo.app.ui.activity.RewardAgainActivity;
import cn.cyvevo.app.utils.IntentBuilder;
import cn.cyvevo.app.wxapi.WXPayEntryActivity;

import static cn.cyvevo.app.DoTaskTest.dialog;
import static cn.cyvevo.app.DoTaskTest.host;
import static cn.cyvevo.app.TaskPhotoTest.jpeg;
import static cn.cyvevo.app.TaskPhotoTest.js;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The look-on wall and tipping another user's submission. */
public class LookOnRewardTest extends AppTest {

    /** The wall page asks for a screenshot; the picked one is uploaded and the page is told to show it. */
    @Test
    public void wallScreenshotIsUploaded() throws Exception {
        AppHost.login();
        LookOnActivity wall = openWall(101, Task.TaskKind.GOODS);
        Object bridge = shadowOf(wall.getWebView()).getJavascriptInterface("android");
        // 1001 is the user_id of the user that AppHost.login saves.
        assertEquals(1001, new JSONObject((String) js(bridge, "getUserInfo")).getInt("user_id"));
        js(bridge, "uploadWallImage");
        ShadowActivity.IntentForResult gallery = shadowOf(wall).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        // nanoTime gives each run a new content uri to register the picture under.
        Uri uri = Uri.parse("content://media/external/images/media/" + System.nanoTime());
        shadowOf(wall.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(jpeg()));
        shadowOf(wall).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(uri));
        // The upload is asynchronous, and loading setImg() on the page is its last step, so this
        // waits for that load.
        AppHost.waitFor(() -> "javascript:setImg()".equals(shadowOf(wall.getWebView()).getLastLoadedUrl()));
    }

    /** A ticket task listed for both opens the look page and its title's second choice opens the details page. */
    @Test
    public void ticketWallSwitchesToDetails() throws Exception {
        AppHost.login();
        Task ticket = new Task(1101, Task.TaskKind.TICKET.value, 0);
        // The BOTH list tag is what gives the wall the two title choices used below.
        ticket.listtag = Task.ListTagStatus.BOTH.ordinal();
        IntentBuilder.from(host()).getLookOnIntent(ticket).startActivity();
        LookOnActivity wall = AppHost.startNext(LookOnActivity.class);
        assertTrue(shadowOf(wall.getWebView()).getLastLoadedUrl().startsWith(UrlBuilder.URL_LOOK_SHARE_TICKETS + "?tid=1101"));
        RadioGroup choices = (RadioGroup) wall.findViewById(R.id.lookRadioButton).getParent();
        // Child 1 is the second choice, the details page.
        choices.getChildAt(1).performClick();
        assertTrue(shadowOf(wall.getWebView()).getLastLoadedUrl().startsWith(UrlBuilder.URL_LOOK_SHARE_TICKETS_DETAIL + "?tid=1101"));
    }

    /** A 10-yuan tip paid through WeChat is recorded, the wall page learns the new total, and the merchant balance stays as it was. */
    @Test
    public void tipPaidThroughWeChat() throws Exception {
        AppHost.login();
        LookOnActivity wall = openWall(101, Task.TaskKind.GOODS);
        PayActivity pay = payScreen(wall, "6002", R.id.rewardTen);
        ((CheckBox) pay.findViewById(R.id.wechatCheckBox)).setChecked(true);
        // WXAPIFactory answers paid until reset, so the finally block puts it back for later
        // tests.
        WXAPIFactory.setPaid(true);
        try {
            pay(pay);
            // This delivers WeChat's pay answer, which leads to the reward-again screen.
            AppHost.payAnswer();
            ActivityController<RewardAgainActivity> again = Robolectric.buildActivity(RewardAgainActivity.class,
                    started(RewardAgainActivity.class)).setup();
            assertTrue(pay.isFinishing());
            // The wall's refresh is checked only after the reward-again screen pauses, as it would
            // when the user leaves it.
            again.pause();
            AppHost.idleFor(100);
            // 6002 is the log id given to execReward, and 1000 is the ten-yuan tip in the same
            // hundredths as DoTaskTest's 200 for 2.0元.
            assertEquals("javascript:refreshReward(6002,1000)", shadowOf(wall.getWebView()).getLastLoadedUrl());
            // The merchant balance stays at its 500000 after login, because WeChat paid the tip.
            assertEquals(500000, balances().remain);
        } finally {
            WXAPIFactory.setPaid(false);
        }
    }

    /** When WeChat answers unpaid, no tip is recorded and the pay screen stays. */
    @Test
    public void unpaidTipIsNotRecorded() throws Exception {
        AppHost.login();
        PayActivity pay = payScreen(openWall(101, Task.TaskKind.GOODS), "6003", R.id.rewardOne);
        ((CheckBox) pay.findViewById(R.id.wechatCheckBox)).setChecked(true);
        pay(pay);
        // WXPayEntryActivity starts while WeChat answers unpaid, which is its default.
        AppHost.startNext(WXPayEntryActivity.class);
        // Settling first lets any late start happen, so the loop below sees every intent the app
        // started.
        AppHost.settle(500);
        assertFalse(pay.isFinishing());
        for (Intent i = AppHost.nextStarted(); i != null; i = AppHost.nextStarted()) {
            assertFalse(i.toString(), i.getComponent() != null && i.getComponent().getClassName().equals(RewardAgainActivity.class.getName()));
        }
    }

    /** A custom amount covered by the wallet balance is tipped without WeChat, and taken from the wallet; a tip from the merchant balance, from that. */
    @Test
    public void customTipFromWalletSkipsWeChat() throws Exception {
        AppHost.login();
        PayActivity pay = payScreen(openWall(101, Task.TaskKind.GOODS), "6004", R.id.customRewardButton);
        // The pay button stays disabled until a pay source is checked.
        assertFalse(pay.findViewById(android.R.id.button1).isEnabled());
        ((CheckBox) pay.findViewById(R.id.walletCheckBox)).setChecked(true);
        pay(pay);
        Intent again = started(RewardAgainActivity.class);
        // 700 is the custom amount of 7 yuan that payScreen enters by default.
        assertEquals(700, ((cn.cyvevo.app.model.RewardInfo) again.getParcelableExtra(cn.cyvevo.app.model.RewardInfo.TAG)).looktip_sum);
        assertEquals(12800 - 700, balances().wallet);

        pay = payScreen(openWall(101, Task.TaskKind.GOODS), "6005", R.id.rewardOne);
        ((CheckBox) pay.findViewById(R.id.merchantCheckBox)).setChecked(true);
        pay(pay);
        started(RewardAgainActivity.class);
        cn.cyvevo.app.model.RewardInfo after = balances();
        // rewardOne takes 100 from the merchant's 500000, and the wallet keeps its 12800 - 700
        // from the first tip.
        assertEquals(500000 - 100, after.remain);
        assertEquals(12800 - 700, after.wallet);
    }

    /** A tip that the merchant balance covered when the pay screen opened, but no longer does on submit, is made up through WeChat by the shortfall the server names. */
    @Test
    public void shortfallFoundOnSubmitIsPaidThroughWeChat() throws Exception {
        AppHost.login();
        LookOnActivity wall = openWall(101, Task.TaskKind.GOODS);
        // Both pay screens open before either is paid, so each one judges the full 5000-yuan
        // merchant balance (500000) enough for its 3000 yuan.
        PayActivity first = payScreen(wall, "6006", R.id.customRewardButton, "3000");
        PayActivity second = payScreen(wall, "6007", R.id.customRewardButton, "3000");
        ((CheckBox) first.findViewById(R.id.merchantCheckBox)).setChecked(true);
        pay(first);
        started(RewardAgainActivity.class);
        ((CheckBox) second.findViewById(R.id.merchantCheckBox)).setChecked(true);
        WXAPIFactory.setPaid(true);
        try {
            pay(second); // the 2,000 yuan left are 1,000 short
            AppHost.payAnswer();
            started(RewardAgainActivity.class);
        } finally {
            WXAPIFactory.setPaid(false);
        }
        // The second tip used the 2000 yuan left from the merchant balance and made up the other
        // 1000 through WeChat, leaving 0.
        assertEquals(0, balances().remain);
    }

    /** The balances the pay screen reads: the merchant's (remain) and the wallet. */
    static cn.cyvevo.app.model.RewardInfo balances() throws Exception {
        cn.cyvevo.app.model.RewardInfo[] found = {null};
        // The callback arrives asynchronously, so the result is read only after the wait below.
        Api.get(AppHost.app()).getAllMoney(money -> found[0] = money);
        AppHost.waitFor(() -> found[0] != null);
        return found[0];
    }

    private static LookOnActivity openWall(int taskId, Task.TaskKind kind) throws Exception {
        IntentBuilder.from(host()).getLookOnIntent(new Task(taskId, kind.value, 0)).startActivity();
        return AppHost.startNext(LookOnActivity.class);
    }

    /** The wall page's execReward for a submission, then the amount chosen on the reward screen (7 yuan when custom). */
    private static PayActivity payScreen(LookOnActivity wall, String logId, int amount) throws Exception {
        return payScreen(wall, logId, amount, "7");
    }

    private static PayActivity payScreen(LookOnActivity wall, String logId, int amount, String custom) throws Exception {
        // logId becomes the submission id that the wall's refreshReward reports later, as 6002
        // does in tipPaidThroughWeChat.
        js(shadowOf(wall.getWebView()).getJavascriptInterface("android"), "execReward", logId, "2001", "王五");
        RewardActivity reward = AppHost.startNext(RewardActivity.class);
        reward.findViewById(amount).performClick();
        // The custom button opens a dialog asking for the amount, instead of choosing a fixed one.
        if (amount == R.id.customRewardButton) {
            AppHost.idleFor(100);
            ((EditText) dialog(reward).getView().findViewById(android.R.id.edit)).setText(custom);
            dialog(reward).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            AppHost.idleFor(100);
        }
        reward.findViewById(R.id.rewardButton).performClick();
        // The reward screen finishes when it hands over to the pay screen.
        assertTrue(reward.isFinishing());
        final PayActivity pay = AppHost.startNext(PayActivity.class);
        // The user detail shows the double_minues placeholder until the balances load, and the pay
        // button state read by pay depends on them.
        AppHost.waitFor(() -> !((android.widget.TextView) pay.findViewById(R.id.payUserDetail)).getText().toString()
                .contains(pay.getString(R.string.double_minues)));
        return pay;
    }

    private static void pay(PayActivity pay) {
        // Asserting first makes a click on a disabled button fail instead of quietly doing
        // nothing.
        assertTrue(pay.findViewById(android.R.id.button1).isEnabled());
        pay.findViewById(android.R.id.button1).performClick();
    }

    /** Waits until the app starts an activity of the class and returns its intent. */
    private static Intent started(final Class<?> cls) throws Exception {
        final Intent[] found = new Intent[1];
        AppHost.waitFor(() -> {
            // Intents are consumed up to the first match, so an earlier intent of another class is
            // lost to later calls.
            for (Intent i = AppHost.nextStarted(); i != null && found[0] == null; i = AppHost.nextStarted()) {
                if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }
}
