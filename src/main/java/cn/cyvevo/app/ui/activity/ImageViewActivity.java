/*
 * Shows a swipeable full-screen gallery of images given as URL strings in the EXTRA_URLS intent
 * extra. onCreate hides the title and two buttons, then bindData installs a pager adapter that
 * builds one zoomable view per URL up front. Each view keeps its URL as its tag and only starts
 * loading through the Api image loader when the pager instantiates that page. Page-change
 * callbacks are registered but do nothing.
 */
package cn.cyvevo.app.ui.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import cn.cyvevo.app.LHBApplication;
import cn.cyvevo.app.R;
import cn.cyvevo.app.api.Api;
import cn.cyvevo.app.ui.view.ZoomableImageView;

import java.util.ArrayList;

public class ImageViewActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
	public static final String EXTRA_URLS = "extra_urls";

	protected ViewPager mViewPager;
	protected Api mApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_view_activity);
		getWindow().setBackgroundDrawableResource(android.R.color.black);
		mApi = Api.get((LHBApplication) getApplication());
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		findViewById(android.R.id.button1).setVisibility(View.GONE);
		findViewById(android.R.id.button2).setVisibility(View.GONE);
		findViewById(android.R.id.title).setVisibility(View.GONE);
		// Without this extra, no adapter is set and the pager stays empty.
		String[] urls = getIntent().getStringArrayExtra(EXTRA_URLS);
		if (urls != null)
			bindData(urls, 0);
		mViewPager.addOnPageChangeListener(this);
	}

	/**
	 * Replaces any earlier adapter; currPos is the page shown first, for example 0 when called
	 * from onCreate.
	 */
	public void bindData(String[] urls, int currPos) {
		mViewPager.setAdapter(new ViewPagerAdapter(urls));
		mViewPager.setCurrentItem(currPos);
	}

	public class ViewPagerAdapter extends PagerAdapter {

		/**
		 * Views are created once and reused, so a page that re-enters the pager gets the same view
		 * back, and its URL is passed to the loader again.
		 */
		private ArrayList<ZoomableImageView> mViews = new ArrayList<ZoomableImageView>();

		public ViewPagerAdapter(String[] urls) {
			for (String url : urls) {
				ZoomableImageView imageView = new ZoomableImageView(ImageViewActivity.this);
				imageView.setDefaultImageResId(R.drawable.ic_default);
				imageView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
				// the url is kept on the view and loaded when the page is instantiated
				imageView.setTag(url);
				mViews.add(imageView);
			}
		}

		@Override
		public int getCount() {
			return mViews.size();
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mViews.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			ZoomableImageView imageView = mViews.get(position);
			imageView.setImageUrl(imageView.getTag().toString(), mApi.getImageLoader());
			((ViewPager) container).addView(imageView, 0);
			return imageView;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// This works because instantiateItem returns the view itself as the page's key object.
			return view == object;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
	}
}
