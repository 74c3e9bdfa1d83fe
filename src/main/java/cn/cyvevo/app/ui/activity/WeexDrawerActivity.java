/*
 * Hosts the app's main Weex page and the navigation drawer around it, and chooses between two JS
 * bundles according to the merchant mode held in ExpData. Taps on drawer rows, the avatar, the
 * settings row and the mode switch only store a view id in mHandleId; the matching action runs
 * when the drawer finishes closing. Opening the drawer refreshes the header and the sidebar
 * counters, and onStart refreshes the toolbar's message icon. The activity also routes clicked
 * push messages, sends an auto sign when a location arrives, spaces out update prompts using
 * stored timestamps, and needs a second back press to exit. A merchant task append that lacks
 * funds goes through a WeChat recharge, and mTask, mWxpay and two local broadcast receivers
 * resubmit it once payment succeeds.
 */
package cn.cyvevo.app.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.cyvevo.app.R;
import cn.cyvevo.app.api.UrlBuilder;
import cn.cyvevo.app.model.Ad;
import cn.cyvevo.app.model.Config;
import cn.cyvevo.app.model.DrawerItem;
import cn.cyvevo.app.model.ExpData;
import cn.cyvevo.app.model.LBS;
import cn.cyvevo.app.model.Result;
import cn.cyvevo.app.model.SideBar;
import cn.cyvevo.app.model.Task;
import cn.cyvevo.app.model.User;
import cn.cyvevo.app.model.merchant.MerchantInfo;
import cn.cyvevo.app.service.FloatViewManager;
import cn.cyvevo.app.ui.adapter.DrawerAdapter;
import cn.cyvevo.app.ui.dialog.LHBNewAlertDialog;
import cn.cyvevo.app.ui.dialog.LHBSingleInputDialog;
import cn.cyvevo.app.ui.view.AvatarView;
import cn.cyvevo.app.ui.view.LHBButton;
import cn.cyvevo.app.ui.view.LinkTextView;
import cn.cyvevo.app.ui.view.RedTipTextView;
import cn.cyvevo.app.ui.view.SearchDisplayView;
import cn.cyvevo.app.utils.ActionRouter;
import cn.cyvevo.app.utils.AppUtils;
import cn.cyvevo.app.utils.Formatter;
import cn.cyvevo.app.utils.IntentBuilder;
import cn.cyvevo.app.utils.LocationHelper;
import cn.cyvevo.app.utils.MyLog;
import cn.cyvevo.app.utils.PrefUtil;
import cn.cyvevo.app.weex.activity.SimpleWeexActivity;
import cn.cyvevo.app.wxapi.WXApi;
import cn.cyvevo.app.wxapi.WXPay;

