package cn.cyvevo.app;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.android.volley.Response;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import cn.cyvevo.app.api.Api;
import cn.cyvevo.app.api.UrlBuilder;
import cn.cyvevo.app.model.DeliveryAddress;
import cn.cyvevo.app.model.DrawerItem;
import cn.cyvevo.app.model.ExpData;
import cn.cyvevo.app.model.LBS;
import cn.cyvevo.app.model.User;
import cn.cyvevo.app.ui.activity.*;
import cn.cyvevo.app.ui.dialog.LHBNewAlertDialog;
import cn.cyvevo.app.ui.fragment.RegPhoneFragment;
import cn.cyvevo.app.ui.view.LHBButton;
import cn.cyvevo.app.ui.view.LHBLocationSpinner;
import cn.cyvevo.app.utils.ActionRouter;
import cn.cyvevo.app.utils.AppUtils;
import cn.cyvevo.app.utils.PrefUtil;
import cn.cyvevo.app.utils.SharePlatformUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register, certify, edit the profile, log out; settings, addresses, update, messages, help, service, web pages. */
public class AccountTest extends AppTest {

    /** A new WeChat user registers from the drawer's hint: phone and code, then area, brand and a store searched by name. */
    @Test
    public void registerFromTheDrawerHint() throws Exception {
        // A fresh account, so the drawer shows its registration hint.
        AppHost.backend.newUser();
        WeexDrawerActivity main = mainScreen();
        User before = user();
        // The server is shared by the tests, so the account is restored in finally.
        try {
            AppHost.openDrawer(main);
            main.findViewById(R.id.header_certv).performClick();
            RegisterActivity reg = phoneStep(AppHost.startNext(RegisterActivity.class), "13712345678");
            // The area and shop fields open their pickers on touch-down, not on click.
            down(reg.findViewById(R.id.et_area));
            AddressSelectorActivity area = AppHost.startNext(AddressSelectorActivity.class);
            pick(area, "广东省");
            pick(area, "广州市");
            pick(area, "越秀区");
            // Delivers the picker's result to registration, as Android would.
            back(area, reg);
            down(reg.findViewById(R.id.et_shopname));
            choose(AppHost.startNext(SearchAgencyActivity.class), "益康", 2, reg);
            down(reg.findViewById(R.id.et_shop_address));
            choose(AppHost.startNext(SearchAgencyActivity.class), "天河", 2, reg); // the store found, and "add mine"
            assertTrue(AppHost.texts(reg.getWindow().getDecorView()).containsAll(Arrays.asList(
                    "广东省广州市越秀区", "益康大药房", "广州市天河区天河路100号")));
            reg.findViewById(android.R.id.button1).performClick();
            // Finishing marks the submit as done. Only after that is the next started screen
            // checked.
            AppHost.waitFor(reg::isFinishing);
            // Registration is followed by the certification screen.
            assertEquals(BeginnerTaskActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
            assertTrue(AppHost.app().getExpData().isRegister());
            assertTrue(AppHost.login().isRegister()); // as the server keeps it
            User after = user();
            assertEquals("13712345678", after.tel);
            assertEquals(301, after.store_id);
            assertEquals(440104, after.zone_id);
        } finally {
            save(before);
        }
    }

    /** The phone step stops at the first bad field; a code the app was not sent is refused without asking the server. */
    @Test
    public void phoneStepValidatorsAndWrongCode() throws Exception {
        ActionRouter.from(host(), ActionRouter.Module.REGISTER).action();
        RegisterActivity reg = AppHost.startNext(RegisterActivity.class);
        View next = reg.findViewById(android.R.id.button2);
        // The checks run in order: role, then name, phone, code, and invite code. Each stops at
        // its own toast.
        assertToast(next, R.string.reg_prompt_job);
        ((Spinner) reg.findViewById(R.id.sp_role)).setSelection(1);
        type(reg, R.id.et_name, "Tom");
        // A name in Latin letters is refused.
        assertToast(next, R.string.reg_fill_name_invaild);
        type(reg, R.id.et_name, "李雷");
        type(reg, R.id.et_phone, "1234567");
        assertToast(next, R.string.reg_mobileno_invaild);
        type(reg, R.id.et_phone, "13712345679");
        reg.findViewById(R.id.btn_get_valid_code).performClick();
        List<?> codes = codes(reg);
        AppHost.waitFor(() -> !codes.isEmpty());
        // Adding one modulo 1000000 always differs from the sent code, with 999999 wrapping to 0.
        type(reg, R.id.et_valid_code, String.valueOf(((Integer) codes.get(0) + 1) % 1000000));
        assertToast(next, R.string.reg_invalid_code);
        type(reg, R.id.et_valid_code, String.valueOf(codes.get(0)));
        type(reg, R.id.et_invite_code, "abc");
        assertToast(next, R.string.reg_invite_invaild);
        AppHost.settle(300);
        // The page has not moved on: the phone field is still shown and the profile step is not.
        assertNotNull(reg.findViewById(R.id.et_phone));
        assertNull(reg.findViewById(R.id.profileview));
    }

    /** errCode 20051, the phone of a registered account: the app logs in as it and closes registration. */
    @Test
    public void registeredPhoneLogsInAndCloses() throws Exception {
        ActionRouter.from(host(), ActionRouter.Module.REGISTER).action();
        RegisterActivity reg = AppHost.startNext(RegisterActivity.class);
        // With userstage_id 0 the app counts the user as new, so only the server's answer reveals
        // the phone is registered.
        AppHost.app().getExpData().userstage_id = 0; // a new user, as far as the app knows
        phoneStep(reg, user().tel);
        AppHost.waitFor(reg::isFinishing);
        assertEquals("该手机号已注册，已为您登录", ShadowToast.getTextOfLatestToast());
        assertTrue(PrefUtil.get(reg).getExpData().isRegister());
        assertNull(AppHost.nextStarted()); // certified already: no certification screen
    }

    /** The profile step wants the area before the store search, then a shop name; back in the area picker
     *  undoes that level; a shop not found can be taken as typed. */
    @Test
    public void profileStepAreaPickerAndNewShop() throws Exception {
        ActionRouter.from(host(), ActionRouter.Module.REGISTER).action();
        User before = user();
        try {
            RegisterActivity reg = phoneStep(AppHost.startNext(RegisterActivity.class), "13712345680");
            View submit = reg.findViewById(android.R.id.button1);
            // Submitting before an area is refused.
            assertToast(submit, R.string.reg_area_invalid);
            down(reg.findViewById(R.id.et_shop_address));
            // The store address field refuses to open before an area is chosen.
            assertEquals(reg.getString(R.string.reg_drugstore_address_before_input_invalid), ShadowToast.getTextOfLatestToast());
            down(reg.findViewById(R.id.et_area));
            AddressSelectorActivity area = AppHost.startNext(AddressSelectorActivity.class);
            pick(area, "广东省");
            pick(area, "广州市");
            // Back goes up one level, so another city can be picked in the same province.
            area.onBackPressed();
            pick(area, "深圳市");
            pick(area, "南山区");
            back(area, reg);
            assertNotNull(shows(reg, "广东省深圳市南山区"));
            assertToast(submit, R.string.reg_drugstore_invalid);
            down(reg.findViewById(R.id.et_shopname));
            SearchAgencyActivity search = AppHost.startNext(SearchAgencyActivity.class);
            // The search stays open (no target given) so the not-found dialog can be answered.
            choose(search, "仁心药房", 1, null);
            dialog(search).findViewById(android.R.id.button3).performClick(); // submit as typed
            back(search, reg);
            assertNotNull(shows(reg, "仁心药房"));
            assertFalse(reg.isFinishing());
        } finally {
            save(before); // the phone step kept the new number
        }
    }

    /** Certification: name, number, phone and a photo, sent from within the store's range; it is then under audit. */
    @Test
    public void certifyWithPhotoInStoreRange() throws Exception {
        // The point given to the store at 676 in (longitude, latitude) order, so it is within
        // range.
        AppHost.setLocation(23.1366, 113.3245);
        BeginnerTaskActivity task = certificationScreen();
        // The title shows the store's name once the location has been checked.
        AppHost.waitFor(() -> "益康大药房(天河店)".equals(((TextView) task.getSupportActionBar().getCustomView()).getText().toString()));
        type(task, R.id.et_name, "张三");
        type(task, R.id.et_no, "440106199001011234");
        type(task, R.id.et_phone, "13800138000");
        takePhoto(task);
        task.findViewById(android.R.id.button1).performClick();
        AppHost.waitFor(() -> dialog(task) != null);
        assertTrue(AppHost.texts(dialog(task)).contains(task.getString(R.string.beginner_success)));
        dialog(task).findViewById(android.R.id.button3).performClick();
        // Gives the dialog time to close and the screen time to finish.
        AppHost.idleFor(200);
        assertTrue(task.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(task).getResultCode());
        assertEquals(View.VISIBLE, drawer().findViewById(R.id.header_certv).getVisibility()); // under audit, after a new login
    }

    /** Certification checks the fields and the photo, and is not sent away from the store. */
    @Test
    public void certificationChecksFieldsPhotoAndRange() throws Exception {
        // Far from the store's point, so out of range.
        AppHost.setLocation(39.9042, 116.4074);
        BeginnerTaskActivity task = certificationScreen();
        AppHost.waitFor(() -> dialog(task) != null); // out of the store's range: told at once
        String far = task.getString(R.string.beginner_gps_distance_hint);
        // Only the start of the text is fixed, so the rest is not compared.
        assertTrue(AppHost.texts(dialog(task)).get(0).startsWith(far));
        dialog(task).findViewById(android.R.id.button3).performClick();
        View submit = task.findViewById(android.R.id.button1);
        assertToast(submit, R.string.beginner_name_hint);
        type(task, R.id.et_name, "张三");
        assertToast(submit, R.string.beginner_num_hint);
        type(task, R.id.et_no, "440106199001011234");
        type(task, R.id.et_phone, "12345");
        assertToast(submit, R.string.reg_phone_invalid);
        type(task, R.id.et_phone, "13800138000");
        assertToast(submit, R.string.beginner_photo_first);
        takePhoto(task);
        submit.performClick();
        AppHost.settle(500);
        // With every field valid, the distance alone still blocks the submit.
        assertTrue(AppHost.texts(dialog(task)).get(0).startsWith(far));
        assertFalse(task.isFinishing());

        dialog(task).findViewById(android.R.id.button3).performClick();
        task.getSupportActionBar().getCustomView().performClick(); // at the store now, as the address page tells
        Intent picker = shadowOf(task).getNextStartedActivityForResult().intent;
        // LBS takes longitude first, the reverse of setLocation at 632.
        shadowOf(task).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(LBS.TAG, new LBS(113.3245, 23.1366)));
        AppHost.waitFor(() -> "益康大药房(天河店)".equals(((TextView) task.getSupportActionBar().getCustomView()).getText().toString()));
        submit.performClick();
        AppHost.waitFor(() -> dialog(task) != null && AppHost.texts(dialog(task)).contains(task.getString(R.string.beginner_success)));
    }

