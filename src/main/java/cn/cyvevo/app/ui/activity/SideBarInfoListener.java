package cn.cyvevo.app.ui.activity;

import android.view.View;

import cn.cyvevo.app.model.SideBar;
import cn.cyvevo.app.utils.Formatter;

import com.android.volley.Response;

/**
 * Fills LHBDrawerActivity's drawer counters: tasks to do and to audit (hidden at zero) and the
 * wallet balance.
 */
class SideBarInfoListener implements Response.Listener<SideBar> {
	private final LHBDrawerActivity activity;

	SideBarInfoListener(LHBDrawerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(SideBar sb) {
		// Zero or negative counts hide the badge, but the text is still set.
		activity.taskView.setVisibility(sb.taskDoing > 0 ? View.VISIBLE : View.GONE);
		activity.taskView.setText(String.valueOf(sb.taskDoing));
		activity.auditView.setVisibility(sb.taskExamineing > 0 ? View.VISIBLE : View.GONE);
		activity.auditView.setText(String.valueOf(sb.taskExamineing));
		// The balance is always shown, formatted as a price.
		activity.walletView.setText(Formatter.get(activity).formatFinancePrice(sb.wallet));
	}
}
