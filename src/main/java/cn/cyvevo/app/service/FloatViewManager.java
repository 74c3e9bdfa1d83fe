package cn.cyvevo.app.service;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Shows the floating icon over a screen. The icon, whether it is enabled and what a tap does are
 * shared by every screen; each screen has its own manager and view, so getInstance is called
 * with the screen's activity.
 */
public class FloatViewManager {
	private static String sIconUrl;
	private static boolean sEnabled;
	private static View.OnClickListener sListener;

	private final Activity mActivity;
	private FloatView mFloatView;

	private FloatViewManager(Activity activity) {
		mActivity = activity;
	}

	/**
	 * context must be an Activity. Each call makes a new manager with no view yet.
	 */
	public static FloatViewManager getInstance(Context context) {
		return new FloatViewManager((Activity) context);
	}

	/**
	 * Sets the icon and whether the icon is shown.
	 */
	public FloatViewManager init(String iconUrl, boolean show) {
		sIconUrl = iconUrl;
		sEnabled = show;
		return this;
	}

	/**
	 * The flag is shared, so disabling it here also stops other screens' show() from showing their
	 * icons.
	 */
	public void enabledFloatView(boolean enabled) {
		sEnabled = enabled;
		if (enabled) {
			show();
		} else {
			hide();
		}
	}

	public void setViewOnClickListener(View.OnClickListener listener) {
		sListener = listener;
		if (mFloatView != null) {
			mFloatView.setOnClickListener(listener);
		}
	}

	/**
	 * Does nothing unless the icon is enabled; adds the icon at the bottom right of the screen the
	 * first time.
	 */
	public void show() {
		if (!sEnabled) {
			return;
		}
		if (mFloatView == null) {
			mFloatView = new FloatView(mActivity);
			// 48 dp in pixels; at density 3 that is 144 px, with margins of 48 px on the right and
			// 288 px at the bottom.
			int size = (int) (48 * mActivity.getResources().getDisplayMetrics().density);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size, Gravity.BOTTOM | Gravity.END);
			lp.setMargins(0, 0, size / 3, size * 2);
			((ViewGroup) mActivity.findViewById(android.R.id.content)).addView(mFloatView, lp);
		}
		// Re-applied on every show, so an icon or listener set from another screen reaches this
		// one.
		mFloatView.setIconUrl(sIconUrl);
		mFloatView.setOnClickListener(sListener);
		mFloatView.setVisibility(View.VISIBLE);
	}

	/**
	 * Keeps the view attached, so a later show() reuses it.
	 */
	public void hide() {
		if (mFloatView != null) {
			mFloatView.setVisibility(View.GONE);
		}
	}

	/**
	 * Removes this screen's icon; the tap action, which holds the main screen, is dropped too.
	 */
	public void destoryFloatView() {
		if (mFloatView != null) {
			((ViewGroup) mFloatView.getParent()).removeView(mFloatView);
			mFloatView = null;
		}
		// Cleared for every screen. A later show() anywhere attaches no tap action until
		// setViewOnClickListener is called again.
		sListener = null;
	}
}