    /** The drawer's avatar opens the profile; a new name is saved and read back. */
    @Test
    public void editProfileFromTheAvatar() throws Exception {
        WeexDrawerActivity main = drawer();
        User before = user();
        try {
            tapInDrawer(main, R.id.drawer_mnu_edit_profile);
            EditProfileActivity edit = AppHost.startNext(EditProfileActivity.class);
            EditText name = (EditText) edit.findViewById(R.id.et_name);
            // The form opens with the name the server keeps.
            assertEquals(before.name, name.getText().toString());
            name.setText("张小三");
            edit.findViewById(android.R.id.button1).performClick();
            AppHost.waitFor(edit::isFinishing);
            assertEquals(edit.getString(R.string.operate_success), ShadowToast.getTextOfLatestToast());
            assertEquals("张小三", AppHost.app().getExpData().name);
            assertEquals("张小三", user().name);
        } finally {
            save(before);
        }
    }

    /** While the certification is under audit the avatar shows an alert instead of the profile. */
    @Test
    public void avatarWhileCertificationUnderAuditShowsAlert() throws Exception {
        WeexDrawerActivity main = drawer();
        main.getExpData().userexaminereason_id = 0; // as the server reports during the audit
        tapInDrawer(main, R.id.drawer_mnu_edit_profile);
        assertTrue(AppHost.texts(dialog(main)).contains(main.getString(R.string.beginner_certv_auditing)));
        AppHost.settle(300);
        // Drains every started intent, so none of them may be the profile screen.
        for (Intent i = AppHost.nextStarted(); i != null; i = AppHost.nextStarted()) {
            assertFalse(i.getComponent().getClassName().equals(EditProfileActivity.class.getName()));
        }
    }

