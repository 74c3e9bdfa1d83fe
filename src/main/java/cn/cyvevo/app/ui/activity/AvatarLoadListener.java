package cn.cyvevo.app.ui.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import cn.cyvevo.app.ui.view.AvatarView;

/**
 * Shows the loaded avatar, cut to a circle, as LHBDrawerActivity's toolbar navigation icon, which
 * opens the drawer.
 */
class AvatarLoadListener implements AvatarView.AvatarCallBack {
	private final LHBDrawerActivity activity;

	AvatarLoadListener(LHBDrawerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(Bitmap bitmap) {
		// The bitmap is wrapped with the activity's resources so that the drawable takes the
		// screen's density.
		activity.toolbar.setNavigationIcon(new BitmapDrawable(activity.getResources(), activity.getCircleBitmap(bitmap)));
	}
}
