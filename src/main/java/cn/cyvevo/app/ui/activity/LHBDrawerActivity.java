/*
 * Main screen built around a navigation drawer: the cached user data's merchant mode decides the
 * drawer entries, the footer button text, the home fragment and whether the bottom ad banner may
 * show. Clicks handled by onClick (the avatar, the settings row and the mode button) only record
 * the clicked view id and close the drawer. onDrawerClosed then runs the matching action once and
 * resets the id to -1. Opening the drawer refills the header from cached data and requests fresh
 * sidebar info. onStart and onStop pair the downloader and banner playback, and onDestroy cancels
 * the version and ad requests started here.
 */
package cn.cyvevo.app.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.cyvevo.app.LHBApplication;
import cn.cyvevo.app.R;
import cn.cyvevo.app.api.Api;
import cn.cyvevo.app.api.UrlBuilder;
import cn.cyvevo.app.api.Downloader;
import cn.cyvevo.app.model.Ad;
import cn.cyvevo.app.model.DrawerItem;
import cn.cyvevo.app.model.ExpData;
import cn.cyvevo.app.ui.adapter.DrawerAdapter;
import cn.cyvevo.app.ui.dialog.LHBAlertDialog;
import cn.cyvevo.app.ui.fragment.DrawerFragment;
import cn.cyvevo.app.ui.fragment.MerchantHomeFragment;
import cn.cyvevo.app.ui.view.AvatarView;
import cn.cyvevo.app.ui.view.AutoViewPagerBanner;
import cn.cyvevo.app.ui.view.LHBButton;
import cn.cyvevo.app.utils.AppUtils;
import cn.cyvevo.app.utils.ActionRouter;
import cn.cyvevo.app.utils.IntentBuilder;

import java.util.ArrayList;
import java.util.List;