    /** Settings, log out: "think again" keeps the login; "log out" clears it and exits. */
    @Test
    public void logoutClearsTheLoginAndExits() throws Exception {
        WeexDrawerActivity main = drawer();
        tapInDrawer(main, R.id.drawer_mnu_setting);
        SettingActivity settings = AppHost.startNext(SettingActivity.class);
        settings.findViewById(android.R.id.button1).performClick();
        dialog(settings).findViewById(android.R.id.button3).performClick(); // 再想想
        AppHost.idleFor(100);
        assertTrue(PrefUtil.get(settings).getExpData().isValidateUser());
        // Cancelling keeps both the login and the process.
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
        settings.findViewById(android.R.id.button1).performClick();
        dialog(settings).findViewById(android.R.id.button1).performClick(); // 退出
        AppHost.idleFor(100);
        // Logging out drops the token and kills the process.
        assertFalse(PrefUtil.get(settings).getExpData().isTokenReady());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertTrue(settings.isFinishing() && main.isFinishing());
    }

    /** The drawer's Settings opens the hub with its rows; About replaces it, back returns. */
    @Test
    public void settingsHubFromTheDrawer() throws Exception {
        SettingActivity settings = settings();
        assertEquals(settings.getString(R.string.setting), settings.getTitle().toString());
        assertTrue(AppHost.texts(settings.getWindow().getDecorView()).containsAll(Arrays.asList(
                "消息中心", "邀请好友", "管理收货地址", "帮助中心", "联系客服", "检查更新", "关于", "退出")));
        row(settings, R.id.btn_setting_about);
        AppHost.idleFor(100);
        assertEquals(settings.getString(R.string.setting_about), settings.getTitle().toString());
        assertTrue(AppHost.texts(settings.getWindow().getDecorView()).contains(settings.getString(R.string.inetcert)));
        // Back inside the same activity swaps About for the hub again.
        settings.onBackPressed();
        AppHost.idleFor(100);
        assertNotNull(settings.findViewById(R.id.btn_setting_updating));
        assertEquals(settings.getString(R.string.setting), settings.getTitle().toString());
    }

