package cn.cyvevo.app.ui.activity;

import android.view.View;

import cn.cyvevo.app.model.Ad;

import com.android.volley.Response;

import java.util.List;

/**
 * Puts the home ads into LHBDrawerActivity's banner and shows the ad block; no ads leave it hidden.
 */
class AdsListener implements Response.Listener<List<Ad>> {
	private final LHBDrawerActivity activity;

	AdsListener(LHBDrawerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(List<Ad> ads) {
		// A null list and an empty list are both treated as no ads, and adsShown is then left as
		// it was.
		if (ads != null && !ads.isEmpty()) {
			activity.bannerView.setData(activity, ads);
			activity.adContainer.setVisibility(View.VISIBLE);
			activity.adsShown = true;
		}
	}
}
