package cn.cyvevo.app.ui.activity;

import java.util.concurrent.TimeUnit;

import cn.cyvevo.app.R;
import cn.cyvevo.app.utils.AppUtils;

/**
 * Back on LHBDrawerActivity: pops a fragment off the back stack, else leaves only on a second press
 * within 2 seconds, as on the main screen.
 */
class BackPressHandler {
	private final LHBDrawerActivity activity;
	private long lastTime;

	/** The byte only tells this constructor apart, as the call site passes one. */
	BackPressHandler(LHBDrawerActivity activity, byte unused) {
		this.activity = activity;
	}

	void onBackPressed() {
		// Returns false when there is nothing to pop, which is the only case where the exit check
		// runs.
		if (!activity.getSupportFragmentManager().popBackStackImmediate()) {
			// lastTime starts at 0, so the first press always warns and opens the two-second
			// window.
			if (System.currentTimeMillis() - lastTime > TimeUnit.SECONDS.toMillis(2)) {
				AppUtils.shortToast(activity.getApplication(), R.string.click_again_exit);
				lastTime = System.currentTimeMillis();
			} else {
				activity.finish();
			}
		}
	}
}