    /** Settings, addresses: a new address is added through the form, an existing one is saved unchanged and in another district, the new one is deleted. */
    @Test
    public void addEditAndDeleteAddresses() throws Exception {
        SettingActivity settings = settings();
        row(settings, R.id.btn_setting_address);
        AddressManagerActivity list = AppHost.startNext(AddressManagerActivity.class);
        assertEquals(list.getString(R.string.address_manager), list.getTitle().toString());
        list.findViewById(R.id.btn_add_address).performClick();
        FillAddressActivity fill = AppHost.startNext(FillAddressActivity.class);
        type(fill, R.id.et_name, "王小明");
        type(fill, R.id.et_phone, "13700000001");
        area(fill, "广东省", "广州市", "天河区");
        type(fill, R.id.et_address, "体育西路1号");
        fill.findViewById(android.R.id.button1).performClick();
        AppHost.waitFor(fill::isFinishing);
        back(fill, list);
        AppHost.waitFor(() -> shows(list, "王小明 13700000001") != null);
        assertNotNull(shows(list, "广东省广州市天河区体育西路1号"));
        // Both passes edit one address. The first saves it in its own district, the second moves
        // it, and each pass pairs a district with its zone id.
        for (String[] zone : new String[][]{{"南山区", "440305"}, {"福田区", "440304"}}) {
            row(list, "李四 13900139000").performClick();
            FillAddressActivity edit = AppHost.startNext(FillAddressActivity.class);
            Spinner district = (Spinner) edit.findViewById(R.id.sp_district);
            AppHost.waitFor(() -> "南山区".equals(String.valueOf(district.getSelectedItem()))); // the form shows the address's own area
            area(edit, "广东省", "深圳市", zone[0]);
            edit.findViewById(android.R.id.button1).performClick();
            AppHost.waitFor(edit::isFinishing);
            // Entries read "name tel zone default". A trailing 0 means not the default.
            assertTrue(addresses().contains("李四 13900139000 " + zone[1] + " 0"));
        }
        row(list, "王小明 13700000001").findViewById(R.id.ll_delete).performClick();
        // button3 confirms the deletion.
        dialog(list).findViewById(android.R.id.button3).performClick();
        AppHost.waitFor(() -> shows(list, "王小明 13700000001") == null);
        assertFalse(addresses().toString().contains("王小明"));
    }

    /** Making another address the default moves the mark there, on the server too. */
    @Test
    public void makeAnotherAddressTheDefault() throws Exception {
        AddressManagerActivity list = AppHost.start(AddressManagerActivity.getIntent(host(), false));
        AppHost.waitFor(() -> shows(list, "李四 13900139000") != null);
        // The default is moved back in finally, since other tests expect it where it was.
        try {
            row(list, "李四 13900139000").findViewById(R.id.ra_def_address).performClick();
            AppHost.waitFor(() -> shows(list, "李四 13900139000 [默认]") != null);
            assertNotNull(shows(list, "张三 13800138000"));
            // Sorting puts the default first, and a trailing "1" marks it.
            assertTrue(addresses().get(0).startsWith("李四") && addresses().get(0).endsWith("1"));
        } finally {
            row(list, "张三 13800138000").findViewById(R.id.ra_def_address).performClick();
            AppHost.waitFor(() -> shows(list, "张三 13800138000 [默认]") != null);
        }
    }

