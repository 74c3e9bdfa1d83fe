/*
 * An ImageView that draws a filled red dot of radius dot_radius over its top-left or top-right
 * corner, shown on the right by default. Padding equal to the radius on every side keeps the image
 * inside the dot's margin, and both setters redraw at once.
 */
package cn.cyvevo.app.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.cyvevo.app.R;

/**
 * An ImageView with a red dot in its top corner.
 *
 */
public class RedTipImageView extends ImageView {
	private boolean mVisible;
	private int mAlignment;
	private int mRadius;

	public RedTipImageView(Context context) {
		this(context, null);
	}

	public RedTipImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		mRadius = getResources().getDimensionPixelSize(R.dimen.dot_radius);
		setPadding(mRadius, mRadius, mRadius, mRadius);
		// Alignment is kept as the enum's ordinal and compared against RIGHT.ordinal() in onDraw.
		mAlignment = DotAliment.RIGHT.ordinal();
		mVisible = true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mVisible) {
			int left = 0;
			int top = mRadius;
			int width = getWidth();
			// The centre sits one radius in from the chosen side and from the top; with width 100
			// and radius 8, a right dot is centred at (92, 8).
			left = mAlignment == DotAliment.RIGHT.ordinal() ? width - mRadius : mRadius;
			Paint paint = new Paint();
			paint.setColor(Color.RED);
			paint.setAntiAlias(true);
			paint.setDither(true);
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			canvas.drawCircle(left, top, mRadius, paint);
		}
	}

	public enum DotAliment {
		LEFT, RIGHT
	}

	public void setAlignment(DotAliment aliment) {
		// Any value other than RIGHT, null included, selects LEFT.
		mAlignment = DotAliment.RIGHT == aliment ? DotAliment.RIGHT.ordinal() : DotAliment.LEFT.ordinal();
		invalidate();
	}

	public void setDotVisibility(boolean visibility) {
		mVisible = visibility;
		invalidate();
	}
}
