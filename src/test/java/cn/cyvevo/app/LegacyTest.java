package cn.cyvevo.app;

import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import cn.cyvevo.app.model.ExpData;
import cn.cyvevo.app.ui.activity.LHBDrawerActivity;
import cn.cyvevo.app.ui.activity.SplashActivity;
import cn.cyvevo.app.ui.activity.TestActivity;
import cn.cyvevo.app.ui.activity.TicketDetailActivity;
import cn.cyvevo.app.weex.activity.WeexNavActivity;

import static cn.cyvevo.app.AppHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The legacy screens and the hidden test buttons, started directly as nothing in the app starts them. */
public class LegacyTest extends AppTest {

    /** The legacy main screen lists the home tasks of getHomeList and its drawer shows the user. */
    @Test
    public void legacyMainScreenShowsHomeListAndDrawer() throws Exception {
        ExpData exp = AppHost.login();
        final LHBDrawerActivity main = Robolectric.buildActivity(LHBDrawerActivity.class).setup().get();
        // homeRow scrolls until the row appears, so this also passes when the row starts off
        // screen.
        assertTrue(homeRow(main, "感冒灵货架陈列").isShown());
        ((DrawerLayout) main.findViewById(R.id.drawer_ly_content)).openDrawer(GravityCompat.START, false);
        final View drawer = main.findViewById(R.id.drawer_list);
        // the user from the login, and the wallet balance that getSitebar answers
        AppHost.waitFor(() -> texts(drawer).contains(exp.name) && texts(drawer).stream().anyMatch(t -> t.startsWith("¥")));
    }

    /** A done ticket task's detail button on the legacy home list opens the task's ticket records. */
    @Test
    public void ticketDetailShowsTheTaskTicketRecords() throws Exception {
        AppHost.login();
        View row = homeRow(Robolectric.buildActivity(LHBDrawerActivity.class).setup().get(), "阿莫西林销售小票");
        // button2 is the detail button that a done ticket task's row shows.
        row.findViewById(android.R.id.button2).performClick();
        final TicketDetailActivity detail = AppHost.startNext(TicketDetailActivity.class);
        assertEquals("任务：阿莫西林销售小票", ((TextView) detail.findViewById(android.R.id.title)).getText().toString());
        AppHost.waitFor(() -> texts(detail.findViewById(R.id.fl_ticket_detail)).contains("小票号：NO.88001"));
    }

    /** The splash's hidden test buttons open the test Weex page and the test dialog; TestActivity's action shows it too. */
    @Test
    public void hiddenTestButtonsAndTestActivity() throws Exception {
        Intent launcher = AppHost.app().getPackageManager().getLaunchIntentForPackage(AppHost.app().getPackageName());
        SplashActivity splash = AppHost.start(launcher);
        // button3 is one of the splash's hidden test buttons.
        splash.findViewById(android.R.id.button3).performClick();
        assertEquals("测试", AppHost.startNext(WeexNavActivity.class).getTitle().toString());
        splash.findViewById(R.id.btn_test_dialog).performClick();
        AppHost.idleFor(100);
        assertTrue(dialogTexts().contains("测试"));

        TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
        View action = test.findViewById(R.string.test_action_title);
        assertTrue(texts(action).contains("测试"));
        // Clearing the recorded dialogs makes dialogTexts read the dialog the action shows, not
        // the splash's test dialog from above.
        ShadowDialog.reset();
        action.performClick();
        AppHost.idleFor(100);
        assertTrue(dialogTexts().contains(AppHost.app().getString(R.string.app_name)));
    }

    /** Scrolls the legacy home list until a row shows the text, and returns that row. */
    private static View homeRow(LHBDrawerActivity main, String text) throws Exception {
        final RecyclerView list = (RecyclerView) AppHost.find(main.findViewById(R.id.layContainer), RecyclerView.class);
        // The scan starts at position 1, so at least two items must be loaded before it can find a
        // row.
        AppHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        for (int p = 1; p < list.getAdapter().getItemCount(); p++) {
            list.scrollToPosition(p);
            // Idling after the scroll lets the row be laid out before its children are read.
            AppHost.idleFor(50);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (texts(list.getChildAt(i)).contains(text)) {
                    return list.getChildAt(i);
                }
            }
        }
        // Throwing instead of returning null makes the caller fail with the text that was looked
        // for.
        throw new AssertionError(text + " is not in the home list");
    }

    private static List<String> dialogTexts() {
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }
}
