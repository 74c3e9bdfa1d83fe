/*
 * Runs the share task and the photo tasks end to end with a logged-in user: a task is routed or
 * opened from the host, the camera, gallery or WeChat step is answered by the test through
 * Robolectric shadows, and a submit is proved by counting the task in the under-review list before
 * and after. The helper shoot answers the camera intent by writing a JPEG to the Uri the app
 * supplied, and pick answers the gallery intent with a registered content Uri. click waits out the
 * screens' double-click guard and fails on a hidden or disabled view, and done closes the success
 * dialog and expects the screen to finish. js calls the web page's script bridge by reflection.
 */
package cn.cyvevo.app;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.List;

import cn.cyvevo.app.api.Api;
import cn.cyvevo.app.model.Task;
import cn.cyvevo.app.ui.activity.GoodsActivity;
import cn.cyvevo.app.ui.activity.GoodsDetailActivity;
import cn.cyvevo.app.ui.activity.GoodsDetailShootGamesActivity;
import cn.cyvevo.app.ui.activity.LHBWebView;
import cn.cyvevo.app.ui.activity.MainActivity;
import cn.cyvevo.app.ui.activity.ShareActivity;
import cn.cyvevo.app.ui.activity.TicketActivity;
import cn.cyvevo.app.utils.IntentBuilder;
import cn.cyvevo.app.weex.activity.SimpleWeexActivity;
import cn.cyvevo.app.wxapi.WXEntryActivity;

import static cn.cyvevo.app.DoTaskTest.dialog;
import static cn.cyvevo.app.DoTaskTest.host;
import static cn.cyvevo.app.DoTaskTest.route;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The share task and the photo tasks (ticket, goods, goods web detail). */
public class TaskPhotoTest extends AppTest {

