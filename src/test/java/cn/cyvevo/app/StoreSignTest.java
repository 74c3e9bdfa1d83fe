/*
 * Drives the store sign-in screen, opened in MainActivity through StoreSignFragment with a
 * logged-in session and a location set beforehand, and checks what the screen shows. Each test
 * waits with AppHost.waitFor for the location, range check and server answer to reach the views
 * instead of asserting at once. The relocate test reaches the GPS picker through the intent the
 * address tap starts, plays it, and hands its result back to the sign screen. The helpers read a
 * TextView by id and gather the texts of any dialog fragment that is showing.
 */
package cn.cyvevo.app;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import cn.cyvevo.app.model.LBS;
import cn.cyvevo.app.ui.activity.MainActivity;
import cn.cyvevo.app.ui.fragment.GpsFragment;
import cn.cyvevo.app.ui.fragment.StoreSignFragment;

import static cn.cyvevo.app.AppHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Store sign-in by GPS, re-locating, and the range and location-ready rules they rest on. */
public class StoreSignTest extends AppTest {

    /**
     * Address text the sign screen shows once the fix resolves to the store; the in-range waits
     * match on it exactly.
     */
    private static final String STORE = "益康大药房(天河店)";

    /** At the store the sign button is enabled; signing shows the result, and the next read shows today's sign. */
    @Test
    public void signInAtTheStore() throws Exception {
        // The coordinates these tests treat as at the store; they are set before the screen opens,
        // so its first location read gets them.
        AppHost.setLocation(23.1366, 113.3245);
        final MainActivity screen = openStoreSign();
        final TextView address = (TextView) screen.findViewById(R.id.tv_address);
        // Both conditions are awaited together because the address can appear before the range
        // check enables the button.
        AppHost.waitFor(() -> address.getText().toString().equals(STORE) && screen.findViewById(R.id.storeSignButton).isEnabled());
        assertEquals(screen.getString(R.string.storesign_inrange), text(screen, android.R.id.message));
        assertEquals("张三", text(screen, R.id.tv_username));
        screen.findViewById(R.id.storeSignButton).performClick();
        AppHost.waitFor(() -> dialogTexts(screen).contains("签到成功"));

        // A second screen reads the sign state again after signing, so the success message and the
        // disabled button show the sign was kept.
        final MainActivity again = openStoreSign();
        AppHost.waitFor(() -> again.getString(R.string.storesign_success).equals(text(again, android.R.id.message)));
        // Lets later responses land before the button is checked, so a late re-enable would still
        // fail the test.
        AppHost.settle(200);
        assertFalse(again.findViewById(R.id.storeSignButton).isEnabled());
    }

    /** Re-locating returns the new fix to the sign screen, which checks the range again (now out of it). */
    @Test
    public void relocateReturnsTheNewFixAndChecksTheRangeAgain() throws Exception {
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AppHost.setLocation(23.1366, 113.3245);
        final MainActivity screen = openStoreSign();
        final TextView address = (TextView) screen.findViewById(R.id.tv_address);
        AppHost.waitFor(() -> address.getText().toString().equals(STORE));

        // Latitude moves north by 0.0634 degrees, a little over 7 km, which the last assert shows
        // is out of range; the picker's result is later checked as 23.2.
        AppHost.setLocation(23.2000, 113.3245);
        address.performClick();
        // The address tap starts the picker for a result; the intent is kept so the result can be
        // delivered against this same request.
        Intent request = AppHost.nextStarted();
        MainActivity gps = AppHost.start(request);
        gps.findViewById(R.id.ll_gps).performClick();
        // The picker finishes itself once it has a fix and has set its result.
        AppHost.waitFor(gps::isFinishing);
        Intent result = shadowOf(gps).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(gps).getResultCode());
        // Compared within 1e-9 because the latitude comes back as a double inside the parcelable
        // LBS extra.
        assertEquals(23.2, ((LBS) result.getParcelableExtra(LBS.TAG)).latitude, 1e-9);

        // The sign screen is handed the picker's result by the test itself; the address and range
        // check then run at once, so the asserts below do not wait.
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, result);
        assertEquals("天河路100号", address.getText().toString());
        assertFalse(screen.findViewById(R.id.storeSignButton).isEnabled());
    }

    /** isLocationReady: no fix, or a fix with a zero coordinate, is no location; the picker asks to retry and returns nothing. */
    @Test
    public void fixWithAZeroCoordinateIsNotALocation() throws Exception {
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AppHost.login();
        // No location has been set in this test, so the first tap finds no fix and the title turns
        // to the retry text.
        final MainActivity gps = AppHost.start(MainActivity.getIntent(AppHost.app(), GpsFragment.class.getName(), "gps"));
        final String retry = gps.getString(R.string.reg_lbs_retry);
        gps.findViewById(R.id.ll_gps).performClick();
        AppHost.waitFor(() -> retry.equals(text(gps, android.R.id.title)));

        // Latitude exactly zero with a normal longitude: isLocationReady rejects a zero in either
        // coordinate.
        AppHost.setLocation(0, 113.3245);
        gps.findViewById(R.id.ll_gps).performClick();
        // The obtaining text shows straight after the tap, before the fix is judged.
        assertEquals(gps.getString(R.string.reg_lbs_obtaining), text(gps, android.R.id.title));
        AppHost.waitFor(() -> retry.equals(text(gps, android.R.id.title)));
        // The picker stays open and sets no result when the fix is rejected.
        assertFalse(gps.isFinishing());
    }

    private static MainActivity openStoreSign() throws Exception {
        AppHost.login();
        return AppHost.start(MainActivity.getIntent(AppHost.app(), StoreSignFragment.class.getName(), AppHost.app().getString(R.string.storesign)));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Collects the texts of every dialog fragment whose dialog exists; fragments with a null
     * dialog are skipped, so the list is empty until the result dialog shows.
     */
    private static List<String> dialogTexts(MainActivity a) {
        List<String> out = new ArrayList<>();
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
                out.addAll(texts(((DialogFragment) f).getDialog().getWindow().getDecorView()));
            }
        }
        return out;
    }
}
