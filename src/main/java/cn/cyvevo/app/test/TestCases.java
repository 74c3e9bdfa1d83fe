package cn.cyvevo.app.test;

import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import cn.cyvevo.app.R;
import cn.cyvevo.app.api.UrlBuilder;
import cn.cyvevo.app.ui.activity.WeexDrawerActivity;
import cn.cyvevo.app.ui.dialog.LHBNewAlertDialog;
import cn.cyvevo.app.utils.IntentBuilder;

/**
 * Actions of the hidden test buttons on the splash screen.
 */
public class TestCases {
	private final FragmentActivity mActivity;

	public TestCases(FragmentActivity activity) {
		mActivity = activity;
	}

	/**
	 * Opens the main Weex page in a Weex navigation screen.
	 */
	public void toWeexTestActivty() {
		// The page is loaded from the Weex source root plus the main bundle name. It takes the
		// test title, and every other argument is false, empty or 0.
		IntentBuilder.from(mActivity).buildWeexNavPage(
				Uri.parse(UrlBuilder.getWeexSourceUrl() + "/" + WeexDrawerActivity.JS_MAIN),
				mActivity.getString(R.string.test_action_title), false, false, "", false, 0, 0).startActivity();
	}

	/**
	 * Shows the app's alert dialog with both of its buttons.
	 */
	public void toTestUI() {
		LHBNewAlertDialog.build()
				.setTitle(R.string.test_action_title)
				.setMessage(R.string.app_name)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.ok, null)
				.show(mActivity.getSupportFragmentManager());
	}
}
