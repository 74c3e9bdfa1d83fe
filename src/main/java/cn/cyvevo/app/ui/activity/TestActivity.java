/*
 * Test screen that loads one image from the OSS banner path into a zoomable view and adds, over
 * the layout, a drawer-style action row built in code, with an icon, a title and a click listener.
 */
package cn.cyvevo.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cyvevo.app.R;
import cn.cyvevo.app.api.UrlBuilder;
import cn.cyvevo.app.ui.view.CircleView;
import cn.cyvevo.app.ui.view.ZoomableImageView;

public class TestActivity extends BaseActivity {

	private ZoomableImageView imageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);
		imageView = (ZoomableImageView) findViewById(R.id.ivImage);
		View content = View.inflate(this, R.layout.item_drawer_action, null);
		// The row's id is taken from the title string's resource id.
		content.setId(R.string.test_action_title);
		CircleView iconView = (CircleView) content
				.findViewById(android.R.id.icon);
		iconView.setBackColor(getResources().getColor(R.color.transparent_min));
		TextView titleView = (TextView) content
				.findViewById(android.R.id.title);
		iconView.setImageResource(R.drawable.test_action_icon);
		titleView.setText(R.string.test_action_title);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		content.setLayoutParams(params);
		content.setOnClickListener(new TestClickListener(this));
		addContentView(content, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		// The image url is the OSS base url plus a fixed path, loaded through api's image loader.
		imageView.setImageUrl(
				UrlBuilder.getOSSUrl() + "/banner/image/storesign.jpg",
				api.getImageLoader());
	}

}
