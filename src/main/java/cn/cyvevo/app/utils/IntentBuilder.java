/*
 * Builds Android intents for the app's screens through a fluent builder: each get or build method
 * replaces the one held intent with a new one, puts its extras and returns this, and a start
 * method then launches it. The new intent aims at an activity, at a fragment hosted by
 * MainActivity.getIntent, or at a system action. Builders that set mRegisterPart to P1 gate the
 * launch, since startActivity, both startActivityForResult variants and recommendDialog run
 * ActionRouter's checkRegisterPart first. The go methods skip the held intent and open web pages
 * through AppUtils.browseWebPage. Builders never reset mRegisterPart, so after a P1 builder runs,
 * every later launch from that instance is checked too.
 */
package cn.cyvevo.app.utils;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import cn.cyvevo.app.LHBApplication;
import cn.cyvevo.app.R;
import cn.cyvevo.app.api.UrlBuilder;
import cn.cyvevo.app.model.CheckIn;
import cn.cyvevo.app.model.ExpData;
import cn.cyvevo.app.model.GoodsDetail;
import cn.cyvevo.app.model.GoodsDetailWatchLogContainer;
import cn.cyvevo.app.model.LBS;
import cn.cyvevo.app.model.RewardInfo;
import cn.cyvevo.app.model.Task;
import cn.cyvevo.app.model.TicketDetail;
import cn.cyvevo.app.model.User;
import cn.cyvevo.app.model.merchant.AreaStoreInfo;
import cn.cyvevo.app.model.merchant.AuditingDetail;
import cn.cyvevo.app.model.merchant.KeyValue;
import cn.cyvevo.app.ui.activity.AnswerActivity;
import cn.cyvevo.app.ui.activity.BeginnerTaskActivity;
import cn.cyvevo.app.ui.activity.CheckInActivity;
import cn.cyvevo.app.ui.activity.ContactActivity;
import cn.cyvevo.app.ui.activity.CourseDetailActivity;
import cn.cyvevo.app.ui.activity.EditProfileActivity;
import cn.cyvevo.app.ui.activity.GoodsActivity;
import cn.cyvevo.app.ui.activity.GoodsDetailActivity;
import cn.cyvevo.app.ui.activity.GoodsDetailShootGamesActivity;
import cn.cyvevo.app.ui.activity.ImageViewActivity;
import cn.cyvevo.app.ui.activity.LHBWebView;
import cn.cyvevo.app.ui.activity.LookOnActivity;
import cn.cyvevo.app.ui.activity.MainActivity;
import cn.cyvevo.app.ui.activity.MerchantImageActivity;
import cn.cyvevo.app.ui.activity.MerchantSearchAgencyActivity;
import cn.cyvevo.app.ui.activity.MyInviteActivity;
import cn.cyvevo.app.ui.activity.PayActivity;
import cn.cyvevo.app.ui.activity.RecommendActivity;
import cn.cyvevo.app.ui.activity.RegisterActivity;
import cn.cyvevo.app.ui.activity.RewardActivity;
import cn.cyvevo.app.ui.activity.RewardAgainActivity;
import cn.cyvevo.app.ui.activity.SearchActivity;
import cn.cyvevo.app.ui.activity.SearchTaskActivity;
import cn.cyvevo.app.ui.activity.SettingActivity;
import cn.cyvevo.app.ui.activity.ShareActivity;
import cn.cyvevo.app.ui.activity.TicketActivity;
import cn.cyvevo.app.ui.activity.TicketDetailActivity;
import cn.cyvevo.app.ui.activity.WeexDrawerActivity;
import cn.cyvevo.app.ui.dialog.BrandSwitchActivity;
import cn.cyvevo.app.ui.fragment.AnswerFragment;
import cn.cyvevo.app.ui.fragment.CourseFragment;
import cn.cyvevo.app.ui.fragment.CourseHomeListFragment;
import cn.cyvevo.app.ui.fragment.CourseMineFragment;
import cn.cyvevo.app.ui.fragment.CourseRecentlyLearningFragment;
import cn.cyvevo.app.ui.fragment.GoodsAttendOrLookListFragment;
import cn.cyvevo.app.ui.fragment.GoodsFragment;
import cn.cyvevo.app.ui.fragment.GpsFragment;
import cn.cyvevo.app.ui.fragment.InvoiceFragment;
import cn.cyvevo.app.ui.fragment.MerchantAuditingDetailFragment;
import cn.cyvevo.app.ui.fragment.MerchantAuditingFragment;
import cn.cyvevo.app.ui.fragment.MerchantFinanceFragment;
import cn.cyvevo.app.ui.fragment.MerchantPublishFragment;
import cn.cyvevo.app.ui.fragment.MineFragment;
import cn.cyvevo.app.ui.fragment.ShareFragment;
import cn.cyvevo.app.ui.fragment.StoreSignFragment;
import cn.cyvevo.app.ui.fragment.TicketFragment;
import cn.cyvevo.app.ui.fragment.WalletFragment;
import cn.cyvevo.app.weex.activity.BrandMainActivity;
import cn.cyvevo.app.weex.activity.WeexNavActivity;