    /**
     * Runs before every test: each one submits as the logged-in user, and camera and storage are
     * granted so the photo flows can start the camera or gallery.
     */
    @Before
    public void setUp() throws Exception {
        AppHost.login();
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** A share task shared to WeChat is submitted once WeChat reports it done. */
    @Test
    public void shareThroughWeChatSubmitsTheTask() throws Exception {
        // Counted first so the check after is a difference of one, whatever the list already held.
        int before = examining(301);
        route(host(), "SHARE", 301, 3, 1007);
        ShareActivity share = AppHost.startNext(ShareActivity.class);
        share.findViewById(android.R.id.button1).performClick();
        // A short idle lets the share sheet dialog appear before its WeChat icon is reached.
        AppHost.idleFor(100);
        dialog(share).getView().findViewById(R.id.iv_wechat).performClick();
        // Starting the WeChat entry activity is what reports the share as done, after which the
        // screen submits the task.
        AppHost.startNext(WXEntryActivity.class);
        done(share, R.string.goods_success_operation);
        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
        // For example, 0 entries for task 301 before the share must become 1 after it.
        assertEquals(before + 1, examining(301));
    }

    /** At the store, a photographed ticket with its fields is submitted and the Weex pages reload. */
    @Test
    public void ticketAtTheStoreIsSubmitted() throws Exception {
        // The same at-the-store coordinates the store sign tests use, so the ticket screen finds
        // the store in range.
        AppHost.setLocation(23.1366, 113.3245);
        int before = examining(1101);
        TicketActivity ticket = openTicket();
        // The store name in the screen's texts shows the fix was matched to the store.
        waitText(ticket, "益康大药房(天河店)");
        click(ticket, android.R.id.button1);
        shoot(ticket);
        // The photo comes first, then the number, quantity and a picked sale time, so the submit
        // passes every field check.
        fillTicket(ticket, "A20241201", "2", true);
        click(ticket, android.R.id.button2);
        done(ticket, R.string.ticket_success_operation);
        assertEquals(before + 1, examining(1101));
        // The Weex pages are told to reload by a broadcast of SimpleWeexActivity.ACTION_RELOAD.
        assertTrue(reloadSent());
    }

    /** Away from the store the title shows the address instead and the distance warning appears. */
    @Test
    public void ticketAwayFromTheStoreWarns() throws Exception {
        // About 6 km from the coordinates used as at the store, so the screen gives the address
        // and the distance warning.
        AppHost.setLocation(23.1291, 113.2644);
        final TicketActivity ticket = openTicket();
        // The warning dialog shows only after the location check, so it is awaited.
        AppHost.waitFor(() -> dialog(ticket) != null);
        assertTrue(AppHost.texts(dialog(ticket).getView()).toString().contains(ticket.getString(R.string.beginner_gps_distance_hint)));
        List<String> texts = AppHost.texts(ticket.getWindow().getDecorView());
        // The joined texts serve as the failure message, showing what the screen showed instead.
        assertTrue(texts.toString(), texts.contains("天河路100号"));
        assertFalse(texts.contains("益康大药房(天河店)"));
    }

    /** With a photo, the submit checks the ticket number, its form, the quantity and the sale time, in that order, and sends nothing. */
    @Test
    public void ticketFieldsAreCheckedBeforeSubmit() throws Exception {
        AppHost.setLocation(23.1366, 113.3245);
        TicketActivity ticket = openTicket();
        click(ticket, android.R.id.button1);
        shoot(ticket);
        // Counted after the photo, so only the field checks lie between the two counts.
        int before = examining(1101);
        // The order is traced field by field: an empty number asks for the number; "A1" is refused
        // as a bad form; a good number with quantity "0" asks for the sales; quantity "3" with no
        // time picked asks for the sale time.
        fillTicket(ticket, "", "", false);
        click(ticket, android.R.id.button2);
        assertEquals(ticket.getString(R.string.please_input_x, ticket.getString(R.string.ticket_no)), ShadowToast.getTextOfLatestToast());
        fillTicket(ticket, "A1", "", false);
        click(ticket, android.R.id.button2);
        assertEquals(ticket.getString(R.string.ticket_no_invalid), ShadowToast.getTextOfLatestToast());
        fillTicket(ticket, "A20241201", "0", false);
        click(ticket, android.R.id.button2);
        assertEquals(ticket.getString(R.string.ticket_please_input_sales), ShadowToast.getTextOfLatestToast());
        fillTicket(ticket, "A20241201", "3", false);
        click(ticket, android.R.id.button2);
        assertEquals(ticket.getString(R.string.ticket_please_input_datetime), ShadowToast.getTextOfLatestToast());
        // Lets any request that was sent land before the count is compared, so a stray submit
        // would show as a changed count.
        AppHost.settle(300);
        assertEquals(before, examining(1101));
    }

    /** A goods task's photo picked from the gallery is submitted, and the screen closes with OK. */
    @Test
    public void goodsPhotoFromGalleryIsSubmitted() throws Exception {
        int before = examining(101);
        route(host(), "JOB", 101, 1, 0);
        GoodsActivity goods = AppHost.startNext(GoodsActivity.class);
        click(goods, android.R.id.button1);
        pick(goods);
        // The retake label shows once the picked picture is loaded, which means the submit has a
        // photo.
        waitText(goods, goods.getString(R.string.takephoto_again));
        click(goods, android.R.id.button2);
        done(goods, R.string.goods_success_operation);
        assertEquals(Activity.RESULT_OK, shadowOf(goods).getResultCode());
        assertEquals(before + 1, examining(101));
    }

    /** "attend" on the goods web page takes a photo, the shoot-games screen submits it, and the page reloads. */
    @Test
    public void attendFromGoodsPageSubmitsPhoto() throws Exception {
        int before = examining(102);
        IntentBuilder.from(host()).getGoodsDetailIntent(new Task(102, Task.TaskKind.GOODS.value, 0)).startActivity();
        GoodsDetailActivity page = AppHost.startNext(GoodsDetailActivity.class);
        String url = shadowOf(page.getWebView()).getLastLoadedUrl();
        // The page URL is built from the Task, carrying the task id as tid=102, and is kept to
        // check the reload later.
        assertTrue(url, url.endsWith("/look_share/lihuo_lookandshare_2.html?tid=102&kind=1&type=0&level3id=0&android=1"));
        TextView attend = (TextView) page.findViewById(R.id.attendActionView);
        assertEquals(page.getString(R.string.course_attend_course2), attend.getText().toString());
        attend.performClick();
        // The latest dialog must both be showing and list the take-photo item before shoot looks
        // for it.
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing() // the sheet, not the progress
                && AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(page.getString(R.string.takephoto)));
        shoot(page);
        // After the camera result the page starts the shoot-games screen for a result; its intent
        // is used to start that screen and later to return its result.
        ShadowActivity.IntentForResult submit = shadowOf(page).getNextStartedActivityForResult();
        GoodsDetailShootGamesActivity games = AppHost.start(submit.intent);
        waitText(games, games.getString(R.string.takephoto_again));
        click(games, android.R.id.button2);
        done(games, R.string.goods_success_operation);
        assertEquals(before + 1, examining(102));
        // With another URL loaded, the final assert can only pass if the page reloads its own task
        // URL on the result.
        page.getWebView().loadUrl("about:blank"); // a link followed inside the page
        shadowOf(page).receiveResult(submit.intent, shadowOf(games).getResultCode(), null);
        assertEquals(url, shadowOf(page.getWebView()).getLastLoadedUrl());
    }