    /** Selector mode (the prize claim's): the default comes checked, another can be chosen and is returned. */
    @Test
    public void selectorReturnsTheChosenAddress() throws Exception {
        AddressManagerActivity list = AppHost.start(AddressManagerActivity.getIntent(host(), true));
        AppHost.waitFor(() -> shows(list, "李四 13900139000") != null);
        assertEquals(list.getString(R.string.address_select), list.getTitle().toString());
        assertEquals(list.getString(R.string.ok), ((TextView) list.findViewById(R.id.btn_add_address)).getText().toString());
        View def = row(list, "张三 13800138000 [默认]"), other = row(list, "李四 13900139000");
        // In selector mode the default row comes checked and offers no delete.
        assertTrue(def.findViewById(R.id.ra_def_selected).isShown() && !def.findViewById(R.id.ll_delete).isShown());
        other.performClick();
        AppHost.idleFor(100);
        // In selector mode this button reads OK and returns the checked address.
        list.findViewById(R.id.btn_add_address).performClick();
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        DeliveryAddress chosen = shadowOf(list).getResultIntent().getParcelableExtra(DeliveryAddress.TAG);
        assertEquals("李四", chosen.name);
    }

    /** The address form asks for the name, a mobile number, the area, then the street. */
    @Test
    public void addressFormChecksItsFields() throws Exception {
        // Logs in first. The activity itself is not needed.
        host();
        FillAddressActivity fill = AppHost.start(new Intent(AppHost.app(), FillAddressActivity.class));
        View save = fill.findViewById(android.R.id.button1);
        assertToast(save, R.string.address_name_hint);
        type(fill, R.id.et_name, "王小明");
        // A landline number is refused as not a mobile number.
        type(fill, R.id.et_phone, "010-1234567");
        assertToast(save, R.string.reg_mobileno_invaild);
        type(fill, R.id.et_phone, "13700000001");
        assertToast(save, R.string.reg_area_invalid);
        area(fill, "北京市", "北京市", "朝阳区");
        assertToast(save, R.string.address_detail_hint);
        assertFalse(fill.isFinishing());
    }

