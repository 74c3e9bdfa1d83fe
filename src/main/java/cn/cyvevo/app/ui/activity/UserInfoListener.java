/*
 * Volley success callback that hands the loaded user to the intent builder and starts the
 * profile-editing screen from the drawer activity it was built with.
 */
package cn.cyvevo.app.ui.activity;

import cn.cyvevo.app.model.User;
import cn.cyvevo.app.utils.IntentBuilder;

import com.android.volley.Response;

/**
 * Opens the profile editor with the user just loaded.
 */
class UserInfoListener implements Response.Listener<User> {
	private final LHBDrawerActivity activity;

	UserInfoListener(LHBDrawerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(User user) {
		IntentBuilder.from(activity).getEditProfileIntent(user).startActivity();
	}
}
