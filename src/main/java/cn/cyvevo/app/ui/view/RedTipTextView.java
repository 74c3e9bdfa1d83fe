/*
 * Draws the text as usual and then, when the dot is enabled, a filled red circle of the dot_radius
 * size touching the top. LEFT puts the circle's centre one radius in from the left edge. RIGHT
 * puts it one radius past the end of the first text line, but never closer than one radius to the
 * right edge. Both setters invalidate, so a change redraws at once.
 */
package cn.cyvevo.app.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.cyvevo.app.R;

/**
 * A TextView with a red dot in its top corner, as RedTipImageView. On the right the dot follows
 * the end of the text. The dot is hidden until setDotVisibility(true).
 */
public class RedTipTextView extends TextView {
	private boolean mVisible;
	/**
	 * Holds the enum's ordinal rather than the enum value; it is RIGHT unless setAlignment changes
	 * it.
	 */
	private int mAlignment;
	private int mRadius;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RedTipTextView(Context context) {
		this(context, null);
	}

	public RedTipTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRadius = getResources().getDimensionPixelSize(R.dimen.dot_radius);
		mAlignment = DotAliment.RIGHT.ordinal();
		mPaint.setColor(Color.RED);
		mPaint.setDither(true);
		mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mVisible) {
			float left = mRadius;
			Layout layout = getLayout();
			if (mAlignment == DotAliment.RIGHT.ordinal()) {
				// Without a layout or any lines, textEnd is the full width, so the min below pins
				// the dot to the right edge. For example, with width 200, radius 6, left padding
				// 10 and a first line ending at 150, the centre x is min(166, 194) = 166.
				float textEnd = layout != null && layout.getLineCount() > 0
						? getCompoundPaddingLeft() + layout.getLineRight(0) + mRadius : getWidth();
				left = Math.min(textEnd, getWidth() - mRadius);
			}
			// The scroll offsets are added so that the dot stays at the same place on the view
			// while the text scrolls.
			canvas.drawCircle(left + getScrollX(), mRadius + getScrollY(), mRadius, mPaint);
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