    /** The page's bridge: bindTaskRule feeds the rules button, toAttendOrLook opens the attend list, bindShareInfo adds the share menu. */
    @Test
    public void goodsPageBridge() throws Exception {
        IntentBuilder.from(host()).getGoodsDetailIntent(new Task(102, Task.TaskKind.GOODS.value, 0)).startActivity();
        GoodsDetailActivity page = AppHost.startNext(GoodsDetailActivity.class);
        // The page's script reaches the app through the object registered on the WebView under the
        // name "android".
        Object bridge = shadowOf(page.getWebView()).getJavascriptInterface("android");
        // The rules address is built from the server base set as the cn.cyvevo.app.server system
        // property.
        String rules = System.getProperty("cn.cyvevo.app.server") + "/h5/app/help/goods.html";
        js(bridge, "bindTaskRule", rules);
        page.findViewById(R.id.taskRuleButton).performClick();
        assertEquals(rules, shadowOf(AppHost.startNext(LHBWebView.class).getWebView()).getLastLoadedUrl());
        js(bridge, "toAttendOrLook", 102, "attend");
        MainActivity attend = AppHost.startNext(MainActivity.class);
        assertEquals(attend.getString(R.string.attend_count), ((TextView) attend.findViewById(R.id.titleView)).getText().toString());
        Toolbar bar = (Toolbar) AppHost.find(page.getWindow().getDecorView(), Toolbar.class);
        // Before bindShareInfo the toolbar has no share item, so the later assert shows the call
        // added it.
        assertNull(bar.getMenu().findItem(R.id.mnu_share));
        js(bridge, "bindShareInfo", "货架陈列", "一起来拍");
        // Idles before checking, so a menu change posted to the main looper is counted.
        AppHost.idleFor(100);
        assertNotNull(bar.getMenu().findItem(R.id.mnu_share));
    }

