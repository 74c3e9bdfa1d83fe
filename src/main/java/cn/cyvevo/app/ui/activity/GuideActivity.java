/*
 * Displays three images chosen by the caller over a tappable frame, and a tap finishes the
 * activity. The image resource ids and a class name arrive as intent extras, and the class name is
 * handed to PrefUtil.setGuideShown when the activity is destroyed.
 */
package cn.cyvevo.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import cn.cyvevo.app.R;
import cn.cyvevo.app.utils.PrefUtil;

public class GuideActivity extends FragmentActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_screen);
		findViewById(android.R.id.widget_frame).setOnClickListener(this);
		ImageView mIconTop = (ImageView) findViewById(android.R.id.icon);
		ImageView mIconMiddle = (ImageView) findViewById(android.R.id.icon1);
		ImageView mIconBottom = (ImageView) findViewById(android.R.id.icon2);

		// Reads the ids from EXTRA_STREAM; the array must hold at least three entries, or the
		// indexing below throws.
		int[] imgs = getIntent().getIntArrayExtra(Intent.EXTRA_STREAM);
		mIconTop.setImageResource(imgs[0]);
		mIconMiddle.setImageResource(imgs[1]);
		mIconBottom.setImageResource(imgs[2]);
	}

	@Override
	protected void onDestroy() {
		String className = getIntent().getStringExtra(Intent.EXTRA_KEY_EVENT);
		PrefUtil.get(this).setGuideShown(className);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