public class LHBDrawerActivity extends BaseActivity implements
		DrawerLayout.DrawerListener, View.OnClickListener {

	DrawerLayout drawerLayout;

	Toolbar toolbar;

	AutoViewPagerBanner bannerView;

	/**
	 * Whether the ad container is currently visible, so showAds can skip calls that ask for the
	 * state it already has; it starts false, matching the container hidden in onCreate.
	 */
	boolean adsShown;

	View bannerIndicator;

	View adContainer;

	private int avatarSize;

	private DrawerAdapter drawerAdapter;
	private ListView drawerList;

	private AvatarView avatarView;
	private TextView nameView, roleView;
	private TextView certHintView;
	private LHBButton modeButton;
	/**
	 * Extra views attached to drawer entries by buildDrawerItems; the same instances are reused
	 * each time the list is rebuilt. taskView and auditView start hidden, walletView is a plain
	 * caption text.
	 */
	TextView taskView, walletView, auditView;

	private BackPressHandler backPressHandler;

	/**
	 * Id of the last view clicked through onClick, or -1 when nothing is pending; it is consumed
	 * once in onDrawerClosed.
	 */
	int pendingItemId = -1;

	private Api apiClient;
	private LHBApplication app;

	/**
	 * Created in onCreate with the APK url; its onStart and onStop are driven by the activity's
	 * own.
	 */
	Downloader apkDownloader;

	/**
	 * 自定义侧边栏的每一项
	 * 
	 * @param merchantMode
	 *            true为商家侧边栏，否则为用户侧边栏
	 */
	private List<DrawerItem> buildDrawerItems(boolean merchantMode) {
		// A new list is built on every call, so after a mode switch drawerAdapter.setData gets a
		// fresh list: merchant mode yields four entries, user mode six, and both end with help.
		List<DrawerItem> items = new ArrayList<DrawerItem>();
		if (merchantMode) {
			// 商家侧边栏
			items.add(new DrawerItem(R.id.layDrawerMerchantFinance,
					R.drawable.caiwu, getString(R.string.text_finance), null));
			items.add(new DrawerItem(R.id.layDrawerMerchantInvoice,
					R.drawable.fapiao, getString(R.string.text_invoice), null));
			items.add(new DrawerItem(R.id.layDrawerMerchantAuditing,
					R.drawable.shenhe, getString(R.string.text_auditing_list),
					auditView));
			items.add(new DrawerItem(R.id.layDrawerHelp, R.drawable.help,
					getString(R.string.text_help), null));
		} else {
			// 用户侧边栏
			items.add(new DrawerItem(R.id.layDrawerMyTasks, R.drawable.daishen,
					getString(R.string.text_my_task), taskView));
			items.add(new DrawerItem(R.id.layDrawerWalllet, R.drawable.qianbao,
					getString(R.string.text_wallet), walletView));
			items.add(new DrawerItem(R.id.layDrawerMyDailyLuckDraw,
					R.drawable.choujiang, getString(R.string.text_lottery),
					null));
			items.add(new DrawerItem(R.id.layDrawerInvite, R.drawable.yaoqing,
					getString(R.string.text_invite), null));
			items.add(new DrawerItem(R.id.layStoreSign, R.drawable.dianpu,
					getString(R.string.text_store_register_entry), null));
			items.add(new DrawerItem(R.id.layDrawerHelp, R.drawable.help,
					getString(R.string.text_help), null));
		}
		return items;
	}

	/**
	 * 刷新侧边栏头部的用户信息
	 */
	private void refreshHeader() {
		// Needs app, which onCreate sets, so it is only safe from onStart or later; both onStart
		// and onDrawerOpened call it.
		ExpData exp = app.getExpData();
		nameView.setText(exp.name);
		Drawable certDrawable = getResources().getDrawable(
				exp.isCertV() ? R.drawable.ic_account_check
						: R.drawable.ic_account_uncheck);
		// The check icon is sized to account_check_size and placed on the end side of the name
		// through relative compound drawables, so it moves to the left in right-to-left layouts.
		int size = getResources()
				.getDimensionPixelSize(R.dimen.account_check_size);
		certDrawable.setBounds(0, 0, size, size);
		TextViewCompat.setCompoundDrawablesRelative(nameView, null, null,
				certDrawable, null);
		roleView.setText(exp.getRoleName(app));
		// 加载头像信息
		avatarView.getAvatarImage(new AvatarLoadListener(this), avatarSize);
		// The hint is visible and clickable only while the user is not certified.
		certHintView.setVisibility(exp.isCertV() ? View.GONE : View.VISIBLE);
		if (!exp.isCertV())
			certHintView.setOnClickListener(new CertHintClickListener(this));
	}

	/**
	 * The circle is cut by drawing a filled circle, then drawing the source with SRC_IN so only
	 * pixels inside that circle stay, then stroking a half-transparent white ring on top with
	 * SRC_OVER.
	 */
	public Bitmap getCircleBitmap(Bitmap bitmap) {
		// Width is halved as an int before the float conversion, so a 101 px width gives r = 50.0;
		// r is also used for the vertical centre, so the circle sits mid-height only for square
		// bitmaps.
		float r = bitmap.getWidth() / 2;
		Paint paint = new Paint();
		paint.setAntiAlias(true);

		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		// For a 100 px bitmap the image keeps radius 40 while the 2 px ring is centred at radius
		// 46 and spans about 45 to 47, leaving a transparent gap of about 5 px between image and
		// ring.
		canvas.drawCircle(r, r, r - 10, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawBitmap(bitmap, rect, rect, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
		paint.setColor(Color.WHITE);
		paint.setAlpha(100);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2f);
		canvas.drawCircle(r, r, r - 4, paint);
		return output;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both home fragments are looked up by their class-name tag; whichever is found is
		// refreshed, the drawer fragment with the request code and the merchant fragment through
		// showList.
		DrawerFragment lhbFragment = (DrawerFragment) getSupportFragmentManager()
				.findFragmentByTag(DrawerFragment.class.getName());
		MerchantHomeFragment merchantFragment = (MerchantHomeFragment) getSupportFragmentManager()
				.findFragmentByTag(MerchantHomeFragment.class.getName());
		if (lhbFragment != null)
			lhbFragment.updateHeaderData(requestCode);
		if (merchantFragment != null)
			merchantFragment.showList();
	}

	@Override
	public void onBackPressed() {
		// onCreate always sets the handler, so the default back behaviour runs only if it is null.
		if (backPressHandler != null)
			backPressHandler.onBackPressed();
		else
			super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		// 记录点击项的id，在关闭侧边栏后根据记录选择跳转
		pendingItemId = v.getId();
		// The recorded id is acted on in onDrawerClosed, so navigation starts only once the drawer
		// has finished closing.
		drawerLayout.closeDrawer(Gravity.START);
	}

	/**
	 * 创建主页Activity
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		avatarSize = getResources().getDimensionPixelOffset(
				R.dimen.avatar_default);
		app = (LHBApplication) getApplication();
		apiClient = Api.get(app);
		// 初始化下载工具
		apkDownloader = new Downloader(this)
				.setUrl(UrlBuilder.URL_GET_APK);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_ly_content);
		drawerLayout.setDrawerListener(this);
		// 隐藏广告块
		adContainer = findViewById(R.id.flay_bottom_adgroup);
		// The ad container and indicator start hidden; showAds later decides whether the container
		// is revealed.
		adContainer.setVisibility(View.GONE);
		// 隐藏指示器
		bannerView = (AutoViewPagerBanner) findViewById(R.id.flowview_master);
		bannerIndicator = findViewById(R.id.layoutDot);
		bannerIndicator.setVisibility(View.GONE);
		backPressHandler = new BackPressHandler(this, (byte) 0);

		// 初始化标题栏
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.WRAP_CONTENT,
				ActionBar.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER;
		TextView viewTitle = new TextView(this);
		viewTitle.setTextAppearance(this, R.style.TextAppearance_Title);
		viewTitle.setText(R.string.text_app_name);
		ActionBar actBar = getSupportActionBar();
		actBar.setCustomView(viewTitle, layoutParams);
		// With DISPLAY_SHOW_CUSTOM as the mask only that flag changes, and its new value is the
		// current flags XOR that bit, so the flag is toggled; starting from off, the centred
		// custom title view becomes visible.
		actBar.setDisplayOptions(
				actBar.getDisplayOptions() ^ ActionBar.DISPLAY_SHOW_CUSTOM,
				ActionBar.DISPLAY_SHOW_CUSTOM);
		actBar.setTitle(0);

		// 初始化侧边栏
		drawerList = (ListView) findViewById(R.id.drawer_list);
		taskView = (TextView) View.inflate(this, R.layout.badge_view, null);
		taskView.setVisibility(View.GONE);
		// 商家选项
		auditView = (TextView) View.inflate(this, R.layout.badge_view, null);
		auditView.setVisibility(View.GONE);

		// 钱包选项
		walletView = new TextView(this);
		walletView.setTextAppearance(this, R.style.TextAppearance_AppCompat_Caption);

		// 初始化侧边栏头部视图
		View headerView = View.inflate(this, R.layout.drawer_header, null);
		View footerView = View.inflate(this, R.layout.drawer_list_footer, null);
		TextView versionView = (TextView) footerView
				.findViewById(android.R.id.text2);
		versionView.setText(getString(R.string.text_version,
				getString(R.string.version)));

		modeButton = (LHBButton) footerView.findViewById(R.id.btnSwitchMode);
		modeButton.setOnClickListener(this);
		// The label names the mode to switch to, so in merchant mode it offers normal mode.
		modeButton
				.setText(app.getExpData().merchantMode ? R.string.text_switch_normal_mode
						: R.string.text_switch_merchant_mode);

		// 初始化设置按钮
		View settingView = footerView.findViewById(R.id.layDrawerSettings);
		TextView tvSettings = (TextView) footerView
				.findViewById(R.id.tvDrawerSettings);
		tvSettings.setText(R.string.text_setting);
		settingView.setOnClickListener(this);
		settingView.setBackgroundResource(R.drawable.drawer_list_bg_footer);
		Drawable settingDrawable = getResources().getDrawable(R.drawable.setting);
		int settingSize = getResources().getDimensionPixelSize(
				R.dimen.drawer_item_size);
		// The settings icon is sized to drawer_item_size and set only when the drawable loaded.
		if (settingDrawable != null) {
			settingDrawable.setBounds(0, 0, settingSize, settingSize);
			TextViewCompat.setCompoundDrawablesRelative(tvSettings,
					settingDrawable, null, null, null);
		}

		avatarView = (AvatarView) headerView.findViewById(R.id.drawer_mnu_edit_profile);
		avatarView.setOnClickListener(this);
		nameView = (TextView) headerView.findViewById(android.R.id.title);
		roleView = (TextView) headerView.findViewById(android.R.id.text1);
		certHintView = (TextView) headerView.findViewById(R.id.header_certv);
		certHintView.setVisibility(View.GONE);
		// Header and footer are added before setAdapter, which older ListView versions require.
		drawerList.addHeaderView(headerView);
		drawerList.addFooterView(footerView);
		drawerAdapter = new DrawerAdapter(this, buildDrawerItems(app.getExpData().merchantMode));
		drawerList.setAdapter(drawerAdapter);
		drawerList.setOnItemClickListener(new DrawerItemClickListener(this));

		// 显示某些界面的广告
		showAds(!app.getExpData().merchantMode);
		// 初始化主界面Fragment
		replaceFragment(Fragment.instantiate(
				this,
				app.getExpData().merchantMode ? MerchantHomeFragment.class
						.getName() : DrawerFragment.class.getName()), R.id.layContainer,
				false);
		int version = AppUtils
				.getAppVerCode(this);
		// 检查是否有新版本可用
		apiClient.getVersion(new VersionCheckListener(this, version));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Requests are cancelled by tag: the version check and the ad banner.
		apiClient.cancelAll(UrlBuilder.URL_GET_VERSION);
		apiClient.cancelAll(Ad.TAG);
	}

	@Override
	public void onDrawerClosed(View drawerView) {
		// A close with no recorded click, such as a swipe, runs no action.
		if (pendingItemId != -1) {
			switch (pendingItemId) {
			case R.id.drawer_mnu_edit_profile: {
				// While certification is under review, profile editing is refused with a dialog;
				// otherwise user data is fetched behind a progress dialog.
				if (getExpData().isCertVAuditing()) {
					LHBAlertDialog dlg = new LHBAlertDialog(this);
					dlg.setMessage(R.string.hint_info_is_updating_please_wait);
					dlg.setPositiveButton(android.R.string.ok, null);
					dlg.show(getSupportFragmentManager());
				} else
					apiClient.showProgressDlg(this,
							R.string.text_syncing_data, false).getUser(
							new UserInfoListener(this));
				break;
			}
			case R.id.layDrawerMyTasks:
				IntentBuilder.from(this)
						.getMyTaskIntent().startActivity();
				break;
			case R.id.layDrawerMyDailyLuckDraw:
				IntentBuilder.from(this)
						.goLottery(0);
				break;
			case R.id.layDrawerWalllet:
				IntentBuilder.from(this)
						.getWalletIntent(0).startActivity();
				break;
			case R.id.layDrawerInvite:
				IntentBuilder.from(this)
						.getMyInviteIntent(ActionRouter.Module.RECOMMEND).startActivity();
				break;
			case R.id.layDrawerHelp:
				IntentBuilder.from(this)
						.goHelp();
				break;
			case R.id.layStoreSign:
				IntentBuilder.from(this)
						.getStoreSignIntent().startActivity();
				break;
			case R.id.layDrawerSettings:
				IntentBuilder.from(this)
						.getSettingIntent().startActivity();
				break;
			case R.id.layDrawerMerchantFinance:
				IntentBuilder.from(this)
						.getMerchantFinanceIntent().startActivity();
				break;
			case R.id.layDrawerMerchantInvoice:
				IntentBuilder.from(this)
						.getMerchantInvoiceIntent().startActivity();
				break;
			// Only the auditing list is started for a result, with request code 1;
			// onActivityResult then refreshes whichever home fragment is present.
			case R.id.layDrawerMerchantAuditing:
				IntentBuilder.from(this)
						.getMerchantAuditingIntent().startActivityForResult(1);
				break;
			case R.id.btnSwitchMode:
				// 切换不同模式
				if (app.getExpData().toggleMerchantMode(app)) {
					modeButton
							.setText(app.getExpData().merchantMode ? R.string.text_switch_normal_mode
									: R.string.text_switch_merchant_mode);
					// 刷新侧边栏
					drawerAdapter.setData(buildDrawerItems(app.getExpData().merchantMode));
					// 显示相应的fragment
					replaceFragment(Fragment.instantiate(
							this,
							app.getExpData().merchantMode ? MerchantHomeFragment.class.getName()
									: DrawerFragment.class.getName()),
							R.id.layContainer, false);
					showAds(!app.getExpData().merchantMode);
				}
				break;
			}
			// Cleared so a later close without a click does nothing.
			pendingItemId = -1;
		}
		// Runs on every close, whether or not an item was pending, cancelling requests tagged
		// "getSitebar".
		api.cancelAll("getSitebar");
	}

	@Override
	public void onDrawerOpened(View drawerView) {
		// 根据缓存中的数据填充侧边栏头部
		refreshHeader();
		// 获取头部侧边栏的数据，每次打开都需获取以保证数据刷新
		apiClient.getSideBarInfo(app.getExpData().merchantMode, new SideBarInfoListener(
				this));
	}

	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {
	}

	@Override
	public void onDrawerStateChanged(int newState) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar's home button opens the drawer from the start edge.
		if (item.getItemId() == android.R.id.home) {
			drawerLayout.openDrawer(Gravity.START);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The header is refreshed on each start, not only when the drawer opens.
		refreshHeader();
		apkDownloader.onStart();
		// Banner playback runs only between onStart and onStop.
		bannerView.startPlay();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// The token is reset on every stop; the null check guards the client.
		if (apiClient != null)
			apiClient.resetToken();
		apkDownloader.onStop();
		bannerView.stopPlay();
	}

	/**
	 * 显示或隐藏广告
	 * 
	 * @param show
	 *            true为显示广告，false为隐藏广告
	 */
	public void showAds(boolean show) {
		// Calls that ask for the state already shown return at once.
		if (adsShown == show)
			return;
		if (!show) {
			adContainer.setVisibility(View.GONE);
			adsShown = false;
		} else {
			// With no banner pages loaded, it only sends the request and leaves adsShown false, so
			// a later call with true requests again.
			if (bannerView.getCount() == 0)
				apiClient.getMobileBanner(ActionRouter.Module.HOME, new AdsListener(
						this));
			else {
				adContainer.setVisibility(View.VISIBLE);
				adsShown = true;
			}
		}
	}
}