import com.android.volley.Response;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class WeexDrawerActivity extends SimpleWeexActivity implements View.OnClickListener, DrawerLayout.DrawerListener, LocationHelper.LHBLocationListener {

    /**
     * Keys handed to showGuideFirstTime together with the guide drawables shown over the drawer.
     */
    private static final String KEY_GUIDE_CLICK_AVATOR = "key_guide_click_avator";
    private static final String KEY_GUIDE_SWITCH_MERCHNANT = "key_guide_to_merchnant";
    // 兼职模式/商户模式所使用的 JS bundle
    public static final String JS_MAIN = "main.js";
    public static final String JS_MERCHANT = "main-merchant.js";

    /**
     * Only this request code, returned with RESULT_OK, opens the publish dialog in
     * onActivityResult.
     */
    public static final int REQUEST_MERCHANT = 100;
    /**
     * mAppendingReceiver is registered for this action through LocalBroadcastManager in onCreate,
     * so only in-process broadcasts reach it.
     */
    public static final String ACTION_SUBMIT_MERCHANT_APPENDING = "action_submit_merchant_appending";
    private static final String KEY_GUIDE_MODIFY_PROFILE = "key_guide_modify_profile";

    /**
     * Pixel edge read in setupViews and passed to getAvatarImage, which sizes the avatar bitmap
     * used as the toolbar navigation icon.
     */
    private int actionBarIconPx;
    /**
     * Pending drawer action as a view id, where -1 means none. The list click listener and onClick
     * set it, and handlerDrawerEvent consumes it and resets it when the drawer closes.
     */
    private int mHandleId = -1;
    private DrawerLayout mDrawerLayout;
    private ListView menuListView;

    /**
     * Task saved when the pay parameters arrive, so mPayReceiver can submit the same append again
     * after payment.
     */
    private Task mTask;
    /**
     * The pay request currently in flight. While it is null, mPayReceiver ignores every pay
     * response, and it is cleared after one successful resubmit.
     */
    private WXPay mWxpay;

    // Drawer header widget field
    private TextView nameView;
    private TextView roleView;
    private TextView certView;
    private AvatarView mDrawerIcon;
    private DrawerAdapter mDrawerAdapter;

    // Drawer content widget field
    private RedTipTextView settingTitle;
    /**
     * These counter views are created once in setupDrawerContent and handed to DrawerItems, so the
     * texts written in onDrawerOpened show up in the list rows even after createMenuItems rebuilds
     * the menu.
     */
    private TextView taskCounterView;
    private TextView auditCounterView;
    private TextView messageCounterView;
    private TextView priceView;
    /**
     * Its label always names the mode the user would switch to, and it is updated again in
     * toggleMerchantMode.
     */
    private LHBButton switchButton;

    /**
     * Created in setupViews; onBackPressed falls back to the default behaviour only while it is
     * null.
     */
    private BackPressedHandler mPressedHandler;
    private Toolbar toolbar;
    /**
     * Built in initFloatView during onCreate; shown in onStart, hidden in onUserLeaveHint and
     * destroyed in onDestroy.
     */
    private FloatViewManager mFloatViewManager;
    public FloatViewManager getFloatViewManager(){
        return mFloatViewManager;
    }

    /**
     * Set from the sidebar unread count in onStart; onCreateOptionsMenu reads it to pick the
     * message icon with or without a dot.
     */
    private boolean mNewMessage;

    // EventModule.toMerchantAppend broadcasts the task with its appended quantity.
    private final BroadcastReceiver mAppendingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra gives null here, and submitMerchantAppending answers null with an
            // error toast.
            submitMerchantAppending((Task) intent.getParcelableExtra(Task.TAG));
        }
    };

    // WeChat's answer to the recharge an append asked for: a paid one sends that append again, once.
    private final BroadcastReceiver mPayReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The payment response is rebuilt from the bundle stored under PayResp's simple class
            // name.
            PayResp resp = new PayResp(intent.getBundleExtra(PayResp.class.getSimpleName()));
            // A resubmit needs errCode 0, a live mWxpay and ensurePrePayId accepting the response;
            // anything else is ignored.
            if (resp.errCode == 0 && mWxpay != null && mWxpay.ensurePrePayId(resp)) {
                submitMerchantAppending(mTask);
                // Clearing it makes any later pay response fail the mWxpay != null check, so the
                // append is not sent twice.
                mWxpay = null;
            }
        }
    };

    /**
     * Builds the bundle URL from the Weex source URL plus a file chosen by mode; in merchant mode
     * it ends in "/main-merchant.js", otherwise in "/main.js". Both onCreate and
     * toggleMerchantMode render it, so the page follows the current mode.
     */
    public Uri getWeexUri() {
        return Uri.parse(UrlBuilder.getWeexSourceUrl() + "/" + (isMerchantMode()? JS_MERCHANT : JS_MAIN));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setContainer and setupViews look up their views by id.
        setContentView(R.layout.activity_weex);
        setContainer((ViewGroup) findViewById(R.id.weex_contain));
        setupViews();
        render(getWeexUri());
        // Both receivers stay registered until onDestroy, so broadcasts are handled even while the
        // activity is stopped.
        LocalBroadcastManager.getInstance(this).registerReceiver(mAppendingReceiver, new IntentFilter(ACTION_SUBMIT_MERCHANT_APPENDING));
        LocalBroadcastManager.getInstance(this).registerReceiver(mPayReceiver, new IntentFilter("action_pay_resp"));
        // 获取BaseAcitvity 跳过来的 通知伴伴是否显示的信息
        initFloatView();
    }
    private void initFloatView(){
        // 获取BaseAcitvity 跳过来的 通知伴伴是否显示的信息
        Bundle args = getIntent().getExtras();
        // Both values come from the launching intent's extras; the flag defaults to false when the
        // key is absent.
        boolean mShowFloatView = args.getBoolean("show_float_view", false);
        String mFloatViewUrl = args.getString("float_view_icon");
        // This must run in onCreate, because onStart calls show() on mFloatViewManager straight
        // after.
        mFloatViewManager = FloatViewManager.getInstance(this).init(mFloatViewUrl,mShowFloatView);

    }
    @Override
    protected void onUserLeaveHint() {
        // onStart shows the float view again when the user comes back.
        super.onUserLeaveHint();
        // 在acitivty的生命周期中，home键切出去执行此方法
        mFloatViewManager.hide();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Here the sidebar request only updates the message flag; the drawer counters are
        // refreshed in onDrawerOpened.
        showDrawerHeaderData();
        api.getSideBarInfo(isMerchantMode(), new Response.Listener<SideBar>() {
            @Override
            public void onResponse(SideBar sb) {
                mNewMessage = (sb.unread > 0);
                // Invalidating makes onCreateOptionsMenu run again, so the icon matches the new
                // unread state.
                supportInvalidateOptionsMenu();
            }
        });

        mFloatViewManager.show();
    }


    @Override
    public void onStop() {
        super.onStop();
        if (api != null) {
            api.resetToken();
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mAppendingReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mPayReceiver);
        // Cancels queued requests under the URL_GET_VERSION tag as the activity goes away.
        api.cancelAll(UrlBuilder.URL_GET_VERSION);
        mFloatViewManager.destoryFloatView();
    }

    private void setupViews() {
        actionBarIconPx = getResources().getDimensionPixelOffset(R.dimen.action_bar_drawer_navicon_edge);

        // DrawerLayout view
        mDrawerLayout = (DrawerLayout) findViewById(R.id.id_drawer_layout);
        // Registers this activity for the open and close callbacks that drive the header refresh
        // and the deferred actions.
        mDrawerLayout.setDrawerListener(this);

        // back pressed event handler
        mPressedHandler = new BackPressedHandler();

        setupToolBar();
        setupDrawerContent();

        // Handles a push click that started the activity; onNewIntent covers clicks that arrive
        // while it is already running.
        xgPushRedirect(getIntent());
        // The result comes back in onLBSChanged or onLBSFail.
        LocationHelper.get(this).setOnLHBLocationListener(this).obtainLBS();

        // checkUpdate runs only when showGuideFirstTime returns false for the avatar guide key.
        if (!showGuideFirstTime(KEY_GUIDE_CLICK_AVATOR,
                new int[]{R.drawable.bg_guide_drawer_click_avatar, 0, 0})) {
            checkUpdate();
        }
    }

    /**
     * Read from ExpData on every call rather than cached, so it reflects toggleMerchantMode right
     * away.
     */
    private boolean isMerchantMode() {
        return getExp().merchantMode;
    }

    @Override
    public void onLBSChanged(LBS lbs) {
        // A null location is skipped; otherwise an auto sign is submitted and its response is only
        // logged.
        if (lbs != null) {
            api.submitAutoSign(lbs, new Response.Listener<Result>() {
                @Override
                public void onResponse(Result response) {
                    MyLog.d(this, "onLBSChanged:" + response.toString());
                }
            });
        }
    }

    @Override
    public void onLBSFail() {

    }

    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        xgPushRedirect(intent);
    }

    private void xgPushRedirect(Intent intent) {
        // The push result is expected as a Serializable extra under XGPushClickedResult's simple
        // class name; intents without it do nothing.
        XGPushClickedResult clickedResult = (XGPushClickedResult) intent
                .getSerializableExtra(XGPushClickedResult.class.getSimpleName());

        if (clickedResult != null) {
            if (!TextUtils.isEmpty(clickedResult.getCustomContent())) {

                // 透传消息的内容则为广告位内容
                String customString = clickedResult.getCustomContent();
                try {
                    JSONObject obj = new JSONObject(customString);
                    // Defaults stay in place for keys that are missing or JSON null, because
                    // isNull is true in both cases. For example {"module":"x","task_id":5} gives
                    // an Ad with module "x", tid 5, an empty url and title, and zeros elsewhere.
                    String module = "";
                    String url = "";
                    String title = "";
                    int tid = 0;
                    int listtag = 0;
                    int kind = 0;
                    int lid = 0;
                    int type = 0;
                    int container_id = 0;
                    if (!obj.isNull("module")) {
                        module = obj.getString("module");
                    }
                    if (!obj.isNull("url")) {
                        url = obj.getString("url");
                    }
                    if (!obj.isNull("name")) {
                        title = obj.getString("name");
                    }
                    if (!obj.isNull("task_id")) {
                        tid = obj.getInt("task_id");
                    }
                    if (!obj.isNull("listtag")) {
                        listtag = obj.getInt("listtag");
                    }
                    if (!obj.isNull("categorylevel1_id")) {
                        kind = obj.getInt("categorylevel1_id");
                    }
                    if (!obj.isNull("lid")) {
                        lid = obj.getInt("lid");
                    }
                    if (!obj.isNull("categorylevel2_id")) {
                        type = obj.getInt("categorylevel2_id");
                    }
                    if (!obj.isNull("container_id")) {
                        container_id = obj.getInt("container_id");
                    }
                    // The arguments follow the constructor's order (tid, kind, listtag, ...),
                    // which is not the order the fields were parsed in.
                    Ad ad = new Ad(module, url, title, tid, kind, listtag, lid, type, container_id);

                    // Routing happens only when a module is present; a payload with only a url
                    // routes nothing.
                    if (!TextUtils.isEmpty(module)) {
                        ActionRouter.from(this, ad).action();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    private void setupToolBar() {
        // ToolBar view
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar bar = getSupportActionBar();
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        // The mask limits the change to the show-custom flag and leaves the other display options
        // as they were.
        bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
        View rootView = this.getLayoutInflater().inflate(R.layout.main_drawer_title, null);
        SearchDisplayView searchDisplayView = (SearchDisplayView) rootView.findViewById(R.id.searchView);
        // Not focusable, so a tap fires the click listener and opens the search screen instead of
        // taking text input.
        searchDisplayView.setFocusable(false);
        searchDisplayView.setHint(R.string.drawer_search_bar_tips);
        searchDisplayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentBuilder.from(WeexDrawerActivity.this).getSearchCourseIntent(0, 0).startActivity();
            }
        });
        bar.setCustomView(rootView, lp);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is rebuilt from scratch on every invalidate, so items are not added twice.
        menu.clear();
        MenuItemCompat.setShowAsAction(menu
                .add(0, R.id.mnu_message, 0, "").setIcon(mNewMessage
                        ? R.drawable.ic_message_dot
                        : R.drawable.ic_message), MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        // The refresh item, which re-renders the Weex page, is added only when UrlBuilder reports
        // a debug-only build.
        if (UrlBuilder.isDebugOnly()) {
            MenuItemCompat.setShowAsAction(menu.add(0, R.id.mnu_refresh, 0, "").setIcon(R.drawable.ic_refresh),
                    MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            // The navigation icon is the user's avatar, set in showDrawerHeaderData, and tapping
            // it opens the drawer.
            case android.R.id.home:
                mDrawerLayout.openDrawer(GravityCompat.START);
                break;
            case R.id.mnu_message:
                ActionRouter.from(this, ActionRouter.Module.MESSAGE).action();
                break;
            case R.id.mnu_refresh:
                render();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    private void setupDrawerContent() {
        menuListView = (ListView) findViewById(R.id.lv_drawer_menu);

        // The counter layout is inflated once per counter so each row owns its own view; each
        // stays hidden until onDrawerOpened sees a positive count.
        taskCounterView = (TextView) View.inflate(this, R.layout.drawer_counter, null);
        taskCounterView.setVisibility(View.GONE);
        auditCounterView = (TextView) View.inflate(this, R.layout.drawer_counter, null);
        auditCounterView.setVisibility(View.GONE);
        messageCounterView = (TextView) View.inflate(this, R.layout.drawer_counter, null);
        messageCounterView.setVisibility(View.GONE);
        priceView = new TextView(this);
        priceView.setTextAppearance(this, R.style.LHBTextView_Medium_DaryGray);

        View headerView = View.inflate(this, R.layout.drawer_header, null);
        View footView = View.inflate(this, R.layout.drawer_footer, null);
        String phone = getString(R.string.reg_call_phone);
        String text = getString(R.string.drawer_menu_call, phone);
        LinkTextView phoneCall = (LinkTextView) footView.findViewById(R.id.phoneCallView);
        // The tel: link covers the phone number inside the formatted menu text.
        phoneCall.setLinkText(text, phone, "tel:" + phone);
        switchButton = (LHBButton) footView.findViewById(R.id.drawer_mnu_merchant);
        switchButton.setOnClickListener(this);
        switchButton.setText(isMerchantMode() ? R.string.drawer_menu_switch_normal
                : R.string.drawer_menu_switch_merchant);

        View settingView = footView.findViewById(R.id.drawer_mnu_setting);
        settingTitle = (RedTipTextView) footView.findViewById(R.id.drawer_item_title);
        settingTitle.setText(R.string.drawer_menu_setting);
        settingView.setOnClickListener(this);
        settingView.setBackgroundResource(R.drawable.selector_list_item);
        // The icon's bounds are set by hand because compound drawables set through
        // setCompoundDrawablesRelative use the bounds they already have.
        Drawable icon = getResources().getDrawable(R.drawable.ic_drawer_setting);
        int iconSize = getResources().getDimensionPixelSize(R.dimen.drawer_icon_size);
        if (icon != null) {
            icon.setBounds(0, 0, iconSize, iconSize);
            TextViewCompat.setCompoundDrawablesRelative(settingTitle, icon, null, null, null);
        }

        mDrawerIcon = (AvatarView) headerView.findViewById(R.id.drawer_mnu_edit_profile);
        mDrawerIcon.setOnClickListener(this);
        nameView = (TextView) headerView.findViewById(android.R.id.title);
        roleView = (TextView) headerView.findViewById(android.R.id.text1);
        certView = (TextView) headerView.findViewById(R.id.header_certv);
        certView.setVisibility(View.GONE);

        // Header and footer are added before setAdapter, which older Android versions require for
        // ListView headers.
        menuListView.addHeaderView(headerView);
        menuListView.addFooterView(footView);
        menuListView.setAdapter(mDrawerAdapter = new DrawerAdapter(this, createMenuItems(isMerchantMode())));

        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Position 0 is the header view, so tapping it only closes the drawer. For other
                // rows the id is stored and acted on in onDrawerClosed.
                if (position > 0) {
                    DrawerItem item = (DrawerItem) adapterView.getItemAtPosition(position);
                    mHandleId = item.id;
                }
                mDrawerLayout.closeDrawer(GravityCompat.START);
            }
        });
    }


    /**
     * Builds four rows in merchant mode and six otherwise. The counter and price views are shared
     * instances, so a rebuild keeps the values already written into them.
     */
    private List<DrawerItem> createMenuItems(boolean merchantMode) {
        List<DrawerItem> items = new ArrayList<>();
        if (merchantMode) {
            items.add(new DrawerItem(R.id.drawer_mnu_finance,
                    R.drawable.ic_drawer_finace, getString(R.string.drawer_menu_finance), null));
            items.add(new DrawerItem(R.id.drawer_mnu_invoice,
                    R.drawable.ic_drawer_invoice, getString(R.string.drawer_menu_invoice), null));
            items.add(new DrawerItem(R.id.drawer_mnu_audit,
                    R.drawable.ic_drawer_audit, getString(R.string.drawer_menu_audit), auditCounterView));
            items.add(new DrawerItem(R.id.drawer_mnu_help,
                    R.drawable.ic_drawer_help, getString(R.string.drawer_menu_help_center), null));
        } else {
            items.add(new DrawerItem(R.id.drawer_mnu_task,
                    R.drawable.ic_drawer_task, getString(R.string.drawer_menu_task), taskCounterView));
            items.add(new DrawerItem(R.id.drawer_mnu_wallet,
                    R.drawable.ic_drawer_wallet, getString(R.string.drawer_menu_wallet), priceView));
            items.add(new DrawerItem(R.id.drawer_mnu_award,
                    R.drawable.ic_drawer_award, getString(R.string.drawer_menu_award), null));
            items.add(new DrawerItem(R.id.drawer_mnu_invite,
                    R.drawable.ic_drawer_invite, getString(R.string.drawer_menu_invite), null));
            items.add(new DrawerItem(R.id.drawer_mnu_storesign,
                    R.drawable.ic_drawer_storesign, getString(R.string.drawer_menu_storesign), null));
            items.add(new DrawerItem(R.id.drawer_mnu_help,
                    R.drawable.ic_drawer_help, getString(R.string.drawer_menu_help), null));
        }
        return items;
    }

    /**
     * Runs from onDrawerClosed, so a chosen screen opens only after the drawer has finished
     * closing. Ids come from list rows or from onClick on the avatar, settings row and mode
     * switch; unknown ids match no case and are simply cleared.
     */
    private void handlerDrawerEvent() {
        if (mHandleId != -1) {
            switch (mHandleId) {
                case R.id.drawer_mnu_edit_profile:
                    // While CertV is being audited, editing the profile is replaced by an info
                    // dialog.
                    if (!getExp().isCertVAuditing()) {
                        // Fetches the user behind a progress dialog, then opens the profile editor
                        // with that user.
                        api.showProgressDlg(WeexDrawerActivity.this, R.string.operating, false)
                                .getUser(new Response.Listener<User>() {
                                    @Override
                                    public void onResponse(User user) {
                                        IntentBuilder.from(WeexDrawerActivity.this).getEditProfileIntent(user).startActivity();
                                    }
                                });
                    } else {
                        LHBNewAlertDialog.build().setMessage(R.string.beginner_certv_auditing)
                                .setPositiveButton(android.R.string.ok, null)
                                .show(getSupportFragmentManager());
                    }
                    break;
                case R.id.drawer_mnu_task:
                    // Both Weex pages load with containerId=0 appended as a query parameter.
                    IntentBuilder.from(this).buildWeexNavPage(
                            Uri.parse(UrlBuilder.getWeexSourceUrl() + "/pages/task-mine.js" + "?containerId=0"),
                            getString(R.string.mine_my_task),
                            false, false, "", false, 0, 0
                    ).startActivity();

                    break;
                case R.id.drawer_mnu_wallet:
                    IntentBuilder.from(this).buildWeexNavPage(
                            Uri.parse(UrlBuilder.getWeexSourceUrl() + "/pages/wallet.js" + "?containerId=0"),
                            getString(R.string.tab_title_wallet),
                            false, false, "", false, 0, 0
                    ).startActivity();

                    break;
                case R.id.drawer_mnu_award:
                    IntentBuilder.from(this).goLottery(0);
                    break;
                case R.id.drawer_mnu_invite:
                    ActionRouter.from(this, ActionRouter.Module.RECOMMEND).action();
                    break;
                case R.id.drawer_mnu_storesign:
                    IntentBuilder.from(WeexDrawerActivity.this).getStoreSignIntent().startActivity();
                    break;
                case R.id.drawer_mnu_help:
                    IntentBuilder.from(this).goHelp();
                    break;
                case R.id.drawer_mnu_setting:
                    IntentBuilder.from(WeexDrawerActivity.this).getSettingIntent().startActivity();
                    break;
                case R.id.drawer_mnu_merchant:
                    toggleMerchantMode();
                    break;
                case R.id.drawer_mnu_audit:
                    // Request code 1 falls to the default branch of onActivityResult.
                    IntentBuilder.from(this).getMerchantAuditingIntent().startActivityForResult(1);
                    break;
                case R.id.drawer_mnu_finance:
                    IntentBuilder.from(this).getMerchantFinanceIntent().startActivity();
                    break;
                case R.id.drawer_mnu_invoice:
                    IntentBuilder.from(this).getMerchantInvoiceIntent().startActivity();
                    break;
            }
            // Resetting means a later close with nothing chosen does nothing.
            mHandleId = -1;
        }
    }

    /**
     * ExpData decides whether the switch happens. Only on true are the button label, the drawer
     * rows and the Weex bundle updated; on false nothing here changes.
     */
    public boolean toggleMerchantMode() {
        boolean result = getExp().toggleMerchantMode(this);
        if (result) {
            switchButton.setText(isMerchantMode() ? R.string.drawer_menu_switch_normal
                    : R.string.drawer_menu_switch_merchant);
            mDrawerAdapter.setData(createMenuItems(isMerchantMode()));
            render(getWeexUri());
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        // The clicked view's id must match a case in handlerDrawerEvent; the action runs once the
        // drawer has closed.
        mHandleId = v.getId();
        mDrawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * Fills the drawer header from ExpData and sets the toolbar avatar; called from onStart and
     * again each time the drawer opens.
     */
    private void showDrawerHeaderData() {

        final ExpData expData = getExp();
        nameView.setText(expData.name);
        Drawable icon = getResources()
                .getDrawable(expData.isCertV() ? R.drawable.ic_drawer_v : R.drawable.ic_drawer_v_default);
        int iconSize = getResources().getDimensionPixelSize(R.dimen.drawer_header_icon_size);
        icon.setBounds(0, 0, iconSize, iconSize);
        TextViewCompat.setCompoundDrawablesRelative(nameView, null, null, icon, null);
        roleView.setText(expData.getRoleName(this));

        mDrawerIcon.getAvatarImage(new AvatarView.AvatarCallBack() {
            @Override
            public void onResult(Bitmap bitmap) {
                // The avatar bitmap, sized to actionBarIconPx, becomes the toolbar's navigation
                // icon.
                toolbar.setNavigationIcon(new BitmapDrawable(getResources(), bitmap));
            }
        }, actionBarIconPx);
        // The cert prompt shows only for users without CertV. Tapping it sends unregistered users
        // to registration and the others to the beginner task.
        certView.setVisibility(expData.isCertV() ? View.GONE : View.VISIBLE);
        if (!expData.isCertV()) {
            certView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!expData.isRegister()) {
                        ActionRouter.from(WeexDrawerActivity.this, ActionRouter.Module.REGISTER).action();
                    } else {
                        IntentBuilder.from(WeexDrawerActivity.this).getBeginnerTaskIntent().startActivity();
                    }
                }
            });
        }
    }

    @Override
    public void onDrawerStateChanged(int newState) {
        // do nothing
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        // do nothing
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        showDrawerHeaderData();
        // Each counter is shown only when its count is positive; for example taskDoing 0 hides the
        // view and 3 shows "3".
        api.getSideBarInfo(isMerchantMode(), new Response.Listener<SideBar>() {
            @Override
            public void onResponse(SideBar sb) {
                taskCounterView.setVisibility(sb.taskDoing > 0 ? View.VISIBLE : View.GONE);
                taskCounterView.setText(String.valueOf(sb.taskDoing));
                auditCounterView.setVisibility(sb.taskExamineing > 0 ? View.VISIBLE : View.GONE);
                auditCounterView.setText(String.valueOf(sb.taskExamineing));
                messageCounterView.setVisibility(sb.unread > 0 ? View.VISIBLE : View.GONE);
                messageCounterView.setText(String.valueOf(sb.unread));
                priceView.setText(Formatter.get(WeexDrawerActivity.this).formatFinancePrice(sb.wallet));
            }
        });

        showGuideFirstTime(KEY_GUIDE_MODIFY_PROFILE, new int[]{R.drawable.bg_guide_drawer_modify_profile, 0, 0});
        showGuideFirstTime(KEY_GUIDE_SWITCH_MERCHNANT, new int[]{0, R.drawable.bg_guide_drawer_switch_merchant, 0});
        // The settings dot follows the preference that checkUpdate sets on its first prompt and
        // clears when no newer version exists.
        settingTitle.setDotVisibility(PrefUtil.get(this).getUpdateRedDotVisible());
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        handlerDrawerEvent();
        // Cancels requests under the "getSitebar" tag once the drawer has closed.
        api.cancelAll("getSitebar");
    }

    /**
     * Compares the server's vercode with the installed one and spaces out prompts using the stored
     * last-prompt time. A prompt appears when nothing is stored (0); once, on wifi, between 1 and
     * 3 days after the last prompt; or after more than 3 days when the time is not an exact
     * multiple of 3 days. For example, 4 days gives quotient 1 and mod 1 day, so it prompts, while
     * exactly 6 days gives mod 0 and no prompt. Each prompt stores the current time, which
     * restarts the cycle.
     */
    private void checkUpdate() {
        final int vercode = AppUtils.getAppVerCode(this);
        api.getVersion(new Response.Listener<Config>() {
            @Override
            public void onResponse(Config response) {
                if (response.success()) {
                    // When the server version is not newer, the else branch clears all three
                    // preferences, so the next newer version starts again with a first-open
                    // prompt.
                    if (response.vercode > vercode) {
                        // 服务器上的版本高于当前安装的版本
                        long lastCheckedTime = PrefUtil.get(WeexDrawerActivity.this).getLastCheckUpdateTime();
                        long between = Calendar.getInstance().getTimeInMillis() - lastCheckedTime;
                        long oneDaysInMillis = TimeUnit.DAYS.toMillis(1);
                        long threeDaysInMillis = TimeUnit.DAYS.toMillis(3);
                        // The quotient and mod by three days feed the afterSecondOpen test below.
                        long mod = (between % threeDaysInMillis);
                        long quotient = (between / threeDaysInMillis);
                        boolean secondChecked = PrefUtil.get(WeexDrawerActivity.this).getSecondCheckedUpdate();
                        // 首次安装后判断是否升级
                        boolean firstOpen = (lastCheckedTime == 0);
                        // 距上次提示1到3天内再次判断是否升级[大于等于一天但小于等于3天 & wifi下 & 未自动更新过]
                        boolean secondOpen = (!secondChecked && (between >= oneDaysInMillis) &&
                                (between <= threeDaysInMillis) && AppUtils.isWifiConnected(WeexDrawerActivity.this));
                        // 超过3天后再次提示升级[真大于3天 & 模余不为0 & 商余不为0]
                        boolean afterSecondOpen = (!firstOpen && (between > threeDaysInMillis) && mod > 0 && quotient > 0);
                        // Only a log of the values behind the decision; nothing here changes the
                        // outcome.
                        StringBuilder sbmsg = new StringBuilder();
                        sbmsg.append("lastCheckedTime:").append(lastCheckedTime).append("\n");
                        sbmsg.append("between:").append(between).append("\n");
                        sbmsg.append("quotient:").append(between / threeDaysInMillis).append("\n");
                        sbmsg.append("mod:").append(between % threeDaysInMillis).append("\n");
                        sbmsg.append("secondChecked:").append(secondChecked).append("\n");
                        sbmsg.append("firstOpen:").append(firstOpen).append("\n");
                        sbmsg.append("secondOpen:").append(secondOpen).append("\n");
                        sbmsg.append("afterSecondOpen:").append(afterSecondOpen).append("\n");
                        MyLog.i(WeexDrawerActivity.this, sbmsg.toString());
                        if (firstOpen || secondOpen || afterSecondOpen) {
                            AppUtils.showUpdateDialog(WeexDrawerActivity.this, response.description);
                            PrefUtil.get(WeexDrawerActivity.this).setLastCheckUpdateTime(Calendar.getInstance().getTimeInMillis());
                            if (firstOpen) {
                                // Only the first prompt turns on the red dot in the settings row.
                                PrefUtil.get(WeexDrawerActivity.this).setUpdateRedDotVisible(true);
                            }
                            if (secondOpen) {
                                // Marks the 1-to-3-day reminder as used, so it fires at most once
                                // until the server version is no longer newer.
                                PrefUtil.get(WeexDrawerActivity.this).setSecondCheckedUpdate(true);
                            }
                        }
                    } else {
                        PrefUtil.get(WeexDrawerActivity.this).setLastCheckUpdateTime(0);
                        PrefUtil.get(WeexDrawerActivity.this).setSecondCheckedUpdate(false);
                        PrefUtil.get(WeexDrawerActivity.this).setUpdateRedDotVisible(false);
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (mPressedHandler != null) {
            mPressedHandler.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Pops the fragment back stack first; only when nothing is popped does the two-press exit
     * apply. lastTime starts at 0, so the first press always toasts. A press at t=0 s toasts, one
     * at 1.5 s finishes, and one at 2.5 s would toast again.
     */
    private class BackPressedHandler {
        private long lastTime = 0;

        private void onBackPressed() {
            if (!getSupportFragmentManager().popBackStackImmediate()) {
                long millis = TimeUnit.SECONDS.toMillis(2);
                if (System.currentTimeMillis() - lastTime > millis) {
                    AppUtils.shortToast(getApplication(), R.string.click_again_exit);
                    lastTime = System.currentTimeMillis();
                } else {
                    finish();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_MERCHANT:
                    LHBNewAlertDialog dialog = LHBNewAlertDialog.build();
                    dialog.setTitle(R.string.merchant_add_task);
                    dialog.setMessage(R.string.merchant_publish_look_hint);
                    dialog.setNegativeButton(R.string.iknow, null);
                    dialog.setPositiveButton(R.string.look, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Task task = data.getParcelableExtra(Task.TAG);
                                    if (task != null) {
                                        ActionRouter.from(WeexDrawerActivity.this).doTask(task);
                                    }
                                }
                            }
                    );
                    dialog.show(getSupportFragmentManager());
                    break;
                default:
                    break;

            }
        }
    }

    /**
     * With no task it only toasts. Otherwise it submits behind a progress dialog: success
     * re-renders the page, errCode 20041 opens the recharge dialog, and any other failure toasts
     * the server's message.
     */
    private void submitMerchantAppending(final Task item) {
        if (item == null) {
            AppUtils.shortToast(this, R.string.error_read_data);
        } else {
            api.showProgressDlg(this, R.string.operating, false).submitMerchantAppended(item, new Response.Listener<MerchantInfo>() {
                @Override
                public void onResponse(final MerchantInfo response) {
                    if (response.success()) {
                        AppUtils.longToast(getApp(), R.string.operate_success);
                        render();
                    } else if (response.errCode == 20041) {
                        // Dividing by 100 always ends in a finite decimal, so BigDecimal.divide
                        // needs no rounding mode here; a recharge of 2550 gives 25.5.
                        final float needtoPay = new BigDecimal(response.recharge).divide(new BigDecimal(100)).floatValue();
                        LHBSingleInputDialog dialog = LHBSingleInputDialog.build();
                        dialog.setTitle(R.string.merchant_finance_wechat);
                        dialog.setTitleTips(WeexDrawerActivity.this.getString(R.string.merchant_publish_money_not_enough,
                                Formatter.get(WeexDrawerActivity.this).formatPrice(response.recharge)));
                        dialog.setInputLableView(R.string.amount_unit);
                        dialog.setInputViewHint(R.string.merchant_input_amount_hint);
                        dialog.setInputViewText(String.valueOf(needtoPay));
                        dialog.setOnInputDialogListener(new LHBSingleInputDialog.OnInputDialogListener() {
                            @Override
                            public boolean onValidateInput(CharSequence input) {
                                // Input that does not parse stays 0 and is rejected unless
                                // needtoPay is 0 or less. With needtoPay 25.5, "30" passes, while
                                // "20" and "abc" fail.
                                float money = 0f;
                                try {
                                    money = Float.parseFloat(input.toString());
                                } catch (NumberFormatException ignored) {
                                }
                                return money >= needtoPay;
                            }

                            @Override
                            public void onResult(CharSequence result) {
                                // The pay parameters are requested for response.recharge; the
                                // entered amount only has to pass onValidateInput.
                                api.getWxMpPayPara(response.recharge, new Response.Listener<WXPay>() {
                                    @Override
                                    public void onResponse(WXPay wxPay) {
                                        // mTask and mWxpay are set together before the pay request
                                        // starts, so mPayReceiver can check the response and
                                        // resubmit this task.
                                        mTask = item;
                                        WXApi.get(WeexDrawerActivity.this).requestPay(mWxpay = wxPay);
                                    }
                                });
                            }
                        });
                        dialog.show(getSupportFragmentManager());
                    } else {
                        AppUtils.shortToast(getApp(), response.errMsg);
                    }
                }
            });
        }
    }
}
