package cn.cyvevo.app.ui.activity;

import android.view.View;

import cn.cyvevo.app.utils.ActionRouter;
import cn.cyvevo.app.utils.IntentBuilder;

/**
 * The drawer's certification hint: an unregistered user registers first, anyone else goes to the
 * beginner task.
 */
class CertHintClickListener implements View.OnClickListener {
	private final LHBDrawerActivity activity;

	CertHintClickListener(LHBDrawerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Read on every click, not once, so the hint follows the registration state at the time of
		// the click.
		if (!activity.getExpData().isRegister()) {
			ActionRouter.from(activity, ActionRouter.Module.REGISTER).action();
		} else {
			IntentBuilder.from(activity).getBeginnerTaskIntent().startActivity();
		}
	}
}