    /** Settings, check update: a newer version is offered; once storage may be written the APK is downloaded and installed. */
    @Test
    public void updateFromSettingsDownloadsAndInstalls() throws Exception {
        SettingActivity settings = settings();
        // An installed versionCode this low makes the server's version newer.
        shadowOf(settings.getPackageManager()).getInternalMutablePackageInfo(settings.getPackageName()).versionCode = 58;
        // The download needs storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // a device's public Downloads lie in its external storage
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        row(settings, R.id.btn_setting_updating);
        AppHost.waitFor(() -> dialog(settings) != null);
        assertTrue(AppHost.texts(dialog(settings)).containsAll(Arrays.asList(
                settings.getString(R.string.setting_app_update), "已是最新版本")));
        // Accepting the update asks for storage permission before downloading.
        dialog(settings).findViewById(android.R.id.button3).performClick();
        AppHost.idleFor(100);
        ShadowActivity.PermissionsRequest ask = shadowOf(settings).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, ask.requestedPermissions[0]);
        shadowOf(AppHost.app()).grantPermissions(ask.requestedPermissions);
        // Granting alone answers no request, so the result is handed to the activity here.
        settings.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        AppHost.idleFor(100);
        // The app keeps its download id under this key. -1 means none was stored.
        long id = PrefUtil.get(settings).getLong(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        DownloadManager.Request request = shadowOf((DownloadManager) settings.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(id);
        assertEquals(UrlBuilder.URL_GET_APK, shadowOf(request).getUri().toString());
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL); // the system's download finishes
        // The completion broadcast carries the id, which the app matches against the stored one.
        settings.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        AppHost.idleFor(100);
        Intent install = AppHost.nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().getPath().endsWith("app.apk"));
    }

    /** With the current version installed, the check says it is up to date. */
    @Test
    public void updateCheckWhenUpToDate() throws Exception {
        SettingActivity settings = settings();
        row(settings, R.id.btn_setting_updating);
        // Up to date shows only a toast, never the dialog.
        AppHost.waitFor(() -> settings.getString(R.string.setting_app_updatetodate).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(dialog(settings));
    }

    /** Settings, messages: the message page opens under its title. */
    @Test
    public void systemMessagesFromSettings() throws Exception {
        row(settings(), R.id.btn_setting_message);
        LHBWebView web = AppHost.startNext(LHBWebView.class);
        assertEquals(web.getString(R.string.setting_msg), web.getTitle().toString());
        assertEquals(UrlBuilder.URL_WEB_APP_MESSAGE, shadowOf(web.getWebView()).getLastLoadedUrl());
    }

    /** The drawer's Help opens the help center page. */
    @Test
    public void helpCenterFromTheDrawer() throws Exception {
        WeexDrawerActivity main = drawer();
        ListView menu = (ListView) main.findViewById(R.id.lv_drawer_menu);
        // Only rows 1 to count-2 are searched. The first and last are not taken as DrawerItem.
        for (int i = 1; i < menu.getAdapter().getCount() - 1; i++) {
            if (((DrawerItem) menu.getItemAtPosition(i)).id == R.id.drawer_mnu_help) {
                menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, menu.getItemIdAtPosition(i));
            }
        }
        ((DrawerLayout) main.findViewById(R.id.id_drawer_layout)).closeDrawer(GravityCompat.START, false);
        LHBWebView web = AppHost.startNext(LHBWebView.class);
        assertEquals(web.getString(R.string.setting_help), web.getTitle().toString());
        assertEquals(UrlBuilder.URL_WEB_APP_X_HELP, shadowOf(web.getWebView()).getLastLoadedUrl());
    }

    /** The drawer's hotline link and Settings' customer service both dial the service number. */
    @Test
    public void callCustomerService() throws Exception {
        WeexDrawerActivity main = drawer();
        TextView hotline = (TextView) main.findViewById(R.id.phoneCallView);
        ((Spanned) hotline.getText()).getSpans(0, hotline.length(), URLSpan.class)[0].onClick(hotline);
        assertEquals("tel:4000000000", AppHost.nextStarted().getDataString());
        tapInDrawer(main, R.id.drawer_mnu_setting);
        row(AppHost.startNext(SettingActivity.class), R.id.btn_setting_feedback);
        Intent dial = AppHost.nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());
    }

    /** A web page opens under its title with a share menu; the page reads the user through the bridge. */
    @Test
    public void webPageWithTitleShareAndUserInfo() throws Exception {
        String url = UrlBuilder.getServer() + "/h5/app/x/intro.html";
        AppUtils.browseWebPage(host(), "邀请有礼", url, SharePlatformUtil.SharePlatformInfo.newWebPageInfo("标题", "摘要", url, null));
        LHBWebView web = AppHost.startNext(LHBWebView.class);
        assertEquals("邀请有礼", web.getTitle().toString());
        assertEquals(url, shadowOf(web.getWebView()).getLastLoadedUrl());
        assertNotNull(menu(web).findItem(R.id.mnu_share));
        JSONObject user = new JSONObject(bridge(web).getUserInfo());
        assertEquals(AppHost.app().getExpData().user_id, user.getInt("user_id"));
        // The page was opened with no container, so container_id reads 0.
        assertEquals(0, user.getInt("container_id"));
    }

    /** The page may add a share menu, send the app to a module, close itself for home; other schemes go to the system. */
    @Test
    public void webPageBridgeAndLinks() throws Exception {
        AppUtils.browseWebPage(host(), "", UrlBuilder.URL_WEB_APP_X_HELP, null);
        LHBWebView web = AppHost.startNext(LHBWebView.class);
        // A page opened without share info starts without a share item.
        assertNull(menu(web).findItem(R.id.mnu_share));
        bridge(web).bindShareInfo("标题", "摘要", UrlBuilder.URL_WEB_APP_X_HELP, "");
        AppHost.idleFor(100);
        assertNotNull(menu(web).findItem(R.id.mnu_share));
        bridge(web).redirectToModule("{\"module\":\"wallet\",\"container_id\":0}");
        MainActivity wallet = AppHost.startNext(MainActivity.class);
        assertEquals(web.getString(R.string.tab_title_wallet), wallet.getIntent().getStringExtra(Intent.EXTRA_TITLE));
        assertFalse(web.isFinishing());
        // A non-web scheme is handed to the system instead of the WebView.
        shadowOf(web.getWebView()).getWebViewClient().shouldOverrideUrlLoading(web.getWebView(), "tel:4000000000");
        assertEquals("tel:4000000000", AppHost.nextStarted().getDataString());
        bridge(web).redirectToModule("{\"module\":\"home\"}");
        AppHost.idleFor(100);
        // The "home" module closes the page rather than starting a screen.
        assertTrue(web.isFinishing());
    }

    // ---- helpers ----

    private static SettingActivity settings() throws Exception {
        WeexDrawerActivity main = drawer();
        tapInDrawer(main, R.id.drawer_mnu_setting);
        return AppHost.startNext(SettingActivity.class);
    }

    /**
     * Picks province, city and district in the address form's spinners, each loaded after the one before;
     * a pick that a late load of a list undoes is made again from the top, as the user would.
     */
    private static void area(Activity a, String... names) throws Exception {
        // Each spinner gets up to 3000 ms, and the whole pick is tried at most three times.
        int[] ids = {R.id.sp_province, R.id.sp_city, R.id.sp_district};
        for (int attempt = 1; ; attempt++) {
            try {
                for (int i = 0; i < ids.length; i++) {
                    LHBLocationSpinner sp = (LHBLocationSpinner) a.findViewById(ids[i]);
                    String name = names[i];
                    AppHost.waitFor(3000, () -> {
                        int p = position(sp, name);
                        // 0 and -1 both mean the entry is not loaded yet. Position 0 is never
                        // matched.
                        if (p > 0 && sp.getSelectedItemPosition() != p) {
                            sp.setSelection(p);
                        }
                        // Done only when the selection holds and the spinner has stopped binding,
                        // so the next list belongs to this pick.
                        return p > 0 && sp.getSelectedItemPosition() == p && !sp.isBinding();
                    });
                    AppHost.idleFor(100);
                }
                return;
            } catch (AssertionError e) {
                // The third failed attempt is reported as the test's failure.
                if (attempt == 3) {
                    throw e;
                }
            }
        }
    }

    /**
     * Returns -1 when absent. Position 0 is never compared.
     */
    private static int position(Spinner sp, String text) {
        for (int i = 1; i < sp.getAdapter().getCount(); i++) {
            if (text.equals(String.valueOf(sp.getAdapter().getItem(i)))) {
                return i;
            }
        }
        return -1;
    }

    /** Taps a settings row (its content child takes the tap). */
    private static void row(Activity a, int id) {
        // The row's content child, not the row itself, takes the tap.
        a.findViewById(id).findViewById(android.R.id.content).performClick();
        AppHost.idleFor(100);
    }

    /** The list row that shows the text. */
    private static View row(Activity a, String text) {
        View v = shows(a, text);
        // Climbs to the direct child of the RecyclerView. The text must be shown.
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** The addresses as the server keeps them: "name tel zone default", default first. */
    private static List<String> addresses() throws Exception {
        List<String> out = new java.util.ArrayList<>();
        // An array, so the callback lambda can set it.
        boolean[] done = new boolean[1];
        Api.get(AppHost.app()).getAddresses(l -> {
            // The comparison DeliveryAddress defines puts the default first.
            java.util.Collections.sort(l);
            for (DeliveryAddress a : l) {
                out.add(a.name + " " + a.tel + " " + a.zone_id + " " + a.defaultaddr);
            }
            done[0] = true;
        });
        AppHost.waitFor(() -> done[0]);
        return out;
    }

    private static android.view.Menu menu(Activity a) {
        AppHost.idleFor(100);
        return ((Toolbar) a.findViewById(R.id.toolbar)).getMenu();
    }

    /** The JavaScript interface the app gives the page as "android". */
    private static LHBWebView.BaseJavaScriptInterface bridge(LHBWebView web) {
        // The bridge is registered under the name "android".
        return (LHBWebView.BaseJavaScriptInterface) shadowOf(web.getWebView()).getJavascriptInterface("android");
    }

    /** The main screen, logged in, with its drawer open. */
    private static WeexDrawerActivity drawer() throws Exception {
        WeexDrawerActivity main = mainScreen();
        AppHost.openDrawer(main);
        return main;
    }

    private static WeexDrawerActivity mainScreen() throws Exception {
        AppHost.login();
        return AppHost.start(new Intent(AppHost.app(), WeexDrawerActivity.class).putExtra("extra_show_auditing", false));
    }

    /** Taps a drawer view; the drawer's closing (which only drawing slides) runs its action. */
    private static void tapInDrawer(WeexDrawerActivity main, int id) {
        main.findViewById(id).performClick();
        ((DrawerLayout) main.findViewById(R.id.id_drawer_layout)).closeDrawer(GravityCompat.START, false);
        AppHost.idleFor(200);
    }

    /** A logged-in screen from which the app's routes are started. */
    private static FragmentActivity host() throws Exception {
        AppHost.login();
        // A bare activity to start routes from. The started screens are read through
        // AppHost.startNext.
        return Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private static BeginnerTaskActivity certificationScreen() throws Exception {
        // Granted beforehand, so capture is not held up by a permission request.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.CAMERA);
        ActionRouter.from(host(), ActionRouter.Module.NEWBIE).action();
        BeginnerTaskActivity task = AppHost.startNext(BeginnerTaskActivity.class);
        // The tips text marks the screen as loaded.
        AppHost.waitFor(() -> ((TextView) task.findViewById(R.id.tv_tips)).getText().toString().contains("请拍摄清晰证件"));
        return task;
    }

    /** Plays the camera: writes a photo where the app asked, and answers OK. */
    private static void takePhoto(BeginnerTaskActivity task) throws Exception {
        AppHost.find(task.findViewById(R.id.captureView), LHBButton.class).performClick();
        Intent camera = shadowOf(task).getNextStartedActivityForResult().intent;
        // The photo goes to the Uri the app put in EXTRA_OUTPUT: a 64x48 JPEG at quality 90.
        Uri out = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        try (OutputStream os = task.getContentResolver().openOutputStream(out)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        // No data intent: the app reads the photo from the Uri it supplied.
        shadowOf(task).receiveResult(camera, Activity.RESULT_OK, null);
        AppHost.settle(300);
    }

    /** Fills the first registration step (a clerk named 张三) with the code the SMS brought, and goes on. */
    private static RegisterActivity phoneStep(RegisterActivity reg, String tel) throws Exception {
        ((Spinner) reg.findViewById(R.id.sp_role)).setSelection(1);
        // Role 1 is selected just before, since validation checks the role first.
        type(reg, R.id.et_name, "张三");
        type(reg, R.id.et_phone, tel);
        reg.findViewById(R.id.btn_get_valid_code).performClick();
        List<?> codes = codes(reg);
        AppHost.waitFor(() -> !codes.isEmpty());
        type(reg, R.id.et_valid_code, String.valueOf(codes.get(0)));
        reg.findViewById(android.R.id.button2).performClick();
        // A registered phone finishes the activity, while a new one moves on to the profile step.
        AppHost.waitFor(() -> reg.isFinishing() || reg.findViewById(R.id.profileview) != null);
        return reg;
    }

    /** The codes the app was sent, as the SMS would show them to the user. */
    private static List<?> codes(RegisterActivity reg) throws Exception {
        // Read by reflection, so renaming mValidateCodes breaks these tests.
        Field f = RegPhoneFragment.class.getDeclaredField("mValidateCodes");
        f.setAccessible(true);
        // The fragment is found by its class-name tag.
        return (List<?>) f.get(reg.getSupportFragmentManager().findFragmentByTag(RegPhoneFragment.class.getName()));
    }

    /**
     * Types into the search (null: leaves it empty), waits for its rows, takes the first and hands it back (to null: not yet).
     * As a user would, it types once the rows for the opening text are shown, so that their answer can't come after the typed one's.
     */
    private static void choose(SearchAgencyActivity search, String query, int rows, Activity to) throws Exception {
        AutoCompleteTextView input = (AutoCompleteTextView) search.findViewById(android.R.id.edit);
        if (query != null) {
            AppHost.waitFor(() -> input.getAdapter() != null);
            input.setText(query);
        }
        // Waits for exactly the expected number of rows, so an earlier query's answer is not
        // taken.
        AppHost.waitFor(() -> input.getAdapter() != null && input.getAdapter().getCount() == rows);
        // The first row is picked through the listener, with no views passed.
        input.getOnItemClickListener().onItemClick(null, null, 0, 0);
        if (to != null) {
            back(search, to);
        }
    }

    private static void pick(Activity a, String text) throws Exception {
        AppHost.waitFor(() -> shows(a, text) != null);
        shows(a, text).performClick();
        AppHost.idleFor(100);
    }

    /** The view of the activity that shows the text, or null. */
    private static View shows(Activity a, String text) {
        return withText(a.getWindow().getDecorView(), text);
    }

    private static View withText(View v, String text) {
        // Depth-first search: the first match in child order wins.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = withText(((ViewGroup) v).getChildAt(i), text);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    /** Plays Android handing the finished activity's result to the one that started it. */
    private static void back(Activity from, Activity to) {
        AppHost.idleFor(100);
        // The activity must already be finishing, as a user's back would leave it.
        assertTrue(from.isFinishing());
        // The result is matched to the intent that started the finished activity.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        AppHost.idleFor(100);
    }

    private static void down(View v) {
        // Only a touch-down at (1, 1) is sent, with no matching up.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        AppHost.idleFor(100);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void assertToast(View button, int text) {
        button.performClick();
        AppHost.idleFor(100);
        assertEquals(button.getContext().getString(text), ShadowToast.getTextOfLatestToast());
    }

    /** The view of the alert dialog shown last, or null. */
    private static View dialog(FragmentActivity a) {
        AppHost.idleFor(100);
        DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(LHBNewAlertDialog.class.getName());
        // A dismissed dialog counts as none.
        return d == null || !d.isAdded() ? null : d.getView();
    }

    /** The account as the server keeps it. */
    private static User user() throws Exception {
        User[] out = new User[1];
        Api.get(AppHost.app()).getUser(u -> out[0] = u);
        AppHost.waitFor(() -> out[0] != null);
        return out[0];
    }

    /** Puts the account back as it was, for the tests that share the server. */
    private static void save(User u) throws Exception {
        ExpData[] out = new ExpData[1];
        // The cast fixes the listener type of the lambda.
        Api.get(AppHost.app()).editUserPhone(u, (Response.Listener<ExpData>) r -> out[0] = r);
        AppHost.waitFor(() -> out[0] != null);
    }
}
