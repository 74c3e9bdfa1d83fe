package cn.cyvevo.app.service;

import android.content.Context;
import android.widget.ImageView;

import cn.cyvevo.app.R;
import cn.cyvevo.app.api.VolleyManager;

import com.android.volley.toolbox.ImageLoader;

/**
 * The floating icon ("通知伴伴") shown over a screen by FloatViewManager.
 */
public class FloatView extends ImageView {

	public FloatView(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
		setImageResource(R.drawable.ic_launcher);
	}

	/**
	 * Shows the image at url, or the app icon while it loads or when it fails.
	 */
	public void setIconUrl(String url) {
		// A null or empty url leaves the current image in place: the app icon or the last image
		// loaded.
		if (url != null && url.length() > 0) {
			VolleyManager.getInstance(getContext()).getImageLoader().get(url,
					ImageLoader.getImageListener(this, R.drawable.ic_launcher, R.drawable.ic_launcher));
		}
	}
}
