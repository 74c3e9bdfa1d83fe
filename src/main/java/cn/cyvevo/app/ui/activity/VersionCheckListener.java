package cn.cyvevo.app.ui.activity;

import cn.cyvevo.app.model.Config;
import cn.cyvevo.app.utils.AppUtils;

import com.android.volley.Response;

/**
 * Offers the update when the server has a newer version code than the one installed.
 */
class VersionCheckListener implements Response.Listener<Config> {
	private final LHBDrawerActivity activity;
	private final int version;

	VersionCheckListener(LHBDrawerActivity activity, int version) {
		this.activity = activity;
		this.version = version;
	}

	@Override
	public void onResponse(Config config) {
		// Only a strictly greater version code prompts. An equal code or a failed response shows
		// nothing.
		if (config.success() && config.vercode > version) {
			AppUtils.showUpdateDialog(activity, config.description);
		}
	}
}
