/*
 * Exercises the request layer against the server through the app's own Api calls. One test aims
 * requests at a refused port, a missing file and an HTML page to drive each branch of the shared
 * error listener. The other two send form, query and multipart data, then read it back through a
 * second call to show it arrived intact. Results come back through callbacks, so each test stores
 * them in one-element arrays and waits for them to be filled. Suffixes from System.nanoTime keep
 * repeated runs from matching records left by earlier ones.
 */
package cn.cyvevo.app;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import cn.cyvevo.app.api.Api;
import cn.cyvevo.app.model.Ad;
import cn.cyvevo.app.model.Result;
import cn.cyvevo.app.model.Task;
import cn.cyvevo.app.model.VideoComment;
import cn.cyvevo.app.model.merchant.AuditingDetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The request classes and the shared error listener that every call goes through. */
public class NetworkRulesTest extends AppTest {

    /** Api's error listener: no connection, an HTTP status and unparsable JSON each toast their text; the one-shot listener hears only the first. */
    @Test
    public void errorListenerToastsByErrorTypeAndForwardsOnce() throws Exception {
        final List<VolleyError> forwarded = new ArrayList<>();
        Api api = Api.get(AppHost.app());
        // Set before any request, so the first failure reaches it.
        api.setErrorListner(forwarded::add);
        int closedPort;
        // Port 0 lets the system pick a free port. Closing the socket at the end of the block
        // leaves a port that refuses connections, which Volley reports as NoConnectionError.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closedPort = s.getLocalPort();
        }
        // submitTaskBannerClicked serves only to send a request to a chosen URL; its callback is
        // ignored.
        api.submitTaskBannerClicked("http://127.0.0.1:" + closedPort + "/api.php?m=adClick", r -> {
        });
        awaitToast(AppHost.app().getString(R.string.api_error_server));
        assertEquals(1, forwarded.size());
        assertTrue(forwarded.get(0) instanceof NoConnectionError);

        // A path the server lacks answers HTTP 404, and the error text is formatted with that
        // status.
        api.submitTaskBannerClicked(clickBack("/appstatic/cfg/no_such_file.json"), r -> {
        });
        awaitToast(AppHost.app().getString(R.string.api_error, 404));

        // An HTML page loads but cannot parse as JSON, so the toast is the parse-error text
        // followed by an opening parenthesis and a detail.
        api.submitTaskBannerClicked(clickBack("/h5/app/x/help.html"), r -> {
        });
        AppHost.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast())
                .startsWith(AppHost.app().getString(R.string.api_error_parse) + "("));
        // Still one: the second and third failures toasted but were not forwarded.
        assertEquals(1, forwarded.size());
    }

    /** GsonRequest form fields and LHBJsonObjectRequest query parameters reach the server encoded (a course comment, a course search). */
    @Test
    public void formAndQueryParametersReachTheServerEncoded() throws Exception {
        AppHost.login();
        final Task course = new Task(1502, Task.TaskKind.COURSE.value, 0);
        // Ampersand, percent, equals and plus each mean something in form encoding, so the text
        // only comes back unchanged if every field is encoded. The nanoTime suffix makes it
        // unique.
        final String text = "好课 & 100% = 值得+" + System.nanoTime();
        final Result[] sent = new Result[1];
        Api.get(AppHost.app()).submitCourseComment(course, new VideoComment(1502, 4.5f, text), r -> sent[0] = r);
        AppHost.waitFor(() -> sent[0] != null);
        assertTrue(sent[0].success());
        final List<String> comments = new ArrayList<>();
        // Reads the course's comments back and expects the exact text among them.
        Api.get(AppHost.app()).getCommentList(course, c -> {
            for (VideoComment v : c.list) {
                comments.add(v.content);
            }
        });
        AppHost.waitFor(() -> !comments.isEmpty());
        assertTrue(comments.contains(text));

        final JSONObject[] mine = new JSONObject[1];
        // A non-ASCII search term goes in the query. Every returned course name must contain it,
        // which shows the server received the term intact.
        Api.get(AppHost.app()).getMyCourse("感冒", r -> mine[0] = r);
        AppHost.waitFor(() -> mine[0] != null);
        JSONArray list = mine[0].getJSONArray("courselist");
        assertTrue(list.length() > 0);
        for (int i = 0; i < list.length(); i++) {
            assertTrue(list.getJSONObject(i).getString("name").contains("感冒"));
        }
    }

    /** MultipartRequest: a ticket's text parts and photo part reach the server, which then shows them to the merchant. */
    @Test
    public void multipartTextAndPhotoPartsReachTheServer() throws Exception {
        AppHost.login();
        Task ticket = new Task(1101, Task.TaskKind.TICKET.value, 0);
        // A small 40 by 30 JPEG in the cache directory serves as the photo part.
        ticket.photo = new File(AppHost.app().getCacheDir(), "ticket.jpg");
        try (FileOutputStream out = new FileOutputStream(ticket.photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // A unique ticket number lets the later list read find this submission.
        final String num = "NO-" + System.nanoTime();
        final Result[] sent = new Result[1];
        // The quantity is sent as the text "3" and comes back as the number 3.
        Api.get(AppHost.app()).submitTicket(ticket, num, "3", 1733000000L, "李雷", "13900139000", r -> sent[0] = r);
        AppHost.waitFor(() -> sent[0] != null);
        assertTrue(sent[0].success());

        final AuditingDetail[] detail = new AuditingDetail[1];
        Api.get(AppHost.app()).getMerchantAuditingDetailList(0, ticket, Task.Status.WAITING_AUDIT, null, false, d -> detail[0] = d);
        AppHost.waitFor(() -> detail[0] != null);
        AuditingDetail.Summary mine = null;
        // The last summary with this number wins; null means the submission never arrived.
        for (AuditingDetail.Summary s : detail[0].list) {
            mine = num.equals(s.num) ? s : mine;
        }
        assertNotNull(mine);
        assertEquals(3, mine.quantity);
        assertEquals(1733000000L, mine.printtime);
        // The stored photo is downloaded and decoded. JPEG loses detail but keeps the 40 by 30
        // size, so the dimensions show the photo part arrived.
        byte[] image = read(mine.getImageUrl());
        Bitmap back = BitmapFactory.decodeByteArray(image, 0, image.length);
        assertEquals(40, back.getWidth());
        assertEquals(30, back.getHeight());
    }

    private static String clickBack(String click) {
        // An ad with only its click path set; getClickBackUrl turns that path into a full URL for
        // the requests above to target.
        Ad ad = new Ad("IMAGE", "", "", 0, 0, 0, 0, 0, 0);
        ad.click = click;
        return ad.getClickBackUrl();
    }

    private static void awaitToast(final String text) throws Exception {
        AppHost.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static byte[] read(String url) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new URL(url).openStream()) {
            byte[] buf = new byte[4096];
            // read returns -1 at end of stream, which ends the loop.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
        // An empty body fails here rather than later, in decoding.
        assertFalse(out.size() == 0);
        return out.toByteArray();
    }
}