import com.tencent.android.tpush.XGPushClickedResult;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class IntentBuilder {

    /**
     * Extra keys that buildWeexNavPage and buildBrandMainPage use for their search, share and
     * float-view switches.
     */
    public static final String SEARCHABLE = "searchable";
    public static final String SEARCHBAR = "searchbar";
    public static final String SHOWSHARE = "showshare";
    public static final String SEARCHHINT = "searchhint";
    public final static String TITLE = "name";
    public final static String SHOW_FLOAT_VIEW = "show_float_view";

    /**
     * Request codes for the startActivityForResult variants; this class only declares them and
     * takes the code as an argument.
     */
    public static final int REQUEST_FOR_ACTIVITY_ENTRY = 1000;
    public static final int REQUEST_FOR_BEGINNER_TASK = 2000;

    /**
     * Static shorthand for the constructor, so a chain can start with
     * IntentBuilder.from(activity).
     */
    public static IntentBuilder from(FragmentActivity context) {
        return new IntentBuilder(context);
    }

    /**
     * Category added to the weex nav and brand main intents in addition to their explicit
     * component class.
     */
    private static final String WEEX = "cn.cyvevo.app.intent.category.WEEX";
    /**
     * Serves as the component's package context, the source of every title string and the activity
     * that launches.
     */
    private FragmentActivity mContext;
    private LHBApplication mApp;
    private ExpData mExpData;
    /**
     * Holds only the intent from the most recent builder call; it stays null until one runs, and
     * then the start methods silently do nothing.
     */
    private Intent mIntent;
    /**
     * Null means no register check; any builder that sets P1 makes checkPart ask ActionRouter
     * before a launch.
     */
    private ExpData.RegisterPart mRegisterPart;

    /**
     * The application context is cast to LHBApplication, so the cast throws ClassCastException if
     * the app runs under another Application class.
     */
    public IntentBuilder(FragmentActivity context) {
        mContext = context;
        mApp = (LHBApplication) context.getApplicationContext();
        mExpData = mApp.getExpData();
    }

    /**
     * Returns null before any builder call. It is the same object the start methods later change
     * flags on, so a caller who edits it edits what will be launched.
     */
    public Intent getIntent() {
        return mIntent;
    }

    /**
     * The push click result is stored under the simple class name of XGPushClickedResult, and may
     * be null. The REORDER_TO_FRONT flag set here is kept by startActivity and replaced when
     * startActivityForResult calls setFlags.
     */
    public IntentBuilder getMainDrawerIntent(boolean showAuditing, XGPushClickedResult result) {
        mIntent = new Intent(mContext, WeexDrawerActivity.class);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        mIntent.putExtra(XGPushClickedResult.class.getSimpleName(), result);
        mIntent.putExtra("extra_show_auditing", showAuditing);
        return this;
    }

    /**
     * Same as the two-argument form with toAuditing set to true.
     */
    public IntentBuilder getRegisterIntent(User user) {
        return getRegisterIntent(user, true);
    }

    public IntentBuilder getRegisterIntent(User user, boolean toAuditing) {
        mIntent = new Intent(mContext, RegisterActivity.class);
        mIntent.putExtra(User.TAG, user);
        mIntent.putExtra("extra_to_auditing", toAuditing);
        return this;
    }

    /**
     * P1 makes the launch depend on checkRegisterPart; the screen gets no extras.
     */
    public IntentBuilder getBeginnerTaskIntent() {
        mRegisterPart = ExpData.RegisterPart.P1;
        mIntent = new Intent(mContext, BeginnerTaskActivity.class);
        return this;
    }

    public IntentBuilder getEditProfileIntent(User user) {
        mRegisterPart = ExpData.RegisterPart.P1;
        mIntent = new Intent(mContext, EditProfileActivity.class);
        mIntent.putExtra(User.TAG, user);
        return this;
    }


    /**
     * The check-in data travels under CheckIn.TAG; no register check is set here.
     */
    public IntentBuilder getAppSignIntent(CheckIn checkIn) {
        mIntent = new Intent(mContext, CheckInActivity.class);
        mIntent.putExtra(CheckIn.TAG, checkIn);
        return this;
    }

    /**
     * Hosts WalletFragment in MainActivity under the wallet tab title; the container id travels
     * under "container_id", as in the other builders that take one.
     */
    public IntentBuilder getWalletIntent(int containerId) {
        mIntent = MainActivity.getIntent(mContext, WalletFragment.class.getName(), mContext.getString(R.string.tab_title_wallet));
        mIntent.putExtra("container_id", containerId);
        return this;
    }

    /**
     * The calling module is stored under the simple name of ActionRouter.Module, so the receiver
     * looks it up by that key.
     */
    public IntentBuilder getMyInviteIntent(ActionRouter.Module fromModule) {
        mRegisterPart = ExpData.RegisterPart.P1;
        mIntent = new Intent(mContext, MyInviteActivity.class);
        mIntent.putExtra(ActionRouter.Module.class.getSimpleName(), fromModule);
        return this;
    }

    /**
     * Hosts MineFragment with the my-task title, behind the P1 register check.
     */
    public IntentBuilder getMyTaskIntent() {
        mRegisterPart = ExpData.RegisterPart.P1;
        mIntent = MainActivity.getIntent(mContext, MineFragment.class.getName(), mContext.getString(R.string.mine_my_task));
        return this;
    }

    /**
     * This is the flag the start methods set anyway, so it only matters when the intent is taken
     * out through getIntent and launched elsewhere.
     */
    public IntentBuilder getSettingIntent() {
        mIntent = new Intent(mContext, SettingActivity.class);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        return this;
    }

    /**
     * The learning flag goes with the task, so one AnswerActivity serves both learning and
     * answering.
     */
    public IntentBuilder getLearningIntent(Task task, boolean learning) {
        mIntent = new Intent(mContext, AnswerActivity.class);
        mIntent.putExtra(Task.TAG, task);
        mIntent.putExtra("extra_learning", learning);
        return this;
    }

    /**
     * Task and ticket detail travel under their own TAG keys; either may be null, as nothing here
     * checks them.
     */
    public IntentBuilder getTicketIntent(Task task, TicketDetail detail) {
        mIntent = new Intent(mContext, TicketActivity.class);
        mIntent.putExtra(Task.TAG, task);
        mIntent.putExtra(TicketDetail.TAG, detail);
        return this;
    }

    /**
     * The ticket records of one task; the clerk flag goes with it, as the row that opens it priced
     * the task by it.
     */
    public IntentBuilder getTicketDetailIntent(Task task, boolean isClerk) {
        mIntent = new Intent(mContext, TicketDetailActivity.class);
        mIntent.putExtra(Task.TAG, task);
        mIntent.putExtra("extra_is_clerk", isClerk);
        return this;
    }

    /**
     * A single URL is wrapped in a one-element array, because the viewer reads an array of URLs
     * under EXTRA_URLS.
     */
    public IntentBuilder getImageViewIntent(String url) {
        mIntent = new Intent(mContext, ImageViewActivity.class);
        mIntent.putExtra(ImageViewActivity.EXTRA_URLS, new String[]{url});
        return this;
    }

    /**
     * The task is passed whole; the flag is the same one the start methods set.
     */
    public IntentBuilder getShareIntent(Task task) {
        mIntent = new Intent(mContext, ShareActivity.class);
        mIntent.putExtra(Task.TAG, task);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        return this;
    }


    /**
     * The screen depends on categorylevel2_id: if it equals GOODS_SHOOT_GAMES.value,
     * GoodsDetailShootGamesActivity opens, otherwise GoodsActivity. A null task throws
     * NullPointerException here.
     */
    public IntentBuilder getGoodsIntent(Task task, GoodsDetail detail) {
        mIntent = new Intent(mContext, task.categorylevel2_id == Task.Type.GOODS_SHOOT_GAMES.value ? GoodsDetailShootGamesActivity.class : GoodsActivity.class);
        mIntent.putExtra(Task.TAG, task);
        mIntent.putExtra(GoodsDetail.TAG, detail);
        return this;
    }

    public IntentBuilder getGoodsDetailIntent(Task task) {
        // Each id is turned into a string before formatting, because MessageFormat would otherwise
        // render a number with locale grouping, e.g. task_id 12345 as "12,345", and break the URI.
        mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(MessageFormat.format(UrlBuilder.URL_LOOK_SHARE_JOBS2, String.valueOf(task.task_id), String.valueOf(task.categorylevel1_id), String.valueOf(task.categorylevel2_id), String.valueOf(task.categorylevel3_id))));
        // setClass makes the view intent explicit, so the URI becomes data for GoodsDetailActivity
        // instead of being resolved by the system.
        mIntent.setClass(mContext, GoodsDetailActivity.class); // force open subpage
        mIntent.putExtra(Task.TAG, task);
        return this;
    }

    /**
     * The title is chosen by a case-sensitive match against the lower-cased ATTEND name: "attend"
     * gives attend_count, and any other value, "ATTEND" included, gives look_count. A null action
     * throws NullPointerException.
     */
    public IntentBuilder getGoodsAttendOrLookIntent(String action, int tid) {
        mIntent = MainActivity.getIntent(mContext, GoodsAttendOrLookListFragment.class.getName(), mContext.getString(action.equals(GoodsDetailWatchLogContainer.Action.ATTEND.name().toLowerCase()) ? R.string.attend_count : R.string.look_count));
        mIntent.putExtra("task_id", tid);
        mIntent.putExtra(GoodsDetailWatchLogContainer.Action.class.getSimpleName(), action);
        return this;
    }

    /**
     * The reward screen is gated by P1. The reward info travels under RewardInfo.TAG, as it does
     * for the pay screen below.
     */
    public IntentBuilder getRewardIntent(RewardInfo info) {
        mRegisterPart = ExpData.RegisterPart.P1;
        mIntent = new Intent(mContext, RewardActivity.class);
        mIntent.putExtra(RewardInfo.TAG, info);
        return this;
    }

    public IntentBuilder getRewardPayIntent(RewardInfo info) {
        mRegisterPart = ExpData.RegisterPart.P1;
        mIntent = new Intent(mContext, PayActivity.class);
        mIntent.putExtra(RewardInfo.TAG, info);
        return this;
    }

    public IntentBuilder getRewardAgainIntent(RewardInfo info) {
        // The task log id and target user id are turned into strings for the same reason as in
        // getGoodsDetailIntent, and setClass again keeps the URI as data for RewardAgainActivity.
        mIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(MessageFormat.format(UrlBuilder.URL_LOOK_SHARE_GRATUITY_AGAIN, String.valueOf(info.userTasklogId), String.valueOf(info.toUserId))));
        mIntent.setClass(mContext, RewardAgainActivity.class); // force open sub page
        mIntent.putExtra(RewardInfo.TAG, info);
        return this;
    }

    public IntentBuilder getLookOnIntent(Task task) {
        // The share URL comes from UrlBuilder.buildLookUrl with the task, its logid and two empty
        // strings, then becomes the data of an explicit intent for LookOnActivity.
        String shareUrl = UrlBuilder.buildLookUrl(UrlBuilder.URL_LOOK_SHARE_JOBS, task, "", task.logid, "");
        mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(shareUrl));
        mIntent.setClass(mContext, LookOnActivity.class); // force open sub page
        mIntent.putExtra(Task.TAG, task);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        return this;
    }


    /**
     * P1-gated screen with no extras.
     */
    public IntentBuilder getRecommendIntent() {
        mRegisterPart = ExpData.RegisterPart.P1;
        mIntent = new Intent(mContext, RecommendActivity.class);
        return this;
    }

    /**
     * The title follows the kind: GOODS gives merchant_add_task and any other kind the tickets
     * title. The kind itself is also passed under the TaskKind simple name.
     */
    public IntentBuilder getMerchantGoodsIntent(Task.TaskKind taskKind) {
        mRegisterPart = ExpData.RegisterPart.P1;
        mIntent = MainActivity.getIntent(mContext, MerchantPublishFragment.class.getName(), mContext.getString(taskKind.equals(Task.TaskKind.GOODS) ? R.string.merchant_add_task : R.string.merchant_add_task_tickets));
        mIntent.putExtra(Task.TaskKind.class.getSimpleName(), taskKind);
        return this;
    }

    /**
     * Invoice and store-sign screens are fragments in MainActivity, both behind the P1 check.
     */
    public IntentBuilder getMerchantInvoiceIntent() {
        mRegisterPart = ExpData.RegisterPart.P1;
        mIntent = MainActivity.getIntent(mContext, InvoiceFragment.class.getName(), mContext.getString(R.string.drawer_invoice));
        return this;
    }

    public IntentBuilder getStoreSignIntent() {
        mRegisterPart = ExpData.RegisterPart.P1;
        mIntent = MainActivity.getIntent(mContext, StoreSignFragment.class.getName(), mContext.getString(R.string.storesign));
        return this;
    }

    /**
     * Unlike the detail builder below, the auditing list sets no register part, so it is gated
     * only if an earlier builder set one.
     */
    public IntentBuilder getMerchantAuditingIntent() {
        mIntent = MainActivity.getIntent(mContext, MerchantAuditingFragment.class.getName(), mContext.getString(R.string.merchant_auditing_tasks));
        return this;
    }

    /**
     * Shares the list's title but hosts the detail fragment, with the task under Task.TAG.
     */
    public IntentBuilder getMerchantAuditingDetailIntent(Task item) {
        mRegisterPart = ExpData.RegisterPart.P1;
        mIntent = MainActivity.getIntent(mContext, MerchantAuditingDetailFragment.class.getName(), mContext.getString(R.string.merchant_auditing_tasks));
        mIntent.putExtra(Task.TAG, item);
        return this;
    }

    /**
     * Finance and GPS address screens are fragments in MainActivity with no extras of their own.
     */
    public IntentBuilder getMerchantFinanceIntent() {
        mIntent = MainActivity.getIntent(mContext, MerchantFinanceFragment.class.getName(), mContext.getString(R.string.drawer_menu_finance));
        return this;
    }

    public IntentBuilder getGpsAddressIntent() {
        mIntent = MainActivity.getIntent(mContext, GpsFragment.class.getName(), mContext.getString(R.string.gps_again_title));
        return this;
    }


    /**
     * Copying into a new ArrayList gives putExtra a Serializable list whatever List type the
     * caller passed; a null list throws NullPointerException. pos is the index the image screen
     * opens at.
     */
    public IntentBuilder getMerchantGoodsImageIntent(AuditingDetail detail, Task item, List<AuditingDetail.Summary> summaries, Task.Status status, int pos) {
        mIntent = new Intent(mContext, MerchantImageActivity.class);
        mIntent.putExtra(AuditingDetail.TAG, detail);
        mIntent.putExtra(Task.TAG, item);
        mIntent.putExtra("extra_summarys", new ArrayList<AuditingDetail.Summary>(summaries));
        mIntent.putExtra("extra_index", pos);
        mIntent.putExtra(Task.Status.class.getSimpleName(), status);
        return this;
    }

    /**
     * The register flag is stored under Intent.EXTRA_SUBJECT, a system key reused here for a
     * boolean, and the task types under the activity's TAG.
     */
    public IntentBuilder getMerchantSearchAgencyIntent(boolean isRegister, ArrayList<KeyValue> taskTypes) {
        mIntent = new Intent(mContext, MerchantSearchAgencyActivity.class);
        mIntent.putExtra(Intent.EXTRA_SUBJECT, isRegister);
        mIntent.putExtra(MerchantSearchAgencyActivity.TAG, taskTypes);
        return this;
    }

    /**
     * Same EXTRA_SUBJECT flag, but this opens SearchActivity with the location under LBS.TAG and
     * the KeyValue list under AreaStoreInfo.TAG.
     */
    public IntentBuilder getMerchantSearchAgencyNewIntent(boolean isRegister, LBS lbs, ArrayList<KeyValue> data) {
        mIntent = new Intent(mContext, SearchActivity.class);
        mIntent.putExtra(Intent.EXTRA_SUBJECT, isRegister);
        mIntent.putExtra(LBS.TAG, lbs);
        mIntent.putExtra(AreaStoreInfo.TAG, data);
        return this;
    }


    /**
     * Unlike the main-page builders, kind goes in as an int under the TaskKind simple-name key,
     * not as a Task.TaskKind value.
     */
    public IntentBuilder getSearchCourseIntent(int containerId, int kind) {
        mIntent = new Intent(mContext, SearchTaskActivity.class);
        mIntent.putExtra(Task.TaskKind.class.getSimpleName(), kind);
        mIntent.putExtra("container_id", containerId);
        return this;
    }

    public IntentBuilder getMerchantContactIntent() {
        mIntent = new Intent(mContext, ContactActivity.class);
        return this;
    }

    public IntentBuilder getUploadImageIntent() {
        mIntent = new Intent(Intent.ACTION_GET_CONTENT);
        mIntent.addCategory(Intent.CATEGORY_OPENABLE);
        mIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mIntent.setType("image/*");
        return this;
    }

    /**
     * Main-page builders pair a tab fragment and title with the matching TaskKind under the
     * TaskKind simple-name key; this one uses ANSWER.
     */
    public IntentBuilder getAnswerMainPage() {
        mIntent = MainActivity.getIntent(mContext, AnswerFragment.class.getName(), mContext.getString(R.string.tab_answer));
        mIntent.putExtra(Task.TaskKind.class.getSimpleName(), Task.TaskKind.ANSWER);
        return this;
    }

    /**
     * Same pattern with ShareFragment and TaskKind.SHARE.
     */
    public IntentBuilder getShareMainPage() {
        mIntent = MainActivity.getIntent(mContext, ShareFragment.class.getName(), mContext.getString(R.string.tab_share));
        mIntent.putExtra(Task.TaskKind.class.getSimpleName(), Task.TaskKind.SHARE);
        return this;
    }


    /**
     * The menu items are keyed by BrandSwitchActivity's simple name and the title by EXTRA_TITLE.
     */
    public IntentBuilder buildBrandSwitchDialog(String title, ArrayList<BrandSwitchActivity.MenuItem> items) {
        mIntent = new Intent(mContext, BrandSwitchActivity.class);
        mIntent.putExtra(BrandSwitchActivity.class.getSimpleName(), items);
        mIntent.putExtra(Intent.EXTRA_TITLE, title);
        return this;
    }

    /**
     * The URI is the page to load, setClass pins it to WeexNavActivity, and the WEEX category is
     * added after, so the intent carries both.
     */
    public IntentBuilder buildWeexNavPage(Uri uri, String title, boolean searchable, boolean searchbar, String searchhint, boolean showshare, int categorylevel1_id, int containerId) {
        mIntent = new Intent(Intent.ACTION_VIEW, uri);
        mIntent.putExtra(Intent.EXTRA_TITLE, title);
        mIntent.putExtra(SEARCHABLE, searchable);
        mIntent.putExtra(SEARCHBAR, searchbar);
        mIntent.putExtra(SHOWSHARE, showshare);
        mIntent.putExtra(SEARCHHINT, searchhint);
        mIntent.putExtra("categorylevel1_id", categorylevel1_id);
        mIntent.putExtra("container_id", containerId);
        mIntent.setClass(mContext, WeexNavActivity.class);
        mIntent.addCategory(WEEX);
        return this;
    }

    /**
     * Same shape as the nav page, with fewer switches and the float-view flag under
     * SHOW_FLOAT_VIEW.
     */
    public IntentBuilder buildBrandMainPage(Uri uri, String title, boolean searchable, boolean showFloatView, int containerId) {
        mIntent = new Intent(Intent.ACTION_VIEW, uri);
        mIntent.putExtra(Intent.EXTRA_TITLE, title);
        mIntent.putExtra(SEARCHABLE, searchable);
        mIntent.putExtra(SHOW_FLOAT_VIEW, showFloatView);
        mIntent.putExtra("container_id", containerId);
        mIntent.setClass(mContext, BrandMainActivity.class);
        mIntent.addCategory(WEEX);
        return this;
    }

    public IntentBuilder buildBrowseWebPage(String title, String url, SharePlatformUtil.SharePlatformInfo share, boolean toActivity, boolean disableCache, int containerId) {
        // A null or empty url becomes an empty URI instead of throwing from Uri.parse.
        mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(TextUtils.isEmpty(url) ? "" : url));
        mIntent.putExtra(Intent.EXTRA_TITLE, title);
        mIntent.putExtra("disableCache", disableCache);
        mIntent.putExtra("container_id", containerId);
        // The share info is added only when given, so the receiver can tell that it is absent.
        if (null != share) {
            mIntent.putExtra(SharePlatformUtil.SharePlatformInfo.TAG, share);
        }
        // With toActivity false no component is set, so the intent stays an implicit VIEW intent
        // that the system resolves, for example to a browser.
        if (toActivity) {
            mIntent.setClass(mContext, LHBWebView.class);
        }
        return this;
    }

    /**
     * Ticket tab fragment with TaskKind.TICKET.
     */
    public IntentBuilder getTicketMainPage() {
        mIntent = MainActivity.getIntent(mContext, TicketFragment.class.getName(), mContext.getString(R.string.tab_ticket));
        mIntent.putExtra(Task.TaskKind.class.getSimpleName(), Task.TaskKind.TICKET);
        return this;
    }

    public IntentBuilder getCallCustomerService() {
        // ACTION_DIAL only fills the dialer with the number from reg_call_phone; it does not place
        // the call.
        mIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mContext.getString(R.string.reg_call_phone)));
        return this;
    }

    /**
     * Goods and course tabs follow the same pattern, with GOODS and COURSE kinds.
     */
    public IntentBuilder getGoodsMainPage() {
        mIntent = MainActivity.getIntent(mContext, GoodsFragment.class.getName(), mContext.getString(R.string.tab_goods));
        mIntent.putExtra(Task.TaskKind.class.getSimpleName(), Task.TaskKind.GOODS);
        return this;
    }

    public IntentBuilder getCourseMainPage() {
        mIntent = MainActivity.getIntent(mContext, CourseHomeListFragment.class.getName(), mContext.getString(R.string.tab_course));
        mIntent.putExtra(Task.TaskKind.class.getSimpleName(), Task.TaskKind.COURSE);
        return this;
    }

    public IntentBuilder getMyCoursePage() {
        mIntent = MainActivity.getIntent(mContext, CourseMineFragment.class.getName(), mContext.getString(R.string.course_mine));
        return this;
    }

    /**
     * The catalog id travels under CourseFragment's simple name, next to the COURSE kind.
     */
    public IntentBuilder getCourseCatalog(int id) {
        mIntent = MainActivity.getIntent(mContext, CourseFragment.class.getName(), mContext.getString(R.string.tab_course));
        mIntent.putExtra(CourseFragment.class.getSimpleName(), id);
        mIntent.putExtra(Task.TaskKind.class.getSimpleName(), Task.TaskKind.COURSE);
        return this;
    }

    /**
     * The recent-learning fragment gets the task under Task.TAG.
     */
    public IntentBuilder getCourseRecentlyLearning(Task task) {
        mIntent = MainActivity.getIntent(mContext, CourseRecentlyLearningFragment.class.getName(), mContext.getString(R.string.course_recently_learning));
        mIntent.putExtra(Task.TAG, task);
        return this;
    }

    /**
     * Course detail is its own activity, not a MainActivity fragment.
     */
    public IntentBuilder getCourseDetailPage(Task task) {
        mIntent = new Intent(mContext, CourseDetailActivity.class);
        mIntent.putExtra(Task.TAG, task);
        return this;
    }

    /**
     * The current time in milliseconds is appended as a bare query string, so each call asks for a
     * different URL. Nothing is built into mIntent.
     */
    public void goLottery(int containerId) {
        AppUtils.browseWebPage(mContext, mContext.getString(R.string.score_rotate_title),
                UrlBuilder.URL_WEB_APP_X_DZPAN + "?" + System.currentTimeMillis(),
                null,
                containerId);
    }

    /**
     * Opens the help page directly; register parts and mIntent play no part here.
     */
    public void goHelp() {
        AppUtils.browseWebPage(mContext, mContext.getString(R.string.setting_help), UrlBuilder.URL_WEB_APP_X_HELP, null);
    }

    public void goAnswerCompetition(String title, int tid, int categorytype, int categoryst) {
        // The task id and both category values are turned into strings before formatting, to avoid
        // locale number grouping in the URL.
        String homeUrl = MessageFormat.format(UrlBuilder.URL_WEB_APP_ANSWER_COMPETITION, String.valueOf(tid), String.valueOf(categorytype), String.valueOf(categoryst));
        AppUtils.browseWebPage(mContext, title, homeUrl, null);
    }

    /**
     * Sets P1 and checks at once; the recommend-to-friend flow runs only when checkRegisterPart
     * passes. The part stays set for later launches from this builder.
     */
    public void recommendDialog() {
        mRegisterPart = ExpData.RegisterPart.P1;
        if (checkPart(mContext)) {
            SharePlatformUtil.recommendToFriend(mContext);
        }
    }

    /**
     * Nothing starts when the register check fails or no intent was built. setFlags replaces every
     * flag the builder set with NO_USER_ACTION, keeping only REORDER_TO_FRONT.
     */
    public void startActivity() {
        if (checkPart(mContext)) {
            if (null != mIntent) {
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION | (mIntent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                mContext.startActivity(mIntent);
            }
        }
    }

    /**
     * Launches from the builder's activity, so the result comes back to that activity's
     * onActivityResult with requestCode, for example REQUEST_FOR_BEGINNER_TASK. setFlags here
     * leaves only NO_USER_ACTION.
     */
    public void startActivityForResult(int requestCode) {
        if (checkPart(mContext)) {
            if (null != mIntent) {
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                mContext.startActivityForResult(mIntent, requestCode);
            }
        }
    }

    /**
     * Like the activity variants, this path checks the register part first. The result goes to the
     * fragment.
     */
    public void startActivityForResult(Fragment fragment, int requestCode) {
        if (checkPart(mContext) && null != mIntent) {
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            fragment.startActivityForResult(mIntent, requestCode);
        }
    }

    /**
     * A null part passes without asking ActionRouter; otherwise ActionRouter built from the given
     * activity decides. Every caller here passes mContext.
     */
    private boolean checkPart(FragmentActivity activity) {
        return null != mRegisterPart ? ActionRouter.from(activity).checkRegisterPart(mRegisterPart) : true;
    }
}
