package cn.cyvevo.app;

import android.preference.PreferenceManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import cn.cyvevo.app.api.Api;
import cn.cyvevo.app.api.VolleyManager;
import cn.cyvevo.app.model.ExpData;
import cn.cyvevo.app.model.WalletAccount;
import cn.cyvevo.app.utils.Crypto;
import cn.cyvevo.app.utils.PrefUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The login state every job rests on: Api.ensureExp, the parameters of each call, and the encrypted preferences. */
public class SessionRulesTest extends AppTest {

    /** The silent login rests on it: a valid cached state answers at once; after resetToken the saved token logs in again with code=0. */
    @Test
    public void cachedStateAnswersAtOnceAndResetLogsInSilently() throws Exception {
        ExpData first = AppHost.login();
        String oldSid = first.sid;
        final ExpData[] got = new ExpData[1];
        Api api = Api.get(AppHost.app());
        api.ensureExp(d -> got[0] = d);
        assertSame(first, got[0]);

        got[0] = null;
        api.resetToken();
        api.ensureExp(d -> got[0] = d);
        assertNull(got[0]);
        AppHost.waitFor(() -> got[0] != null);
        assertNotEquals(oldSid, got[0].sid);
        assertEquals(got[0].sid, PrefUtil.get(AppHost.app()).getExpData().sid);
    }

    /** A stored token the server no longer knows: its errMsg is shown; a call that needs the login is not answered, and only the login asked for with setCode gets null. */
    @Test
    public void refusedTokenShowsServerMessageAndAnswersOnlyTheAskedLogin() throws Exception {
        AppHost.saveStaleToken();
        final boolean[] called = {false};
        Api.get(AppHost.app()).ensureExp(d -> {
            called[0] = true;
            d.getParams(AppHost.app());
        });
        AppHost.waitFor(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        AppHost.settle(200);
        assertFalse(called[0]);

        final ExpData[] got = {new ExpData()};
        Api.get(AppHost.app()).setCode("").ensureExp(d -> {
            called[0] = true;
            got[0] = d;
        });
        AppHost.waitFor(() -> called[0]);
        assertNull(got[0]);
    }

    /** No token and no code: the user is asked to log in again and the caller is never answered. */
    @Test
    public void noTokenNoCodeAsksToLogInAgain() throws Exception {
        final boolean[] called = {false};
        Api.get(AppHost.app()).ensureExp(d -> called[0] = true);
        AppHost.settle(300);
        assertFalse(called[0]);
        assertEquals(AppHost.app().getString(R.string.user_login_again), ShadowToast.getTextOfLatestToast());
    }

    /** ExpData.getParams: a call posts sid, _t, user_id, role, version 138, platform, container and i=App. */
    @Test
    public void everyCallCarriesTheSessionParameters() throws Exception {
        ExpData exp = AppHost.login();
        final String[] body = new String[1];
        RequestQueue queue = VolleyManager.getInstance(AppHost.app()).getRequestQueue();
        RequestQueue.RequestEventListener spy = (Request<?> r, int event) -> {
            try {
                if (event == RequestQueue.RequestEvent.REQUEST_QUEUED && r.getUrl().endsWith("m=getUserAccountRemain")) {
                    body[0] = new String(r.getBody(), "UTF-8");
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        };
        queue.addRequestEventListener(spy);
        final WalletAccount[] got = new WalletAccount[1];
        Api.get(AppHost.app()).getWalletAmount(7, r -> got[0] = r);
        AppHost.waitFor(() -> got[0] != null);
        queue.removeRequestEventListener(spy);

        assertTrue(got[0].success());
        Map<String, String> sent = new HashMap<>();
        for (String kv : body[0].split("&")) {
            sent.put(URLDecoder.decode(kv.split("=")[0], "UTF-8"), URLDecoder.decode(kv.split("=")[1], "UTF-8"));
        }
        assertEquals(exp.sid, sent.get("sid"));
        assertEquals(exp._t, sent.get("_t"));
        assertEquals("1001", sent.get("user_id"));
        assertEquals(String.valueOf(exp.userrole_id), sent.get("userrole_id"));
        assertEquals("138", sent.get("version"));
        assertEquals("1", sent.get("platform_id"));
        assertEquals("7", sent.get("container_id"));
        assertEquals("App", sent.get("i"));
    }

    /** The login state is stored encrypted, read back after a restart, and gone after logout. */
    @Test
    public void loginStateStoredEncryptedSurvivesRestartUntilLogout() throws Exception {
        ExpData exp = AppHost.login();
        String raw = PreferenceManager.getDefaultSharedPreferences(AppHost.app()).getString(PrefUtil.KEY_EXPDATA, "");
        assertFalse(raw.isEmpty());
        assertFalse(raw.contains(exp.sid) || raw.contains("张三"));

        AppHost.freshProcess();
        ExpData back = PrefUtil.get(AppHost.app()).getExpData();
        assertEquals(exp.sid, back.sid);
        assertEquals(exp._t, back._t);
        assertEquals(1001, back.user_id);
        assertEquals("张三", back.name);
        assertEquals(exp.userstage_id, back.userstage_id);
        assertTrue(back.isValidateUser());

        assertTrue(AppHost.app().logout());
        AppHost.freshProcess();
        assertFalse(PrefUtil.get(AppHost.app()).getExpData().isTokenReady());
    }

    /** A value encrypted under another seed does not decrypt and reads as the default; the package's own seed reads. */
    @Test
    public void valueUnderAnotherSeedFallsBackToDefault() throws Exception {
        String json = "{\"user_id\":1001,\"sid\":\"s1\",\"_t\":\"t1\"}";
        PreferenceManager.getDefaultSharedPreferences(AppHost.app()).edit()
                .putString(PrefUtil.KEY_EXPDATA, new Crypto("cn.other.app").encrypt(json)).commit();
        ExpData foreign = PrefUtil.get(AppHost.app()).getExpData();
        assertNull(foreign.sid);
        assertFalse(foreign.isValidateUser());

        PreferenceManager.getDefaultSharedPreferences(AppHost.app()).edit()
                .putString(PrefUtil.KEY_EXPDATA, new Crypto(AppHost.app().getPackageName()).encrypt(json)).commit();
        assertEquals("s1", PrefUtil.get(AppHost.app()).getExpData().sid);
    }
}
