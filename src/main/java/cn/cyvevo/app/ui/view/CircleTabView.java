/*
 * A tab indicator made of a CircleView icon over a title, inflated from task_tab_indicator into
 * this FrameLayout. When XML attributes are given, the styleable indices are read as title (0),
 * icon (1), circle background colour (2) and text colour (3), with black as the default for both
 * colours. Without attributes, the inflated children keep their layout defaults.
 */
package cn.cyvevo.app.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.cyvevo.app.R;

public class CircleTabView extends FrameLayout{
	private String mTitle;
	private int mBackColor;
	private int mTextColor;
	private Drawable mIcon;
	private CircleView circleView;
	private TextView titleView;
	public CircleTabView(Context context) {
		super(context);
		init(context, null);
	}
	public CircleTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	private void init(Context context, AttributeSet attrs) {
		inflate(context, R.layout.task_tab_indicator, this);
		setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		// The inflated layout must contain a CircleView with android.R.id.icon and a TextView with
		// android.R.id.title; otherwise these lookups return null or the casts throw.
		circleView = (CircleView) findViewById(android.R.id.icon);
		titleView = (TextView) findViewById(android.R.id.title);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs,
					R.styleable.CircleTabView);
			mBackColor = a.getColor(2, getResources().getColor(android.R.color.black));
			mTextColor = a.getColor(3, getResources().getColor(android.R.color.black));
			mTitle = a.getString(0);
			mIcon = a.getDrawable(1);
			
			circleView.setBackColor(mBackColor);
			circleView.setImageDrawable(mIcon);
			titleView.setText(mTitle);
			titleView.setTextColor(mTextColor);
			a.recycle();
		}
	}
}
