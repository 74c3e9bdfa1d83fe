package cn.cyvevo.app.ui.activity;

import android.view.View;

import cn.cyvevo.app.test.TestCases;

/**
 * The test action on TestActivity: shows the app's test dialog, as the splash's hidden test button
 * does.
 */
class TestClickListener implements View.OnClickListener {
	private final TestActivity activity;

	TestClickListener(TestActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Each tap builds a new TestCases bound to this activity and opens its test dialog.
		new TestCases(activity).toTestUI();
	}
}