    /** Calls a method of the page's "android" bridge, as the page's script would. */
    static Object js(Object bridge, String name, Object... args) throws Exception {
        // Matches by name and argument count only, and invokes the first public method found with
        // both; arguments go as given, so 102 arrives boxed as an Integer.
        for (java.lang.reflect.Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                return m.invoke(bridge, args);
            }
        }
        // No method with that name and argument count exists on the bridge.
        throw new NoSuchMethodException(name);
    }

    private static TicketActivity openTicket() throws Exception {
        route(host(), "TICKET", 1101, 11, 1009);
        return AppHost.startNext(TicketActivity.class);
    }

    /** Fills the ticket number and quantity, and when asked picks the sale time (now) in the picker. */
    private static void fillTicket(TicketActivity t, String no, String quantity, boolean time) throws Exception {
        ((EditText) t.findViewById(R.id.et_no)).setText(no);
        ((EditText) t.findViewById(R.id.et_lable2)).setText(quantity);
        if (time) {
            // Tapping the time field opens the picker; the idle lets the dialog show before its
            // positive button, which keeps the preset time, is pressed.
            click(t, R.id.et_datetime);
            AppHost.idleFor(100);
            dialog(t).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppHost.idleFor(100);
        }
    }

    /** Clicks a view behind the screens' double-click guard (500 ms of wall time). */
    private static void click(Activity a, int id) throws Exception {
        // 600 ms is longer than the 500 ms guard, so back-to-back clicks in a test are not dropped
        // as double clicks.
        AppHost.settle(600);
        // Fails loudly here instead of letting a click on a hidden or disabled view do nothing.
        assertTrue(a.findViewById(id).isShown() && a.findViewById(id).isEnabled());
        a.findViewById(id).performClick();
        AppHost.idleFor(100);
    }

    /** "Take photo" in the sheet, then plays the camera: writes a picture to the Uri the app gave and answers OK. */
    private static void shoot(FragmentActivity a) throws Exception {
        sheet(a.getString(R.string.takephoto));
        ShadowActivity.IntentForResult capture = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // Writes the picture to the EXTRA_OUTPUT Uri the app put in the capture intent; the stream
        // closes before the result is sent, so the app reads a full file.
        try (OutputStream out = a.getContentResolver().openOutputStream((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(jpeg());
        }
        // No data intent is needed because the picture is already at the Uri the app chose.
        shadowOf(a).receiveResult(capture.intent, Activity.RESULT_OK, null);
    }

    /** "Choose from gallery" in the sheet, then plays the gallery: answers a content Uri of a picture. */
    static void pick(FragmentActivity a) throws Exception {
        sheet(a.getString(R.string.select_image));
        ShadowActivity.IntentForResult gallery = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        // System.nanoTime makes each Uri new, so its registered stream cannot collide with one
        // from an earlier pick.
        Uri uri = Uri.parse("content://media/external/images/media/" + System.nanoTime());
        shadowOf(a.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(jpeg()));
        shadowOf(a).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    private static void sheet(String item) {
        // The latest dialog must be the sheet; the assert fails when no view in it carries exactly
        // this text.
        assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item));
    }

    /**
     * Depth-first search that clicks the first TextView whose whole text equals the given text and
     * stops there, returning that click's result.
     */
    private static boolean clickText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v.performClick();
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                if (clickText(((android.view.ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static byte[] jpeg() {
        // A 64 by 48 bitmap filled with one colour and compressed as JPEG at quality 90 gives
        // real, decodable image bytes for the camera and gallery answers.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** Waits for the success dialog, closes it, and checks the screen then closes. */
    private static void done(final FragmentActivity a, final int message) throws Exception {
        // Waits until a dialog exists and lists the expected success message, since the submit's
        // answer arrives later.
        AppHost.waitFor(() -> dialog(a) != null && AppHost.texts(dialog(a).getView()).contains(a.getString(message)));
        dialog(a).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idleFor(100);
        // Pressing OK on the success dialog must close the screen.
        assertTrue(a.isFinishing());
    }

    private static void waitText(final Activity a, final String text) throws Exception {
        AppHost.waitFor(() -> AppHost.texts(a.getWindow().getDecorView()).contains(text));
    }

    private static boolean reloadSent() {
        // Scans every broadcast the app has sent during the test for the reload action.
        for (Intent i : shadowOf(AppHost.app()).getBroadcastIntents()) {
            if (SimpleWeexActivity.ACTION_RELOAD.equals(i.getAction())) {
                return true;
            }
        }
        return false;
    }

    /** How many of my tasks under review are the given task, as the "my tasks" list reads them. */
    static int examining(final int taskId) throws Exception {
        // -1 means no answer yet, since any real count is 0 or more; waitFor ends once the
        // listener has stored one.
        final int[] n = {-1};
        Api.get(AppHost.app()).getMineTasks(Task.Status.WAITING_AUDIT, new Response.Listener<List<Task>>() {
            @Override
            public void onResponse(List<Task> tasks) {
                int c = 0;
                for (Task t : tasks) {
                    // Every entry with this task id counts, so the same task under review twice
                    // gives 2.
                    c += t.task_id == taskId ? 1 : 0;
                }
                n[0] = c;
            }
        });
        AppHost.waitFor(() -> n[0] >= 0);
        return n[0];
    }
}
