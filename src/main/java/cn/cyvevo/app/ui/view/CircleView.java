package cn.cyvevo.app.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An icon drawn over a filled circle of the back colour.
 */
public class CircleView extends ImageView {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleView(Context context) {
        this(context, null);
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_INSIDE);
        mPaint.setStyle(Paint.Style.FILL);
        // Colour 0 is fully transparent, so no circle shows until setBackColor.
        mPaint.setColor(0);
    }

    /**
     * Takes a resolved colour, not a resource id.
     */
    public void setBackColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The diameter is the smaller side. For example, 100×60 gives radius 30 centred at (50,
        // 30).
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, mPaint);
        // The circle is drawn before super so the icon lies on top of it.
        super.onDraw(canvas);
    }
}
